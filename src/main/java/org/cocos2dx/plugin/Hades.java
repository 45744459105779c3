/*
 * Connects a resource-download service to the engine's share callback channel. doHadesInit stores
 * a JSON config and runs MyInitTask, which initialises TGRPService, obtains a TGRPDownloader and
 * sets bInitOK once init reports success. doHadesDownLoadAll and doHadesDownLoadList then run
 * background tasks that build a batch, register mDownloadListener and start the batch. The
 * listener forwards batch start, per-file progress and batch end through
 * ShareWrapper.onShareResult with codes 4, 0 and 5. doHadesDownLoadList also records each batch ID
 * under a caller key in mDictinaryData for getValue. Init has to finish first: pause, resume and
 * unregister check bInitOK, and the other calls use tgrpDownloader directly.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bytedance.hades.tgrp.api.ResInfo;
import com.bytedance.hades.tgrp.api.TGRPBatchDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPInitListener;
import com.bytedance.hades.tgrp.api.TGRPService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Hades implements InterfaceShare{
    private static final String TAG = "Hades";
    /**
     * Reference to this instance, passed as the source to ShareWrapper.onShareResult from inner
     * tasks and listener callbacks, where a bare this would mean the inner object.
     */
    protected Hades mAdapter = null;
    protected Context mContext = null;
    protected MyInitTask myInitTask = null;
    protected MyDownLoadAllTask  myDownLoadAllTask = null;
    protected MyDownLoadListTask  myDownLoadListTask = null;
    /**
     * Read only by MyInitTask, so doHadesInit sets it before starting that task.
     */
    private JSONObject m_initJsonObject; // 保存要执行的json数据
    private String AppId = "";
    private String AppChannel = "";
    private String DeviceId = "";
    /**
     * These tgrp_ fields are filled by MyInitTask from the init JSON; tgrp_backUpHosts holds a
     * comma-separated host list.
     */
    private String tgrp_url = "";
    private String tgrp_path = "";
    private String tgrp_appId = "";
    private String tgrp_channel= "";
    private String tgrp_deviceId= "";
    private String tgrp_backUpHosts= "";
    /**
     * These four settings keep their defaults until setDownLoadSpeed overrides them, and only that
     * method pushes them to the downloader.
     */
    private int MaxParallelCount = 5;
    private boolean OnlyWifi = false;
    private int ThrottleNetSpeed = 0;
    private int RetryTime = 3;
    protected TGRPDownloader tgrpDownloader;
    /**
     * Set true only by the init success paths and reset by onInitFail or disposeHadesService;
     * pause, resume and unregister check it.
     */
    private boolean bInitOK = false;
    /**
     * Holds the last batch ID from either download task, including the -1 or -2 results.
     */
    private int mBatchId; // 配置批ID
    private boolean mIsDebug; // 是否开启了调试模式
    private boolean mIsSequence; // 包文件是否按照顺序下载
    /**
     * Maps caller-supplied keys to batch IDs stored as strings; it is written on the AsyncTask
     * background thread and read by getValue on the caller's thread.
     */
    private Map<String, String> mDictinaryData = new ConcurrentHashMap<String, String>();
    /**
     * Set by doHadesDownLoadList just before the list task starts, and read later by that task on
     * its background thread.
     */
    private ArrayList<String> mDownloadFileList;

    public Hades(Context context) {
        mContext = context;
        mAdapter = this;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean isSequence) {
        // The flag is stored as mIsSequence, which MyDownLoadListTask passes to
        // createBatchByResList; no debug setting changes.
        mIsSequence = isSequence;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void share(Hashtable<String, String> arg0) {

    }

    public boolean isbInitOK(){return  this.bInitOK;}
    /**
     * Returns the stored batch ID for key, or "" when the key is absent; e.g. after a list batch
     * for key "k" gets ID 7, getValue("k") returns "7".
     */
    public String getValue(String key) {
        String ret = "";
        if (mDictinaryData == null) {
            return ret;
        } else if (mDictinaryData.containsKey(key)) {
            return mDictinaryData.get(key);
        }
        return ret;
    }
    /**
     * Only drops the key-to-batch mappings; batches that are already running keep going.
     */
    public void clearCache() {
        if (mDictinaryData != null) {
            mDictinaryData.clear();
        }
    }
    /**
     * Returns at once, and the init outcome arrives later through onShareResult with code 4 or 5;
     * the JSON must hold tgrp_url, tgrp_path, tgrp_appId, tgrp_channel, tgrp_deviceId and
     * tgrp_backUpHosts.
     */
    public void doHadesInit(final JSONObject pmJsonParam)
    {
        try {
             this.m_initJsonObject = pmJsonParam;
            // A new task object is needed on each call because an AsyncTask instance can be
            // executed only once.
            myInitTask = new MyInitTask();
            myInitTask.execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns before the batch exists; its ID reaches the engine only through the listener's
     * callbacks.
     */
    public void doHadesDownLoadAll()
    {
        try {
            myDownLoadAllTask = new MyDownLoadAllTask();
            myDownLoadAllTask.execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects Param1 as comma-separated resource paths, Param2 as the key to store the batch ID
     * under, and Param3 as an int priority. If a key is missing, the JSONException is printed and
     * no task starts.
     */
    public void doHadesDownLoadList(JSONObject jsonObject)
    {
        try {
            String downLoadList = jsonObject.getString("Param1");
            String batchIdKey = jsonObject.getString("Param2");
            int priority = jsonObject.getInt("Param3");
            // The split keeps spaces, so "a, b" yields "a" and " b", and an empty Param1 yields
            // one empty entry; paths without a ResInfo are dropped later by the task.
            String[] downLoads = downLoadList.split(",");
            ArrayList<String> files = new ArrayList<>();
            for (int i = 0; i < downLoads.length; i++) {
                files.add(downLoads[i]);
            }
            // The task reads this field when it runs rather than taking a copy, so a later call
            // that replaces it before then changes the files the earlier task uses.
            mDownloadFileList = files;
            myDownLoadListTask = new MyDownLoadListTask();
            Log.d(TAG,batchIdKey);
            Log.d(TAG,String.valueOf(priority));

            // The key and priority reach the task as its execute argument, jsons[0].
            JSONObject object = new JSONObject();
            object.put("batchIdKey", batchIdKey);
            object.put("priority", priority);

            myDownLoadListTask.execute(object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases whatever downloader init obtained, whether or not init succeeded, and clears the
     * cached batch keys. Calls that need init do nothing afterwards.
     */
    public void disposeHadesService(){
        if (tgrpDownloader != null) {
            TGRPService.getInstance().release(tgrpDownloader);
        }
        bInitOK = false;
        clearCache(); // 清除保存在内存中的下载过的批ID
    }

    public void pauseHadesDownload(int taskId){
        if (bInitOK) {
            tgrpDownloader.pauseDownload(taskId);
        }
    }

    /**
     * Resumes through startDownload, the same call the download tasks use to begin a batch, so
     * taskId should be a batch ID.
     */
    public void resumeHadesDownload(int taskId){
        if (bInitOK) {
            tgrpDownloader.startDownload(taskId);
        }
    };

    /**
     * After this, mDownloadListener gets no more events for that batch, so the engine stops seeing
     * its progress and end.
     */
    public void unregisterBatchListener(int batchId) {
        if (bInitOK) {
            tgrpDownloader.unregisterBatchListener(batchId);
        }
    }

    /**
     * Each key is optional and read as a string before parsing, so "3" and "3.0" both give 3, and
     * "4.7" becomes 4 through the int cast. Keys left out keep their previous values, and all four
     * are pushed together.
     */
    public boolean setDownLoadSpeed(JSONObject jsonObject)
    {
         try {
             if (jsonObject.has("MaxParallelCount")) {
                 MaxParallelCount = (int) Double.parseDouble(jsonObject.getString("MaxParallelCount"));
             }
             if(jsonObject.has("OnlyWifi"))
            OnlyWifi = Boolean.parseBoolean(jsonObject.getString("OnlyWifi"));
            if(jsonObject.has("ThrottleNetSpeed"))
            ThrottleNetSpeed = (int) Double.parseDouble(jsonObject.getString("ThrottleNetSpeed"));
            if(jsonObject.has("RetryTime"))
            RetryTime = (int) Double.parseDouble(jsonObject.getString("RetryTime"));
            Log.d(TAG, "MaxParallelCount = " + MaxParallelCount+ " OnlyWifi = " + OnlyWifi + " ThrottleNetSpeed = " + ThrottleNetSpeed + " RetryTime = " + RetryTime);
            // If init has not run, tgrpDownloader is null and this line throws; the exception is
            // caught, but the fields above have already changed.
            tgrpDownloader.setMaxParallelCount(MaxParallelCount).setOnlyWifi(OnlyWifi).setThrottleNetSpeed(ThrottleNetSpeed).setRetryTime(RetryTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when a value could not be read or init has not run.
        return true;
    }

    /**
     * Reads its settings from m_initJsonObject. If any key is missing, the exception is logged and
     * reported with code 5, init is never started, and bInitOK stays false.
     */
    private class MyInitTask extends AsyncTask<JSONObject, Void, String> {

        protected void onPreExecute(){
            // task执行之前的预处理操作
        }

        // 执行的是耗时操作
        @Override
        protected String doInBackground(JSONObject... jsons) {
            // The execute arguments are ignored; every setting comes from m_initJsonObject.
            try {
                tgrp_url = m_initJsonObject.getString("tgrp_url");
                tgrp_path = m_initJsonObject.getString("tgrp_path");
                tgrp_appId = m_initJsonObject.getString("tgrp_appId");
                tgrp_channel = m_initJsonObject.getString("tgrp_channel");
                tgrp_deviceId = m_initJsonObject.getString("tgrp_deviceId");
                tgrp_backUpHosts = m_initJsonObject.getString("tgrp_backUpHosts");

                Log.e(TAG, "init tgrp_url : " + tgrp_url);
                Log.e(TAG, "init tgrp_path : " + tgrp_path);

                // The TGRPDepend answers give the service mContext and the app, channel and device
                // IDs read above, with an empty download setting and region 0.
                TGRPService.init(new TGRPDepend() {
                    @Override
                    public Context getContext() {
                        return mContext;
                    }

                    @Override
                    public String getAppId() {
                        return tgrp_appId;
                    }

                    @Override
                    public String getAppChannel() {
                        return tgrp_channel;
                    }

                    @Override
                    public String getDeviceId() {
                        return tgrp_deviceId;
                    }

                    @Override
                    public String getDownloadSetting() {
                        return "";
                    }

                    @Override
                    public int getServerRegion() {
                        return 0;
                    }
                });

                int logLevel = 0;

                TGRPService.getInstance().setLogLevel(logLevel);
                // tgrp_path is passed as the downloader's path argument; disposeHadesService later
                // releases this object.
                tgrpDownloader = TGRPService.getInstance().obtain(mContext, "mla", tgrp_path, "cache"); //mla:模块名
                // Registered before init is started, so its callbacks cover that init: success
                // sends code 4 and sets bInitOK, failure sends code 5 with the message.
                tgrpDownloader.registerInitListener(new TGRPInitListener() {
                    @Override
                    public void onInitSuccess(ResInfo[] allRes, ResInfo[] localRes, ResInfo[] missingRes) {
                        Log.d(TAG, "onInitSuccess");
                        ShareWrapper.onShareResult(mAdapter, 4, "onInitSuccess");
                        bInitOK = true;
                    }

                    @Override
                    public void onInitFail(int code, String message) {
                        Log.e(TAG, "onInitFail: "  + code + " " + message);
                        ShareWrapper.onShareResult(mAdapter, 5, message);
                        bInitOK = false;
                    }
                });

                // "h1,h2" gives two backup hosts, while an empty string gives one empty host.
                String[] backupHosts = tgrp_backUpHosts.split(",");

                // Empty arrays, so the builder gets no diff-patch or incremental-pack URLs.
                String[] diffPatchUrls = {};
                String[] incrementalPackUrls = {};

                // An already-initialised downloader is reported as a success directly and init is
                // not called again.
                if (tgrpDownloader.isInited() == true){
                    ShareWrapper.onShareResult(mAdapter,4,"onInitSuccess");
                    bInitOK = true;
                } else
                {
                    tgrpDownloader.init(new TGRPDownloader.InitConfig.Builder(tgrp_url).backUpHosts(backupHosts).diffPatchUrls(diffPatchUrls).incrementalPackUrls(incrementalPackUrls).build());
                }

            } catch (Throwable t) {
                // Any failure, a missing JSON key included, is sent with code 5 and the exception
                // message, or the text "null" when the message is null.
                t.printStackTrace();
                Log.e(TAG, String.valueOf(t.getMessage()));
                ShareWrapper.onShareResult(mAdapter, 5, String.valueOf(t.getMessage()));
            }
            return null;
        }

    }

    /**
     * Creates one batch over all resources and returns its ID as a string; -9999 is returned only
     * when a call throws before createBatchByAllRes returns.
     */
    private class MyDownLoadAllTask extends AsyncTask<JSONObject, Void, String> {

        protected void onPreExecute(){

        }

        // 执行的是耗时操作
        @Override
        protected String doInBackground(JSONObject... jsons) {
            int batchId = -9999;

            try {
                batchId = tgrpDownloader.createBatchByAllRes();
                mBatchId = batchId;
                // The values -1 and -2 are handled as no batch: they are logged, and no listener
                // is registered and nothing is started.
                if (batchId == -1) {
                    Log.d(TAG, "batchId = -1");
                } else if (batchId == -2) {
                    Log.d(TAG, "batchId = -2");
                } else {
                    Log.d(TAG, "startdownload");
                    tgrpDownloader.registerBatchListener(batchId, mDownloadListener);
                    TGRPDownloader.BatchDownloadInfo batchDownloadInfo = tgrpDownloader.getBatchDownloadInfo(mBatchId);
                    // Starts the batch only when bytes remain; e.g. 500 of 500 bytes already
                    // downloaded skips startDownload, though the listener stays registered.
                    if (batchDownloadInfo.totalBytes > batchDownloadInfo.downloadedBytes) {
                        tgrpDownloader.startDownload(batchId);
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
            return String.valueOf(batchId);
        }

    }


    /**
     * Looks up a ResInfo for each path in mDownloadFileList and builds a batch from them, ordered
     * or not per mIsSequence. It then stores the batch ID under batchIdKey and starts the batch
     * with the given priority.
     */
    private class MyDownLoadListTask extends AsyncTask<JSONObject, Void, String> {

        protected void onPreExecute(){

        }

        // 执行的是耗时操作
        @Override
        protected String doInBackground(JSONObject... jsons) {
            int batchId = -9999;

            try {
                JSONObject json = jsons[0];
                String batchIdKey = json.getString("batchIdKey");
                Log.d("batchIdKey",batchIdKey);

                 int priority = json.getInt("priority");

                ArrayList<ResInfo> resInfos = new ArrayList<>();
                // Paths with no ResInfo are skipped, so the batch can hold fewer files than
                // requested, or none.
                for (int i = 0; i < mDownloadFileList.size(); i++) {
                    ResInfo resinfo = tgrpDownloader.getResInfo(mDownloadFileList.get(i));
                    if (resinfo != null) {
                        resInfos.add(resinfo);
                    }
                }

                ResInfo[] resInfoList = new ResInfo[resInfos.size()];
                resInfoList= resInfos.toArray(resInfoList);

                batchId = tgrpDownloader.createBatchByResList(resInfoList, mIsSequence);

                // Stored before the -1/-2 check, so getValue can return "-1" or "-2" for a key
                // whose batch was never started.
                mDictinaryData.put(batchIdKey, String.valueOf(batchId));

                mBatchId = batchId;
                if (batchId == -1) {
                    Log.d(TAG, "batchId = -1");
                } else if (batchId == -2) {
                    Log.d(TAG, "batchId = -2");
                } else {
                    Log.d(TAG, "startdownload");
                    tgrpDownloader.registerBatchListener(batchId, mDownloadListener);
                    tgrpDownloader.setPriority(batchId, priority, 4);
                    tgrpDownloader.startDownload(batchId);
                }

            } catch (Throwable t) {
                t.printStackTrace();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
            return  String.valueOf(batchId);
        }

    }


    // 注册批监听的监听函数，在完成的监听中通知引擎表现层可以执行相关操作
    private TGRPBatchDownloadListener mDownloadListener = new TGRPBatchDownloadListener() {
        @Override
        public void onBatchStart(int batchId, long downloadingTaskCount,
                                 long downloadedTaskCount, ResInfo[] partialResList,
                                 ResInfo[] downloadedResList) {
            // Code 4 carries "batchId|downloading|downloaded", e.g. "12|3|5"; init success also
            // uses code 4, so receivers tell them apart by payload.
            Log.i(TAG, "onBatchStart: = " + batchId + " " + downloadingTaskCount + " " + downloadedTaskCount);
            ShareWrapper.onShareResult(mAdapter, 4, batchId + "|" + downloadingTaskCount + "|" + downloadedTaskCount);

        }


        @Override
        public void onBatchProgress(int batchId, long downloadedSize,
                                    long avgSpeed, double totalProgress,
                                    ResInfo[] downloadedResList) {

            // Sends one code-0 message per file in downloadedResList, or none when the list is
            // empty. For batch 12, file a.png, size 2048, speed 512 and progress 0.5 it gives
            // "12|a.png|", the md5, then "|2048|512|0.5", repeating the batch-wide numbers in
            // every message.
            for (int j = 0; j < downloadedResList.length; j++) {
                ResInfo resInfo = downloadedResList[j];
                // The constructor argument is only an initial capacity; the builder grows as text
                // is appended.
                StringBuilder resultBuilder = new StringBuilder((downloadedResList.length + 1));
                resultBuilder.append(batchId);
                resultBuilder.append("|");
                resultBuilder.append(resInfo.getResPath());
                resultBuilder.append("|");
                resultBuilder.append(resInfo.getMd5());
                resultBuilder.append("|");
                resultBuilder.append(downloadedSize);
                resultBuilder.append("|");
                resultBuilder.append(avgSpeed);
                resultBuilder.append("|");
                resultBuilder.append(totalProgress);
                ShareWrapper.onShareResult(mAdapter, 0, resultBuilder.toString());
            }
        }

        // 下载完成
        @Override
        public void onBatchEnd(int batchId, ResInfo[] downloadedResList,
                               ResInfo[] failedList, int errorCode, String msg) {
            Log.i(TAG, "notifyBatchDownload: " + "download_batch_end, batchID: " + batchId + ", status: " + errorCode);
            // Code 5 carries only the batch ID; errorCode, msg and failedList go only to the log,
            // so the engine gets the same message whether the batch succeeded or failed.
            ShareWrapper.onShareResult(mAdapter,5,batchId + "");
        }
    };

}
