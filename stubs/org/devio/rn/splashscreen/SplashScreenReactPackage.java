// Stand-in for the React Native package SplashScreenReactPackage: its native part is not served here, so it adds no module.
package org.devio.rn.splashscreen;

import com.facebook.react.shell.MainReactPackage;

public class SplashScreenReactPackage extends MainReactPackage {
}
