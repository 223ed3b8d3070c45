// Stand-in for the React Native package RNFSPackage: its native part is not served here, so it adds no module.
package com.rnfs;

import com.facebook.react.shell.MainReactPackage;

public class RNFSPackage extends MainReactPackage {
}
