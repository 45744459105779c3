/*
 * Robolectric tests for small plugins that are loaded by class name through
 * PluginWrapper.initPlugin and run against a freshly set-up AppActivity. The tests check plugin
 * effects in three ways: intents the activity started, the exact strings collected in
 * ScriptBridge.REPORTS (in the form "Plugin|event|payload"), and shadow state of system services.
 * The plugins are never handed the activity by the tests, yet their effects show up on it, its
 * views and its services.
 */
package org.cocos2dx.plugin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import com.quarevex.cn.AppActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SmallPluginsTest {
    /**
     * One comma-separated string, the form PermissionManager takes; the tests split it back with
     * split(",") where the activity needs an array of names.
     */
    private static final String BOTH = CAMERA + "," + RECORD_AUDIO;
    private AppActivity a;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so it is live before any
        // plugin is created.
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // REPORTS is static and shared by all tests; clearing it here keeps earlier reports out of
        // the exact-list assertions below.
        ScriptBridge.REPORTS.clear();
    }

    /**
     * Unchecked cast: the caller's declared type decides the cast, so a plugin of the wrong class
     * fails with ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T plugin(String name) {
        return (T) PluginWrapper.initPlugin("org.cocos2dx.plugin." + name);
    }

    private Intent next() {
        // Idling the main looper first lets queued work run, including activity starts;
        // getNextStartedActivity then removes and returns one intent, or null when none was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sendMail() throws Exception {
        MailPlugin p = plugin("MailPlugin");
        // The address becomes the mailto data and the text becomes EXTRA_TEXT.
        assertTrue(p.sendMail(new JSONObject("{\"address\":\"a@b.c\",\"text\":\"hi\"}")));
        Intent i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:a@b.c", i.getDataString());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendMailWithoutAddressOrText() throws Exception {
        MailPlugin p = plugin("MailPlugin");
        // Without an address, sendMail returns false and starts nothing; without text it still
        // sends, with an empty-string text extra.
        assertFalse(p.sendMail(new JSONObject("{\"text\":\"hi\"}")));
        assertNull(next());
        assertTrue(p.sendMail(new JSONObject("{\"address\":\"a@b.c\"}")));
        assertEquals("", next().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trimMemory() {
        MemoryMonitor p = plugin("MemoryMonitor");
        // The trim level given to the activity reaches the plugin: it reports event 4 with an
        // empty payload and returns the level as the string "10".
        a.onTrimMemory(10);
        assertEquals(Arrays.asList("MemoryMonitor|4|"), ScriptBridge.REPORTS);
        assertEquals("10", p.getValue("level"));
        // A key the plugin does not know gives "", not null.
        assertEquals("", p.getValue("other"));
    }

    @Test
    public void multiTouch() {
        MultiTouch p = plugin("MultiTouch");
        // setDebugMode's flag is mirrored into the GL surface view's multiple-touch setting, both
        // off and on.
        p.setDebugMode(false);
        assertFalse(a.getGLSurfaceView().isMultipleTouchEnabled());
        p.setDebugMode(true);
        assertTrue(a.getGLSurfaceView().isMultipleTouchEnabled());
    }

    /**
     * Builds capabilities with one transport, adds VALIDATED when asked, and delivers them to
     * every callback registered with the shadow ConnectivityManager, as the system would.
     */
    private void capabilities(int transport, boolean validated) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        for (ConnectivityManager.NetworkCallback c : shadowOf(a.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks()) {
            c.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        }
    }

    @Test
    public void networkMonitor() {
        NetworkMonitor p = plugin("NetworkMonitor");
        p.startSession("k");
        // A second startSession must not register twice; the only registered callback is the
        // plugin itself.
        p.startSession("k");
        assertEquals(Collections.singleton(p),
                shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
        Network n = ShadowNetwork.newInstance(1);
        // onAvailable and onLost are called directly, and each reports with an empty payload;
        // validated wifi reports "wifi".
        p.onAvailable(n);
        p.onLost(n);
        capabilities(NetworkCapabilities.TRANSPORT_WIFI, true);
        assertEquals(Arrays.asList("NetworkMonitor|onAvailable|", "NetworkMonitor|onLost|",
                "NetworkMonitor|onCapabilitiesChanged|wifi"), ScriptBridge.REPORTS);
    }

    @Test
    public void networkCellularOtherAndUnvalidated() {
        this.<NetworkMonitor>plugin("NetworkMonitor").startSession("k");
        // Cellular reports "cellular" and ethernet reports "other"; unvalidated wifi reports
        // nothing, so three changes give two reports.
        capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true);
        capabilities(NetworkCapabilities.TRANSPORT_ETHERNET, true);
        capabilities(NetworkCapabilities.TRANSPORT_WIFI, false);
        assertEquals(Arrays.asList("NetworkMonitor|onCapabilitiesChanged|cellular",
                "NetworkMonitor|onCapabilitiesChanged|other"), ScriptBridge.REPORTS);
    }

    @Test
    public void permissions() throws Exception {
        PermissionManager p = plugin("PermissionManager");
        // With neither permission granted, the plugin reports not all granted and still allowed to
        // request.
        assertFalse(p.hasGrantedAllPermissions(BOTH));
        assertTrue(p.canRequestPermissions(BOTH));
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        // Param1 is the request code and Param2 the permission list; CAMERA is already granted, so
        // only RECORD_AUDIO is requested.
        p.requestPermissions(new JSONObject().put("Param1", 2001).put("Param2", BOTH));
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(2001, r.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, r.requestedPermissions);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; the report joins code, names and
        // results, each followed by ";".
        a.onRequestPermissionsResult(2001, BOTH.split(","), new int[]{0, -1});
        assertEquals(Arrays.asList("PermissionManager|4|2001;" + BOTH + ";0,-1;"), ScriptBridge.REPORTS);
        // After a result has come back, canRequestPermissions answers false for the same list.
        assertFalse(p.canRequestPermissions(BOTH));
    }

    @Test
    public void permissionsAllGrantedAndLowCode() throws Exception {
        PermissionManager p = plugin("PermissionManager");
        shadowOf(a.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        assertTrue(p.hasGrantedAllPermissions(BOTH));
        // When every permission is already held, no request is made at all.
        p.requestPermissions(new JSONObject().put("Param1", 2001).put("Param2", BOTH));
        assertNull(shadowOf(a).getLastRequestedPermission());
        // A result with code 1999 produces no report.
        a.onRequestPermissionsResult(1999, BOTH.split(","), new int[]{0, 0});
        assertTrue(ScriptBridge.REPORTS.isEmpty());
    }

    /**
     * Shares "hi there" with a file path that should arrive as a file Uri stream.
     */
    private void share(SocialShareUtil p, String type) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("shareType", type);
        info.put("msg", "hi there");
        info.put("url", "/data/a.jpg");
        p.share(info);
    }

    @Test
    public void shareToInstalledApps() throws Exception {
        SocialShareUtil p = plugin("SocialShareUtil");
        for (String[] c : new String[][]{{"2.0", "com.twitter.android"}, {"3", "jp.naver.line.android"},
                {"4", "com.nhn.android.navercafe"}}) {
            ComponentName app = new ComponentName(c[1], c[1] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
            share(p, c[0]);
            Intent i = next();
            assertEquals(app, i.getComponent());
            assertEquals(Uri.fromFile(new File("/data/a.jpg")), i.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("hi there", i.getStringExtra(Intent.EXTRA_TEXT));
        }
        // getValue returns the last shared message, and "" for an unknown key.
        assertEquals("hi there", p.getValue("msg"));
        assertEquals("", p.getValue("none"));
    }

    @Test
    public void shareWithoutAppsOrOtherType() {
        SocialShareUtil p = plugin("SocialShareUtil");
        // Without matching apps, type "2.0" opens a web URL carrying the form-encoded text (space
        // as +), and type "3" opens one carrying the text as is.
        share(p, "2.0");
        assertEquals("https://twitter.com/intent/tweet?text=hi+there", next().getDataString());
        share(p, "3");
        assertEquals("https://line.me/R/msg/text/?hi there", next().getDataString());
        share(p, "4");
        // Type "4" with no app installed starts nothing.
        assertNull(next());
        share(p, "1");
        // Type "1" sends a plain-text ACTION_SEND.
        Intent i = next();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals("hi there", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gyroscopeFollowsOrientationWhileStarted() {
        // Availability comes from the gyroscope feature flag, while the readings checked below
        // come from the accelerometer and magnetic sensors added here.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        Gyroscope p = plugin("Gyroscope");
        assertTrue(p.isGyroscopeAvailable());
        p.startGyroscope();
        // Lying flat, north along the device's x axis: azimuth -90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[]{30, 0, -40}).build(), magnetic);
        // getDataX and getDataY are strings of radians: azimuth -π/2 and pitch 0 for the flat
        // pose.
        assertEquals(-Math.PI / 2, Float.parseFloat(p.getDataX()), 1e-4);
        assertEquals(0, Float.parseFloat(p.getDataY()), 1e-4);
        // Tilted 45 degrees towards the user.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 6.9f, 6.9f}).build(), accelerometer);
        // Gravity split equally between y and z gives pitch -π/4.
        assertEquals(-Math.PI / 4, Float.parseFloat(p.getDataY()), 1e-4);
        p.stopGyroscope();
        // After stopGyroscope a flat reading no longer reaches the plugin, so pitch stays at -π/4.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        assertEquals(-Math.PI / 4, Float.parseFloat(p.getDataY()), 1e-4);
    }
}
