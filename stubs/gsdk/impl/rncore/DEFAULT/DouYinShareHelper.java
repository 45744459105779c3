package gsdk.impl.rncore.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

import java.util.HashMap;

/**
 * Stand-in for the SDK's RN-core DouYin share helper: shares params "imagePath" (with "state",
 * echoed back by the app) to the DouYin app by intent and answers with what came of it.
 */
public class DouYinShareHelper {
    public interface ShareResultListener {
        void onShareResult(HashMap<String, Object> result);
    }

    public static void share(Activity activity, HashMap<String, Object> params, ShareResultListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(String.valueOf(params.get("imagePath"))))
                .putExtra("state", (String) params.get("state"));
        ShareService.launch(activity, TTShareItemType.DOUYIN, intent, reply -> {
            HashMap<String, Object> result = new HashMap<>();
            for (String key : new String[]{"errorCode", "errorMsg", "subErrorCode", "subErrorMsg", "state"}) {
                if (reply.containsKey(key)) {
                    result.put(key, reply.get(key));
                }
            }
            listener.onShareResult(result);
        });
    }
}
