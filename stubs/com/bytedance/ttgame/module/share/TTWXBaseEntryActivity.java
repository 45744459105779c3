package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

/**
 * Stand-in for the share SDK's WeChat entry activity: hands WeChat's reply intent to the pending
 * share and finishes.
 */
public class TTWXBaseEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareService.onReply(TTShareItemType.WECHAT, getIntent());
        finish();
    }
}
