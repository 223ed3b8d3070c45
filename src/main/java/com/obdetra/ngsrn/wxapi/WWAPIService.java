/*
 * Wraps the WWAPI SDK client for sending text, image, file, video and link messages. init reads
 * the app id, agent id and scheme from string resources, creates the client, registers the scheme
 * and looks up the app's display label. Every send method then stamps the package name, label, app
 * id and agent id onto its media object. It maps the boolean from sendMessage to SUCCESS (1) or
 * FAIL (0).
 */
package com.obdetra.ngsrn.wxapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obdetra.ngsrn.R;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;

/**
 * 企业微信WWAPI服务类
 */
public class WWAPIService {

    /**
     * These integer results go back to callers and, through WWAPIModule, are resolved to
     * JavaScript.
     */
    private static final int FAIL = 0;

    private static final int SUCCESS = 1;

    private String appId;

    /**
     * Stays null if the label lookup in init fails.
     */
    private String appName;

    private String agentId;

    private String schema;

    private Context context;

    private IWWAPI iwwapi;

    public WWAPIService(Context context) {
        this.context = context;
        init();
    }

    /**
     * Called by the constructor; calling it again re-reads the resources and replaces the client.
     */
    public void init() {
        this.appId = context.getString(R.string.wwapi_app_id);
        this.agentId = context.getString(R.string.wwapi_agent_id);
        this.schema = context.getString(R.string.wwapi_schema);

        this.iwwapi = WWAPIFactory.createWWAPI(context);
        //注册第三方应用
        iwwapi.registerApp(schema);

        // Exceptions here are swallowed, so init still finishes and messages go out with whatever
        // appName holds.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        }
    }

    /**
     * No validation: a null or empty text is handed to the SDK as is.
     */
    public int sendTextMsg(String text) {
        WWMediaText textObj = new WWMediaText(text);
        textObj.appPkg = context.getPackageName();
        textObj.appName = appName;
        textObj.appId = appId;
        textObj.agentId = agentId;
        boolean ret = iwwapi.sendMessage(textObj);
        return ret ? SUCCESS : FAIL;
    }

    public int sendImgMsg(String fileName, String filePath) {
        WWMediaImage imageObj = new WWMediaImage();
        imageObj.fileName = fileName;
        imageObj.filePath = filePath;
        imageObj.appPkg = context.getPackageName();
        imageObj.appName = appName;
        imageObj.appId = appId;
        imageObj.agentId = agentId;
        boolean ret = iwwapi.sendMessage(imageObj);
        return ret ? SUCCESS : FAIL;
    }

    public int sendFileMsg(String fileName, String filePath) {
        WWMediaFile fileObj = new WWMediaFile();
        fileObj.fileName = fileName;
        fileObj.filePath = filePath;
        fileObj.appPkg = context.getPackageName();
        fileObj.appName = appName;
        fileObj.appId = appId;
        fileObj.agentId = agentId;
        boolean ret = iwwapi.sendMessage(fileObj);
        return ret ? SUCCESS : FAIL;
    }

    public int sendVideoMsg(String fileName, String filePath) {
        WWMediaVideo videoObj = new WWMediaVideo();
        videoObj.fileName = fileName;
        videoObj.filePath = filePath;
        videoObj.appPkg = context.getPackageName();
        videoObj.appName = appName;
        videoObj.appId = appId;
        videoObj.agentId = agentId;
        boolean ret = iwwapi.sendMessage(videoObj);
        return ret ? SUCCESS : FAIL;
    }

    /**
     * Unlike WXAPIService.sendUrlMsg, there is no blank-URL check, and the thumbnail stays a URL
     * instead of downloaded bytes.
     */
    public int sendUrlMsg(final String webpageUrl, final String title, final String desc, final String thumbUrl) {

        WWMediaLink linkObj = new WWMediaLink();
        linkObj.webpageUrl = webpageUrl;
        linkObj.title = title;
        linkObj.description = desc;
        linkObj.thumbUrl = thumbUrl;
        linkObj.appPkg = context.getPackageName();
        linkObj.appName = appName;
        linkObj.appId = appId;
        linkObj.agentId = agentId;

        boolean ret = iwwapi.sendMessage(linkObj);
        return ret ? SUCCESS : FAIL;
    }
}
