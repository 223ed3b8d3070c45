// Stand-in for the React Native package ReactNativeContacts: its native part is not served here, so it adds no module.
package com.rt2zz.reactnativecontacts;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeContacts extends MainReactPackage {
}
