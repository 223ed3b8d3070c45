// Stand-in for the React Native package VectorIconsPackage: its native part is not served here, so it adds no module.
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
