/*
 * Wraps the native BCREngine card recognizer in a singleton, and InitEngine must run before any
 * recognition call because it fills mTmpDir, mInnerUtil and deviceId, which later steps read. A
 * recognition call sets the language order, runs the engine and reports to the callback. It can
 * then scale the image into scaled.jpg in mTmpDir, upload that file on a worker thread for a
 * server result while trimming it locally, and join the worker before deleting the temporary
 * files. Region codes choose the recognition server through getAPI. Background threads poll for
 * engine and template updates at most weekly, download them into mTmpDir and pass the paths to
 * OnUpdateCallback, and send reports according to type_of_report.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.inner.BaseAPI;
import com.pelrofen.sdk.inner.BaseException;
import com.pelrofen.sdk.inner.InnerUtil;
import com.pelrofen.sdk.inner.JsonWriter;
import com.pelrofen.sdk.inner.PostException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCRSDK extends BaseAPI
{
	public static final String VERSION_3= "1.0.10.20161110";
	/**
	 * Region codes 0 to 3 also serve as indexes into BAPILIST, in the same order; REGION_OTHER
	 * means no regional override.
	 */
	public static final int REGION_CH = 0;
	public static final int REGION_JP = 1;
	public static final int REGION_US = 2;
	public static final int REGION_EU = 3;
	public static final int REGION_OTHER = -1;
	
	/**
	 * Values for type_of_report, as ReportCheck reads them.
	 */
	public static final int TYPE_NO_REPORT = 0;
	public static final int TYPE_REPORT_EVERY_TIME = 1;
	public static final int TYPE_REPORT_AFTER_YEAR = 2;
	public static final int TYPE_REPORT_EVERY_WEEK = 3;
	
	/**
	 * Receives local paths of a downloaded engine library and template; either argument is null
	 * when that file was not downloaded.
	 */
	public interface OnUpdateCallback
	{
		void onEngineUpdate(String libPath, String tmplPath);
	}
	
	/**
	 * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
	 * instance.
	 */
	static BCRSDK sBCRSDK = new BCRSDK();
	
	private BCRSDK()
	{
		
	}
	public static BCRSDK getInstance()
	{
		return sBCRSDK;
	}
	File mTmpDir;
	OnUpdateCallback mOnUpdateCallback;
	
	/**
	 * Read only by ReportCheck; it defaults to TYPE_NO_REPORT.
	 */
	int type_of_report = 0;
	
	/**
	 * Regional recognition servers indexed by currentRegionCode, so the order must stay CH, JP,
	 * US, EU.
	 */
	String[] BAPILIST = {"https://cn.ocr-api.example/bcr", "https://jp.ocr-api.example/bcr",
			"https://us.ocr-api.example/bcr", "https://eu.ocr-api.example/bcr"};
	
	//调用sdk时，确保此目录存在
	public int InitEngine(Context context, File tmpDir, String vendorId, String licenseKey, OnUpdateCallback ouc)
	{
		// The shorter overloads fill appId with null and queryPrecise with true where they are
		// missing, then delegate to the seven-argument form.
		return InitEngine(context, tmpDir, vendorId, null, licenseKey, ouc, true);
	}
	public int InitEngine(Context context, File tmpDir, String vendorId, String licenseKey, OnUpdateCallback ouc, boolean queryPrecise)
	{
		return InitEngine(context, tmpDir, vendorId, null, licenseKey, ouc, queryPrecise);
	}
	public int InitEngine(Context context, File tmpDir, String vendorId, String appId, String licenseKey, OnUpdateCallback ouc)
	{
		return InitEngine(context, tmpDir, vendorId, appId, licenseKey, ouc, true);
	}
	
	/**
	 * State is stored before the license check, so even a call with a null licenseKey replaces
	 * mTmpDir, mOnUpdateCallback and deviceId; only mInnerUtil is kept from an earlier call.
	 */
	public int InitEngine(Context context, File tmpDir, String vendorId, String appId, String licenseKey, OnUpdateCallback ouc, boolean queryPrecise)
	{
		mTmpDir = tmpDir;
		mOnUpdateCallback = ouc;
		if(mInnerUtil == null)
		{
			mInnerUtil = new InnerUtil(context);
		}
		
		//获取DeviceId
		this.deviceId = mInnerUtil.getDeviceId(context);
		
		// A null key returns -1, the same value as SDK_INIT_KEY_ERROR, without calling
		// initIDCardScan or scheduling an update check.
		if(licenseKey == null) return -1;
		
		Log.d("getversion:", ""+BCREngine.GetVersion());
		
		int ret = 0;
		Log.d("InitEngine", ret+"");
		// Both the caller's vendorId and the field this.vendorId are passed; the field keeps its
		// own value.
		ret = super.initIDCardScan(context, licenseKey, vendorId, appId, this.vendorId);
		Log.d("InitEngine", ret+"");
		// The weekly update check runs only when an update callback is registered, because the
		// downloaded paths are delivered only through that callback.
		if(mOnUpdateCallback != null)
		{
			checkSDKUpdate();
		}
		// The region override is set only when GetVendor returns the one vendor string checked
		// here; for any other vendor currentRegionCode keeps its value. With queryPrecise the
		// region is fixed to REGION_CH, otherwise it comes from the device locale.
		if("HuaWei".equals(BCREngine.GetVendor()))
		{
			if(queryPrecise){
				currentRegionCode = REGION_CH;
			}else{
				//初始化地区
				currentRegionCode = getRegionCode();
			}
		}
		return ret;
	}

	/**
	 * Starts as REGION_OTHER; any other value must be a valid BAPILIST index.
	 */
	int currentRegionCode = REGION_OTHER;
	/**
	 * Only the recognition API is rerouted. For example, currentRegionCode REGION_JP (1) with type
	 * API_RECOGNITION returns BAPILIST[1], while other types always fall through to BaseAPI.
	 */
	@Override
	public String getAPI(int type)
	{
		if(currentRegionCode != REGION_OTHER && type == API_RECOGNITION)
		{
			return BAPILIST[currentRegionCode];
		}
		return super.getAPI(type);
	}
	public String DecodeQRYUV(byte[] yuv, int w, int h)
	{
		return BCREngine.DecodeQRYUV(yuv, w, h);
	}
	/**
	 * Converts an NV21 frame to JPEG at quality 70, then decodes it and re-encodes it into
	 * oriPath. It rotates that file at full size into scaled.jpg and trims it into trimPath; info
	 * gets the trim path only when ImageProcess returns zero or more.
	 */
	private ContactInfo ImageProcessYUV(byte[] yuv, int w, int h, ContactInfo info, String oriPath, String trimPath)
	{
		YuvImage image = new YuvImage(yuv, ImageFormat.NV21, w, h, null);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, w, h), 70, stream);
		Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
		
		// Any earlier file at oriPath is removed first. A failed write is only logged, and
		// oriImageUrl is still set below.
		File f = new File(oriPath);
		if(f.exists())
			f.delete();
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
        	out.close();
        	Log.i("BCRSDK", "已经保存");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		info.setOriImageUrl(oriPath);
		String scaledImage = mTmpDir.getAbsolutePath()+"/scaled.jpg";
		
		int imageSize[] = getImageSize(f.getAbsolutePath());
		int maxSize = Math.max(imageSize[0], imageSize[1]);
		float scaleFactor = 1;
		// The angle is 360 minus the card rotation, so 90 gives 270. Scale is 1 and quality 100,
		// so the scaled copy keeps the original size.
		BCREngine.ScaleImage(f.getAbsolutePath(), 360 - info.getRotation(), scaleFactor, 100, scaledImage);
		

		int trimResult = -1;
		
		trimResult = BCREngine.ImageProcess(scaledImage, trimPath);
		if(trimResult >= 0)
		{
			info.setTrimImageUrl(trimPath);
		}
		Log.e("ori：", oriPath);
		Log.e("trim：", trimPath);
		// Only the intermediate scaled.jpg is deleted; oriPath and trimPath are left for the
		// caller.
		File scaledFile = new File(scaledImage);
		if(scaledFile.exists()) scaledFile.delete();
		return info;
	}
	
	/**
	 * Reads only the image header, so no pixels are allocated; Android sets both dimensions to -1
	 * when the file cannot be decoded.
	 */
	private int[] getImageSize(String imagePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options); // 此时返回bm为空


		return new int[]{options.outWidth, options.outHeight};
	}

	/**
	 * Sets the language order on the engine, then fills result from the frame; a negative engine
	 * code returns null instead of a ContactInfo.
	 */
	private ContactInfo RecognizeCardYUV(byte[] yuv, int[] resultLanguage, int w, int h)
	{
		BCREngine.SetLanguage(resultLanguage);
		
		BCREngine.Result result = new BCREngine.Result();
		final int r = BCREngine.RecognizeCardYUV(yuv, w, h, result);
		if(r < 0) return null;

        return new ContactInfo(result);
	}
	public int DetectImageType(byte[] yuv, int w, int h)
	{
		return BCREngine.DetectImageType(yuv, w, h);
	}
	/**
	 * Returns the eight ints the engine filled, or null when the engine returns a negative code.
	 */
	public int[] DetectCardEdge(byte[] yuv, int w, int h)
	{
		int[] edges = new int[8];
		if(BCREngine.DetectCardEdge(yuv, w, h, edges) < 0) return null;
		return edges;
	}
	public static final String sdkName = "CamCardSDK";
	String vendorId = "PelroFen";
	/**
	 * Set by InitEngine and sent as client_id and device_id; it is null until then.
	 */
	String deviceId = null;
	InnerUtil mInnerUtil;
	
	/**
	 * Appends a fixed suffix to id and hashes the result with toMD516; the server token is id, a
	 * dash and this hash.
	 */
	private String encrypt(String id)
	{
		return toMD516(id+"-SALT_PLACEHOLDER");
	}

	/*
	 * parameter 'resultLanguage' means your favorite languages order.
	 */
    public int RecognizeCard(String image, int[] resultLanguage, boolean saveTrim, final boolean queryPrecise, final ResultCallback callback)
    {
    	
    	// The callback receives the engine result before the failure check, so onRecognize is
    	// called even for a negative code, which is then returned with no further steps.
    	BCREngine.SetLanguage(resultLanguage);
    	
    	BCREngine.Result result = BCREngine.RecognizeCard(image);
    	
    	final int ret = result.getResultCode();

    	if(callback != null)
    	{
    		ContactInfo info = new ContactInfo(result);
    		callback.onRecognize(result.getResultCode(), info);
    	}
    	
    	if(ret < 0) return ret;
    	
    	//只有在需要查询精细结果、裁边时才进行缩放
    	String scaledImage = mTmpDir.getAbsolutePath()+"/scaled.jpg";
    	// Every call uses the same scaled.jpg path, and it is created only when a later step reads
    	// it. Example: a 4000x3000 photo gives maxSize 4000 and factor 1024/4000 = 0.256, so the
    	// long side becomes 1024. An 800x600 photo gives 1.28, which is clamped to 1, so small
    	// images are never enlarged.
    	if(queryPrecise || saveTrim)
    	{
    		int imageSize[] = getImageSize(image);

    		int maxSize = Math.max(imageSize[0], imageSize[1]);
    		float scaleFactor = 1024f/maxSize;
    		//简单处理一下
    		if(scaleFactor > 1)scaleFactor = 1;
    		BCREngine.ScaleImage(image, 360 - result.getRotateAngle(), scaleFactor, 70, scaledImage);
    	}
    	
    	
    	Thread queryThread = null;
    	// The upload runs on its own thread while trimming proceeds here; queryPrecisedResult may
    	// return null, and then no precise result is delivered.
    	if(queryPrecise)
    	{
    		queryThread = queryPrecisedResult(scaledImage, callback);
    	}
    	int trimResult = -1;
    	// The trimmed output takes the input file's name inside mTmpDir; the callback receives
    	// null as the path when ImageProcess returns a negative code.
    	if(saveTrim)
    	{
    		File f = new File(image);
    		String trimImagePath = mTmpDir.getAbsolutePath()+"/"+f.getName();
    		trimResult = BCREngine.ImageProcess(scaledImage, trimImagePath);
    		if(callback != null)
    		{
    			callback.onImageProcessed(trimResult, trimResult < 0?null:trimImagePath);
    		}
    	}
    	
    	// Joining before the delete keeps scaled.jpg on disk while the upload thread may still be
    	// reading it; an interrupt is logged and the file is deleted anyway.
    	if(queryThread != null) try
		{
			queryThread.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    	
    	File scaledFile = new File(scaledImage);
    	if(scaledFile.exists()) scaledFile.delete();
    	
    	// Returns 0 once recognition has succeeded, whatever the trim or upload outcome; those
    	// outcomes reach the caller only through the callback.
    	return 0;
    	
    }
    /**
     * Wraps callback in a DefaultProgressCallback so the byte-array path can reuse
     * RecognizeCardWithProgress.
     */
    public int RecognizeCard(byte[] pixels, int[] resultLanguages, boolean saveTrim, boolean queryPrecise, ResultCallback callback)
    {
    	return RecognizeCardWithProgress(pixels, resultLanguages, saveTrim, queryPrecise, new DefaultProgressCallback(callback));
    }
    
    /**
     * Starts the upload thread and returns it for joining. It returns null without starting
     * anything when the vendor check matches and no region is set.
     */
    Thread queryPrecisedResult(final String image,final ResultCallback callback)
    {
    	if("HuaWei".equals(BCREngine.GetVendor()))
    	{
    		if(currentRegionCode == REGION_OTHER)
    		{
    			
    			return null;
    		}
    	}
    	Thread t = new Thread(new Runnable()
    	{
			
			@Override
			public void run()
			{
				// code stays -1 and info stays null unless the server returns a non-empty body,
				// which goes to ContactInfo.Builder.appendVcf. Every exception is swallowed here,
				// so the callback is still called exactly once.
				int code = -1;
				ContactInfo info = null;
				try
				{
					String ret = queryPrecisedResult(image);
					if(!TextUtils.isEmpty(ret))
					{
						info = new ContactInfo.Builder().appendVcf(ret).create();
						code = 0;
					}
				}
				catch (BaseException e1)
				{
					e1.printStackTrace();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				if(callback != null)
				{
					callback.onReceivePrecisedResult(code, info);
				}
			}
		});
    	t.start();
    	return t;
    }
    
    
    /**
     * Builds a signed query in which id is the current Unix time in seconds; for example, id
     * "1000" gives the token "1000-" followed by encrypt("1000"). Returns null when the response
     * handler stores no body.
     */
    final String queryPrecisedResult(String image) throws BaseException
    {
    	String id = "" + System.currentTimeMillis()/1000;
		String token = id + "-" + encrypt(id);
		String accId = "pelrofen";
		String clientId = deviceId;
		String clientApp = sdkName+"@"+VERSION_3;
		String vendorId = this.vendorId;
		
		// Every parameter value goes through urlencode; the path is passed to operation with type
		// API_RECOGNITION, the type that getAPI reroutes by region.
		String api = "/BCR_VCF3?account=" + accId + "&key=" + urlencode(token)
		+ "&client_id=" + urlencode(clientId) + "&client_app=" + urlencode(clientApp)
		+ "&vendor_id=" + urlencode(vendorId)+ "&dps=1";
		final File file = new File(image);
		// A one-element array lets the anonymous Ope hand back the body, since it cannot assign a
		// local variable.
		final String[] result = new String[1];
		operation(api, new Ope()
		{
			
			@Override
			public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException
			{
				try
				{
					// A read failure is only logged, which leaves result[0] null.
					result[0] = getBody(conn.getInputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void post(HttpURLConnection conn) throws PostException
			{
				// The image is streamed as the raw POST body in 1024-byte chunks. Any failure is
				// rethrown as PostException with code 0, and the file stream is still closed in
				// finally.
				super.post(conn);
				OutputStream out = null;
				InputStream in = null;
				try
				{
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					out = conn.getOutputStream();
					in = new FileInputStream(file);
					byte b[] = new byte[1024];
					int len;
					while((len = in.read(b)) != -1)
					{
						out.write(b, 0, len);
					}
					
					out.close();
					
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					throw new PostException(0, ex);
				}
				finally
				{
					if(in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}, API_RECOGNITION, 3000);
		return result[0];
    }
    
    /**
     * Returns two header values: index 0 is the library download URL and index 1 is the template
     * URL, and either is null when its header is absent.
     */
    final String[] querySDKUpdate() throws BaseException
    {
    	String id = deviceId;
		String platform = "Android " + Build.VERSION.SDK_INT;
		String engineVersion = BCREngine.GetVersion();
		
		// sdkName, then _AD_, then vendorId in upper case; for example, vendorId "abc" ends in
		// _AD_ABC.
		String udid = sdkName+"_AD_" + vendorId.toUpperCase();
		String v = vendorId;
		String api = "/query_updates2?ID=" + urlencode(id) + "&PL=" + urlencode(platform) + "&PV="
		+engineVersion+"&P="+urlencode(udid)+"&VE="+v;
		final String[] result = new String[2];
		
		operation(api, new Ope()
		{
			
			@Override
			public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException
			{
				result[0] = conn.getHeaderField("X-IS-LIB-UPDATE-URL");
				result[1] = conn.getHeaderField("X-IS-SDK-TMPLT-UPDATE-URL");
			}
		}, API_UPDATE);
		return result;
    }

    
    /**
     * Sends the update query as the report; its headers are discarded and null is always returned.
     */
    final String report() throws BaseException
    {
    	querySDKUpdate();
    	return null;
    	
    }
    /**
     * Sends all infos in one JSON POST and maps the response data array back by position, so
     * result[i] answers infos[i].
     */
    private ContactInfo[] QueryCardUpdates(final ContactInfo[] infos) throws BaseException
    {
    	final ContactInfo result[] = new ContactInfo[infos.length];
    	
    	
    	String api = "/dm/cardupdate";
    	operation(api, new Ope()
		{
			
			@Override
			public void post(HttpURLConnection conn) throws PostException
			{
				try
				{
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "utf-8"));
					writer.beginObject();
					writer.name("device_id").value(deviceId);
					writer.name("vendor_id").value(vendorId);
					
					// The native token is generated from the same seconds timestamp that is sent,
					// so both must come from this one value.
					String timeStamp = (System.currentTimeMillis()/1000)+"";
					writer.name("time_stamp").value(timeStamp);
					String token = BCREngine.GenToken(timeStamp);
					writer.name("token").value(token);
					
					writer.name("data");
					writer.beginArray();
					
					for(ContactInfo info:infos)
					{
						writer.beginObject();
						// person_id and image_eigenvalue are written only when present, while
						// vcf_info is always written.
						if(info.getPersonId() != null)writer.name("person_id").value(info.getPersonId());
						if(info.hasFeature())writer.name("image_eigenvalue").value(info.getFeatureBase64());
						writer.name("vcf_info").value(info.toJSONObject());
						writer.endObject();
						writer.flush();
					}
					writer.endArray();
					writer.endObject();
					writer.close();
				}
				catch(Exception ex)
				{
					// Errors while writing are logged and not rethrown.
					ex.printStackTrace();
				}
			}

			@Override
			public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException
			{
				try
				{
					String body = getBody(conn.getInputStream());
					JSONObject o = new JSONObject(body);
					int code = o.optInt("code");
					// A nonzero code becomes a BaseException carrying the server message; it
					// leaves this handler because only IOException and JSONException are caught
					// here.
					if(code != 0)
					{
						throw new BaseException(code, o.optString("message"));
					}
					
					JSONArray a = (JSONArray) o.get("data");
					// If data has fewer entries than infos, getJSONObject throws at the first
					// missing index and the later slots stay null; for example, 3 infos and 2
					// entries leave result[2] null.
					for(int i=0, len=result.length; i<len; i++)
					{
						result[i] = new ContactInfo(a.getJSONObject(i));
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, API_CARD_UPDATE);
    	return result;
    }
    
    /**
     * Copies the response body into out in 1024-byte chunks and always closes out, even on
     * failure; read errors become BaseException code -201.
     */
    final void downloadFile(String url, final OutputStream out) throws BaseException
    {
    	operation(url, new Ope()
		{
			@Override
			public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException
			{
				InputStream in = null;
				try
				{
					in = conn.getInputStream();
					byte[] buf = new byte[1024];
					int len = -1;
					while((len = in.read(buf)) != -1)
					{
						out.write(buf, 0, len);
					}
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					throw new BaseException(-201, e);
				}
				finally
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}, -1);
    }
    
    /**
     * Runs at most once a week. lastUpdateCheckTime defaults to -1, so the first call always
     * proceeds, while a call 3 days after the stored time returns at once.
     */
    void checkSDKUpdate()
    {
    	long lastUpdateCheckTime = mInnerUtil.getLongData(KEY_LAST_CHECK_UPDATE_TIME, -1);
    	final long currentTimeMillis = System.currentTimeMillis();
    	long interval = DateUtils.WEEK_IN_MILLIS;
    	if(currentTimeMillis - lastUpdateCheckTime < interval) return;
    	
    	Thread t = new Thread(new Runnable()
    	{
			
			@Override
			public void run()
			{
				try
				{
					final String[] updateFiles = querySDKUpdate();
					// The check time is saved right after the query succeeds and before any
					// download, so a failed download still waits a week for the next attempt.
					mInnerUtil.setLongData(KEY_LAST_CHECK_UPDATE_TIME, currentTimeMillis);
					String libPath = null;
					String tmpPath = null;
					if(updateFiles[0] != null)
					{
						
						// The library and template go to fixed names in mTmpDir, overwriting any
						// earlier download.
						libPath = mTmpDir.getAbsolutePath()+"/libBCREngine.so";
						FileOutputStream out = new FileOutputStream(new File(libPath));
						downloadFile(updateFiles[0], out);
					}
					if(updateFiles[1] != null)
					{
						tmpPath = mTmpDir.getAbsolutePath()+"/tmp.dat";
						FileOutputStream out = new FileOutputStream(new File(tmpPath));
						downloadFile(updateFiles[1], out);
					}
					// The callback fires only if at least one path was set; a download failure
					// throws before this point and the thread just ends.
					if((libPath != null || tmpPath != null) && mOnUpdateCallback != null)
					{
						mOnUpdateCallback.onEngineUpdate(libPath, tmpPath);
						return;
					}
				}
				catch (BaseException e)
				{
					e.printStackTrace();
					return;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					return;
				}
			}
		});
    	t.start();
    }
    
    /**
     * Maps the default locale's country to a region: US gives REGION_US, JP gives REGION_JP, any
     * listed European code gives REGION_EU, and anything else gives REGION_OTHER.
     */
    private int getRegionCode()
    {
    	String countryCode = Locale.getDefault().getCountry();
    	final String[] EU_COUNTRY_CODE={"AT","BE","BG","CY","CZ","DK","EE","FI","FR","DE",
    		"GR","HU","IE","IT","LV","LT","LU","MT","NL","PL","PT","RO","SK","SI","ES",
    		"SE","GB","NO","IS","LI"};
    	
    	if("US".equalsIgnoreCase(countryCode)) return REGION_US;
    	if("JP".equalsIgnoreCase(countryCode)) return REGION_JP;
    	
    	for(String code:EU_COUNTRY_CODE)
    	{
    		if(code.equalsIgnoreCase(countryCode)) return REGION_EU;
    	}
    	return REGION_OTHER;
    }
    /**
     * Encodes the value as UTF-8 for a query parameter; if that encoding throws, the raw string is
     * returned unchanged.
     */
    private String urlencode(String str)
    {
    	try
		{
			return URLEncoder.encode(str, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
    	return str;
    }
	/**
	 * Once the current time passes installTime plus interval, each call increments the stored
	 * InitTimes counter and sends a report.
	 */
	private void innerCheck(long installTime)
	{
		long interval = 1471228928L;
		
		if(System.currentTimeMillis() > installTime + interval)
		{
			int times=mInnerUtil.getIntData("InitTimes",0);
			times++;
			mInnerUtil.setIntData("InitTimes", times);
			sendReport();
		}
	}
	
	/**
	 * 0 does nothing and 1 reports every time. 2 stores the install time on the first call and
	 * defers to innerCheck. Any other value, including TYPE_REPORT_EVERY_WEEK, matches no case and
	 * does nothing.
	 */
	void ReportCheck()
	{
		switch(type_of_report)
		{
		case 0:
		break;
		case 1:
			sendReport();
		break;
		case 2:
			long installTime = mInnerUtil.getLongData("PELROFEN-SDK-INSTALL-TIME", -1);
			if(installTime == -1)
			{
				installTime = System.currentTimeMillis();
				mInnerUtil.setLongData("PELROFEN-SDK-INSTALL-TIME", installTime);
			}
			innerCheck(installTime);
		break;
		}		
	}
	/**
	 * Runs report on a new thread so the network call does not block the caller; failures are only
	 * logged.
	 */
	void sendReport()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					report();
				}
				catch(BaseException e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * The progress callback is registered with the engine before recognition. The pixels are then
	 * written to a timestamped .jpg in mTmpDir, because the scaling and size steps take file
	 * paths.
	 */
	public int RecognizeCardWithProgress(final byte[] pixels, int[] resultLanguages, boolean saveTrim, boolean queryPrecise, ProgressCallback callback)
	{
		BCREngine.SetLanguage(resultLanguages);
		BCREngine.SetProgressCallback(callback);
		final BCREngine.Result result = BCREngine.RecognizeCard(pixels);
		
		final int ret = result.getResultCode();
		
		if(callback != null)
		{
			ContactInfo info = new ContactInfo(result);
			callback.onRecognize(result.getResultCode(), info);
		}
		
		// A negative engine code is returned before anything is written.
		if(ret < 0) return ret;
    	
    	File inputImage = new File(mTmpDir.getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg");
    	FileOutputStream fos = null;
    	try
		{
			fos = new FileOutputStream(inputImage);
			fos.write(pixels);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A write failure returns -1 after onRecognize has already been called.
			return -1;
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
    	
    	String scaledImage = mTmpDir.getAbsolutePath()+"/scaled.jpg";
    	if(queryPrecise || saveTrim)
    	{
    		int imageSize[] = getImageSize(inputImage.getAbsolutePath());
    		int maxSize = Math.max(imageSize[0], imageSize[1]);
    		float scaleFactor = 1024f/maxSize;
    		//简单处理一下
    		if(scaleFactor > 1)scaleFactor = 1;
    		BCREngine.ScaleImage(inputImage.getAbsolutePath(), 360 - result.getRotateAngle(), scaleFactor, 70, scaledImage);
    	}
    	
    	
    	Thread queryThread = null;
    	if(queryPrecise)
    	{
    		queryThread = queryPrecisedResult(scaledImage, callback);
    	}
    	int trimResult = -1;
    	if(saveTrim)
    	{
    		// The trimmed file is named trim_ plus the temporary name, so it survives the deletion
    		// of the input below.
    		String trimImagePath = mTmpDir.getAbsolutePath()+"/trim_"+inputImage.getName();
    		trimResult = BCREngine.ImageProcess(scaledImage, trimImagePath);
    		if(callback != null)
    		{
    			callback.onImageProcessed(trimResult, trimResult < 0?null:trimImagePath);
    		}
    	}
    	
    	if(queryThread != null) try
		{
			queryThread.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    	
    	File scaledFile = new File(scaledImage);
    	if(scaledFile.exists()) scaledFile.delete();
    	// Both the scaled copy and the temporary input are removed, leaving only the trimmed
    	// image.
    	if(inputImage.exists()) inputImage.delete();
    	
		return 0;
	}
		
    /**
     * Adapts a ResultCallback to ProgressCallback: onProgress always returns 1, and each other
     * method forwards to callback, or returns true when callback is null.
     */
    static class DefaultProgressCallback implements ProgressCallback
	{
    	ResultCallback callback;
		public DefaultProgressCallback(ResultCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public int onProgress(int progress)
		{
			return 1;
		}

		@Override
		public boolean onRecognize(int ret, ContactInfo result)
		{
			return callback != null?callback.onRecognize(ret, result):true;
		}

		@Override
		public boolean onImageProcessed(int ret, String path)
		{
			return callback != null?callback.onImageProcessed(ret, path):true;
		}

		@Override
		public boolean onReceivePrecisedResult(int ret, ContactInfo info)
		{
			return callback != null?callback.onReceivePrecisedResult(ret, info):true;
		}
    }
	/**
	 * onRecognize always comes first. onImageProcessed runs on the calling thread and
	 * onReceivePrecisedResult on the upload thread, so those two have no fixed order.
	 */
	public interface ResultCallback
	{
		boolean onRecognize(int resultCode, ContactInfo result);
		boolean onImageProcessed(int resultCode, String trimImagePath);
		boolean onReceivePrecisedResult(int resultCode, ContactInfo result);
	}
	public interface ProgressCallback extends ResultCallback
	{
		int onProgress(int progress);
	}
	
	

	
    public static final int BCR_ERROR_MEMORY_POINTER = -1;// 内存指针为空
    public static final int BCR_ERROR_MEMORY_ALIGHMENT = -2;// 内存没有正确对齐（所有内存指针都必须是4字节对齐的）
    public static final int BCR_ERROR_MEMORY_ALLOCATION = -3;// 内存分配失败
    public static final int BCR_LOSE_FOCUS = -4;// 调焦不准，送进来的图片是模糊的（采集过程中为清晰带）
    public static final int BCR_LIGHT_TOO_WEAK = -5;// 光线太弱
    public static final int BCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;// 输入的点坐标或矩形坐标非法
    public static final int BCR_NOT_RECOGNIZABLE = -7;// 不可识别的图片
    public static final int BCR_NO_TEXT_LINE_IN_PAGE = -8;// 没有检测到文本行
    public static final int BCR_ERROR_BADINPUTDATA = -10;// 输入的数据错误
    public static final int BCR_CANCELED_BY_USER = -11; // 用户取消了本次识别操作
    
    /**
     * InitEngine returns -1 itself for a null license key, which matches SDK_INIT_KEY_ERROR; other
     * codes come from initIDCardScan.
     */
    public static final int SDK_INIT_OK = 0; //初始化成功
    public static final int SDK_INIT_KEY_ERROR = -1;//秘钥错误
    public static final int SDK_INIT_APP_ERROR = -2;//程序未授权使用SDK
    public static final int SDK_INIT_EXPIRE_ERROR = -3;//授权过期
    public static final int SDK_INIT_APP_PKG_ERROR = -4;//manifest文件配置的app包名和授权包名不一致
    public static final int SDK_INIT_APP_SIG_ERROR = -5;//app的签名与whitelist的不符
    public static final int SDK_INIT_APP_CATCH_MAX = -6;//超过设备最大安装数量
    public static final int SDK_INIT_ERROR_INITIALIZE = -9;//各种错误，暂无描述
    public static final int BCR_LANGUAGE_CONFICT = -90;
    public static final int BCR_LANGUAGE_NOT_SUPPORTED = -100;

	public static final int ISLangOpt_Chinese_Simp = 5;                   // 简体中文	
	public static final int ISLangOpt_Chinese_Trad = 6;                   // 繁体中文	
	public static final int ISLangOpt_English = 11;                       // 英文
	public static final int ISLangOpt_Japanese = 22;                      // 日文
	public static final int ISLangOpt_Korean = 23;                        // 韩文
	public static final int ISLangOpt_Danish = 46;                        // 丹麦语
	public static final int ISLangOpt_Dutch = 47;                         // 荷兰语
	public static final int ISLangOpt_Finnish = 48;                       // 芬兰语
	public static final int ISLangOpt_French = 49;                        // 法语
	public static final int ISLangOpt_German = 50;                        // 德语
	public static final int ISLangOpt_Italian = 52;                       // 意大利语
	public static final int ISLangOpt_Norwegian = 53;                     // 挪威语
	public static final int ISLangOpt_Portuguese = 54;                    // 葡萄牙语
	public static final int ISLangOpt_Spanish = 55;                       // 西班牙语
	public static final int ISLangOpt_Swedish = 56;					      // 瑞典语	
	public static final int ISLangOpt_Hungarian = 61;					  // 匈牙利语
	public static final int ISLangOpt_Russia = 59;						// 俄罗斯
	/**
	 * Preference key holding the millisecond time of the last successful update query.
	 */
	public static final String KEY_LAST_CHECK_UPDATE_TIME="KEY_LAST_CHECK_UPDATE_TIME";
}
