package com.obdetra.ngsrn.module;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetra.ngsrn.R;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;

/**
 * Business-card recognition for JavaScript (NativeModules.BCR) through the card SDK.
 */
public class BCRModule extends ReactContextBaseJavaModule {

    public BCRModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BCR";
    }

    /**
     * Initialises the SDK with the cache folder and the app's licence key; unless that answers
     * SDK_INIT_OK the promise is rejected with the init code. Then recognizes the card image at
     * imagePath: resolves the contact as JSON text, or rejects with the engine's code.
     */
    @ReactMethod
    public void recognize(String imagePath, Promise promise) {
        Context context = getReactApplicationContext();
        BCRSDK sdk = BCRSDK.getInstance();
        int init = sdk.InitEngine(context, context.getCacheDir(), context.getPackageName(),
                context.getString(R.string.bcr_license_key), null, false);
        if (init != BCRSDK.SDK_INIT_OK) {
            promise.reject(String.valueOf(init), "card recognition is not licensed: " + init);
            return;
        }
        final ContactInfo[] contact = new ContactInfo[1];
        int code = sdk.RecognizeCard(imagePath, new int[]{BCRSDK.ISLangOpt_Chinese_Simp, BCRSDK.ISLangOpt_English},
                false, false, new BCRSDK.ResultCallback() {
                    @Override
                    public boolean onRecognize(int resultCode, ContactInfo result) {
                        contact[0] = result;
                        return true;
                    }

                    @Override
                    public boolean onImageProcessed(int resultCode, String trimImagePath) {
                        return false;
                    }

                    @Override
                    public boolean onReceivePrecisedResult(int resultCode, ContactInfo result) {
                        return false;
                    }
                });
        if (code < 0) {
            promise.reject(String.valueOf(code), "no card recognized: " + code);
        } else {
            promise.resolve(contact[0].toJSONObject().toString());
        }
    }
}
