// Stand-in for the React Native package OrientationPackage: its native part is not served here, so it adds no module.
package com.github.yamill.orientation;

import com.facebook.react.shell.MainReactPackage;

public class OrientationPackage extends MainReactPackage {
}
