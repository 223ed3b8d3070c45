// Stand-in for the React Native package RCTPdfView: its native part is not served here, so it adds no module.
package org.wonday.pdf;

import com.facebook.react.shell.MainReactPackage;

public class RCTPdfView extends MainReactPackage {
}
