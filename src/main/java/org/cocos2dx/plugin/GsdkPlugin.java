/*
 * Bridges a Cocos2d-x game to the RocketCn SDK: the game calls public methods with plain strings
 * or JSONObjects, and each SDK callback is turned into a numeric event code passed to
 * SocialWrapper.onSocialResult. Startup depends on privacy consent: the constructor wires
 * listeners only when consent was already given and the SDK is already initialised; otherwise
 * showPrivacyProtection and then initSdk must run first. Login is a chain: signInAcoountReal logs
 * in, realNameAuth checks identity, and onSignInSucceeded or onSignInFailed reports the outcome.
 * Payments need requestProducts to fill mDictinaryProductData before payForProduct can find a
 * product. mDictinaryData is a string store filled by several async callbacks and read by the game
 * through getValue.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.compliance.api.antiaddiction.AntiAddictionStatus;
import com.bytedance.ttgame.module.compliance.api.antiaddiction.IAntiAddictionService;
import com.bytedance.ttgame.module.compliance.api.antiaddiction.IAntiAddictionStatusListener;
import com.bytedance.ttgame.module.compliance.api.privacy.IPrivacyService;
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService;
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData;
import com.bytedance.ttgame.module.compliance.api.realname.IRealNameService;
import com.bytedance.ttgame.module.compliance.api.realname.callback.IRealNameCallback;
import com.bytedance.ttgame.module.compliance.api.realname.pojo.IRealVerifyListener;
import com.bytedance.ttgame.module.compliance.api.realname.pojo.RealNameUserInfoResult;
import com.bytedance.ttgame.module.compliance.api.realname.pojo.RealVerifyInfo;
import com.bytedance.ttgame.module.crash.api.ICrashService;
import com.bytedance.ttgame.module.gameprotect.api.ISecureService;
import com.bytedance.ttgame.module.push.api.ILocalPushCallback;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.module.push.api.PushInfo;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentType;
import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback;
import com.bytedance.ttgame.module.webview.api.IWebViewErrorCodeCallback;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rocketapi.IRocketCnApi;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.bytedance.ttgame.rocketapi.account.CpUploadInfo;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.IAccountStatusChangeListener;
import com.bytedance.ttgame.rocketapi.account.IExitCallback;
import com.bytedance.ttgame.rocketapi.account.IPanelCallback;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.callback.IEmulatorCallback;
import com.bytedance.ttgame.rocketapi.callback.InitCallback;
import com.bytedance.ttgame.rocketapi.callback.InitResult;
import com.bytedance.ttgame.rocketapi.pay.AccumulAtion;
import com.bytedance.ttgame.rocketapi.pay.ActivityProduct;
import com.bytedance.ttgame.rocketapi.pay.Goods;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsdkPlugin implements InterfaceSocial {
    /**
     * Instance field, so it is false for every new GsdkPlugin; it only guards against re-entry
     * within one object.
     */
    private boolean mIsInited = false;
    private boolean mIsLogin = false;
    /**
     * Set only by initSdk's callbacks. Login and privacy checks accept either this flag or
     * GsdkBroadcastReceiver.isGsdkInit(), so the SDK counts as ready if it was initialised
     * elsewhere or from this object.
     */
    private boolean isSdkInit = false;
    static final String TAG = "GsdkPlugin";
    /**
     * Cast to Activity by almost every SDK call below, so the constructor must be given an
     * Activity, not just any Context.
     */
    private Context mContext;
    private boolean isVerify = false;

    public GsdkPlugin(Context context) {
        if(true == mIsInited) {
            return;
        }

        mIsInited = true;
        mContext = context;

        // mDictinaryData is declared much further down, but field initialisers run before the
        // constructor body, so the map already exists here.
        boolean isAgreePrivacyProtection = RocketCn.getInstance().getComponent(IPrivacyService.class).isAgreedPrivacyProtection();
        // Stored as the string "true" or "false" so the game can read it through
        // getValue("bAgreePrivacyProtection"); initSdk later overwrites it with "true".
        mDictinaryData.put("bAgreePrivacyProtection", String.valueOf(isAgreePrivacyProtection));
        boolean isGsdkInited = GsdkBroadcastReceiver.isGsdkInit();
        // Both conditions are needed: with no consent, or with an SDK that is not yet initialised,
        // the listener and device setup are left to initSdk, which runs after the user agrees in
        // showPrivacyProtection.
        if (isAgreePrivacyProtection && isGsdkInited) {
            RocketCn.getInstance().setDebug(mContext, false);
            addAccountStateChangeListener();

            addAntiAddictionStatusChangeListener();

            Cocos2dxHelper.retriveAdvertiseID();
            Cocos2dxHelper.retriveTelephoneID();
            Cocos2dxHelper.addOrientationEventListener();
            Cocos2dxHelper.initAccelerometer();
            setScriptStackCallback();
        }
    }

    /**
     * Compares the argument to the exact lowercase string "true": "true" enables the sandbox and
     * anything else, including "TRUE", disables it. The SDK setter is called only when the current
     * state differs.
     */
    public void setSandboxEnable(String sEnabled) {
        Log.i("gsdk_init", "sEnabled" + sEnabled);
        boolean isSandboxEnable = sEnabled.equals("true");
        if (RocketCn.getInstance().isSandboxEnable(mContext) != isSandboxEnable) {
            RocketCn.getInstance().setSandboxEnable(mContext, isSandboxEnable);
        }
    }

    /**
     * Reports through event code 17 with a result value: 1 means the SDK is ready, 2 means the
     * consent dialog failed to open, and 3 means consent exists but the SDK is not initialised.
     * Declining the dialog kills the process and sends nothing.
     */
    public void showPrivacyProtection(String sName) {
        if(!RocketCn.getInstance().getComponent(IPrivacyService.class).isAgreedPrivacyProtection()) {
            RocketCn.getInstance().getComponent(IPrivacyService.class).privacyProtection((Activity) mContext, sName, new ICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean obj) {
                        // The Boolean is unboxed, so false means the user declined and the app is
                        // ended at once; true starts SDK initialisation, whose outcome comes back
                        // later as 17 with 1 or 3.
                        if(!obj) {
                            killProcess();
                        } else {
                            initSdk();
                        }
                    }


                    @Override
                    public void onFailed(Boolean obj) {
                        onAgreePrivacyProtection(PPOpenFailed);
                    }
                });
        } else {
            // Consent was already given, so no dialog is shown; the game learns only whether the
            // SDK is usable.
            boolean isGsdkInited = GsdkBroadcastReceiver.isGsdkInit();
            if (isGsdkInited || isSdkInit) {
                onAgreePrivacyProtection(AfterAPPInitSDKSuccess);
            } else {
                onAgreePrivacyProtection(AfterAPPInitSDKFailed);
            }
        }
    }

    /**
     * Result values for event 17. They are a separate number space from the sign-in codes, so
     * SignInErrorCode also being 1 does not clash.
     */
    final int AfterAPPInitSDKSuccess = 1;
    final int PPOpenFailed = 2;
    final int AfterAPPInitSDKFailed = 3;

    public void onAgreePrivacyProtection(int result) {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                17,
                "" + result);
    }

    /**
     * Starts SDK initialisation, which is async. Listener registration waits for the success
     * callback, but the Cocos2dxHelper device setup after the init call runs at once, without
     * waiting for the result.
     */
    private void initSdk() {
        Activity activity = (Activity) mContext;
        RocketCn.getInstance().init(activity.getApplication(), new InitCallback() {
            public void onSuccess(InitResult result) {
                isSdkInit = true;

                // Mirrors the constructor's consent-and-ready branch, so an object created before
                // consent ends up with the same listeners once the SDK is up.
                RocketCn.getInstance().setDebug(mContext, false);
                addAccountStateChangeListener();
                addAntiAddictionStatusChangeListener();

                mDictinaryData.put("bAgreePrivacyProtection", "true");

                onAgreePrivacyProtection(AfterAPPInitSDKSuccess);
            }

            public void onFailed(GSDKError error) {
                isSdkInit = false;
                onAgreePrivacyProtection(AfterAPPInitSDKFailed);
            }
        });


        Cocos2dxHelper.retriveAdvertiseID();
        Cocos2dxHelper.retriveTelephoneID();
        Cocos2dxHelper.addOrientationEventListener();
        Cocos2dxHelper.initAccelerometer();
        setScriptStackCallback();
    }

    /**
     * Each of the three account events (logout, account switch, exit) reports event 11, the same
     * code as a normal logout, so the game treats a switch as a logout and must sign in again.
     */
    private void addAccountStateChangeListener() {
        Activity activity = (Activity) mContext;
        RocketCn.getInstance().onAccountStatusChangedListener(activity, new IAccountStatusChangeListener() {

            @Override
            public void onLogout() {
                onLogoutSuccess();
            }

            @Override
            public void onSwitchAccount(UserInfoResult userInfoResult) {
                onLogoutSuccess();
            }

            @Override
            public void onExitGame(boolean result) {
                onLogoutSuccess();
            }
        });
    }

    public boolean isLogin() {
        return RocketCn.getInstance().isLogin();
    }

    final int SignInErrorCode = 1;

    /**
     * Needs the SDK to be ready (either flag). Otherwise, or if anything throws while checking,
     * event 6 is sent with an empty string instead of a numeric sign-in code.
     */
    public void login() {
        try {
            boolean isGsdkInited = GsdkBroadcastReceiver.isGsdkInit();
            if (isGsdkInited || isSdkInit) {
                // The SDK login UI is started on the main thread via PluginWrapper, because login
                // may be called from the game's script thread.
                PluginWrapper.runOnMainThread(new Runnable() {
                    public void run() {
                        signInAcoountReal();
                    }
                });
            } else {
                SocialWrapper.onSocialResult(GsdkPlugin.this, 6, "");
            }
        } catch (Throwable t) {
            SocialWrapper.onSocialResult(GsdkPlugin.this, 6, "");
        }
    }

    /**
     * First step of the login chain. On success the token and user type are stored, a "login"
     * analytics event carrying the token is sent, and realNameAuth decides the final result. A
     * null token is treated as failure with code 1.
     */
    public void signInAcoountReal() {
        RocketCn.getInstance().getComponent(IAccountService.class).login((Activity) mContext, new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                String token = result.data.getToken();
                if (token == null) {
                    onSignInFailed(SignInErrorCode);
                    return;
                }
                // strToken is assigned only here, so getToken returns "" until the first
                // successful login. Logout does not reset it.
                strToken = token;
                // Kept for setUserInfo, which passes it to the secure service with the role and
                // zone.
                userType = result.data.getExtraData().getUserType();
                JSONObject params = new JSONObject();
                try {
                    // A JSONException only prints a trace; the event is still sent, possibly
                    // without the token field.
                    params.put("login_token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RocketCn.getInstance().getComponent(IRocketCnApi.class).onEvent("login", params);
                realNameAuth();
            }

            @Override
            public void onFailed(UserInfoResult result) {
                onSignInFailed(SignInErrorCode);
            }
        }, new IPanelCallback() {
            @Override
            public void OnPanelClosedByUser() {

            }
        });
    }

    /**
     * Second step of the login chain. The real-name check path depends on the channel operator
     * string: "bsdk" uses IRealNameService, and every other value uses RocketCn's isVerifyV2 and
     * realNameVerify pair. Each path ends in onSignInSucceeded or onSignInFailed.
     */
    public void realNameAuth() {
        if (getChannelOp().equals("bsdk")) {
            RocketCn.getInstance().getComponent(IRealNameService.class).hasVerified((Activity) mContext, new IRealVerifyListener() {
                @Override
                public void onResponse(RealVerifyInfo result) {
                    // Passes without a prompt only when the user is verified and no parental
                    // verification is required; either missing condition opens the compliance
                    // real-name flow.
                    if (result.isVerify() && !result.isNeedParentVerify()) {
                        onSignInSucceeded();
                    } else {
                        RocketCn.getInstance().getComponent(IRealNameService.class).requestComplianceRealNameAuth((Activity) mContext, new IRealNameCallback() {
                            @Override
                            public void onResult(GSDKError result) {
                                // Code 0 counts as success. The SDK code -475001 is reported as
                                // RealNameAuthCancelCode (7), and any other non-zero code as
                                // RealNameAuthErrorCode (2).
                                if (result.getCode() == 0) {
                                    onSignInSucceeded();
                                } else {
                                    if (result.getCode() == -475001) {
                                        onSignInFailed(RealNameAuthCancelCode);
                                    } else {
                                        onSignInFailed(RealNameAuthErrorCode);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(RealVerifyInfo result) {
                    onSignInFailed(RealNameAuthErrorCode);
                }
            });
        } else {
            RocketCn.getInstance().isVerifyV2((Activity) mContext, new IRealVerifyListener() {
                @Override
                public void onResponse(RealVerifyInfo realVerifyInfo) {
                    // Only unverified users get the verification prompt; a verified user signs in
                    // at once.
                    if (!realVerifyInfo.isVerify()) {
                        RocketCn.getInstance().realNameVerify((Activity) mContext, 3, new com.bytedance.ttgame.module.compliance.api.realname.IRealNameCallback<RealNameUserInfoResult>() {
                            @Override
                            public void onSuccess(RealNameUserInfoResult realNameResult) {
                                onSignInSucceeded();
                            }

                            @Override
                            public void onFailed(RealNameUserInfoResult realNameResult) {
                                // Same mapping as the "bsdk" branch: -475001 becomes 7 and any
                                // other failure becomes 2.
                                if (realNameResult.gsdkError.getCode() == -475001) {
                                    onSignInFailed(RealNameAuthCancelCode);
                                } else {
                                    onSignInFailed(RealNameAuthErrorCode);
                                }
                            }
                        });
                    } else {
                        onSignInSucceeded();
                    }
                }

                @Override
                public void onFail(RealVerifyInfo realVerifyInfo) {
                    onSignInFailed(RealNameAuthErrorCode);
                }
            });
        }
    }

    /**
     * Runs on the main thread and reports event 11 on success or 12 on failure. Any exception
     * while scheduling is swallowed, so the game gets no event at all in that case.
     */
    public void logout() {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {

                    RocketCn.getInstance().logout((Activity) mContext, new IAccountCallback<UserInfoResult>() {
                        @Override
                        public void onSuccess(UserInfoResult result) {
                            onLogoutSuccess();
                        }

                        @Override
                        public void onFailed(UserInfoResult result) {
                            onLogoutFailed();
                        }
                    });
                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * Not moved to the main thread, unlike logout, and reports the same events 11 and 12.
     */
    public void logoutAndSetTokenExpired() {
        RocketCn.getInstance().logoutAndSetTokenExpired(new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                onLogoutSuccess();
            }

            @Override
            public void onFailed(UserInfoResult result) {
                onLogoutFailed();
            }
        });
    }

    public void openUserCenter() {
        // Callbacks with any other operationType are ignored, so only a user-center logout reaches
        // the game.
        RocketCn.getInstance().openUserCenter((Activity) mContext, true, new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                // 8: the user logged out from the user center
                if (result.operationType == 8) {
                    onLogoutSuccess();
                }
            }

            @Override
            public void onFailed(UserInfoResult result) {
                if (result.operationType == 8) {
                    onLogoutFailed();
                }
            }
        });
    }

    /**
     * Event 6 with the numeric cause: 1 for login failure, 2 for a real-name error, 7 for a
     * cancelled real-name check.
     */
    public void onSignInFailed(int nCode) {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                6,
                "" + nCode);
    }

    /**
     * Starts the async emulator query and refreshes bProtocolUpdate before sending event 5, so the
     * protocol flag is already in mDictinaryData when the game hears of the sign-in, but the
     * emulator values may come later.
     */
    public void onSignInSucceeded() {
        getEmulatorInfo();
        checkProtocolVersionUpdate();

        SocialWrapper.onSocialResult(GsdkPlugin.this,
                5,
                "");
    }

    public void onLogoutSuccess() {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                11,
                "");
    }

    public void onLogoutFailed() {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                12,
                "");
    }

    /**
     * If the SDK shows its exit flow and the user confirms, the process is killed. If the SDK has
     * no exit dialog, event 16 is sent so the game can handle exit itself.
     */
    public void exitGame() {
        RocketCn.getInstance().exit((Activity) mContext, new IExitCallback() {

            @Override
            public void onExit() {
                killProcess();
            }

            @Override
            public void noExitDialog() {
                onExitGameFailed();
            }
        });
    }

    public void onExitGameFailed() {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                16,
                "");
    }

    /**
     * Ends the current process at once, with no cleanup.
     */
    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Builds the role report shared by createNewRole, roleLevelUp, enterGame and roleExit. Every
     * listed key must be present. Numeric fields are parsed as float and truncated to int, so
     * "12", "12.0" and "12.9" all give 12. Any missing key or unparsable number returns null.
     */
    private CpUploadInfo creatRoleInfo(JSONObject jSon) {
        CpUploadInfo roleInfo = null;
        try {
            String type = jSon.getString("type");
            String strRoleId = jSon.getString("roleId");
            int roleId = (int) Float.parseFloat(strRoleId);

            String roleName = jSon.getString("roleName");

            String strZoneId = jSon.getString("zoneId");
            int zoneId = (int) Float.parseFloat(strZoneId);

            String zoneName = jSon.getString("zoneName");

            String strRoleLevel = jSon.getString("roleLevel");
            int roleLevel = (int) Float.parseFloat(strRoleLevel);

            String strVipLevel = jSon.getString("vipLevel");
            int vipLevel = (int) Float.parseFloat(strVipLevel);

            String gender = jSon.getString("gender");
            String allianceId = jSon.getString("allianceId");
            String allianceName = jSon.getString("allianceName");

            String strStageId = jSon.getString("stageId");
            int stageId = (int) Float.parseFloat(strStageId);


            // Built from the same "zoneId" value as zoneId, so serverId and zoneid always match;
            // for example, "1001.0" gives "1001" for both.
            String serverId = String.valueOf((int) Float.parseFloat(jSon.getString("zoneId")));
            String serverName = jSon.getString("zoneName");

            Log.i("gsdk_init", "creatRoleInfo roleId: " + roleId);
            Log.i("gsdk_init", "creatRoleInfo roleName: " + roleName);
            Log.i("gsdk_init", "creatRoleInfo zoneId: " + zoneId);
            Log.i("gsdk_init", "creatRoleInfo zoneName: " + zoneName);
            Log.i("gsdk_init", "creatRoleInfo roleLevel: " + roleLevel);
            Log.i("gsdk_init", "creatRoleInfo vipLevel: " + vipLevel);
            roleInfo = new CpUploadInfo.Builder()
                    .setType(type)
                    .setZoneid(String.valueOf(zoneId))
                    .setZonename(zoneName)
                    .setRoleid(String.valueOf(roleId))
                    .setRolename(roleName)
                    .setRolelevel(String.valueOf(roleLevel))
                    .setVip(String.valueOf(vipLevel))
                    .setGender(gender)
                    .setPartyid(allianceId)
                    .setPartyname(allianceName)
                    .setChapter(String.valueOf(stageId))
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .build();
        } catch (Throwable ignored) {

        }
        return roleInfo;
    }

    public void createNewRole(JSONObject jSon) {
        CpUploadInfo cpUploadInfo = creatRoleInfo(jSon);
        // A null report means the SDK call is skipped with no event to the game; the same check
        // guards the three role methods below.
        if (null != cpUploadInfo) {
            RocketCn.getInstance().createNewRole((Activity) mContext, cpUploadInfo);
        }
    }

    public void roleLevelUp(JSONObject jSon) {
        CpUploadInfo cpUploadInfo = creatRoleInfo(jSon);
        if (null != cpUploadInfo) {
            RocketCn.getInstance().roleLevelUp((Activity) mContext, cpUploadInfo);
        }
    }

    public void enterGame(JSONObject jSon) {
        CpUploadInfo cpUploadInfo = creatRoleInfo(jSon);

        if (null != cpUploadInfo) {
            RocketCn.getInstance().enterGame((Activity) mContext, cpUploadInfo);
        }
    }

    public void roleExit(JSONObject jSon) {
        CpUploadInfo cpUploadInfo = creatRoleInfo(jSon);

        if (null != cpUploadInfo) {
            RocketCn.getInstance().roleExit((Activity) mContext, cpUploadInfo);
        }
    }

    /**
     * Passes the Activity object itself inside the JSONObject (org.json stores any object as-is)
     * along with action code 1. openUserAgreement does the same with code 2.
     */
    public void openPrivacyAgreement() {
        JSONObject jSon = new JSONObject();
        try {
            jSon.put("activity", (Activity) mContext);
            jSon.put("code", 1);
            RocketCn.getInstance().channelGeneralAction(jSon);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void openUserAgreement() {
        JSONObject jSon = new JSONObject();
        try {
            jSon.put("activity", (Activity) mContext);
            jSon.put("code", 2);
            RocketCn.getInstance().channelGeneralAction(jSon);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs "fromSource", "webTitle" and "webUrl". A missing key throws, which is swallowed, so no
     * event is sent. Closing the page sends event 13, and an error result that is not a success
     * sends event 14.
     */
    public void showWebView(JSONObject jSon) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("from_source", jSon.getString("fromSource"));
            String webTitle = jSon.getString("webTitle");
            String webUrl = jSon.getString("webUrl");
            RocketCn.getInstance().getComponent(IWebViewService.class).showWebViewWithCallback((Activity) mContext, webTitle, webUrl, bundle, new IExitWebViewCallback() {
                @Override
                public void onExit() {
                    onShowWebViewSuccess();
                }
            }, new IWebViewErrorCodeCallback() {
                @Override
                public void onErrorResponse(GSDKError result) {
                    if (!result.isSuccess()) {
                        onShowWebViewFailed();
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    public void onShowWebViewSuccess() {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 13, "");
    }

    public void onShowWebViewFailed() {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 14, "");
    }

    /**
     * Values for event 21 and the sign-in failure codes. AntiAddiction values (3 to 6) and the
     * real-name codes (2, 7) are only compared within their own event, so reuse of 2 elsewhere
     * does not matter.
     */
    final int RealNameAuthErrorCode = 2;

    final int AntiAddiction_NetError = 3;
    final int AntiAddiction_TimeOver = 4;
    final int AntiAddiction_RealAuth = 5;
    final int AntiAddiction_Play = 6;

    final int RealNameAuthCancelCode = 7;

    /**
     * Pushed status changes: SDK codes 4, 5 and 10 become 4, 5 and 6 on event 21. Other codes are
     * dropped silently.
     */
    public void addAntiAddictionStatusChangeListener() {
        RocketCn.getInstance().getComponent(IAntiAddictionService.class).setStatusChangedListener(new IAntiAddictionStatusListener() {
            @Override
            public void onChanged(AntiAddictionStatus status) {
                switch (status.getCode()) {
                    case 4:
                        handleAntiAddictionResult(AntiAddiction_TimeOver);
                        break;
                    case 5:
                        handleAntiAddictionResult(AntiAddiction_RealAuth);
                        break;
                    case 10:
                        handleAntiAddictionResult(AntiAddiction_Play);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * One-off query with the same mapping as the listener above. A null status, or a code outside
     * 4, 5 and 10, sends nothing.
     */
    public void getLatestAntiAddictionStatus() {
        RocketCn.getInstance().getComponent(IAntiAddictionService.class).getLatestStatus((Activity) mContext, new IAntiAddictionStatusListener() {
            @Override
            public void onChanged(AntiAddictionStatus status) {
                if (status == null) {
                    return;
                }
                switch (status.getCode()) {
                    case 4:
                        handleAntiAddictionResult(AntiAddiction_TimeOver);
                        break;
                    case 5:
                        handleAntiAddictionResult(AntiAddiction_RealAuth);
                        break;
                    case 10:
                        handleAntiAddictionResult(AntiAddiction_Play);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Unlike the two methods above, every non-null status produces event 21: -1 maps to 3, the
     * three known codes map as before, and anything else sends 0. The game therefore always gets
     * an answer unless the status is null.
     */
    public void getServiceAntiAddictionStatus() {
        RocketCn.getInstance().getComponent(IAntiAddictionService.class).getServiceStatus((Activity) mContext, new IAntiAddictionStatusListener() {
            @Override
            public void onChanged(AntiAddictionStatus status) {
                if (status == null) {
                    return;
                }
                switch (status.getCode()) {
                    case -1:
                        handleAntiAddictionResult(AntiAddiction_NetError);
                        break;
                    case 4:
                        handleAntiAddictionResult(AntiAddiction_TimeOver);
                        break;
                    case 5:
                        handleAntiAddictionResult(AntiAddiction_RealAuth);
                        break;
                    case 10:
                        handleAntiAddictionResult(AntiAddiction_Play);
                        break;
                    default:
                        handleAntiAddictionResult(0);
                        break;
                }
            }
        });
    }

    public void handleAntiAddictionResult(int result) {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 21, "" + result);
    }

    /**
     * String values readable through getValue. It holds the consent, emulator and protocol flags,
     * the agreement URLs, and each product's price description keyed by product id, all in one key
     * space.
     */
    private HashMap<String, String> mDictinaryData = new HashMap<>();
    /**
     * Per-product details from requestProducts, keyed by product id. payForProduct reads currency,
     * product_id, price and activity from it.
     */
    private HashMap<Object, HashMap<String, String>> mDictinaryProductData = new HashMap<>();

    /**
     * Async query. Until it succeeds, getValue("bEmulator") and getValue("emulatorType") return
     * "". A failure leaves any earlier values unchanged.
     */
    public void getEmulatorInfo() {
        RocketCn.getInstance().isEmulator(new IEmulatorCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result, String emulatorType) {
                mDictinaryData.put("bEmulator", result.toString());
                mDictinaryData.put("emulatorType", emulatorType);
            }

            @Override
            public void onFailed(GSDKError error) {

            }
        });
    }

    private String strToken = "";
    private int userType = 0;

    public String getToken() {
        return strToken;
    }

    public int getUserType() {
        return userType;
    }


    /**
     * Used by realNameAuth to choose a verification path, so it must return a non-null value
     * before login completes.
     */
    public String getChannelOp() {
        return RocketCn.getInstance().getComponent(IRocketCnApi.class).getChannelOp((Activity) mContext);
    }

    public String getChannel() {
        return RocketCn.getInstance().getComponent(IRocketCnApi.class).getChannel((Activity) mContext);
    }

    public String getSdkOpenId() {
        return RocketCn.getInstance().getSdkOpenId((Activity) mContext);
    }

    public String gsdkGetDeviceId() {
        return RocketCn.getInstance().getDeviceID(mContext);
    }

    /**
     * Returns "" for unknown keys, so the game cannot tell a missing key from a stored empty
     * string.
     */
    public String getValue(String key) {
        if (mDictinaryData != null && mDictinaryData.containsKey(key))
            return mDictinaryData.get(key);

        return "";
    }

    /**
     * Needs "roleId" and "zoneId" as strings, passed through without the float truncation that
     * creatRoleInfo applies. userType comes from the last login and is 0 if there was none.
     */
    public void setUserInfo(JSONObject jSon) {
        try {
            String strRoleId = jSon.getString("roleId");
            String strServerId = jSon.getString("zoneId");
            RocketCn.getInstance().getComponent(ISecureService.class).setUserInfo(userType, strRoleId, strServerId);
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Copies every key as a string (Android's org.json getString turns numbers and booleans into
     * text). If a read fails, the loop stops, but the keys copied so far are still sent as
     * "mgame_event_android".
     */
    public void setTrackingReport(JSONObject jSon) {
        JSONObject event = new JSONObject();
        try {
            Iterator<String> nameList = jSon.keys();
            while (nameList.hasNext()) {
                String name = nameList.next();
                event.put(name, jSon.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RocketCn.getInstance().getComponent(IRocketCnApi.class).onEvent("mgame_event_android", event);
    }

    /**
     * Sends only "iAccountId" as a crash tag. If that key is missing, the method does nothing.
     */
    public void addCrashTags(JSONObject jSon) {
        try {
            String iAccountId = jSon.getString("iAccountId");

            Map<String, String> tagMap = new HashMap<>();

            tagMap.put("iAccountId", iAccountId);
            Log.i("addCrashTags", "iAccountId" + iAccountId);

            RocketCn.getInstance().getComponent(ICrashService.class).addTags(tagMap);
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Same copy-as-strings loop as setTrackingReport: a partial map is still sent if an exception
     * interrupts it.
     */
    public void addCustomParams(JSONObject jSon) {
        Map<String, String> cParams = new HashMap<>();
        try {
            Iterator<String> nameList = jSon.keys();
            while (nameList.hasNext()) {
                String name = nameList.next();
                cParams.put(name, jSon.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RocketCn.getInstance().getComponent(ICrashService.class).addCustomParams(cParams);
    }

    /**
     * Implemented in native code that returns the current Lua stack as text; the crash callback
     * below calls it.
     */
    private static native String nativeGetLuaStack();

    /**
     * Registered at SDK setup so crash reports from the crash service include the script stack,
     * under a fixed name and reason.
     */
    public void setScriptStackCallback() {
        RocketCn.getInstance().getComponent(ICrashService.class).setScriptStackCallback(new ICrashService.IScriptCallback() {
            @Override
            public String getCrashStack() {
                return nativeGetLuaStack();
            }

            @Override
            public String getCrashName() {
                return "mla crash";
            }

            @Override
            public String getCrashReason() {
                return "lua stack";
            }
        });
    }

    /**
     * Needs "title", "body", "delay" (read as a long) and "name". The name is the identifier that
     * removeLocalNotification later accepts. Errors from parsing and from the SDK are both
     * ignored, so the game gets no confirmation.
     */
    public void addLocalNotification(JSONObject jSon) {
        try {
            String title = jSon.getString("title");
            String content = jSon.getString("body");
            Long delay = jSon.getLong("delay");
            String identifier = jSon.getString("name");

            PushInfo info = new PushInfo("", "");

            RocketCn.getInstance().getComponent(IPushService.class).addLocalNotification(title, content, delay, identifier, info,
                    new ILocalPushCallback() {
                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onFail(GSDKError error) {

                        }
                    });
        } catch (Throwable t) {
        }
    }

    public void removeLocalNotification(String sIdentifier) {
        RocketCn.getInstance().getComponent(IPushService.class).removeLocalNotification(sIdentifier);
    }

    public void removeAllLocalNotification() {
        RocketCn.getInstance().getComponent(IPushService.class).removeAllLocalNotification();
    }

    /**
     * Runs on the main thread and needs "url" and "channel". The channel string is turned into a
     * share target type by the SDK. The result arrives later as event 18 through
     * handleShareResult; a parsing or setup exception sends nothing.
     */
    public void shareImage(JSONObject shareParam) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    String actualUrl = shareParam.getString("url");

                    TTShareItemType type = TTShareItemType.getShareItemType(shareParam.getString("channel"));

                    TTShareContentModel shareContent = new TTShareContentModel.Builder()
                            .setImageUrl(actualUrl)
                            .setShareContentType(TTShareContentType.IMAGE)
                            .setShareType(type)
                            .build();

                    TTShareData shareData = new TTShareData.Builder()
                            .setActivity((Activity) mContext)
                            .setShareContentModel(shareContent)
                            .setEventCallback(new TTShareEventCallback.EmptyShareEventCallBack() {
                                public void onShareResultEvent(TTShareResult result) {
                                    handleShareResult(result);
                                }
                            })
                            .build();

                    IShareService gShareService = RocketCn.getInstance().getComponent(IShareService.class);
                    gShareService.shareContent(shareData, false);
                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * Sends the SDK error code as text, so the game sees the raw share status.
     */
    public void handleShareResult(TTShareResult result) {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                18,
                "" + result.error.getCode());
    }

    /**
     * The Activity must forward its results here. Both the general SDK handler and the share
     * service get every result, in that order, because shares that return through another activity
     * finish here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RocketCn.getInstance().onActivityResultForCurrent((Activity) mContext, requestCode, resultCode, data);

        //Share
        IShareService gShareService = RocketCn.getInstance().getComponent(IShareService.class);
        gShareService.handleShareResultOnActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Share
        IShareService gShareService = RocketCn.getInstance().getComponent(IShareService.class);
        gShareService.onRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResults);
    }

    /**
     * The argument must be the decimal form of the SDK's integer permission key, for example "3"
     * looks up key 3. An unknown key or a null map gives false.
     */
    public boolean getPermissionState(String permission) {
        IRocketCnApi rocketCnApi = RocketCn.getInstance().getComponent(IRocketCnApi.class);
        Map<Integer, Boolean> permissions = rocketCnApi.getAllPermissionsStates((Activity) mContext);
        Integer p = Integer.valueOf(permission);
        if (permissions != null && permissions.containsKey(p)) {
            return permissions.get(p);
        } else {
            return false;
        }
    }

    /**
     * "newState" is parsed with Boolean.valueOf, so only a case-insensitive "true" grants and any
     * other text revokes. A missing key is swallowed.
     */
    public void changePermissionState(JSONObject json) {
        try {
            Integer permission = json.getInt("permission");

            String newState = json.getString("newState");

            IRocketCnApi rocketCnApi = RocketCn.getInstance().getComponent(IRocketCnApi.class);
            rocketCnApi.changePermissionState((Activity) mContext, permission, Boolean.valueOf(newState));
        } catch (Throwable t) {
            return;
        }
    }

    public void onNewIntent(Intent intent) {
        RocketCn.getInstance().onNewIntent((Activity) mContext, intent);
    }

    public void onRestart() {
        RocketCn.getInstance().onRestart((Activity) mContext);
    }


    public void openProtocolPanel(){
        RocketCn.getInstance().getComponent(IProtocolService.class).openProtocolPanel((Activity) mContext, () -> {});
    }

    /**
     * Uses the cached URLs when both keys exist, so the SDK is asked only until the first success.
     * Event 19 means the URLs can be read through getValue, and event 20 means the request failed.
     */
    public void getProtocolAddress(){
        if (mDictinaryData != null && mDictinaryData.containsKey("userAgreementUrl") && mDictinaryData.containsKey("privacyPolicyUrl")){
            onGetProtocolAddressSuccess();
        }else {
            RocketCn.getInstance().getComponent(IProtocolService.class).protocolAddress((Activity) mContext, new ICallback<ProtocolAddressData>() {
                @Override
                public void onSuccess(ProtocolAddressData obj) {
                    mDictinaryData.put("userAgreementUrl", obj.userAgreementUrl);
                    mDictinaryData.put("privacyPolicyUrl", obj.privacyPolicy);
                    onGetProtocolAddressSuccess();
                }

                @Override
                public void onFailed(ProtocolAddressData obj) {
                    onGetProtocolAddressFailed();
                }
            });
        }
    }

    public void onGetProtocolAddressSuccess(){
        SocialWrapper.onSocialResult(GsdkPlugin.this, 19, "");
    }

    public void onGetProtocolAddressFailed(){
        SocialWrapper.onSocialResult(GsdkPlugin.this, 20, "");
    }

    /**
     * Synchronous, so the value is in mDictinaryData as soon as this returns; onSignInSucceeded
     * relies on that ordering.
     */
    public void checkProtocolVersionUpdate(){
        boolean isUpdate = RocketCn.getInstance().getComponent(IProtocolService.class).checkProtocolVersion();
        mDictinaryData.put("bProtocolUpdate", String.valueOf(isUpdate));
    }

    /**
     * Needs "roleId" and "zoneId", plus a valid SDK open id. Each product is stored twice: its
     * price description in mDictinaryData for display, and its detail map in mDictinaryProductData
     * for payment. Event 30 is sent even when the list is empty; a null result sends no event at
     * all.
     */
    public void requestProducts(JSONObject jsonObject) {
        try {
            String roleId = jsonObject.getString("roleId");
            String zoneId = jsonObject.getString("zoneId");
            QueryGoodsParams queryGoodsParams = new QueryGoodsParams();
            queryGoodsParams.setRoleId(roleId);
            queryGoodsParams.setSdkOpenId(getSdkOpenId());
            queryGoodsParams.setServerId(zoneId);
            RocketCn.getInstance().queryGoods(mContext, queryGoodsParams, new IPayCallback<RocketGoods>() {
                @Override
                public void onSuccess(RocketGoods rocketGoods) {
                    if (rocketGoods == null) {
                        return;
                    }
                    Log.i("gsdk_init", "requestProducts success");
                    if (rocketGoods.getRocketGoods() != null && rocketGoods.getRocketGoods().getGoods() != null){
                        for (Goods goods : rocketGoods.getRocketGoods().getGoods()) {
                            // The product id is the key, so getValue(productId) returns the
                            // display price text after this call.
                            mDictinaryData.put(goods.getProductId(), goods.getPriceDesc());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("aid", goods.getAid());
                            map.put("price", String.valueOf(goods.getPrice()));
                            map.put("product_id", goods.getProductId());
                            map.put("create_time", String.valueOf(goods.getCreateTime()));
                            map.put("currency", goods.getCurrencyType());
                            map.put("priceDec", goods.getPriceDesc());
                            map.put("extra", goods.getExtra());
                            // The activity JSON is built from each product's own activity products
                            // plus the shared accumulation list, so every product carries the same
                            // accumulations.
                            map.put("activity", getActivityInfo(goods, rocketGoods.getRocketGoods().getAccumulAtions()));
                            mDictinaryProductData.put(goods.getProductId(), map);
                        }
                    }
                    onGsdkGetProductsInfoSuccess();
                }

                @Override
                public void onFailed(RocketGoods rocketGoods) {
                    // The SDK error code is sent as event 31.
                    int errorCode = rocketGoods.getGsdkError().getCode();
                    onGsdkGetProductsInfoFailed(errorCode);
                }
            });
        } catch (Throwable throwable) {

        }
    }

    /**
     * If several activity products are active, each one overwrites the "activity" key, so the last
     * active one in the list wins. With no active products and no accumulations the result is
     * "{}", and on a JSON error it is "".
     */
    private String getActivityInfo(Goods goods, List<AccumulAtion> accumulAtions) {
        try {
            JSONObject jsonObject = new JSONObject();
            Gson gson = new Gson();
            if (goods.getActivityProducts() != null) {
                for (ActivityProduct activityProduct : goods.getActivityProducts()) {
                    // 取活动状态
                    if (activityProduct.getActive() == 1) {
                        String activity = gson.toJson(activityProduct);
                        jsonObject.put("activity", new JSONObject(activity));
                    }
                }
            }
            if (accumulAtions != null) {
                String accu = gson.toJson(accumulAtions);
                JSONArray array = new JSONArray(accu);
                jsonObject.put("accumulations", array);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Needs a product already cached by requestProducts; an unknown productId returns silently
     * with no event. Zone, role id and levels use the same float-then-truncate parsing as
     * creatRoleInfo, and any exception is swallowed.
     */
    public void payForProduct(JSONObject jsonObject) {
        try {
            String productId = jsonObject.getString("sProductId");

            String zoneId = String.valueOf((int) Float.parseFloat(jsonObject.getString("iZoneId")));
            String roleId = String.valueOf((int) Float.parseFloat(jsonObject.getString("iRoleId")));
            String roleName = jsonObject.getString("sName");
            String roleLevel = String.valueOf((int) Float.parseFloat(jsonObject.getString("iLevel")));
            int roleVipLevel = (int) Float.parseFloat(jsonObject.getString("iVipLevel"));
            String extra = jsonObject.getString("extraInfo");
            Log.i("gsdk_init", "payForProduct sName: " + roleName);
            HashMap<String, String> map = mDictinaryProductData.get(productId);
            if (map == null) {
                return;
            }

            RocketPayInfo payInfo = new RocketPayInfo();
            payInfo.setCurrency(map.get("currency"));
            payInfo.setExtraInfo(extra);
            payInfo.setProductId(map.get("product_id"));
            // The price was stored as String.valueOf(goods.getPrice()), so it parses back to the
            // same whole number, for example "600" gives 600.
            payInfo.setAmount(Long.parseLong(Objects.requireNonNull(map.get("price"))));
            payInfo.setRoleId(roleId);
            payInfo.setRoleLevel(roleLevel);
            payInfo.setRoleVipLevel(roleVipLevel);
            payInfo.setRoleName(roleName);
            payInfo.setServerId(zoneId);
            // Language and region are fixed values, not taken from the request.
            payInfo.setAppLanguage("zh");
            payInfo.setAppRegion("CN");
            payInfo.setActivity(map.get("activity"));
            payInfo.setSdkOpenId(getSdkOpenId());

            RocketCn.getInstance().pay((Activity) mContext, payInfo, new IPayCallback<RocketPayResult>() {
                @Override
                public void onSuccess(RocketPayResult rocketPayResult) {
                    onGsdkPaySuccess();
                }

                @Override
                public void onFailed(RocketPayResult rocketPayResult) {
                    int errorCode = rocketPayResult.gsdkError.getCode();
                    String errorMsg = rocketPayResult.gsdkError.getMessage();
                    int errorHttp = rocketPayResult.gsdkError.getExtraErrorCode();
                    // The failure text for event 35 joins three fields with "|": error code -1,
                    // extra code 500 and message "x" give "-1|500|x".
                    onGsdkPayFailed(errorCode + "|" + errorHttp + "|" + errorMsg);
                }
            });

        } catch (Throwable t) {

        }
    }

    public void onGsdkGetProductsInfoSuccess() {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 30, "");
    }

    public void onGsdkGetProductsInfoFailed(final int nErrorCode) {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 31, "" + nErrorCode);
    }

    public void onGsdkPaySuccess() {
        SocialWrapper.onSocialResult(GsdkPlugin.this, 34, "");
    }

    public void onGsdkPayFailed(final String sCode) {
        SocialWrapper.onSocialResult(GsdkPlugin.this,
                35,
                "" + sCode);
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    /**
     * Returns null, as does getPluginVersion, so callers through InterfaceSocial get no version
     * string.
     */
    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    /**
     * This and the social-interface methods below are empty; achievements, scores and leaderboards
     * are not backed by the SDK here.
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void unlockAchievement(Hashtable<String, String> achInfo) {
    }

    @Override
    public void submitScore(String leaderboardID, String score) {
    }

    @Override
    public void showLeaderboard(String leaderboardID) {
    }

    @Override
    public void showAchievements() {
    }

    public void onStop() {
    }
}
