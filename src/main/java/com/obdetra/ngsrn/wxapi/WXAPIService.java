/*
 * Builds WeChat OpenSDK requests for text, links, images, files and mini program launches, and
 * sends them through one IWXAPI registered at construction. Share methods wrap a media object in a
 * WXMediaMessage and pass it to sendMsg, which adds a timestamp transaction and the scene. Content
 * given by URL is downloaded synchronously through HttpUtils. Thumbnails are kept to at most 32000
 * bytes, and images and files are written to external storage first so they can be referenced by
 * path.
 */
package com.obdetra.ngsrn.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.obdetra.ngsrn.R;
import com.obdetra.ngsrn.util.HttpUtils;
import com.obdetra.ngsrn.util.IOUtils;
import com.obdetra.ngsrn.util.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.IOUtil;

/**
 * 微信WXAPI服务类
 */
public class WXAPIService {

    private static final int FAIL = 0;

    private static final int SUCCESS = 1;

    private Context context;

    /**
     * Created and registered once in regToWx, then used by both sendMsg and launchMiniProgram.
     */
    private IWXAPI api;

    public WXAPIService(Context context) {
        this.context = context;
        this.regToWx();
    }

    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        String appId = context.getString(R.string.wxapi_app_id);
        // The true argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        //将应用的appId注册到微信
        api.registerApp(appId);
    }

    public boolean sendMsg(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Millisecond timestamp, so two sends in the same millisecond share a transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }

    public int sendTextMsg(String text, int scene) {
        // Blank text, as judged by StringUtils.isNotBlank, returns FAIL without contacting WeChat.
        if (StringUtils.isNotBlank(text)) {
            //初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            //发送文本类型的消息时，title字段不起作用
            msg.description = text;
            //构造一个Req
            boolean ret = this.sendMsg(msg, scene);
            if (ret) {
                return SUCCESS;
            }
        }
        return FAIL;
    }

    public int sendUrlMsg(String webpageUrl, String title, String description, String thumbUrl, int scene) {
        // Only the URL is required; an empty or undownloadable thumbUrl just leaves thumbData
        // unset and the link is still sent.
        if (StringUtils.isNotBlank(webpageUrl)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            //设置缩略图
            setThumbData(msg, thumbUrl);
            boolean ret = this.sendMsg(msg, scene);
            if (ret) {
                return SUCCESS;
            }
        }
        return FAIL;
    }

    public int sendImgMsg(String url, int scene) {
        if (StringUtils.isNotBlank(url)) {
            // Synchronous download that blocks the calling thread; null means FAIL.
            byte[] imgData = getUrlByteArray(url);
            if (imgData != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                if (bmp != null) {
                    //保存图片到本地 返回本次保存的文件路径
                    String imgPath = WXUtils.saveTempImage(bmp);
                    WXImageObject imageObj = new WXImageObject();
                    imageObj.imagePath = imgPath;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObj;
                    // Scales to exactly 100x100 regardless of aspect ratio; the full bitmap is
                    // recycled right after, because only the saved file and the thumbnail are
                    // needed.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    bmp.recycle();
                    // bmpToByteArray also recycles thumbBmp; a PNG larger than 32000 bytes is
                    // dropped and the image is sent without a thumbnail.
                    byte[] thumbData = bmpToByteArray(thumbBmp);
                    if (thumbData != null && thumbData.length <= 32000) {
                        msg.thumbData = thumbData;
                    }
                    boolean ret = this.sendMsg(msg, scene);
                    if (ret) {
                        return SUCCESS;
                    }
                }
            }
        }
        return FAIL;
    }

    public int sendFileMsg(String fileUrl, String title, String description, String thumbUrl, int scene) {
        if (StringUtils.isNotBlank(fileUrl)) {
            WXFileObject file = new WXFileObject();
            byte[] fileData = getUrlByteArray(fileUrl);
            if (fileData == null) {
                return FAIL;
            }
            // The local name is everything after the last slash, so a URL ending in
            // /docs/f.pdf?x=1 is saved as download/f.pdf?x=1, overwriting any existing file of
            // that name.
            String root = Environment.getExternalStorageDirectory() + "/download/";
            String localPath = root + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            try {
                File folder = new File(root);
                if (!folder.exists()) {
                    // The mkdirs result is not checked; if the folder is still missing, opening
                    // the stream throws an IOException and the method returns FAIL.
                    folder.mkdirs();
                }
                // try-with-resources closes the stream even when the copy throws.
                try (FileOutputStream out = new FileOutputStream(localPath)) {
                    IOUtil.copy(new ByteArrayInputStream(fileData), out);
                }
            } catch (IOException e) {
                Log.e("com.obdetra.ngsrn", "Save local file error: " + localPath, e);
                return FAIL;
            }
            file.setFilePath(localPath);
            WXMediaMessage msg = new WXMediaMessage(file);
            msg.title = title;
            msg.description = description;
            //设置缩略图
            setThumbData(msg, thumbUrl);
            boolean ret = this.sendMsg(msg, scene);
            if (ret) {
                return SUCCESS;
            }
        }
        return FAIL;
    }

    /**
     * 下载缩略图设置到消息内：超过32000字节的先缩放为100x100，缩放后仍超过则不设置
     */
    private static void setThumbData(WXMediaMessage msg, String thumbUrl) {
        if (StringUtils.isNotBlank(thumbUrl)) {
            byte[] thumbData = getUrlByteArray(thumbUrl);
            if (thumbData != null) {
                Log.d("com.obdetra.ngsrn", "thumbData: " + thumbData.length);
                // Example: a 50000-byte download is decoded, scaled to 100x100 and re-encoded as
                // PNG, and it is used only if the new size is at most 32000 bytes. A 30000-byte
                // download is used unchanged without being decoded.
                if (thumbData.length > 32000) {
                    //缩放图片
                    Bitmap bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                    if (bitmap != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                        bitmap.recycle();
                        //重新获取缩放后的压缩图片
                        thumbData = bmpToByteArray(thumbBmp);
                        if (thumbData != null) {
                            Log.d("com.obdetra.ngsrn", "Scaled thumbData: " + thumbData.length);
                            if (thumbData.length <= 32000) {
                                //只有缩放后的压缩图片大小符合规定才往消息内设置，否则不设置
                                msg.thumbData = thumbData;
                            }
                        }
                    }
                } else {
                    //原图大小即符合要求，直接设置图片
                    msg.thumbData = thumbData;
                }
            }
        }
    }

    /**
     * userName and path are not checked and go straight into the request.
     */
    public boolean launchMiniProgram (String userName, String path, int miniprogramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        //正式版:0，测试版:1，体验版:2
        req.miniprogramType = miniprogramType;
        return api.sendReq(req);
    }

    /**
     * 下载URL的byte[]数据
     *
     * @param url
     * @return
     */
    private static byte[] getUrlByteArray(String url) {
        // Callers treat a null return as a failed download.
        return HttpUtils.get(url, byte[].class);
    }

    /**
     * 转换Bitmap为byte[]数据
     *
     * @param bmp
     * @return bmp convert to byte[]
     */
    private static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] bytes = os.toByteArray();
            // Recycles the bitmap it was given, so callers must not use it afterwards.
            bmp.recycle();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            // A null return makes callers leave the thumbnail unset.
            return null;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }
}
