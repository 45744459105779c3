/*
 * Runs a bound Android service that downloads a queue of relative file paths one at a time and can
 * show a progress notification. A caller binds, fills the binder's public fields (context,
 * adapter, initParams, downloadParams, baseUrl), then calls startDownload. Each file is fetched by
 * a new DownloadTask. Its listener callbacks then advance the queue, retry the same head entry, or
 * stop the run after too many files fail. Results go to ShareWrapper.onShareResult with the
 * adapter copied into mAdapterService. The binder and the listener share the service fields:
 * counters, the current task, URL and start time.
 */
package org.cocos2dx.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.cocos2dx.libAnalyticsCommon.R;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service{
	private static final String TAG = "DownloadManager";
	private DownloadTask downloadTask;
	private String downloadUrl;
	/**
	 * Set when each request starts; onSuccess and onFailed report the milliseconds elapsed since
	 * then.
	 */
	private long startTime; 

	public DownloadManager mAdapterService = null;
	
	/**
	 * Files finished in the current run; getTotalFileNum adds it to the queue length, so the total
	 * stays the same as entries are removed.
	 */
	private int downloadTotalNum = 0;
	/**
	 * Consecutive failures of the queue head, reset when a file succeeds or is skipped; with the
	 * default limit 5 the fifth failure skips the file.
	 */
	private int nowSingleFileRetryTimes = 0;
	/**
	 * Files given up after using all their own retries; reaching maxTotalFileRetryTimes stops the
	 * whole run.
	 */
	private int nowTotalFileRetryTimes = 0;
	private int maxSingleFileRetryTimes = 5;
	private int maxTotalFileRetryTimes = 100;
	
	/**
	 * Timeouts in seconds for the OkHttp client built in startDownload; the read default is 1800
	 * s.
	 */
	private int connectTime = 30;
	private int readTime = 30 * 60;
	
	/**
	 * Set once a channel has been created. Each channelId gets its channel the first time it is
	 * used.
	 */
	private boolean bCreatedChannel = false;

	public Context mContextService = null;
	
	/**
	 * Returns null until startDownload has copied the binder's context, so callers check for null
	 * first.
	 */
	private NotificationManager getNotificationManager() {
		if (mContextService == null) {
			return null;
		}
		return (NotificationManager) mContextService.getSystemService(NOTIFICATION_SERVICE);
	}
	
	/**
	 * Builds a progress notification. On Android 8.0+ it first creates a low-importance, silent
	 * channel for channelId if none exists yet. max, progress and indeterminate go straight to
	 * setProgress.
	 */
	private Notification getNotification(String channelId, String channelName, String title, String desc, int max, int progress, boolean indeterminate) {
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android8.0以上需要通道
			// No channel is created while no context has been set.
			if (getNotificationManager() != null && getNotificationManager().getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW); // 因为通知需要展示，所以重要等级需要大于none
				channel.enableLights(false);//是否闪灯
				channel.enableVibration(false);//是否需要震动
				channel.setSound(null,null);
				getNotificationManager().createNotificationChannel(channel); 
				bCreatedChannel = true;
			}
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContextService, channelId);
			notificationBuilder.setContentTitle(title)
					.setContentText(desc)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setProgress(max, progress, indeterminate) // 进度条
					.setOnlyAlertOnce(true)
					.setOngoing(false)// 将Ongoing设为true 那么notification将不能滑动删除
					.setAutoCancel(true);// 点击后消失
			notification = notificationBuilder.build();
		} else {
			// Older versions use the framework builder, which takes no channel id.
			Notification.Builder notificationBuilder = new Notification.Builder(mContextService);
			notificationBuilder.setContentTitle(title)
					.setContentText(desc)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setProgress(max, progress, indeterminate) // 进度条
					.setOnlyAlertOnce(true)
					.setOngoing(false)// 将Ongoing设为true 那么notification将不能滑动删除
					.setAutoCancel(true);// 点击后消失
			notification = notificationBuilder.build();
		}
		return notification;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder, so all bound callers share one queue and one set of
		// counters.
		return mBinder;
	}

	private DownloadBinder mBinder = new DownloadBinder();
	
	/**
	 * Holds the download configuration, which the caller sets directly through the public fields
	 * before calling startDownload.
	 */
	class DownloadBinder extends Binder {
		public OkHttpClient client;
		public ArrayList<String> downloadParams = null;
		public Hashtable<String, String> initParams;
		public DownloadManager mAdapter = null;

		public Context mContext = null;
		public String baseUrl = "";
		public String localPath = "";

		public String notificationTitle = "";
		
		/**
		 * Copies adapter and context into the service and reads localPath and the optional limits
		 * from initParams, so initParams must be set. Each limit is parsed with Integer.parseInt,
		 * so a non-numeric value throws NumberFormatException. It then resets the counters, builds
		 * a fresh client and starts the queue.
		 */
		public void startDownload() {
			downloadTotalNum = 0;
			mAdapterService = mAdapter;
			mContextService = mContext;
			// localPath is prefixed to each queue entry: entry a/b.png with localPath /data/x/ is
			// written to /data/x/a/b.png.
			localPath = this.initParams.get("localPath");
			if (this.initParams.get("singleFileRetryTimes")!= null) {
				maxSingleFileRetryTimes= Integer.parseInt(this.initParams.get("singleFileRetryTimes"));
			}
			if (this.initParams.get("totalFileRetryTimes")!=null) {
				maxTotalFileRetryTimes=Integer.parseInt(this.initParams.get("totalFileRetryTimes"));
			}
			if (this.initParams.get("connectTime") != null) {
				connectTime= Integer.parseInt(this.initParams.get("connectTime"));
			}
			if (this.initParams.get("readTime") != null) {
				readTime= Integer.parseInt(this.initParams.get("readTime"));
			}
			
			nowSingleFileRetryTimes= 0;
			nowTotalFileRetryTimes= 0;
			
			client = new OkHttpClient.Builder()
					.connectTimeout(connectTime, TimeUnit.SECONDS)
					.readTimeout(readTime, TimeUnit.SECONDS).build();
			loopDownload();
		}

		/**
		 * Reads notification settings from jObj, with numbers given as strings. Defaults are start
		 * 1, id 1, max 100, progress 0 and indeterminate off. A start value other than 0 or 1
		 * keeps 1. With start 1 on Android 8.0+ the service goes to the foreground with the
		 * notification. The same notification is then also posted whenever a context is set.
		 */
		public void checkStartForeground(JSONObject jObj) throws JSONException {
			int flag = 1;
			if (jObj.has("start")) {
				int temp_start = Integer.parseInt(jObj.getString("start"));
				if (temp_start == 1) {
					flag = 1;
				}
				else if (temp_start == 0) {
					flag = 0;
				}
			}
			
			int id = 1;
			if (jObj.has("id")) {
				id = Integer.parseInt(jObj.getString("id"));
			}
			
			String notificationChannelId = "";
			if (jObj.has("notificationChannelId")) {
				notificationChannelId = jObj.getString("notificationChannelId");
			}
			
			String notificationChannelName = "";
			if (jObj.has("notificationChannelName")) {
				notificationChannelName = jObj.getString("notificationChannelName");
			}
			
			// The title comes from the binder field, not from jObj.
			String title = notificationTitle;
			if (title == null) {
				title = "";
			}
			
			String notificationDesc = "";
			if (jObj.has("notificationDesc")) {
				notificationDesc = jObj.getString("notificationDesc");
			}
			
			int max = 100;
			if (jObj.has("max")) {
				max = Integer.parseInt(jObj.getString("max"));
			}
			
			int progress = 0;
			if (jObj.has("progress")) {
				progress = Integer.parseInt(jObj.getString("progress"));
			}
			
			boolean indeterminate = false;
			if (jObj.has("indeterminate")) {
				int temp_indeterminate = Integer.parseInt(jObj.getString("indeterminate"));
				if (temp_indeterminate == 1) {
					indeterminate = true;
				}
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && flag == 1) {
				Notification notification = getNotification(notificationChannelId, notificationChannelName, title, notificationDesc, max, progress, indeterminate);
				startForeground(id, notification); //前台服务
			}

			if (getNotificationManager() != null) {
				getNotificationManager().notify(id, getNotification(notificationChannelId, notificationChannelName, title, notificationDesc, max, progress, indeterminate));
			}
		}
		
		/**
		 * jObj is not read; stopDownload passes null. It leaves the foreground, removing that
		 * notification, and cancels all notifications this app has shown.
		 */
		public void checkStopForeground(JSONObject jObj) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true);
			}
			
			if (getNotificationManager() != null) {
				getNotificationManager().cancelAll();
			}
		}
		
		/**
		 * Drops the finished or skipped head entry and starts the next one. The single-file
		 * counter is reset first, so the new file gets its full retry budget.
		 */
		public void downloadNextFile() {
			nowSingleFileRetryTimes= 0;
			if (downloadParams != null && downloadParams.size() > 0) {
					downloadParams.remove(0);
			}
			loopDownload();
		}
		
		/**
		 * Always downloads the head of the queue, so a retry is just another call without removing
		 * it. The remote URL is baseUrl + entry and the target is localPath + entry. With an empty
		 * or null queue it reports code 8 with the number of finished files.
		 */
		public void loopDownload() {
			if (downloadParams != null && downloadParams.size() > 0) {
				startTime = System.currentTimeMillis();
				downloadUrl = downloadParams.get(0);	
				// A new task each time, since an AsyncTask instance can be executed only once.
				downloadTask = new DownloadTask(listener,client);
				downloadTask.execute(baseUrl + downloadUrl, localPath + downloadUrl);
			} else {
				ShareWrapper.onShareResult(mAdapterService, 8, downloadTotalNum+"");
			}
		}
		
		/**
		 * Resets counters and drops the queue; a running task is left alone, and stopDownload is
		 * what cancels it.
		 */
		public void clearDownloadFile() {
			downloadTotalNum = 0;
			nowSingleFileRetryTimes= 0;
			nowTotalFileRetryTimes= 0;
			downloadParams = null;
		}
		
		/**
		 * Sets the task's cancel flag, which makes it delete its file and stop at the next chunk,
		 * then leaves the foreground.
		 */
		public void stopDownload() {
			if (downloadTask != null) {
				downloadTask.cancelDownload();
			}
			
			checkStopForeground(null);
		}
		
		public void setBaseURL(String url) {
			baseUrl = url;
		}
		
		public int getLeftFileNum() {
			if (downloadParams != null && downloadParams.size() > 0) {
				return downloadParams.size();
			}
			return 0;
		}
		
		/**
		 * Finished plus remaining, so the result stays the same while entries move from the queue
		 * into downloadTotalNum.
		 */
		public int getTotalFileNum() {
			return getLeftFileNum() + downloadTotalNum;
		}
		
		/**
		 * True while a task exists and has not been cancelled; the paused, cancelled and success
		 * callbacks clear downloadTask.
		 */
		public boolean isDownloadRunning() {
			return (downloadTask != null && downloadTask.isCanceled == false); 
		}
	}
	
	/**
	 * Callbacks come from DownloadTask.onPostExecute on the main thread, so the Thread.sleep calls
	 * below pause that thread.
	 */
	private DownloadListener listener = new DownloadListener() {
		@Override
		public void onProgress(int progress, long size) {
		}
		
		@Override
		public void onSuccess(long size, int code) {		
			// Reports code 0 as "url,size,elapsed ms,HTTP status", for example
			// "a.png,2048,350,206".
			nowSingleFileRetryTimes= 0;
			downloadTotalNum++;

			ShareWrapper.onShareResult(mAdapterService, 0, downloadUrl + "," + size + "," + (System.currentTimeMillis()-startTime) + "," + code);
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			downloadTask = null;
			mBinder.downloadNextFile();
		}

		@Override
		public void onFailed(int code) {
			// Trace with the defaults 5 and 100. Failures 1 to 4 of a file wait 1 s and retry the
			// same entry. The 5th failure reports code 1, counts one file given up, waits 1 s and
			// moves on. When the 100th file is given up, it reports code 7 and stops the run
			// instead.
			nowSingleFileRetryTimes++;
			if (nowSingleFileRetryTimes >= maxSingleFileRetryTimes) {
				ShareWrapper.onShareResult(mAdapterService, 1, downloadUrl + "," + (System.currentTimeMillis()-startTime)+","+code);
				
				nowTotalFileRetryTimes++;
				if (nowTotalFileRetryTimes>=maxTotalFileRetryTimes) {
					ShareWrapper.onShareResult(mAdapterService, 7, downloadUrl + "," + (System.currentTimeMillis()-startTime)+","+ code);
					// stopDownload keeps the queue, so getLeftFileNum still counts the unfinished
					// files.
					mBinder.stopDownload();
				}
				else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					downloadTask = null;
					mBinder.downloadNextFile();
				}
			}
			else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Retries without removing the head entry.
				mBinder.loopDownload();
			}
		}

		@Override
		public void onPaused(int code) {
			// Paused or cancelled tasks only clear the reference; the queue does not advance.
			downloadTask = null;
		}

		@Override
		public void onCanceled(int code) {
			downloadTask = null;
		}
	};
}
