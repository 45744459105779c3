/*
 * Adapts the UC game SDK to the IChannelAccount interface. init only parses config and creates
 * loggers and helpers; the SDK itself is started lazily by the first login call. channelInit
 * registers two SDKEventReceiver objects whose handlers turn SDK callbacks into monitor logs,
 * EventBus posts and calls on the account-change callback. The startLogin and startLogout flags
 * let those handlers tell the results of calls made here from events the SDK raises on its own,
 * which go upward as account switches or logouts. init has to run before any other method, since
 * it creates the loggers and helpers they use.
 */
package com.bytedance.ttgame.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.bytedance.ttgame.channel.account.AligamesExitEvent;
import com.bytedance.ttgame.channel.account.AligamesExitHelper;
import com.bytedance.ttgame.channel.account.AligamesExitObserver;
import com.bytedance.ttgame.channel.account.AligamesLoginEvent;
import com.bytedance.ttgame.channel.account.AligamesLoginHelper;
import com.bytedance.ttgame.channel.account.AligamesLoginObserver;
import com.bytedance.ttgame.channel.account.AligamesLogoutEvent;
import com.bytedance.ttgame.channel.account.AligamesLogoutHelper;
import com.bytedance.ttgame.channel.account.AligamesLogoutObserver;
import com.bytedance.ttgame.channel.commondep.DataLoggerFactory;
import com.bytedance.ttgame.channel.commondep.DataLoggerHelper;
import com.bytedance.ttgame.channel.commondep.IDataLogger;
import com.bytedance.ttgame.channel.commondep.IMonitorLogger;
import com.bytedance.ttgame.channel.commondep.MiscUtilKt;
import com.bytedance.ttgame.channel.commondep.MonitorLoggerFactory;
import com.bytedance.ttgame.channel.commondep.MonitorLoggerHelper;
import com.bytedance.ttgame.channel.pay.AligamesOrderCancelEvent;
import com.bytedance.ttgame.channel.pay.AligamesOrderCreateEvent;
import com.bytedance.ttgame.channel.pay.AligamesOrderObserver;
import com.bytedance.ttgame.channelapi.ChannelRealNameVerifyInfo;
import com.bytedance.ttgame.channelapi.IChannelAccount;
import com.bytedance.ttgame.channelapi.IChannelAccountChangeCallback;
import com.bytedance.ttgame.channelapi.IChannelCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RealChannel implements IChannelAccount {

    public static final String TAG = "gsdk_aligames";

    /**
     * Set only by registerAccountChangeCallback and may stay null, so every use of it is
     * null-checked.
     */
    private IChannelAccountChangeCallback accountChangeCallback;
    /**
     * Callback of the most recent accepted login call. Failures answer it through
     * onChannelLoginFailed, and doLogin hands it to AligamesLoginObserver.
     */
    private IChannelCallback loginCallback;

    /**
     * True from channelInit or doLogin until a login success arrives. A success seen while it is
     * false is treated as an account switch rather than as the answer to a login call.
     */
    private boolean startLogin = false;
    /**
     * True from logout until a logout success arrives, so that success is not also reported to
     * accountChangeCallback as an outside logout.
     */
    private boolean startLogout = false;

    /**
     * Records a finished SDK init, so later logins go straight to doLogin and skip channelInit.
     */
    private boolean channelInitSuccess = false;
    /**
     * True while an SDK init is pending; login drops new calls during that time.
     */
    private boolean isInIniting = false;

    /**
     * Static, so it is shared across instances, and it is reassigned to the application context on
     * each init.
     */
    public static Application application;

    /**
     * Both loggers are created in init, which therefore has to run before login, logout, exit or
     * isVerifyV2.
     */
    public IMonitorLogger monitorLogger;
    public IDataLogger dataLogger;

    /**
     * Observers are created per call and kept in these fields. The helpers are created once in
     * init, and their login, logout and exit methods run for each request.
     */
    private AligamesLoginObserver mAligamesLoginObserver;
    private AligamesLoginHelper mAligamesLoginHelper;
    private AligamesLogoutObserver mAligamesLogoutObserver;
    private AligamesLogoutHelper mAligamesLogoutHelper;
    private AligamesExitObserver mAligamesExitObserver;
    private AligamesExitHelper mAligamesExitHelper;
    private AligamesOrderObserver mAligamesOrderObserver;

    /**
     * Built in channelInit and registered with the UC SDK. mReceiver's handlers post login, logout
     * and exit events; mPayReceiver's handlers post order events and forward account-switch
     * requests.
     */
    private SDKEventReceiver mReceiver;
    private SDKEventReceiver mPayReceiver;
    private AligamesSdkConfig mAligamesSdkConfig;


    @Override
    public void init(Context context, boolean debug, String configJson, IChannelCallback<String> iChannelCallback) {
        application = (Application) context.getApplicationContext();
        monitorLogger = MonitorLoggerFactory.INSTANCE.newMonitorLogger(1);
        dataLogger = DataLoggerFactory.INSTANCE.newDataLogger(1);
        monitorLogger.log("init", -1, null, null);
        this.mAligamesSdkConfig = new Gson().fromJson(configJson, AligamesSdkConfig.class);
        this.mAligamesLoginHelper = new AligamesLoginHelper(this);
        this.mAligamesLogoutHelper = new AligamesLogoutHelper();
        this.mAligamesExitHelper = new AligamesExitHelper();
        monitorLogger.log("init", 0, null, null);
        MiscUtilKt.initConfigJson((Application) context.getApplicationContext());
        iChannelCallback.onResult(0, "");
    }

    /**
     * Builds and registers the receivers, then starts SDK init on the UI thread. On init success
     * the handler calls doLogin, so a single login call both initialises the SDK and logs in.
     */
    private void channelInit(Activity activity) {
        // Set before the runnable is posted, so login calls made while init is pending are turned
        // away, and an init failure answers the login that started it.
        isInIniting = true;
        startLogin = true;
        Log.d(TAG, "channelInit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReceiver = new SDKEventReceiver() {
                    @Subscribe(event = 1)
                    private void onInitSucc() {
                        // The pending flag is cleared before doLogin runs, so a login call made
                        // from this point on is no longer turned away.
                        isInIniting = false;
                        channelInitSuccess = true;
                        Log.d(TAG, "onChanelInitSucc");
                        doLogin(activity);
                    }

                    @Subscribe(event = 2)
                    private void onInitFailed(String msg) {
                        isInIniting = false;
                        channelInitSuccess = false;
                        Log.d(TAG, "onChanelInitFailed");
                        // Init failure goes through the login-failure path. startLogin was set in
                        // channelInit, so the caller's callback gets code 1.
                        onChannelLoginFailed("channel sdk init failed");
                    }

                    @Subscribe(event = 4)
                    private void onLoginSucc(String sid) {
                        // Logged as a success with code 2 and the tag on_login_succ whether or not
                        // this side started the login.
                        MonitorLoggerHelper.monitorLog(monitorLogger, "login", 0, 2, "on_login_succ");
                        // Example: sid "abc" gives switchJson {"sid":"abc"}. It is posted as a
                        // login event when this side asked for the login, and otherwise passed to
                        // onSwitchAccount.
                        Map<String, String> argMaps = new HashMap<>();
                        argMaps.put("sid", sid);
                        String switchJson = new Gson().toJson(argMaps);
                        if (startLogin) {
                            EventBus.getDefault().post(new AligamesLoginEvent(sid));
                        } else {
                            Log.e(TAG, "login succ，但是login_callback is null");
                        }
                        if (!startLogin && accountChangeCallback != null) {
                            // 非本方发起的登录成功，按切换账号处理
                            accountChangeCallback.onSwitchAccount(switchJson);
                        }
                        // Cleared on every success, so a later success that arrives without a
                        // login call counts as a switch.
                        startLogin = false;
                    }

                    @Subscribe(event = 5)
                    private void onLoginFailed(String msg) {
                        onChannelLoginFailed(msg);
                    }


                    @Subscribe(event = 13)
                    private void onLogoutSucc() {
                        MonitorLoggerHelper.monitorLog(monitorLogger, "logout", 0);
                        if (!startLogout && accountChangeCallback != null) {
                            // 非本方发起的登出，通知上层
                            accountChangeCallback.onLogout();
                        }
                        // Reset before the post so the next unrequested logout reaches onLogout.
                        // The success event is posted in both cases.
                        startLogout = false;
                        EventBus.getDefault().post(new AligamesLogoutEvent("success"));
                    }

                    @Subscribe(event = 14)
                    private void onLogoutFailed() {
                        MonitorLoggerHelper.monitorLog(monitorLogger, "logout", 1);
                        EventBus.getDefault().post(new AligamesLogoutEvent("fail"));
                    }

                    @Subscribe(event = 15)
                    private void onExit(String msg) {
                        MonitorLoggerHelper.monitorLog(monitorLogger, "exit", 0);
                        // Exit confirmation and cancellation both reach subscribers as
                        // AligamesExitEvent, told apart by the "success" or "cancel" string.
                        EventBus.getDefault().post(new AligamesExitEvent("success"));
                    }

                    @Subscribe(event = 16)
                    private void onExitCanceled(String msg) {
                        MonitorLoggerHelper.monitorLog(monitorLogger, "exit", 1, 1, msg);
                        EventBus.getDefault().post(new AligamesExitEvent("cancel"));
                    }
                };
                mPayReceiver = new SDKEventReceiver() {
                    @Subscribe(event = 7)
                    private void onCreateOrderSucc(OrderInfo info) {

                        MonitorLoggerHelper.monitorLog(monitorLogger, "pay", 0, 1);
                        // info may be null; the create event is posted either way and carries the
                        // OrderInfo as received.
                        if (null != info) {
                            String payWay = info.getPayWay() + "";
                            String paywayName = info.getPayWayName();
                            String orderId = info.getOrderId();
                            String amount = info.getOrderAmount() + "";
                            String extraStr = amount + "," + orderId + "," + payWay + "," + paywayName;
                        }
                        EventBus.getDefault().post(new AligamesOrderCreateEvent(info));
                    }


                    @Subscribe(event = 8)
                    private void onPayUserExit(OrderInfo info) {
                        MonitorLoggerHelper.monitorLog(monitorLogger, "pay", 0, 1);

                        if (null != info) {
                            String payWay = info.getPayWay() + "";
                            String paywayName = info.getPayWayName();
                            String orderId = info.getOrderId();
                            String amount = info.getOrderAmount() + "";
                            String extraStr = amount + "," + orderId + "," + payWay + paywayName;
                            Log.d(TAG, "query order: " + extraStr);
                        }
                        EventBus.getDefault().post(new AligamesOrderCancelEvent(info));
                    }

                    @Subscribe(event = 23)
                    private void onAccountSwitchRequest(String msg) {
                        Log.d(TAG, "onAccountSwitchRequest");
                        // An account-switch request from the SDK is reported upward as onLogout,
                        // not as onSwitchAccount.
                        if (accountChangeCallback != null) {
                            accountChangeCallback.onLogout();
                        }
                    }


                };
                // Registered before initSdk so the handlers exist when the SDK reports the init
                // outcome.
                UCGameSdk.defaultSdk().registerSDKEventReceiver(mReceiver);
                UCGameSdk.defaultSdk().registerSDKEventReceiver(mPayReceiver);
                // An exception from ucSdkInit, including a NumberFormatException from an
                // unparsable gameId, clears isInIniting and is answered as a login failure.
                try {
                    ucSdkInit(activity);
                    Log.d(TAG, "ucSdkInit call");
                } catch (Exception e) {
                    e.printStackTrace();
                    isInIniting = false;
                    onChannelLoginFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Logs the failure. The stored login callback gets code 1 only while a login started by
     * doLogin or channelInit is pending.
     */
    private void onChannelLoginFailed(String msg) {
        MonitorLoggerHelper.monitorLog(monitorLogger, "login", 1, 1, msg);
        DataLoggerHelper.dataLog(dataLogger, "mgame_login_channel_adapter_fail", 996, msg);
        if (startLogin && loginCallback != null) {
            loginCallback.onResult(1, "");
        }
    }

    /**
     * Parses gameId from the config as an int, e.g. "123456" becomes 123456. Orientation follows
     * the activity's current configuration: PORTRAIT only when the configuration reports portrait,
     * LANDSCAPE for landscape and for any other value such as undefined.
     */
    private void ucSdkInit(Activity activity) throws AliLackActivityException {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.setGameId(Integer.parseInt(mAligamesSdkConfig.gameId));
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            paramInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            paramInfo.setOrientation(UCOrientation.PORTRAIT);
        } else {
            paramInfo.setOrientation(UCOrientation.LANDSCAPE);
        }
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);
        // The init outcome comes back later through mReceiver's handlers, not as a return value.
        UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
    }

    @Override
    public void registerAccountChangeCallback(Context context, IChannelAccountChangeCallback listener) {
        this.accountChangeCallback = listener;
    }

    @Override
    public void login(Activity activity, String extra, IChannelCallback<String> loginCallback) {
        Log.d(TAG, "login start");
        monitorLogger.log("login", -1, null, null);
        if (isInIniting) {
            MonitorLoggerHelper.monitorLog(monitorLogger, "login", 1, 999, "is in initing");
            Log.d(TAG, "is in initing, retry later");
            return;
        }
        this.loginCallback = loginCallback;
        if (channelInitSuccess) {
            doLogin(activity);
        } else {
            channelInit(activity);
        }
    }

    /**
     * Marks the login as requested before the helper runs, so a success event is posted as a login
     * result rather than a switch. The observer is obtained with the current loginCallback.
     */
    private void doLogin(Activity activity) {
        Log.d(TAG, "doLogin");
        startLogin = true;
        mAligamesLoginObserver = AligamesLoginObserver.getInstance(this, loginCallback);
        mAligamesLoginHelper.login(activity);
    }

    @Override
    public void logout(Activity activity, IChannelCallback<String> iChannelCallback) {
        monitorLogger.log("logout", -1, null, null);
        startLogout = true;
        mAligamesLogoutObserver = new AligamesLogoutObserver(iChannelCallback);
        mAligamesLogoutHelper.logout(activity);
    }

    @Override
    public void exit(Context context, IChannelCallback<String> iChannelCallback) {
        MonitorLoggerHelper.monitorLog(monitorLogger, "exit", -1);
        mAligamesExitObserver = new AligamesExitObserver(context, iChannelCallback);
        mAligamesExitHelper.exit(context);
    }

    @Override
    public void isVerifyV2(Activity activity, IChannelCallback<ChannelRealNameVerifyInfo> iChannelCallback) {
        MonitorLoggerHelper.monitorLog(monitorLogger, "real_name_verify", -1);
        ChannelRealNameVerifyInfo verifyInfo = new ChannelRealNameVerifyInfo();
        verifyInfo.isVerify = true;
        MonitorLoggerHelper.monitorLog(monitorLogger, "real_name_verify", 0);
        iChannelCallback.onResult(0, verifyInfo);
    }
}
