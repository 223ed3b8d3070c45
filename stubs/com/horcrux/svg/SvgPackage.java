// Stand-in for the React Native package SvgPackage: its native part is not served here, so it adds no module.
package com.horcrux.svg;

import com.facebook.react.shell.MainReactPackage;

public class SvgPackage extends MainReactPackage {
}
