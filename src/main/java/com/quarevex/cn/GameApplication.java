/*
 * At process start, registers a local receiver for the GSDKInitAction broadcast. Then, only when
 * the user has already agreed to the privacy terms, it starts SDK initialization. Both the success
 * and failure callbacks store the outcome in the static isInit and broadcast GSDKInitAction with
 * an isGsdkInit extra, so listeners learn the result either way. Without prior agreement, neither
 * initialization nor a broadcast happens here.
 */
package com.quarevex.cn;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.compliance.api.privacy.IPrivacyService;
import com.bytedance.ttgame.rocketapi.RocketApplication;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.bytedance.ttgame.rocketapi.callback.InitCallback;
import com.bytedance.ttgame.rocketapi.callback.InitResult;

import org.cocos2dx.plugin.GsdkBroadcastReceiver;

public class GameApplication extends RocketApplication {

    /**
     * Becomes true only in the success callback; it stays false after a failure or when init never
     * ran.
     */
    public static boolean isInit = false;

    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    private static GameApplication sInstance;

    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    private GsdkBroadcastReceiver broadcastReceiver;
    public static GameApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        sInstance = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(sInstance);
        broadcastReceiver = new GsdkBroadcastReceiver();
        intentFilter = new IntentFilter("GSDKInitAction");
        // Registered before initSdk, so the receiver is in place when a result is broadcast; local
        // broadcasts reach only receivers registered at send time.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        boolean isAgree = RocketCn.getInstance().getComponent(IPrivacyService.class).isAgreedPrivacyProtection();
        if (isAgree) {
            // 用户同意隐私协议后调用
            initSdk(new InitCallback() {
                @Override
                public void onSuccess(InitResult result) {
                    Log.i("gsdk_init", "游戏gsdk初始化成功did:" + result.did);
                    isInit = true;
                    Intent intent = new Intent("GSDKInitAction");
                    intent.putExtra("isGsdkInit", isInit);
                    localBroadcastManager.sendBroadcast(intent);
                }

                @Override
                public void onFailed(GSDKError e) {
                    String errorMsg = "";
                    // A null error still produces a log line and the same failure broadcast.
                    if (e == null) {
                        errorMsg = "error: gsdkError is null";
                        Log.e("gsdk_init", errorMsg);
                    } else {
                        errorMsg = "error:" + e.toString();
                        Log.e("gsdk_init", errorMsg);
                    }
                    isInit = false;
                    Intent intent = new Intent("GSDKInitAction");
                    intent.putExtra("isGsdkInit", isInit);
                    localBroadcastManager.sendBroadcast(intent);
                }
            });
        }
    }


    private void initSdk(InitCallback callback) {
        RocketCn.getInstance().init(this, callback);
    }
}
