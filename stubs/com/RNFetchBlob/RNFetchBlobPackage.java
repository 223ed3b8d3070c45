// Stand-in for the React Native package RNFetchBlobPackage: its native part is not served here, so it adds no module.
package com.RNFetchBlob;

import com.facebook.react.shell.MainReactPackage;

public class RNFetchBlobPackage extends MainReactPackage {
}
