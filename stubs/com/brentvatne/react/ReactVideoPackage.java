// Stand-in for the React Native package ReactVideoPackage: its native part is not served here, so it adds no module.
package com.brentvatne.react;

import com.facebook.react.shell.MainReactPackage;

public class ReactVideoPackage extends MainReactPackage {
}
