// Stand-in for the publisher SDK's entry object (RocketCn) and account/billing/general API: settings from
// assets/gsdk_config.json (a copy in the app's files dir takes precedence), init with boot tasks, device
// id, a local user whose token is kept in the SDK's preferences, plain dialogs, unpaid billing.
package com.bytedance.ttgame.rocketapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.boot_manager.BootManager;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.compliance.api.ComplianceService;
import com.bytedance.ttgame.module.compliance.api.antiaddiction.IAntiAddictionService;
import com.bytedance.ttgame.module.compliance.api.privacy.IPrivacyService;
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService;
import com.bytedance.ttgame.module.compliance.api.realname.IRealNameCallback;
import com.bytedance.ttgame.module.compliance.api.realname.IRealNameService;
import com.bytedance.ttgame.module.compliance.api.realname.pojo.IRealVerifyListener;
import com.bytedance.ttgame.module.compliance.api.realname.pojo.RealNameUserInfoResult;
import com.bytedance.ttgame.module.crash.api.CrashService;
import com.bytedance.ttgame.module.crash.api.ICrashService;
import com.bytedance.ttgame.module.gameprotect.api.ISecureService;
import com.bytedance.ttgame.module.gameprotect.api.SecureService;
import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.module.webview.api.WebViewService;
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
import com.bytedance.ttgame.rocketapi.pay.Goods;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RocketCn implements IRocketCnApi, IAccountService {
    public static final String TAG = "GSDK";
    static final String CONFIG = "gsdk_config.json";
    static final int USER_GUEST = 1;
    static final int USER_ACCOUNT = 2;
    static final int OP_LOGOUT = 8;
    static RocketCn instance;
    // Only tests set this: the billing stand-in otherwise answers every order as unpaid.
    public static boolean testPaid;

    private final Application app;
    public final SharedPreferences prefs;
    private final ComplianceService compliance = new ComplianceService();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean inited;
    private boolean loggedIn;
    private IAccountStatusChangeListener statusListener;

    RocketCn(Application app) {
        this.app = app;
        prefs = app.getSharedPreferences("gsdk", 0);
        ModuleManager m = ModuleManager.INSTANCE;
        m.registerService(IRocketCnApi.class, this);
        m.registerService(IAccountService.class, this);
        m.registerService(IPrivacyService.class, compliance);
        m.registerService(IProtocolService.class, compliance);
        m.registerService(IRealNameService.class, compliance);
        m.registerService(IAntiAddictionService.class, compliance);
        m.registerService(ICrashService.class, new CrashService());
        m.registerService(ISecureService.class, new SecureService());
        m.registerService(IWebViewService.class, new WebViewService());
        m.registerService(IShareService.class, new ShareService());
    }

    public static RocketCn getInstance() {
        return instance;
    }

    public <T> T getComponent(Class<T> type) {
        return ModuleManager.INSTANCE.getService(type);
    }

    private String read(String name) throws Exception {
        File local = new File(app.getFilesDir(), name);
        try (InputStream in = local.exists() ? new FileInputStream(local) : app.getAssets().open(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public JSONObject settings() {
        try {
            return new JSONObject(read(CONFIG));
        } catch (Exception e) {
            Log.w(TAG, "settings: " + e);
            return new JSONObject();
        }
    }

    public JSONObject setting(String key) {
        JSONObject o = settings().optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    public void init(Application application, InitCallback callback) {
        JSONObject s = settings();
        if (s.optString("app_id").isEmpty()) {
            callback.onFailed(new GSDKError(-1, "no app_id in " + CONFIG));
            return;
        }
        if (!inited) {
            List<String> tasks = new ArrayList<>();
            JSONArray names = s.optJSONArray("bootTasks");
            for (int i = 0; names != null && i < names.length(); i++) {
                tasks.add(names.optString(i));
            }
            try {
                BootManager.runBootTasks(application, tasks);
            } catch (RuntimeException e) {
                callback.onFailed(new GSDKError(-2, e.toString()));
                return;
            }
            inited = true;
            compliance.changed();
        }
        Log.i(TAG, "init app_id " + s.optString("app_id"));
        callback.onSuccess(new InitResult(getDeviceID()));
    }

    public boolean isInited() {
        return inited;
    }

    public String getDeviceID() {
        String did = prefs.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("did", did).apply();
        }
        return did;
    }

    public String getDeviceID(Context context) {
        return getDeviceID();
    }

    public void setDebug(Context context, boolean debug) {
        Log.i(TAG, "debug " + debug);
    }

    public boolean isSandboxEnable(Context context) {
        return prefs.getBoolean("sandbox", false);
    }

    public void setSandboxEnable(Context context, boolean enable) {
        prefs.edit().putBoolean("sandbox", enable).apply();
    }

    // Account

    private UserInfoResult user(int operationType) {
        return new UserInfoResult(new UserInfoResult.UserInfo(prefs.getString("token", null),
                prefs.getInt("user_type", 0)), operationType);
    }

    private UserInfoResult signIn(int userType) {
        String prefix = userType == USER_GUEST ? "guest_" : "user_";
        prefs.edit().putString("token", UUID.randomUUID().toString()).putInt("user_type", userType)
                .putString("open_id", prefix + getDeviceID().substring(0, 12)).apply();
        loggedIn = true;
        compliance.changed();
        return user(0);
    }

    private boolean signOut() {
        if (!loggedIn) {
            return false;
        }
        prefs.edit().remove("token").apply();
        loggedIn = false;
        compliance.changed();
        return true;
    }

    @Override
    public void login(Activity activity, IAccountCallback<UserInfoResult> callback, IPanelCallback panelCallback) {
        if (!inited) {
            callback.onFailed(new UserInfoResult(null, 0));
        } else if (prefs.contains("token")) {
            loggedIn = true;
            compliance.changed();
            callback.onSuccess(user(0));
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Sign in")
                    .setCancelable(false)
                    .setPositiveButton("Log in", (d, w) -> callback.onSuccess(signIn(USER_ACCOUNT)))
                    .setNeutralButton("Guest", (d, w) -> callback.onSuccess(signIn(USER_GUEST)))
                    .setNegativeButton("Cancel", (d, w) -> {
                        panelCallback.OnPanelClosedByUser();
                        callback.onFailed(new UserInfoResult(null, 0));
                    })
                    .show();
        }
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public String getSdkOpenId(Activity activity) {
        return loggedIn ? prefs.getString("open_id", "") : "";
    }

    public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
        logoutAndSetTokenExpired(callback);
    }

    public void logoutAndSetTokenExpired(IAccountCallback<UserInfoResult> callback) {
        if (signOut()) {
            callback.onSuccess(user(0));
        } else {
            callback.onFailed(new UserInfoResult(null, 0));
        }
    }

    public void onAccountStatusChangedListener(Activity activity, IAccountStatusChangeListener listener) {
        statusListener = listener;
    }

    public void openUserCenter(Activity activity, boolean showLogout, IAccountCallback<UserInfoResult> callback) {
        if (!loggedIn) {
            callback.onFailed(new UserInfoResult(null, 0));
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("User center")
                .setMessage(getSdkOpenId(activity))
                .setNeutralButton("Switch account", (d, w) -> {
                    int other = prefs.getInt("user_type", 0) == USER_GUEST ? USER_ACCOUNT : USER_GUEST;
                    signOut();
                    UserInfoResult r = signIn(other);
                    if (statusListener != null) {
                        statusListener.onSwitchAccount(r);
                    }
                })
                .setNegativeButton("Close", null);
        if (showLogout) {
            b.setPositiveButton("Log out", (d, w) -> {
                if (signOut()) {
                    callback.onSuccess(user(OP_LOGOUT));
                } else {
                    callback.onFailed(new UserInfoResult(null, OP_LOGOUT));
                }
            });
        }
        b.show();
    }

    public void exit(Activity activity, IExitCallback callback) {
        if (!settings().optBoolean("exit_dialog")) {
            callback.noExitDialog();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> callback.onExit())
                .setNegativeButton("Cancel", null)
                .show();
    }

    // Real name

    public void isVerifyV2(Activity activity, IRealVerifyListener listener) {
        compliance.hasVerified(activity, listener);
    }

    public void realNameVerify(Activity activity, int mode, IRealNameCallback<RealNameUserInfoResult> callback) {
        Log.i(TAG, "realNameVerify mode " + mode);
        compliance.requestComplianceRealNameAuth(activity, e -> {
            if (e.isSuccess()) {
                callback.onSuccess(new RealNameUserInfoResult(e));
            } else {
                callback.onFailed(new RealNameUserInfoResult(e));
            }
        });
    }

    // Roles, events, pages

    private void role(String what, CpUploadInfo info) {
        Log.i(TAG, what + " " + info);
    }

    public void createNewRole(Activity activity, CpUploadInfo info) {
        role("createNewRole", info);
    }

    public void roleLevelUp(Activity activity, CpUploadInfo info) {
        role("roleLevelUp", info);
    }

    public void enterGame(Activity activity, CpUploadInfo info) {
        role("enterGame", info);
    }

    public void roleExit(Activity activity, CpUploadInfo info) {
        role("roleExit", info);
    }

    @Override
    public void onEvent(String name, JSONObject params) {
        Log.i(TAG, "onEvent " + name + " " + params);
    }

    // code 1: privacy policy, code 2: user agreement
    public void channelGeneralAction(JSONObject action) {
        int code = action.optInt("code");
        String key = code == 1 ? "privacy_policy_url" : code == 2 ? "user_agreement_url" : null;
        if (key == null) {
            Log.w(TAG, "channelGeneralAction: unknown code " + code);
            return;
        }
        getComponent(IWebViewService.class).showWebViewWithCallback((Activity) action.opt("activity"),
                key, setting("protocol").optString(key), null, () -> { }, e -> { });
    }

    public void isEmulator(IEmulatorCallback<Boolean> callback) {
        String device = (Build.HARDWARE + " " + Build.FINGERPRINT).toLowerCase();
        String type = "";
        for (String marker : new String[]{"goldfish", "ranchu", "vbox", "generic", "robolectric"}) {
            if (device.contains(marker)) {
                type = marker;
                break;
            }
        }
        String found = type;
        main.post(() -> callback.onSuccess(!found.isEmpty(), found));
    }

    @Override
    public String getChannelOp(Activity activity) {
        return settings().optString("channel_op");
    }

    @Override
    public String getChannel(Activity activity) {
        return settings().optString("channel");
    }

    @Override
    public Map<Integer, Boolean> getAllPermissionsStates(Activity activity) {
        Map<Integer, Boolean> states = new HashMap<>();
        JSONObject defaults = setting("permissions");
        for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
            String id = it.next();
            states.put(Integer.valueOf(id), prefs.getBoolean("permission_" + id, defaults.optBoolean(id)));
        }
        return states;
    }

    @Override
    public void changePermissionState(Activity activity, int permission, boolean state) {
        prefs.edit().putBoolean("permission_" + permission, state).apply();
    }

    public void onActivityResultForCurrent(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    // Billing

    private RocketGoods.Catalogue catalogue() throws Exception {
        return new Gson().fromJson(read("gsdk/goods.json"), RocketGoods.Catalogue.class);
    }

    public void queryGoods(Context context, QueryGoodsParams params, IPayCallback<RocketGoods> callback) {
        if (!loggedIn || !getSdkOpenId(null).equals(params.sdkOpenId)
                || params.roleId.isEmpty() || params.serverId.isEmpty()) {
            callback.onFailed(new RocketGoods(null, new GSDKError(-301, "bad goods query")));
            return;
        }
        try {
            callback.onSuccess(new RocketGoods(catalogue(), null));
        } catch (Exception e) {
            callback.onFailed(new RocketGoods(null, new GSDKError(-300, e.toString())));
        }
    }

    public void pay(Activity activity, RocketPayInfo info, IPayCallback<RocketPayResult> callback) {
        Goods goods = null;
        try {
            for (Goods g : catalogue().getGoods()) {
                goods = info.productId.equals(g.getProductId()) ? g : goods;
            }
        } catch (Exception e) {
            Log.w(TAG, "pay: " + e);
        }
        String order = info.productId + " " + info.amount + " " + info.currency + " role " + info.roleId
                + "@" + info.serverId;
        Log.i(TAG, "pay " + order);
        if (!loggedIn || goods == null || goods.getPrice() != info.amount
                || !getSdkOpenId(activity).equals(info.sdkOpenId)) {
            callback.onFailed(new RocketPayResult(new GSDKError(-302, 400, "invalid order " + order)));
        } else if (!testPaid) {
            callback.onFailed(new RocketPayResult(new GSDKError(-303, 402, "not paid: " + order)));
        } else {
            callback.onSuccess(new RocketPayResult(null));
        }
    }
}
