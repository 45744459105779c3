package com.bytedance.ttgame.module.rn;

import com.bytedance.ttgame.module.rn.api.ShareDouYinCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import gsdk.impl.rncore.DEFAULT.DouYinShareHelper;

import java.util.HashMap;

public class RNEngineService$11 implements DouYinShareHelper.ShareResultListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final RNEngineService this$0;
    final ShareDouYinCallback val$callback;

    RNEngineService$11(RNEngineService service, ShareDouYinCallback shareDouYinCallback) {
        this.this$0 = service;
        this.val$callback = shareDouYinCallback;
    }

    /**
     * Turns the share result into the caller's map. onSucc is called for every result, failures
     * included, and the outcome is carried in "code".
     */
    @Override
    public void onShareResult(HashMap<String, Object> hashMap) {
        if (PatchProxy.proxy(new Object[]{hashMap}, this, changeQuickRedirect, false, "ff16e545752d14f02b61c4bd774aac63") != null) {
            return;
        }
        HashMap respMap = new HashMap();
        // A missing errorCode becomes the string "null" rather than an absent entry.
        respMap.put("code", String.valueOf(hashMap.get("errorCode")));
        respMap.put("channel", "douyin");
        // Optional fields are copied only when present, so absent keys never appear with null
        // values.
        HashMap resultMap = new HashMap();
        Object obj = this.this$0.get(hashMap, "errorMsg");
        if (obj != null) {
            resultMap.put("message", obj);
        }
        Object obj2 = this.this$0.get(hashMap, "subErrorCode");
        if (obj2 != null) {
            resultMap.put("extraErrorCode", obj2);
        }
        Object obj3 = this.this$0.get(hashMap, "subErrorMsg");
        if (obj3 != null) {
            resultMap.put("extraErrorMessage", obj3);
        }
        Object obj4 = this.this$0.get(hashMap, "state");
        if (obj4 != null) {
            resultMap.put("additionalInfo", obj4);
        }
        respMap.put("shareResult", resultMap);
        this.val$callback.onSucc(respMap);
    }
}
