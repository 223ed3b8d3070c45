// Stand-in for the React Native package RNCameraPackage: its native part is not served here, so it adds no module.
package org.reactnative.camera;

import com.facebook.react.shell.MainReactPackage;

public class RNCameraPackage extends MainReactPackage {
}
