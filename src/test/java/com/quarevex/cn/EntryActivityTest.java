/*
 * Tests that each share reply goes to the entry activity for its app, which finishes after
 * handling it. A reply from the other app finishes without a report, so REPORTS ends with exactly
 * one entry per share.
 */
package com.quarevex.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quarevex.cn.douyinapi.DouYinEntryActivity;
import com.quarevex.cn.wxapi.WXEntryActivity;

import org.cocos2dx.plugin.GsdkPlugin;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.ScriptBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    @Test
    public void entryActivitiesAnswerThePendingShareAndFinish() throws Exception {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both apps are installed so each share can start.
        for (String app : new String[]{"com.tencent.mm", "com.ss.android.ugc.aweme"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(a.getPackageManager()).installPackage(info);
        }
        GsdkPlugin p = (GsdkPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.GsdkPlugin");
        // Cleared after plug-in start so only share answers are compared.
        ScriptBridge.REPORTS.clear();
        p.shareImage(new JSONObject("{'url':'file:///data/data/com.quarevex.cn/x.png','channel':'wechat'}"));
        shadowOf(Looper.getMainLooper()).idle();
        // A DouYin reply is not WeChat's answer.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtra("errorCode", 0))
                .setup().get().isFinishing());
        // WeChat's reply with errorCode -2 answers the first share as -2.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errorCode", -2))
                .setup().get().isFinishing());
        p.shareImage(new JSONObject("{'url':'file:///data/data/com.quarevex.cn/x.png','channel':'douyin'}"));
        shadowOf(Looper.getMainLooper()).idle();
        // A DouYin share is answered by the entry activity in the aligames package, with errorCode
        // 0.
        assertTrue(Robolectric.buildActivity(com.quarevex.aligames.douyinapi.DouYinEntryActivity.class,
                new Intent().putExtra("errorCode", 0)).setup().get().isFinishing());
        assertEquals("[GsdkPlugin|18|-2, GsdkPlugin|18|0]", ScriptBridge.REPORTS.toString());
    }
}
