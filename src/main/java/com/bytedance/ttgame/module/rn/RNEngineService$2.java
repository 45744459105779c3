package com.bytedance.ttgame.module.rn;

import com.bytedance.ttgame.module.rn.api.LinkDouYinAuthCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;

public class RNEngineService$2 implements LinkDouYinAuthCallback {
    public static ChangeQuickRedirect changeQuickRedirect;

    RNEngineService$2(RNEngineService service, LinkDouYinAuthCallback linkDouYinAuthCallback) {
        this.this$0 = service;
        this.val$callback = linkDouYinAuthCallback;
    }

    final RNEngineService this$0;
    final LinkDouYinAuthCallback val$callback;

    /**
     * Turns the auth result into the wrapped callback's shape. "code" is always set, and the other
     * fields are nested under linkAuthResult.
     */
    @Override
    public void onSucc(HashMap hashMap) {
        if (PatchProxy.proxy(new Object[]{hashMap}, this, changeQuickRedirect, false, "280d7e838a37aed3f84c0d999291a2d2") != null) {
            return;
        }
        HashMap respMap = new HashMap();
        // A missing code becomes the string "null" rather than being left out.
        respMap.put("code", String.valueOf(hashMap.get("code")));
        // Each field is copied only when its lookup returns non-null, so this map may be empty but
        // is always present.
        HashMap linkAuthResultMap = new HashMap();
        Object obj = this.this$0.get(hashMap, "nickname");
        if (obj != null) {
            linkAuthResultMap.put("nickname", obj);
        }
        Object obj2 = this.this$0.get(hashMap, "avatarUrl");
        if (obj2 != null) {
            linkAuthResultMap.put("avatarUrl", obj2);
        }
        Object obj3 = this.this$0.get(hashMap, "platformCode");
        if (obj3 != null) {
            linkAuthResultMap.put("platformCode", obj3);
        }
        Object obj4 = this.this$0.get(hashMap, "accessToken");
        if (obj4 != null) {
            linkAuthResultMap.put("accessToken", obj4);
        }
        Object obj5 = this.this$0.get(hashMap, "openId");
        if (obj5 != null) {
            linkAuthResultMap.put("openId", obj5);
        }
        Object obj6 = this.this$0.get(hashMap, "scopeList");
        if (obj6 != null) {
            linkAuthResultMap.put("scopeList", obj6);
        }
        respMap.put("linkAuthResult", linkAuthResultMap);
        this.val$callback.onSucc(respMap);
    }

    /**
     * Failures are passed through unchanged, and no map is built.
     */
    @Override
    public void onFail(String errorCode, String errorMsg) {
        if (PatchProxy.proxy(new Object[]{errorCode, errorMsg}, this, changeQuickRedirect, false, "648f1fed36048cf2df749fd7348a6e1f") != null) {
            return;
        }
        this.val$callback.onFail(errorCode, errorMsg);
    }
}
