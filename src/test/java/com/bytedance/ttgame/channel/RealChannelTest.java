/*
 * Robolectric tests that drive the channel layer through the SDK's dialogs. They press buttons by
 * label and record each answer and event as a |-joined string in results. Each test compares the
 * whole list with an expected order, so an extra, missing or reordered answer fails it.
 */
package com.bytedance.ttgame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bytedance.ttgame.channel.pay.AligamesOrderCancelEvent;
import com.bytedance.ttgame.channel.pay.AligamesOrderCreateEvent;
import com.bytedance.ttgame.channelapi.ChannelManager;
import com.bytedance.ttgame.channelapi.IChannelAccount;
import com.bytedance.ttgame.channelapi.IChannelAccountChangeCallback;
import com.bytedance.ttgame.channelapi.IChannelCallback;
import com.quarevex.cn.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RealChannelTest {
    /**
     * A fresh list per test, since JUnit makes a new instance for each test method.
     */
    private final List<String> results = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    /**
     * Prefixes each answer with a label; a null result prints as "null".
     */
    private IChannelCallback<String> callback(String name) {
        return (code, result) -> results.add(name + "|" + code + "|" + result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the button labelled text on the latest alert dialog, then idles so its handler has
     * run before the caller goes on; a label not found fails the test.
     */
    private static void press(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Subscribe
    public void onOrderCreated(AligamesOrderCreateEvent e) {
        results.add("created|" + e.orderInfo.getOrderId() + "|" + e.orderInfo.getPayWayName());
    }

    @Subscribe
    public void onOrderCancelled(AligamesOrderCancelEvent e) {
        results.add("cancelled|" + e.orderInfo.getOrderId() + "|" + e.orderInfo.getOrderAmount());
    }

    @Test
    public void channelLayerRunsTheChannelThroughTheUcSdk() throws Exception {
        IChannelAccount channel = ChannelManager.initChannel(activity, callback("init"));
        channel.registerAccountChangeCallback(activity, new IChannelAccountChangeCallback() {
            @Override
            public void onSwitchAccount(String switchJson) {
                results.add("switch|" + switchJson);
            }

            @Override
            public void onLogout() {
                results.add("sdkLogout");
            }
        });
        // Answered as ucsid_123_guest once the dialog's Sign in is pressed.
        channel.login(activity, "", callback("login"));
        idle();
        press("Sign in");
        // The SDK's own menu: signing out and in there, then asking for a switch.
        press("Log out");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("bob");
        // Signing in as bob and then switching gives the switch listener that account's sid as
        // JSON.
        press("Sign in");
        press("Switch account");
        // A second login cancelled in its dialog ends with code 1 and an empty result.
        channel.login(activity, "", callback("again"));
        press("Cancel");
        channel.logout(activity, callback("logout"));
        channel.exit(activity, callback("exit"));
        press("Cancel");
        channel.exit(activity, callback("exit"));
        press("Exit");
        channel.isVerifyV2(activity, (code, info) -> results.add("verify|" + code + "|" + info.isVerify));
        // Registered only around the two payments, so just their order events are recorded, and
        // unregistered afterwards so the subscription does not outlast the test.
        EventBus.getDefault().register(this);
        ChannelManager.pay(activity, "{\"cpOrderId\":\"o1\",\"amount\":\"6\"}");
        press("Alipay");
        // Cancelling order o2 raises a cancel event whose amount "30" reads back as 30.0.
        ChannelManager.pay(activity, "{\"cpOrderId\":\"o2\",\"amount\":\"30\"}");
        press("Cancel");
        EventBus.getDefault().unregister(this);

        assertEquals(Arrays.asList("init|0|", "login|0|ucsid_123_guest", "sdkLogout",
                "switch|{\"sid\":\"ucsid_123_bob\"}", "sdkLogout", "again|1|", "logout|0|success",
                "exit|1|cancel", "exit|0|success", "verify|0|true", "created|123_o1|Alipay",
                "cancelled|123_o2|30.0"), results);
    }

    @Test
    public void failedInitAnswersTheLoginAndAllowsARetry() {
        // A game id that is no number fails in the adapter, a zero one in the SDK.
        for (String gameId : new String[] {"abc", "0"}) {
            RealChannel channel = new RealChannel();
            // init still answers code 0 for both ids; the failure shows in the login answers and
            // the log.
            channel.init(activity, false, "{\"gameid\":\"" + gameId + "\"}", callback("init"));
            channel.login(activity, "", callback("login"));
            idle();
            // A retry after the failed init is answered with code 1 too, not dropped.
            channel.login(activity, "", callback("retry"));
            idle();
        }
        assertEquals(Arrays.asList("init|0|", "login|1|", "retry|1|", "init|0|", "login|1|", "retry|1|"),
                results);
        // The quotes around abc appear backslash-escaped in the logged text, hence the escaped
        // pattern; the log holds lines from both runs.
        String log = ShadowLog.getLogsForTag("gsdk_data").toString();
        assertTrue(log, log.contains("For input string: \\\"abc\\\"")
                && log.contains("channel sdk init failed"));
    }

    @Test
    public void loginWhileInitIsPendingIsDropped() {
        RealChannel channel = new RealChannel();
        channel.init(activity, false, "{\"gameid\":\"123\"}", callback("init"));
        // Two logins before idle(): only the first is answered after Sign in, and the second never
        // reaches results.
        channel.login(activity, "", callback("first"));
        channel.login(activity, "", callback("dropped"));
        idle();
        press("Sign in");
        assertEquals(Arrays.asList("init|0|", "first|0|ucsid_123_guest"), results);
    }
}
