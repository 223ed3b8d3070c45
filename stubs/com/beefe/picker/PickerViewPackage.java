// Stand-in for the React Native package PickerViewPackage: its native part is not served here, so it adds no module.
package com.beefe.picker;

import com.facebook.react.shell.MainReactPackage;

public class PickerViewPackage extends MainReactPackage {
}
