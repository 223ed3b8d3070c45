// Stand-in for the React Native package TrackPlayer: its native part is not served here, so it adds no module.
package com.guichaguri.trackplayer;

import com.facebook.react.shell.MainReactPackage;

public class TrackPlayer extends MainReactPackage {
}
