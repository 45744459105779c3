/*
 * Controls a DownloadService through its bound DownloadBinder. configDeveloperInfo stores the
 * parameters and builds a ServiceConnection, and then initConnection starts and binds the service,
 * as a foreground service on Android O and later. When the service connects, the binder receives
 * the parameters, adapter, context and app label, and result code 4 is sent through ShareWrapper.
 * Until that happens, every control method returns without doing anything. onDestroy asks the
 * binder to stop the foreground state and then unbinds.
 */
package org.cocos2dx.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager implements InterfaceShare {
    private static final String TAG = "DownloadManager";

    protected Hashtable<String, String> initParams;
    protected DownloadManager mAdapter = null;
    protected Context mContext  = null;

    private ServiceConnection connection = null;
    /**
     * True only when the service was started with startForegroundService; both foreground checks
     * depend on it.
     */
    private boolean bForeground = false;
    /**
     * Stops the service from being started and bound twice. onDestroy resets it after unbinding,
     * so initConnection can bind again.
     */
    private boolean bInitConnection = false;
    /**
     * Null until onServiceConnected runs; each control method checks it before using it.
     */
    private DownloadService.DownloadBinder downloadBinder;

    public DownloadManager(Context context) {
        mContext = context;
        mAdapter = this;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> hashtable) {
        initDownloadManager(hashtable);
    }

    @Override
    public void share(Hashtable<String, String> hashtable) {

    }

    public void initDownloadManager(Hashtable<String, String> params) {
        // Null params report code 5 and leave both connection and initParams unchanged.
        if (params == null) {
            ShareWrapper.onShareResult(mAdapter, 5, "");
            return;
        }

        // Once already bound, this reports code 4 again and keeps the parameters stored before.
        if (null != downloadBinder) {
            ShareWrapper.onShareResult(mAdapter, 4, "");
            return;
        }

        // The connection is created once and reused. onServiceConnected reads the initParams field
        // when it runs, so it gets the latest value stored below.
        if (null == connection) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    downloadBinder = (DownloadService.DownloadBinder) service;
                    downloadBinder.initParams = initParams;
                    downloadBinder.mAdapter = mAdapter;
                    downloadBinder.mContext = mContext;
                    downloadBinder.notificationTitle = getAppName(mContext);
                    ShareWrapper.onShareResult(mAdapter, 4, "");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Reports code 5 but leaves downloadBinder set, so the control methods keep
                    // calling it.
                    ShareWrapper.onShareResult(mAdapter, 5, "");
                }
            };
        }

        this.initParams = params;

    }

    public String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If labelRes is 0, getString throws Resources.NotFoundException, and the method
            // returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Call initDownloadManager first: bindService needs the connection that method creates.
     */
    public void initConnection(){
        if (bInitConnection) {
            return;
        }
        Intent intent = new Intent(mContext, DownloadService.class);
        // On API 26 and later, Android requires a service started this way to call startForeground
        // soon afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
            bForeground = true;
        } else {
            mContext.startService(intent);
        }
        mContext.bindService(intent,connection, Context.BIND_AUTO_CREATE);
        bInitConnection = true;
    }

    public void startDownload() {
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.startDownload();
    }

    public void downloadFile(ArrayList<String> downloadParams) {
        if (downloadParams == null) {
            ShareWrapper.onShareResult(mAdapter, 5, "");
            return;
        }
        if (null == downloadBinder) {
            return;
        }
        // The first list is stored as given, not copied. Later lists are appended to it, so the
        // caller's first list keeps growing.
        if(downloadBinder.downloadParams == null){
            downloadBinder.downloadParams = downloadParams;
        }else{
            downloadBinder.downloadParams.addAll(downloadParams);
        }
    }

    public void clearDownloadFile() {
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.clearDownloadFile();
    }

    public void stopDownload() {
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.stopDownload();
    }

    public void checkStartForeground(JSONObject obj) throws JSONException {
        if (!bForeground) {
            return;
        }
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.checkStartForeground(obj);
    }

    public void checkStopForeground(JSONObject obj){
        if (!bForeground) {
            return;
        }
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.checkStopForeground(obj);
    }

    public void setBaseURL(String url) {
        if (null == downloadBinder) {
            return;
        }
        downloadBinder.setBaseURL(url);
    }

    public void checkRestart(){
        if (null == downloadBinder) {
            return;
        }
        // Restarts the download loop only when the binder reports it is not running.
        if (!downloadBinder.isDownloadRunning()) {
            downloadBinder.loopDownload();
        }
    }

    public void onDestroy(){
        if (null != downloadBinder) {
            // Passes null to checkStopForeground, without the bForeground check used elsewhere.
            // downloadBinder stays set after unbinding.
            downloadBinder.checkStopForeground(null);
        }
        if (null != mContext && null != connection && bInitConnection) {
            mContext.unbindService(connection);
            bInitConnection = false;
        }
    }


    @Override
    public void setDebugMode(boolean debug) {

    }


    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }
}
