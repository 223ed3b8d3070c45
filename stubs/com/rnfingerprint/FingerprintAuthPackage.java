// Stand-in for the React Native package FingerprintAuthPackage: its native part is not served here, so it adds no module.
package com.rnfingerprint;

import com.facebook.react.shell.MainReactPackage;

public class FingerprintAuthPackage extends MainReactPackage {
}
