package com.bytedance.ttgame.module.share.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.module.share.api.entity.TTShareData;

/**
 * Stand-in for the share SDK's service interface: the calls the game makes to share and to hand
 * back activity and permission results.
 */
public interface IShareService {
    void shareContent(TTShareData data, boolean showPanel);

    void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
