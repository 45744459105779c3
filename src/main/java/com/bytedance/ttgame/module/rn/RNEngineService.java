/*
 * Passes two DouYin actions, linking an account and sharing, through helper classes and back to
 * the caller's callback. Each method gives its helper the activity and an anonymous listener. The
 * listener copies selected fields of the helper's result into a fresh response map and hands that
 * map to the caller. Both listeners first offer the call to PatchProxy, and nothing is kept
 * between calls.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.api.LinkDouYinAuthCallback;
import com.bytedance.ttgame.module.rn.api.ShareDouYinCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import gsdk.impl.account.DEFAULT.DouYinLinkHelper;
import gsdk.impl.rncore.DEFAULT.DouYinShareHelper;

import java.util.HashMap;
import java.util.Map;

public class RNEngineService {

    /**
     * A missing key and a key mapped to null both give null here, so the listeners leave the field
     * out in either case.
     */
    Object get(Map<String, ?> map, String key) {
        return map.get(key);
    }

    public void linkDouYinAuth(Activity activity, LinkDouYinAuthCallback callback) {
        DouYinLinkHelper.linkDouYinAuth(activity, new LinkDouYinAuthCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSucc(HashMap hashMap) {
                // A non-null result from PatchProxy.proxy ends the method here, so no response map
                // is built and the caller's onSucc never runs.
                if (PatchProxy.proxy(new Object[]{hashMap}, this, changeQuickRedirect, false, "280d7e838a37aed3f84c0d999291a2d2") != null) {
                    return;
                }
                HashMap respMap = new HashMap();
                // String.valueOf turns a missing code into the text "null" instead of a null
                // value, so "code" is always present. For example, {code=0, nickname="a"} reaches
                // the caller as {code="0", linkAuthResult={nickname="a"}}.
                respMap.put("code", String.valueOf(hashMap.get("code")));
                HashMap linkAuthResultMap = new HashMap();
                // Only these six fields go into the nested result, each under its own name and
                // only when non-null. Any other keys from the helper are dropped.
                Object nickname = get(hashMap, "nickname");
                if (nickname != null) {
                    linkAuthResultMap.put("nickname", nickname);
                }
                Object avatarUrl = get(hashMap, "avatarUrl");
                if (avatarUrl != null) {
                    linkAuthResultMap.put("avatarUrl", avatarUrl);
                }
                Object platformCode = get(hashMap, "platformCode");
                if (platformCode != null) {
                    linkAuthResultMap.put("platformCode", platformCode);
                }
                Object accessToken = get(hashMap, "accessToken");
                if (accessToken != null) {
                    linkAuthResultMap.put("accessToken", accessToken);
                }
                Object openId = get(hashMap, "openId");
                if (openId != null) {
                    linkAuthResultMap.put("openId", openId);
                }
                Object scopeList = get(hashMap, "scopeList");
                if (scopeList != null) {
                    linkAuthResultMap.put("scopeList", scopeList);
                }
                respMap.put("linkAuthResult", linkAuthResultMap);
                callback.onSucc(respMap);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // This is the same PatchProxy gate as in onSucc; when it passes, the error code
                // and message reach the caller unchanged.
                if (PatchProxy.proxy(new Object[]{errorCode, errorMsg}, this, changeQuickRedirect, false, "648f1fed36048cf2df749fd7348a6e1f") != null) {
                    return;
                }
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    public void shareDouYin(Activity activity, HashMap<String, Object> params, ShareDouYinCallback callback) {
        DouYinShareHelper.share(activity, params, new DouYinShareHelper.ShareResultListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onShareResult(HashMap<String, Object> hashMap) {
                if (PatchProxy.proxy(new Object[]{hashMap}, this, changeQuickRedirect, false, "ff16e545752d14f02b61c4bd774aac63") != null) {
                    return;
                }
                HashMap respMap = new HashMap();
                // The helper's "errorCode" becomes the text "code", and "channel" is fixed to
                // "douyin". No failure callback exists here, so success and error both reach
                // callback.onSucc and only the code tells them apart.
                respMap.put("code", String.valueOf(hashMap.get("errorCode")));
                respMap.put("channel", "douyin");
                HashMap resultMap = new HashMap();
                // The optional fields are renamed for the caller: errorMsg to message,
                // subErrorCode to extraErrorCode, subErrorMsg to extraErrorMessage and state to
                // additionalInfo. Each is left out when null.
                Object errorMsg = get(hashMap, "errorMsg");
                if (errorMsg != null) {
                    resultMap.put("message", errorMsg);
                }
                Object subErrorCode = get(hashMap, "subErrorCode");
                if (subErrorCode != null) {
                    resultMap.put("extraErrorCode", subErrorCode);
                }
                Object subErrorMsg = get(hashMap, "subErrorMsg");
                if (subErrorMsg != null) {
                    resultMap.put("extraErrorMessage", subErrorMsg);
                }
                Object state = get(hashMap, "state");
                if (state != null) {
                    resultMap.put("additionalInfo", state);
                }
                respMap.put("shareResult", resultMap);
                callback.onSucc(respMap);
            }
        });
    }
}
