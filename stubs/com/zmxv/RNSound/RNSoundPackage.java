// Stand-in for the React Native package RNSoundPackage: its native part is not served here, so it adds no module.
package com.zmxv.RNSound;

import com.facebook.react.shell.MainReactPackage;

public class RNSoundPackage extends MainReactPackage {
}
