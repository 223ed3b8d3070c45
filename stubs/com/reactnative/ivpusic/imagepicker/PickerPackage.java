// Stand-in for the React Native package PickerPackage: its native part is not served here, so it adds no module.
package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class PickerPackage extends MainReactPackage {
}
