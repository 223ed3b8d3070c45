/*
 * Checks the installed app against a server and offers to download and install a newer APK.
 * check() starts ServiceAsyncTask, which sends the CRC of the packaged classes.dex and then
 * fetches version data into mHashMap. onPostExecute calls checkUpdate, which compares version
 * codes and shows a notice dialog. Accepting it either streams the APK in DownloadApkThread behind
 * a progress dialog or hands the download to DownloadService. Worker code reaches the UI only
 * through mHandler messages, and mHashMap and mSavePath are shared state that later steps expect
 * earlier steps to have filled.
 */
package com.obdetra.ngsrn.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdetra.ngsrn.R;
import com.obdetra.ngsrn.util.HttpUtils;
import com.obdetra.ngsrn.util.IOUtils;
import com.obdetra.ngsrn.util.NumberUtils;
import com.obdetra.ngsrn.util.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class VerifyAndUpdateManager {
	
	/**
	 * Holds server results under "code", "apkName", "androidVersion", "androidDownloadURL" and
	 * "crc"; written by the background task and read by the version comparison, both download
	 * paths and installApk, so those see usable values only after a successful check.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();
	
	/**
     * 下载中
     */
	private static final int DOWNLOAD = 1;
	/**
     * 下载结束
     */
	private static final int DOWNLOAD_FINISH = 2;
	
	/**
	 * Carries an error text in msg.obj, which the handler shows in an exception dialog.
	 */
	private static final int DOWNLOAD_MSG_FAULT = 3;
	
	/**
	 * Sent when the server rejects the CRC; the handler finishes the activity and exits the
	 * process.
	 */
	private static final int CRC_CHECK_FAIL = 4;
	
	/**
	 * Sent when the APK file cannot be opened for writing, which is treated as a missing storage
	 * permission.
	 */
	private static final int PERMISSION_FAIL = 5;
	
	/**
	 * Set by either download path just before writing, and read again by installApk to locate the
	 * file.
	 */
	private String mSavePath;
	/**
     * 记录进度条数量
     */
	private int progress;
	/**
     * 是否取消更新
     */
	private boolean cancelUpdate = false;
	
	private Activity mContext;
	/**
     * 更新进度条
     */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	
	/**
	 * When true, the version check prefers the server's portal version and URL fields.
	 */
	private boolean portal;
	
	/**
	 * When true, the notice dialog gains a "later" button and downloading goes to DownloadService
	 * instead of the in-app progress dialog.
	 */
	private boolean downloadBackground;
	
	public VerifyAndUpdateManager(Activity context) {
		super();
		this.mContext = context;
		Resources resources = context.getResources();
		// Both flags are read once here and stay fixed for the life of this manager.
		portal = ResourceUtils.getBooleanResourceValue(resources, R.bool.portal);
		downloadBackground = ResourceUtils.getBooleanResourceValue(resources, R.bool.downloadBackground);
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the manager; worker
	 * threads post here so progress, dialogs and install run on that thread. Any exception inside
	 * a branch is printed and swallowed.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	try{
        		switch (msg.what) {
        		case DOWNLOAD:
        			mProgress.setProgress(progress);
        			break;
        		case DOWNLOAD_FINISH:
        			installApk();
        			break;
        		case DOWNLOAD_MSG_FAULT:
        			showExceptionDialog((String)msg.obj);
        			break;
        		case CRC_CHECK_FAIL:
        			// Exiting right after finish stops the app entirely once the server has
        			// rejected the CRC.
        			mContext.finish();
        			System.exit(0);
        			break;
        		case PERMISSION_FAIL:
        			showPermissionFailedDialog();
        			break;
        		}
			}catch (Exception e){
				e.printStackTrace();
			}
        };
    };
    
    private void showExceptionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_exception_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_confirm_btn, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
	
	private void showPermissionFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_exception_title);
        builder.setMessage( "权限异常: 没有存储文件权限");
        // The settings button opens the permission page through PermissionPageManager so the user
        // can grant storage access.
        builder.setPositiveButton(R.string.app_setting_btn,  (dialog, which) -> {
        	PermissionPageManager.jumpToPermissionPage(mContext);
        });
        builder.setNegativeButton(R.string.app_update_cancel,  (dialog, which) -> dialog.dismiss());
        builder.create().show();
	}
	
	/**
     * 外部接口让主Activity调用
     *
     */
    public void check(String serverUrl, boolean prompt) {
    	// Returns at once; the requests run on the AsyncTask and any dialog appears later from
    	// onPostExecute.
    	Log.i("com.obdetra.ngsrn", "Check app integrity and version: " + serverUrl);
    	new ServiceAsyncTask().execute(serverUrl, prompt, this.portal);
    }
    
    /**
     * prompt only decides whether a "no update" toast appears; an available update always shows
     * the notice dialog.
     */
    public void checkUpdate(boolean prompt) {
    	if(isUpdate()){
    		Log.i("com.obdetra.ngsrn", "需要更新");
    		showNoticeDialog();
    	}else if(prompt){
    		Log.i("com.obdetra.ngsrn", "版本匹配，无需更新");
    		Toast.makeText(mContext, R.string.app_update_no, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
	 * 判断版本是否更新
	 *
	 */
	private boolean isUpdate() {
		int versionCode = getVersionCode(mContext);
		
		// Example: local versionCode 12 and server "13" gives true; an equal or lower server value
		// gives false, so an older build is never offered.
		int newVersion = NumberUtils.parseInt(mHashMap.get("androidVersion"));
		Log.i("com.obdetra.ngsrn", "本地版本号为：" + versionCode + ", 服务端版本号为：" + newVersion);
		if(newVersion > versionCode){
			return true;
		}else{
			return false;
		}
	}
    
	/**
	 * 获取版本号
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context){
	   // Stays 0 if the package lookup fails, which makes any positive server version count as
	   // newer.
	   int versionCode = 0;
	  try {
	   //获取软件版本号，对应AndroidManifest.xml下android:versionCode
	   versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
	   e.printStackTrace();
	  }
	  return versionCode;
	}
	
	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_update_title);
		builder.setMessage(R.string.app_update_info);
		builder.setPositiveButton(R.string.app_update_btn,  (dialog, which) -> {
			dialog.dismiss();
			Log.i("com.obdetra.ngsrn", "开始下载");
			showDownloadDialog();
		});
		if(this.downloadBackground){
			builder.setNegativeButton(R.string.app_update_later,  (dialog, which) -> dialog.dismiss());
		}
		Dialog noticeDialog = builder.create();
		// Not cancelable, so the back key cannot close it; without the background option the
		// update button is its only button.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
	
	
	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		
		// In background mode no progress dialog is built, so mProgress and mDownloadDialog are
		// left unset on this path.
		if(this.downloadBackground){
			this.downloadApkBackground();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_updating);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.app_update_progress, null);
		// mProgress must be assigned before the thread starts, because DOWNLOAD messages update
		// it.
		mProgress = v.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		Log.i("com.obdetra.ngsrn", "下载正在开始...");
		downloadApk();
	}
	
	/**
	 * 下载APK线程
	 **/
	private void downloadApk(){
		new DownloadApkThread().start();
	}
	
	/**
	 * Streams the APK from androidDownloadURL into the public Downloads directory in 1 KB reads,
	 * posting progress after each read and DOWNLOAD_FINISH at end of stream.
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + Environment.DIRECTORY_DOWNLOADS;
					Log.i("com.obdetra.ngsrn", "跟新apk的url:" + mHashMap.get("androidDownloadURL"));
					URL url = new URL(mHashMap.get("androidDownloadURL"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					Log.i("com.obdetra.ngsrn", "文件路径：" + file.getPath());
					File apkFile = new File(mSavePath, mHashMap.get("apkName"));
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						Log.i("com.obdetra.ngsrn", "进度：" + progress);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A non-positive read marks the end of the stream; DOWNLOAD_FINISH makes
						// the handler call installApk on its own thread.
						if (numread <= 0) {
							Log.i("com.obdetra.ngsrn", "下载完成");
							// 下载完成，通知安装
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
				}
				// 取消下载对话框显示
				mDownloadDialog.dismiss();
				mContext.finish();
			} catch (FileNotFoundException e) {
				mDownloadDialog.dismiss();
				Message msg = new Message();
				msg.what = PERMISSION_FAIL;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				mDownloadDialog.dismiss();
				Message msg = new Message();
				msg.what = DOWNLOAD_MSG_FAULT;
				msg.obj = "下载异常:" + e.getMessage();
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Both streams are closed on every path, including failures.
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(fos);
			}
		}
	};
	
	/**
	 * Probes write access by creating and closing the target file on the calling thread, shows the
	 * permission dialog if that fails, and otherwise starts DownloadService with the URL, file
	 * name and save path as extras.
	 */
	private void downloadApkBackground() {
		Log.i("com.obdetra.ngsrn", "跟新apk的url:" + mHashMap.get("androidDownloadURL"));
		try {
			// 判断SD卡是否存在，并且是否具有读写权限
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获得存储卡的路径
				String sdpath = Environment.getExternalStorageDirectory()
						+ "/";
				mSavePath = sdpath + Environment.DIRECTORY_DOWNLOADS;
				
				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				Log.i("com.obdetra.ngsrn", "文件路径：" + file.getPath());
				// When storage is not mounted the probe is skipped and mSavePath keeps its
				// previous value.
				File apkFile = new File(mSavePath, mHashMap.get("apkName"));
				// 试写文件以检查存储权限
				FileOutputStream fos = new FileOutputStream(apkFile);
				IOUtils.closeQuietly(fos);
			}
		} catch (FileNotFoundException e) {
			showPermissionFailedDialog();
			return;
		}
		
		Intent intent = new Intent(this.mContext, DownloadService.class);
		intent.putExtra("apk_url", mHashMap.get("androidDownloadURL"));
		intent.putExtra("apk_name", mHashMap.get("apkName"));
		intent.putExtra("save_path", mSavePath);
		this.mContext.startService(intent);
	}
	
	/**
	 * 安装APK内容
	 *
	 */
	private void installApk() {
		Log.i("com.obdetra.ngsrn", "开始安装");
		// The path is rebuilt from mSavePath and apkName, so both must still hold the values used
		// for the download; a missing file makes this return without any message.
		File apkfile = new File(mSavePath, mHashMap.get("apkName"));
		if (!apkfile.exists()) {
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N a content URI through FileProvider is used to share the file with the
		// installer; older versions get a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      	    //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
      	    Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", apkfile);
      	    //添加这一句表示对目标应用临时授权该Uri所代表的文件
      	    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      	    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
      	} else {
      	    intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
      	}
      	mContext.startActivity(intent);
      	Log.i("com.obdetra.ngsrn", "安装结束");
	}
	
	/**
	 * Reads the CRC-32 that the installed APK's zip directory records for classes.dex and returns
	 * it as a decimal string, or null when the APK cannot be opened. The task sends it as the crc
	 * header of the check request.
	 */
	public static String getCRC(Context context) {
		String path = context.getPackageCodePath();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
			ZipEntry zipEntry = zipFile.getEntry("classes.dex");
			return String.valueOf(zipEntry.getCrc());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(zipFile);
		}
		return null;
	}

	/**
	 * Runs the two server requests off the UI thread and fills mHashMap; onPostExecute then
	 * decides on the UI thread whether to continue.
	 */
	private class ServiceAsyncTask extends AsyncTask<Object, String, Map<String, String>> {
		
		boolean prompt = false;

		@Override
		protected Map<String, String> doInBackground(Object... params) {//do  not update ui  in doInBackground
			
			// Parameters must arrive in the order String URL, Boolean prompt, Boolean portal, as
			// check passes them; other types fail these casts.
			String serverUrl = (String)params[0];
			
			this.prompt = (Boolean)params[1];
			
			boolean portal = (Boolean)params[2];
			
			String crc = getCRC(mContext);
			try {
				
				// First request: a form POST to /app/check carrying the CRC in a header; only a
				// response code of 1 lets the version request run.
				HttpURLConnection crcConn = HttpUtils.createPostHttpConnection(serverUrl + "/app/check", "application/x-www-form-urlencoded", 5000);
				crcConn.setRequestProperty("crc", crc);
				String crcResult = HttpUtils.returnResult(crcConn);
				
				JSONObject crcJson = new JSONObject(crcResult);
				if(crcJson.getInt("code") == 1){
					String url = serverUrl + "/app/version";
					Map<String,String> param = new HashMap<String,String>();
					param.put("packageName",mContext.getPackageName());
					String result = HttpUtils.post(url, null, param);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 1){
						JSONObject resultJo = jsonObject.getJSONObject("value");  
						Log.i("com.obdetra.ngsrn", "服务端返回数据成功： " + resultJo);
						int newVerCode = resultJo.getInt("androidVersion");
						String downloadUrl = resultJo.getString("androidDownloadURL");
						if(portal){
							Log.i("com.obdetra.ngsrn", "获取portal信息");
							// optInt and optString fall back to the standard values when the
							// portal fields are absent.
							newVerCode = resultJo.optInt("androidPortalVersion", newVerCode);
							downloadUrl = resultJo.optString("androidPortalDownloadURL", downloadUrl);
						}
						Log.i("com.obdetra.ngsrn", "服务端版本号："+newVerCode);
						Log.i("com.obdetra.ngsrn", "服务端apk地址："+downloadUrl);
						String filename = apkName(downloadUrl);
						// Code "1" is stored only when both responses reported code 1.
						mHashMap.put("code", "1");
						mHashMap.put("apkName", filename);
						mHashMap.put("androidVersion", String.valueOf(newVerCode));
						mHashMap.put("androidDownloadURL", downloadUrl);
						mHashMap.put("crc", resultJo.optString("androidCrc"));
					}
				}else{
					// Storing code 0 makes onPostExecute skip the update check, while
					// CRC_CHECK_FAIL makes the handler end the app.
					mHashMap.put("code", "0");
					Message message = new Message();
					message.what = CRC_CHECK_FAIL;
					message.obj = "检查服务版本更新请求异常";
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				Log.i("com.obdetra.ngsrn", "执行http请求异常：" + e);
				// Network and JSON errors also store code 0, so the check ends with no dialog.
				mHashMap.put("code", "0");
				e.printStackTrace();
			}
			return mHashMap;
		 }
		
		private String apkName(String url){
			if(null != url && !url.equals("")){
				// Example: "files/v2/app.apk" gives "app.apk"; a string without a slash is
				// returned whole because lastIndexOf gives -1, and null or empty gives "".
				return url.substring(url.lastIndexOf("/") + 1);
			}
			return "";
		}

		protected void onPostExecute(Map map) {

			// Reads the shared map rather than the argument; both are the same object, since
			// doInBackground returns mHashMap.
			Log.i("com.obdetra.ngsrn", "返回值code：" + (String)mHashMap.get("code"));

			if (NumberUtils.parseInt(mHashMap.get("code")) == 1) {
				checkUpdate(prompt);
			}
		}
	}
}
