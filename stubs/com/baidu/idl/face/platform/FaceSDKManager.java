// Stand-in for the Baidu face SDK's manager: it keeps the licence it was initialised with and the detector config.
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private String mLicenseId;
    private FaceConfig mFaceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        mLicenseId = licenseId + "-" + licenseFileName;
    }

    /** The licence the SDK was initialised with, null before initialize. */
    public String getLicenseId() {
        return mLicenseId;
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        mFaceConfig = config;
    }
}
