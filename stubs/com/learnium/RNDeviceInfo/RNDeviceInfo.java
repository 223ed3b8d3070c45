// Stand-in for the React Native package RNDeviceInfo: its native part is not served here, so it adds no module.
package com.learnium.RNDeviceInfo;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceInfo extends MainReactPackage {
}
