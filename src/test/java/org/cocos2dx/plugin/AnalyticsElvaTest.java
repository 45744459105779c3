/*
 * Drives the AnalyticsElva plugin under Robolectric and checks which help page opens and what user
 * data reaches it, read from the message of the latest alert dialog. Each test sets up an
 * AppActivity and gets the plugin from PluginWrapper. It then calls configDeveloperInfo and idles
 * the main looper, so that posted setup work finishes before showAds is called. Because page reads
 * whatever dialog was shown last, a null result means showAds opened nothing.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;

import com.quarevex.cn.AppActivity;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsElvaTest {
    /**
     * The activity is set up before initPlugin so the plugin is created with a running
     * AppActivity; every test starts here.
     */
    private AnalyticsElva start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        return (AnalyticsElva) PluginWrapper.initPlugin("org.cocos2dx.plugin.AnalyticsElva");
    }

    /**
     * Pairs consecutive arguments as key then value; an odd count throws
     * ArrayIndexOutOfBoundsException on the unpaired last key.
     */
    private static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> h = new Hashtable<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            h.put(kv[i], kv[i + 1]);
        }
        return h;
    }

    private static void config(AnalyticsElva p, String appKey) {
        p.configDeveloperInfo(table("AppID", "app-1", "AppKey", appKey, "domainName", "help.example.com"));
        // Idling the main looper runs whatever configDeveloperInfo posted, so later calls see the
        // configured plugin.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void heldSettingsAppliedAtInitAndConversationOpens() {
        AnalyticsElva p = start();
        // Language and token are set before configuration; the assertions below expect both to
        // appear in the page, so they are held until init.
        p.setSDKLanguage("fr");
        p.registerDeviceToken("tok-1");
        config(p, "key-1");
        p.showAds(table("viplevel", "3", "server", "12", "resVersion", "1.0", "level", "7", "playerID", "p-9",
                "playerName", "Plain", "playerNameB64", Base64.encodeToString("Kai Wen".getBytes(), Base64.NO_WRAP),
                "Conversation", "1"), 0);
        String msg = page();
        assertTrue(msg, msg.startsWith("Conversation page opened, human support button shown"));
        assertTrue(msg, msg.contains("userId=p-9, serverId=12, userName=Kai Wen, userTags=vip3,s12,v1.0,lv6-10,"));
        assertTrue(msg, msg.contains("\"Conversation\":\"1\""));
        assertTrue(msg, msg.contains("pushToken=tok-1") && msg.contains("language: fr"));
    }

    @Test
    public void initOnlyWithAppKeyThenFurtherConfigIgnored() throws Exception {
        AnalyticsElva p = start();
        // With an empty AppKey the plugin is expected not to initialize, so the following showAds
        // opens no page.
        config(p, "");
        p.showAds(table("level", "1", "FAQ", "1"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page());

        config(p, "key-1");
        // The empty-key config after a successful one is expected to change nothing.
        config(p, "");
        p.setSDKLanguage("de");
        p.login(new JSONObject("{\"userIdentifier\":\"u-1\",\"userName\":\"Ann\",\"zoneIndex\":\"3\"}"));
        // The page below is expected to show u-1 and serverId 3 from zoneIndex, so this second
        // login is not expected to replace the first.
        p.login(new JSONObject("{\"userIdentifier\":\"u-2\",\"userName\":\"Bob\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        p.showAds(table("level", "1", "FAQ", "1"), 0);
        String msg = page();
        assertTrue(msg, msg.startsWith("FAQ page opened"));
        assertTrue(msg, msg.contains("userId=u-1, serverId=3, userName=Ann") && msg.contains("language: de"));
    }

    @Test
    public void levelGroupingAndPlainName() {
        AnalyticsElva p = start();
        config(p, "key-1");
        // A non-numeric level is expected to open no page.
        p.showAds(table("level", "ten", "Elva", "1"), 0);
        assertNull(page());

        // Level 0 is expected to map to lv1-5, and the channel value is appended as an extra tag.
        p.showAds(table("viplevel", "0", "server", "2", "resVersion", "9", "level", "0", "playerName", "Mia",
                "channel", "huawei", "HideConversation", "1"), 0);
        String msg = page();
        // With HideConversation set, the message is expected to end its first line right after
        // "Conversation page opened", without the support-button text.
        assertTrue(msg, msg.startsWith("Conversation page opened\n"));
        assertTrue(msg, msg.contains("userName=Mia, userTags=vip0,s2,v9,lv1-5,huawei,"));
    }
}
