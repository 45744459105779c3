package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

/**
 * Stand-in for the share SDK's DouYin entry activity: hands DouYin's reply intent to the pending
 * share or account link and finishes.
 */
public class TTBdBaseEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareService.onReply(TTShareItemType.DOUYIN, getIntent());
        finish();
    }
}
