/*
 * Checks that GameApplication.onCreate initialises the SDK once privacy is agreed, and that a bsdk
 * channel setting ends with the init flag false.
 */
package com.quarevex.cn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.rocketapi.RocketCn;

import org.cocos2dx.plugin.GsdkBroadcastReceiver;
import org.cocos2dx.plugin.GsdkPlugin;
import org.cocos2dx.plugin.GsdkPluginTest;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    /**
     * Static flags would leak into later tests, so both are reset after each run.
     */
    @After
    public void reset() {
        GsdkBroadcastReceiver.isGsdkInit = false;
        GameApplication.isInit = false;
    }

    @Test
    public void startInitsSdkOnlyWhenPrivacyAgreed() throws Exception {
        GameApplication app = GameApplication.getInstance();
        assertFalse(RocketCn.getInstance().isInited());
        Robolectric.buildActivity(AppActivity.class).setup();
        ((GsdkPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.GsdkPlugin")).showPrivacyProtection("Game");
        GsdkPluginTest.press("Agree");
        // Cleared first so the true seen next can only come from this onCreate.
        GsdkBroadcastReceiver.isGsdkInit = false;
        app.onCreate();
        GsdkPluginTest.idle();
        assertTrue(GsdkBroadcastReceiver.isGsdkInit());
        assertTrue(GameApplication.isInit);
        // With channel bsdk in the settings, a second onCreate leaves the flag false.
        GsdkPluginTest.settings("{'channel':'bsdk'}");
        app.onCreate();
        GsdkPluginTest.idle();
        assertFalse(GsdkBroadcastReceiver.isGsdkInit());
    }
}
