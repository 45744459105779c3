/*
 * Robolectric tests of the push boot task. After privacy is agreed, push starts, and sync follows
 * only a successful start, with its environment taken from the SDK's sandbox setting. Assertions
 * read the captured log, so they depend on the exact log tags and texts.
 */
package com.bytedance.ttgame.module.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.ttgame.library.boot_manager.BootManager;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.quarevex.cn.AppActivity;

import org.cocos2dx.plugin.GsdkPlugin;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushBootTaskStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow used to turn notifications off before boot in failedStartPushSkipsSync.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * Starts the activity and GsdkPlugin, then agrees to the privacy dialog and idles, which is
     * what sets off the SDK boot these tests inspect.
     */
    private GsdkPlugin startAndAgreePrivacy() {
        Robolectric.buildActivity(AppActivity.class).setup();
        GsdkPlugin gsdk = (GsdkPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.GsdkPlugin");
        gsdk.showPrivacyProtection("privacy");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return gsdk;
    }

    private String logs() throws Exception {
        // Waits for an empty task on executor 1 so work queued earlier there has had its turn
        // before the logs are read.
        ModuleManager.INSTANCE.getService(IMainInternalService.class).getExecutor(1).submit(() -> { }).get();
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.append(item.tag).append('|').append(item.msg).append('\n');
        }
        return out.toString();
    }

    @Test
    public void sdkBootStartsPushThenSync() throws Exception {
        startAndAgreePrivacy();
        String logs = logs();
        // (?s) lets .* span lines; the pattern requires push started before sync started, with app
        // 4321, the SDK's device id, channel bsdk and the production env.
        assertTrue(logs, logs.matches("(?s).*gsdk_push_service\\|" + app.getPackageName() + " startPush .*"
                + "push started, token .*gsdk_sync\\|sync started app=4321 did="
                + RocketCn.getInstance().getDeviceID() + " .*channel=bsdk env=PRODUCTION_CN.*"));
        // With sandbox on, rerunning only PushBootTaskStart logs the sandbox env; the whole log is
        // searched, so the earlier run's lines stay in it.
        RocketCn.getInstance().setSandboxEnable(app, true);
        BootManager.runBootTasks(app, Collections.singletonList(PushBootTaskStart.class.getName()));
        assertTrue(logs().contains("env=SANDBOX_CN"));
    }

    @Test
    public void missingPushServiceIsLogged() throws Exception {
        // A null registration makes the boot task find no push service and log that.
        ModuleManager.INSTANCE.registerService(IPushService.class, null);
        BootManager.runBootTasks(app, Collections.singletonList(PushBootTaskStart.class.getName()));
        assertTrue(logs().contains("gsdk_push_service|can not find push service"));
    }

    @Test
    public void failedStartPushSkipsSync() throws Exception {
        // With notifications off the push registration fails, its reason is logged and sync never
        // starts.
        notifications.setNotificationsEnabled(false);
        startAndAgreePrivacy();
        String logs = logs();
        assertTrue(logs, logs.contains("start Sync & push push register: notifications are off"));
        assertFalse(logs.contains("sync started"));
    }
}
