// Stand-in for the React Native package ImagePickerPackage: its native part is not served here, so it adds no module.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
