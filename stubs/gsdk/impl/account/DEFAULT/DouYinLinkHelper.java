package gsdk.impl.account.DEFAULT;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.module.rn.api.LinkDouYinAuthCallback;
import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.rocketapi.RocketCn;

import java.util.HashMap;

/**
 * Stand-in for the SDK account service's DouYin link: asks the DouYin app to authorise the
 * signed-in account and answers with the DouYin account's fields from the app's reply.
 */
public class DouYinLinkHelper {
    public static void linkDouYinAuth(Activity activity, LinkDouYinAuthCallback callback) {
        if (!RocketCn.getInstance().isLogin()) {
            callback.onFail("-1", "no account signed in");
            return;
        }
        Intent intent = new Intent("douyin.intent.action.AUTHORIZE").putExtra("scope", "user_info");
        ShareService.launch(activity, TTShareItemType.DOUYIN, intent, reply -> {
            int code = ShareService.code(reply);
            if (code != 0) {
                callback.onFail(String.valueOf(code), reply.getString("errorMsg"));
                return;
            }
            HashMap<String, Object> result = new HashMap<>();
            for (String key : reply.keySet()) {
                result.put(key, reply.get(key));
            }
            result.put("code", code);
            callback.onSucc(result);
        });
    }
}
