// Stand-in for the React Native package RNReactNativeDocViewerPackage: its native part is not served here, so it adds no module.
package com.reactlibrary;

import com.facebook.react.shell.MainReactPackage;

public class RNReactNativeDocViewerPackage extends MainReactPackage {
}
