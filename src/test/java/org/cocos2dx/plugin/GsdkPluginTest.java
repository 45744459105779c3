/*
 * Tests the GsdkPlugin bridge to the RocketCn SDK under Robolectric. It drives the SDK's dialogs
 * by pressing buttons on the latest AlertDialog and checks report strings in ScriptBridge.REPORTS,
 * values from getValue, and GSDK log lines. reset runs both before and after every test to clear
 * static flags on GsdkBroadcastReceiver, GameApplication and RocketCn and the shared report list,
 * since these outlive a test. The helpers build state in a fixed order: start creates the activity
 * and plugin, ready also accepts privacy, and signedIn also logs in and passes verification.
 * settings rewrites gsdk_config.json so a test can switch configuration partway through.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.bytedance.ttgame.rocketapi.RocketCn;
import com.quarevex.cn.AppActivity;
import com.quarevex.cn.GameApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GsdkPluginTest {
    /**
     * Single-quoted JSON, which org.json accepts; roleId '12.0' is expected to be logged as "12".
     */
    static final String ROLE = "{'type':'enter','roleId':'12.0','roleName':'Ann','zoneId':'3','zoneName':'S3',"
            + "'roleLevel':'20','vipLevel':'1','gender':'f','allianceId':'9','allianceName':'Red','stageId':'4'}";
    static final String PAY = "{'sProductId':'gem_60','iZoneId':'3','iRoleId':'12','sName':'Ann','iLevel':'20',"
            + "'iVipLevel':'1','extraInfo':'x'}";
    AppActivity a;
    GsdkPlugin p;

    @Before
    @After
    public void reset() {
        GsdkBroadcastReceiver.isGsdkInit = false;
        GameApplication.isInit = false;
        RocketCn.testPaid = false;
        ScriptBridge.REPORTS.clear();
    }

    public static void settings(String json) throws IOException {
        // Overwrites the file on each call, so every settings call replaces the whole
        // configuration.
        try (FileWriter w = new FileWriter(new File(GameApplication.getInstance().getFilesDir(), "gsdk_config.json"))) {
            w.write(json);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requires a dialog to exist; it idles first so a posted dialog is shown, then tries the three
     * standard button slots.
     */
    public static void press(String text) {
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Indexes -3, -2 and -1 are AlertDialog's neutral, negative and positive buttons; any slot
        // whose text matches is clicked.
        for (int i = -3; i < 0; i++) {
            Button b = d.getButton(i);
            if (b != null && text.contentEquals(b.getText())) {
                b.performClick();
            }
        }
        // Idles again so the work posted by the click, such as the next dialog, runs before the
        // caller continues.
        idle();
    }

    void start() {
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        p = (GsdkPlugin) PluginWrapper.initPlugin("org.cocos2dx.plugin.GsdkPlugin");
    }

    void ready() {
        start();
        p.showPrivacyProtection("Game");
        press("Agree");
    }

    void signedIn() {
        ready();
        p.login();
        press("Log in");
        press("Verify");
    }

    static String last() {
        // Throws IndexOutOfBoundsException when nothing has been reported.
        return ScriptBridge.REPORTS.get(ScriptBridge.REPORTS.size() - 1);
    }

    static boolean logged(String text) {
        // Substring match over every message logged under the GSDK tag so far.
        return ShadowLog.getLogsForTag("GSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void privacyAgreeInitsSdk() {
        start();
        assertEquals("false", p.getValue("bAgreePrivacyProtection"));
        p.showPrivacyProtection("Game");
        press("Agree");
        assertEquals("GsdkPlugin|17|1", last());
        assertEquals("true", p.getValue("bAgreePrivacyProtection"));
        // Once privacy is accepted, a second call is expected to report 17|1 again without showing
        // a dialog.
        p.showPrivacyProtection("Game");
        assertEquals("[GsdkPlugin|17|1, GsdkPlugin|17|1]", ScriptBridge.REPORTS.toString());
        p.setSandboxEnable("true");
        assertTrue(RocketCn.getInstance().isSandboxEnable(a));
        // The flag string is compared case-sensitively: "TRUE" is expected to turn sandbox off.
        p.setSandboxEnable("TRUE");
        assertFalse(RocketCn.getInstance().isSandboxEnable(a));
    }

    @Test
    public void loginSignsInAndVerifiesRealName() {
        ready();
        p.login();
        press("Log in");
        press("Verify");
        assertEquals("GsdkPlugin|5|", last());
        // The "Log in" path is expected to give user type 2; the guest path in the next test gives
        // 1.
        assertEquals(2, p.getUserType());
        assertTrue(logged("onEvent login {\"login_token\":\"" + p.getToken()));
        assertEquals("true", p.getValue("bEmulator"));
        assertEquals("false", p.getValue("bProtocolUpdate"));
    }

    @Test
    public void logoutUserCenterAndExit() throws Exception {
        signedIn();
        p.logout();
        idle();
        assertEquals("GsdkPlugin|11|", last());
        p.login();
        press("Guest");
        press("Verify");
        assertEquals(1, p.getUserType());
        p.openUserCenter();
        press("Switch account");
        assertEquals("GsdkPlugin|11|", last());
        p.openUserCenter();
        press("Log out");
        assertEquals("GsdkPlugin|11|", last());
        p.exitGame();
        press("Exit");
        assertEquals("GsdkPlugin|11|", last());
        settings("{'exit_dialog':false}");
        // With exit_dialog false, exitGame is expected to report code 16 at once, without a dialog
        // to press.
        p.exitGame();
        assertEquals("GsdkPlugin|16|", last());
    }

    @Test
    public void roleReportsReachSdk() throws Exception {
        ready();
        p.createNewRole(new JSONObject(ROLE));
        p.roleExit(new JSONObject(ROLE));
        assertTrue(logged("createNewRole {\"type\":\"enter\",\"zoneid\":\"3\",\"zonename\":\"S3\",\"roleid\":\"12\""));
        assertTrue(logged("roleExit {"));
        // Dropping gender from the role is expected to keep enterGame from logging anything.
        p.enterGame(new JSONObject(ROLE.replace("'gender':'f',", "")));
        assertFalse(logged("enterGame"));
    }

    @Test
    public void protocolPagesAndAddresses() throws Exception {
        ready();
        p.openPrivacyAgreement();
        assertTrue(logged("web view file:///android_asset/gsdk/privacy_policy.html"));
        p.openUserAgreement();
        assertTrue(logged("web view file:///android_asset/gsdk/user_agreement.html"));
        p.openProtocolPanel();
        press("Close");
        p.getProtocolAddress();
        assertEquals("GsdkPlugin|19|", last());
        assertEquals("file:///android_asset/gsdk/user_agreement.html", p.getValue("userAgreementUrl"));
        // Raising the protocol version is expected to flag bProtocolUpdate once
        // checkProtocolVersionUpdate runs.
        settings("{'protocol':{'version':2}}");
        p.getProtocolAddress();
        assertEquals("GsdkPlugin|19|", last());
        p.checkProtocolVersionUpdate();
        assertEquals("true", p.getValue("bProtocolUpdate"));
        // A fresh plugin after the version change is expected to report code 20 instead of 19.
        start();
        p.getProtocolAddress();
        assertEquals("GsdkPlugin|20|", last());
    }

    @Test
    public void webViewReportsCloseAndLoadError() throws Exception {
        start();
        p.showWebView(new JSONObject("{'fromSource':'mail','webTitle':'News','webUrl':'file:///android_asset/gsdk/user_agreement.html'}"));
        press("Close");
        assertEquals("[GsdkPlugin|13|]", ScriptBridge.REPORTS.toString());
        // An unloadable address is expected to report code 14 without needing a press.
        p.showWebView(new JSONObject("{'fromSource':'mail','webTitle':'News','webUrl':'not a url'}"));
        assertEquals("GsdkPlugin|14|", last());
    }

    @Test
    public void antiAddictionStatusesMapped() {
        start();
        p.getLatestAntiAddictionStatus();
        p.getServiceAntiAddictionStatus();
        // Before privacy is accepted, two status queries are expected to produce a single 21|3
        // report.
        assertEquals("[GsdkPlugin|21|3]", ScriptBridge.REPORTS.toString());
        ready();
        p.getLatestAntiAddictionStatus();
        assertEquals("GsdkPlugin|21|5", last());
        p.login();
        press("Log in");
        press("Verify");
        assertTrue(ScriptBridge.REPORTS.contains("GsdkPlugin|21|6"));
        // Ninety minutes of simulated time are expected to change the status from 6 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertEquals("GsdkPlugin|21|4", last());
        p.getServiceAntiAddictionStatus();
        assertEquals("GsdkPlugin|21|4", last());
    }

    @Test
    public void productsAndUnpaidOrder() throws Exception {
        signedIn();
        p.requestProducts(new JSONObject("{'roleId':'12','zoneId':'3'}"));
        assertEquals("GsdkPlugin|30|", last());
        // Each product's price is stored under its product id, formatted as "¥6.00".
        assertEquals("¥6.00", p.getValue("gem_60"));
        p.payForProduct(new JSONObject(PAY));
        // Without testPaid the order is expected to fail with the error codes and a message built
        // from product, amount, currency, role and zone.
        assertEquals("GsdkPlugin|35|-303|402|not paid: gem_60 600 CNY role 12@3", last());
        RocketCn.testPaid = true;
        p.payForProduct(new JSONObject(PAY));
        assertEquals("GsdkPlugin|34|", last());
        int n = ScriptBridge.REPORTS.size();
        // An id missing from the product list is expected to add no report.
        p.payForProduct(new JSONObject(PAY.replace("gem_60", "gem_1")));
        assertEquals(n, ScriptBridge.REPORTS.size());
        p.logout();
        idle();
        p.requestProducts(new JSONObject("{'roleId':'12','zoneId':'3'}"));
        // After logout, the product request is expected to fail with -301.
        assertEquals("GsdkPlugin|31|-301", last());
    }

    @Test
    public void shareImageReportsShareResult() throws Exception {
        ready();
        // A file inside the app's data folder is expected to start a share activity; its RESULT_OK
        // is expected to report 18|0.
        p.shareImage(new JSONObject("{'url':'file:///data/data/com.quarevex.cn/x.png','channel':'system'}"));
        idle();
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("GsdkPlugin|18|0", last());
        p.shareImage(new JSONObject("{'url':'/sdcard/x.png','channel':'system'}"));
        idle();
        // A path on external storage is expected to trigger a permission request; denying it
        // reports 18|-4.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("GsdkPlugin|18|-4", last());
    }

    @Test
    public void accountAndPermissionGetters() throws Exception {
        start();
        assertFalse(p.isLogin());
        assertEquals("", p.getSdkOpenId());
        signedIn();
        assertTrue(p.isLogin());
        // The open id is expected to be "user_" followed by the first 12 characters of the device
        // id.
        assertEquals("user_" + p.gsdkGetDeviceId().substring(0, 12), p.getSdkOpenId());
        assertEquals("bsdk", p.getChannelOp());
        assertEquals("bsdk", p.getChannel());
        assertTrue(p.getPermissionState("1"));
        p.changePermissionState(new JSONObject("{'permission':1,'newState':'false'}"));
        assertFalse(p.getPermissionState("1"));
        // A permission that has not been set is expected to read as false.
        assertFalse(p.getPermissionState("7"));
    }

    @Test
    public void userInfoTrackingAndCrashDataReachSdk() throws Exception {
        signedIn();
        p.setUserInfo(new JSONObject("{'roleId':'12','zoneId':'3'}"));
        p.setTrackingReport(new JSONObject("{'step':4}"));
        p.addCrashTags(new JSONObject("{'iAccountId':'77'}"));
        p.addCustomParams(new JSONObject("{'build':'b1'}"));
        assertTrue(logged("secure user 2 role 12@3"));
        assertTrue(logged("onEvent mgame_event_android {\"step\":\"4\"}"));
        assertTrue(logged("crash tags {iAccountId=77}"));
        assertTrue(logged("crash params {build=b1}"));
        assertTrue(logged("crash script callback mla crash: lua stack"));
    }

    @Test
    public void localNotificationsThroughPushService() throws Exception {
        ready();
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        p.addLocalNotification(new JSONObject("{'title':'T','body':'B','delay':5,'name':'n1'}"));
        p.addLocalNotification(new JSONObject("{'title':'T','body':'B','delay':5,'name':'n2'}"));
        // Both notifications have a 5-second delay, so idling 6 seconds is expected to post both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, shadowOf(nm).size());
        // Notifications are removed by the name given when they were added.
        p.removeLocalNotification("n1");
        assertEquals(1, shadowOf(nm).size());
        p.removeAllLocalNotification();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void privacyBranches() throws Exception {
        start();
        p.showPrivacyProtection("Game");
        // Declining is expected to report nothing, while a finished activity makes the next call
        // report 17|2.
        press("Decline");
        assertTrue(ScriptBridge.REPORTS.isEmpty());
        a.finish();
        p.showPrivacyProtection("Game");
        assertEquals("GsdkPlugin|17|2", last());
        // An empty configuration is expected to turn a later Agree into 17|3, and a repeat call
        // into 17|3 again.
        settings("{}");
        start();
        p.showPrivacyProtection("Game");
        press("Agree");
        assertEquals("GsdkPlugin|17|3", last());
        p.showPrivacyProtection("Game");
        assertEquals("GsdkPlugin|17|3", last());
    }

    @Test
    public void loginBranches() throws Exception {
        start();
        p.login();
        // Login before privacy is accepted is expected to report code 6 with an empty payload.
        assertEquals("[GsdkPlugin|6|]", ScriptBridge.REPORTS.toString());
        ready();
        p.login();
        press("Cancel");
        assertEquals("GsdkPlugin|6|1", last());
        // channel_op uc is expected to change the cancel result from 6|1 to 6|7 after a "Log in"
        // press.
        settings("{'app_id':'1','channel_op':'uc'}");
        p.login();
        press("Log in");
        press("Cancel");
        assertEquals("GsdkPlugin|6|7", last());
        p.login();
        press("Verify");
        assertEquals("GsdkPlugin|5|", last());
        p.logoutAndSetTokenExpired();
        assertEquals("GsdkPlugin|11|", last());
        // The real-name query fails while no one is signed in.
        p.realNameAuth();
        assertEquals("GsdkPlugin|6|2", last());
        p.logout();
        idle();
        // A logout with no one signed in is expected to report 12 instead of 11.
        assertEquals("GsdkPlugin|12|", last());
        settings("{'app_id':'1','channel_op':'bsdk'}");
        p.realNameAuth();
        assertEquals("GsdkPlugin|6|2", last());
        p.login();
        press("Guest");
        press("Cancel");
        assertEquals("GsdkPlugin|6|7", last());
        a.finish();
        // With the activity finished, login is expected to fail with 6|2 and show no dialog.
        p.login();
        idle();
        assertEquals("GsdkPlugin|6|2", last());
    }
}
