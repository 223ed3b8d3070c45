/*
 * Serves as the process-wide React Native host: it declares the native packages exposed to JS and
 * names "index" as the JS entry module. On process start it prepares native library loading, the
 * crash handler, the push service, xUtils and the face SDK, in that order. Push callbacks go to
 * PNS: a received token is registered, a clicked notification is passed on, and an arrived one is
 * ignored. MainActivity, a ReactActivity, reaches this host through getReactNativeHost.
 */
package com.obdetra.ngsrn;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.beefe.picker.PickerViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.obdetra.ngsrn.baiduai.Face;
import com.obdetra.ngsrn.manager.CrashHandler;
import com.obdetra.ngsrn.push.PNS;
import com.obdetra.ngsrn.webview.AdvancedWebViewConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.guichaguri.trackplayer.TrackPlayer;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactlibrary.RNReactNativeDocViewerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfingerprint.FingerprintAuthPackage;
import com.rnfs.RNFSPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.zmxv.RNSound.RNSoundPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.jaltara.push.agent.IPushHandler;
import org.jaltara.push.manager.WDPushManager;
import org.jetbrains.annotations.NotNull;
import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RCTPdfView;
import org.xutils.x;

public class MainApplication extends Application implements ReactApplication {

  /**
   * A single host is created per application instance and handed out by getReactNativeHost, so
   * every React activity shares the same package list and JS entry point.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
          public boolean getUseDeveloperSupport() {
            // Developer support such as the dev menu and packager loading is on only when DEBUG is
            // true; with DEBUG false here, the bundled JS is used.
            return BuildConfig.DEBUG;
        }

          @Override
          protected List<ReactPackage> getPackages() {
              // The list is copied into an ArrayList because Arrays.asList returns a fixed-size
              // list, and the add below would otherwise throw UnsupportedOperationException. The
              // web view package gets an AdvancedWebViewConfig instance, the same class whose
              // static onBackPressed MainActivity calls.
              List<ReactPackage> packages = new ArrayList<>(Arrays.<ReactPackage>asList(
                      new MainReactPackage(),
                      new FingerprintAuthPackage(),
                      new RNSoundPackage(),
                      new RNCameraPackage(),
                      new SvgPackage(),
                      new PickerViewPackage(),
                      new RNCWebViewPackage(new AdvancedWebViewConfig()),
                      new PickerPackage(),
                      new OrientationPackage(),
                      new RNReactNativeDocViewerPackage(),
                      new ReactVideoPackage(),
                      new RNFetchBlobPackage(),
                      new RNFSPackage(),
                      new ReactNativeContacts(),
                      new RNDeviceInfo(),
                      new VectorIconsPackage(),
                      new ImagePickerPackage(),

                      new com.obdetra.ngsrn.module.BCRPackage(),
                      new com.obdetra.ngsrn.module.SystemToolsPackage(),
                      new com.obdetra.ngsrn.wxapi.WXAPIPackage(),
                      new com.obdetra.ngsrn.wxapi.WWAPIPackage(),
                      new com.obdetra.jcprint.JCPrinterPackage(),
                      new LinearGradientPackage(),
                      new RCTPdfView(),
                      new com.obdetra.ngsrn.baiduai.FacePackage(),
                      new SplashScreenReactPackage(),
                      new TrackPlayer()
              ));
              // The screen recorder module is registered only on API 21 and higher, so on older
              // devices JS code will not find it among the native modules.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) packages.add(new com.obdetra.ngsrn.module.ScreenRecorderPackage());
              return packages;
          }

          @Override
          protected String getJSMainModuleName() {
              // The JS module the host loads as the app's entry point.
              return "index";
          }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
      super.onCreate();
      // SoLoader must be set up before React Native loads its native libraries; false means no
      // exopackage layout.
      SoLoader.init(this, false);
      // The handler gets the application context, not this, before the other initializers run.
      CrashHandler.getInstance().init(getApplicationContext());
      initMPush();
      initX();
      // License id and name come from string resources. initLib also applies the face config, so
      // the three liveness actions are chosen once per process start unless setFaceConfig is
      // called again.
      Face.initLib(this, getResources().getString(R.string.baiduai_license_id), getResources().getString(R.string.baiduai_license_name));
  }

  /**
   * 推送初始化
   */
  private void initMPush() {
      WDPushManager.Companion.initialize(this, new IPushHandler() {
          @Override
          public void onNotificationMessageClicked(@NotNull Context context, @NotNull String title, String content, Map<String, String> extras) {
              // Clicked notifications are passed to PNS with their title, content and extras.
              PNS.onMessageClicked(context, title, content, extras);
          }

          @Override
          public void onReceiveToken(@NotNull Context context, @NotNull String channel, @NotNull String token) {
              // PNS.register takes the token before channel, the reverse of this callback's order.
              PNS.register(context, token, channel);
          }

          @Override
          public void onNotificationMessageArrived(@NotNull Context context, @NotNull String title, String content) { }
      });
  }

  /**
   * xUtils 初始化
   */
  private void initX() {
      // Binds xUtils to this Application before other code uses the library.
      x.Ext.init(this);
  }
}
