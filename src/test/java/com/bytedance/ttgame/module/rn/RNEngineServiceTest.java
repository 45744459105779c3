/*
 * Robolectric tests for RNEngineService's DouYin link and share. Each test installs a fake DouYin
 * package, starts the call, then plays DouYin's reply into the app's entry activity. got collects
 * success maps and failure strings in arrival order, and each test asserts the whole sequence.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.rn.api.LinkDouYinAuthCallback;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.callback.InitCallback;
import com.bytedance.ttgame.rocketapi.callback.InitResult;
import com.quarevex.cn.AppActivity;
import com.quarevex.cn.douyinapi.DouYinEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNEngineServiceTest {
    final List<Object> got = new ArrayList<>();
    final LinkDouYinAuthCallback link = new LinkDouYinAuthCallback() {
        public void onSucc(HashMap result) {
            got.add(result);
        }

        public void onFail(String errorCode, String errorMsg) {
            got.add(errorCode + "|" + errorMsg);
        }
    };
    final RNEngineService rn = new RNEngineService();
    AppActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Registers the DouYin package with the shadow package manager so DouYin counts as installed.
     */
    void installDouYin() {
        PackageInfo douYin = new PackageInfo();
        douYin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(a.getPackageManager()).installPackage(douYin);
    }

    // DouYin answers through the app's entry activity.
    static void reply(Intent intent) {
        Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup();
    }

    /**
     * Saves token t1 before init and login so the SDK ends up signed in; each test that links
     * calls this first.
     */
    void signIn() {
        RocketCn sdk = RocketCn.getInstance();
        sdk.prefs.edit().putString("token", "t1").apply();
        sdk.init(a.getApplication(), new InitCallback() {
            public void onSuccess(InitResult result) {
            }

            public void onFailed(GSDKError error) {
            }
        });
        sdk.login(a, new IAccountCallback<UserInfoResult>() {
            public void onSuccess(UserInfoResult result) {
            }

            public void onFailed(UserInfoResult result) {
            }
        }, null);
    }

    @Test
    public void linkDouYinAuthNestsTheLinkedAccount() {
        signIn();
        installDouYin();
        rn.linkDouYinAuth(a, link);
        // The auth request goes to the DouYin package.
        assertEquals("com.ss.android.ugc.aweme", shadowOf(a).getNextStartedActivityForResult().intent.getPackage());
        // errorCode 0 turns into code "0" via String.valueOf; only nickname and openId were sent,
        // so only they appear under linkAuthResult.
        reply(new Intent().putExtra("errorCode", 0).putExtra("nickname", "Ann").putExtra("openId", "o7"));
        assertEquals(List.of(Map.of("code", "0", "linkAuthResult", Map.of("nickname", "Ann", "openId", "o7"))), got);
    }

    @Test
    public void shareDouYinNestsTheShareResult() {
        installDouYin();
        HashMap<String, Object> params = new HashMap<>(Map.of("imagePath", "/data/data/com.quarevex.cn/s.png", "state", "s1"));
        rn.shareDouYin(a, params, got::add);
        // The caller's state parameter is passed on in the share intent.
        assertEquals("s1", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("state"));
        // 20013 becomes code "20013"; subErrorCode 4 keeps its int type as extraErrorCode, state
        // s1 comes back as additionalInfo, and no errorMsg means no message key.
        reply(new Intent().putExtra("errorCode", 20013).putExtra("subErrorCode", 4).putExtra("state", "s1"));
        assertEquals(List.of(Map.of("code", "20013", "channel", "douyin",
                "shareResult", Map.of("extraErrorCode", 4, "additionalInfo", "s1"))), got);
    }

    @Test
    public void failuresReachTheCaller() {
        signIn();
        installDouYin();
        rn.linkDouYinAuth(a, link);
        // A failed link reaches onFail as "-2|cancelled" and builds no map.
        reply(new Intent().putExtra("errorCode", -2).putExtra("errorMsg", "cancelled"));
        rn.shareDouYin(a, new HashMap<>(), got::add);
        // An empty reply yields code "null" and an empty shareResult, but still arrives as a
        // success map.
        reply(new Intent());
        assertEquals(List.of("-2|cancelled",
                Map.of("code", "null", "channel", "douyin", "shareResult", Map.of())), got);
    }
}
