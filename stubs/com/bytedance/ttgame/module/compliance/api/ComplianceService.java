// Stand-in for the publisher SDK's compliance module: privacy consent and the agreed protocol version
// kept in the SDK's preferences, protocol pages from the settings, real-name state per user with a
// plain verify dialog, anti-addiction status computed from the SDK and user state and the play-time
// limit in the settings.
package com.bytedance.ttgame.module.compliance.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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
import com.bytedance.ttgame.module.compliance.api.realname.pojo.RealVerifyInfo;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rocketapi.RocketCn;

import org.json.JSONObject;

public class ComplianceService implements IPrivacyService, IProtocolService, IRealNameService, IAntiAddictionService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private IAntiAddictionStatusListener listener;
    private AntiAddictionStatus latest;
    private long playSince;

    private static RocketCn sdk() {
        return RocketCn.getInstance();
    }

    private static boolean unusable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    // Privacy

    @Override
    public boolean isAgreedPrivacyProtection() {
        return sdk().prefs.getBoolean("privacy_agreed", false);
    }

    @Override
    public void privacyProtection(Activity activity, String name, ICallback<Boolean> callback) {
        if (unusable(activity)) {
            callback.onFailed(false);
            return;
        }
        JSONObject p = sdk().setting("protocol");
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage("Please read and agree to the user agreement " + p.optString("user_agreement_url")
                        + " and the privacy policy " + p.optString("privacy_policy_url"))
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> {
                    sdk().prefs.edit().putBoolean("privacy_agreed", true)
                            .putInt("protocol_version", p.optInt("version")).apply();
                    callback.onSuccess(true);
                })
                .setNegativeButton("Decline", (d, w) -> callback.onSuccess(false))
                .show();
    }

    // Protocols

    private static void page(Activity activity, String key) {
        sdk().getComponent(IWebViewService.class).showWebViewWithCallback(activity, key,
                sdk().setting("protocol").optString(key), null, () -> { }, e -> { });
    }

    @Override
    public void openProtocolPanel(Activity activity, Runnable onClosed) {
        new AlertDialog.Builder(activity)
                .setTitle("Agreements")
                .setPositiveButton("User agreement", (d, w) -> page(activity, "user_agreement_url"))
                .setNeutralButton("Privacy policy", (d, w) -> page(activity, "privacy_policy_url"))
                .setNegativeButton("Close", null)
                .setOnDismissListener(d -> onClosed.run())
                .show();
    }

    @Override
    public void protocolAddress(Activity activity, ICallback<ProtocolAddressData> callback) {
        JSONObject p = sdk().setting("protocol");
        ProtocolAddressData data = new ProtocolAddressData(p.optString("user_agreement_url"),
                p.optString("privacy_policy_url"));
        if (!sdk().isInited() || data.userAgreementUrl.isEmpty() || data.privacyPolicy.isEmpty()) {
            callback.onFailed(data);
        } else {
            callback.onSuccess(data);
        }
    }

    // True when the settings carry a newer protocol version than the one the user agreed to.
    @Override
    public boolean checkProtocolVersion() {
        return sdk().setting("protocol").optInt("version") > sdk().prefs.getInt("protocol_version", 0);
    }

    // Real name

    private static boolean verified() {
        return sdk().prefs.getBoolean("verified_" + sdk().getSdkOpenId(null), false);
    }

    @Override
    public void hasVerified(Activity activity, IRealVerifyListener listener) {
        if (sdk().isLogin()) {
            // The stand-in knows no minors, so no parent verification is ever pending.
            listener.onResponse(new RealVerifyInfo(verified(), false));
        } else {
            listener.onFail(new RealVerifyInfo(false, false));
        }
    }

    @Override
    public void requestComplianceRealNameAuth(Activity activity, IRealNameCallback callback) {
        if (!sdk().isLogin() || unusable(activity)) {
            callback.onResult(new GSDKError(-475002, sdk().isLogin() ? "cannot show on this activity" : "not logged in"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Real-name verification")
                .setMessage(sdk().getSdkOpenId(activity))
                .setCancelable(false)
                .setPositiveButton("Verify", (d, w) -> {
                    sdk().prefs.edit().putBoolean("verified_" + sdk().getSdkOpenId(activity), true).apply();
                    changed();
                    callback.onResult(new GSDKError(0, "verified"));
                })
                .setNegativeButton("Cancel", (d, w) -> callback.onResult(new GSDKError(-475001, "cancelled")))
                .show();
    }

    // Anti-addiction: -1 SDK not initialised, 5 real name needed, 4 play time over, 10 play allowed.

    private int status() {
        if (!sdk().isInited()) {
            return -1;
        }
        if (!sdk().isLogin() || !verified()) {
            playSince = 0;
            return 5;
        }
        long limit = sdk().settings().optLong("play_limit_minutes") * 60000;
        if (playSince == 0) {
            playSince = SystemClock.elapsedRealtime();
            main.postDelayed(this::changed, limit);
        }
        return SystemClock.elapsedRealtime() - playSince >= limit ? 4 : 10;
    }

    // Called by the SDK whenever the state behind the status may have changed.
    public AntiAddictionStatus changed() {
        AntiAddictionStatus now = new AntiAddictionStatus(status());
        if (latest == null || latest.getCode() != now.getCode()) {
            latest = now;
            if (listener != null) {
                listener.onChanged(now);
            }
        }
        return now;
    }

    @Override
    public void setStatusChangedListener(IAntiAddictionStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void getLatestStatus(Activity activity, IAntiAddictionStatusListener listener) {
        listener.onChanged(latest);
    }

    @Override
    public void getServiceStatus(Activity activity, IAntiAddictionStatusListener listener) {
        listener.onChanged(changed());
    }
}
