package com.bytedance.ttgame.module.rn;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.api.LinkDouYinAuthCallback;
import com.bytedance.ttgame.module.rn.api.ShareDouYinCallback;

import gsdk.impl.account.DEFAULT.DouYinLinkHelper;
import gsdk.impl.rncore.DEFAULT.DouYinShareHelper;

import java.util.HashMap;
import java.util.Map;

public class RNEngineService {

    Object get(Map<String, ?> map, String key) {
        return map.get(key);
    }

    public void linkDouYinAuth(Activity activity, LinkDouYinAuthCallback callback) {
        DouYinLinkHelper.linkDouYinAuth(activity, new RNEngineService$2(this, callback));
    }

    public void shareDouYin(Activity activity, HashMap<String, Object> params, ShareDouYinCallback callback) {
        DouYinShareHelper.share(activity, params, new RNEngineService$11(this, callback));
    }
}
