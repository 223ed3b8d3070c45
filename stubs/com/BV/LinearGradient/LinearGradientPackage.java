// Stand-in for the React Native package LinearGradientPackage: its native part is not served here, so it adds no module.
package com.BV.LinearGradient;

import com.facebook.react.shell.MainReactPackage;

public class LinearGradientPackage extends MainReactPackage {
}
