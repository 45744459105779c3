/*
 * Exercises the DownloadManager plugin against a local MockWebServer. It checks the files written
 * under a dl folder in the app files directory and the ordered report strings collected in
 * ScriptBridge.REPORTS. setUp registers a binder for DownloadService with the shadow application
 * and sends AsyncTask work into the jobs queue, so no download step runs until drain is called.
 * start configures the plugin, opens the connection and drains, and only then points the base URL
 * at the mock server. Tests then queue file names, call startDownload and drain, so every request
 * and report happens on the test thread in a fixed order.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.quarevex.cn.AppActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Serves the queued responses in order; one MockResponse is consumed per request.
     */
    private final MockWebServer server = new MockWebServer();
    // AsyncTask work waits here and runs on the test thread, so each download step is deterministic.
    private final ArrayDeque<Runnable> jobs = new ArrayDeque<>();
    private AppActivity activity;
    /**
     * Target folder for downloads; start passes it as localPath.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on loopback; start reads it back through
        // getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
        // REPORTS is static and outlives a test, so it is cleared to keep the report indexes used
        // in the assertions starting at 0.
        ScriptBridge.REPORTS.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Without a registered binder, Robolectric would not connect bindService for
        // DownloadService; the first test checks for exactly one bound connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        dir = new File(activity.getFilesDir(), "dl");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadManager start(String... keyValues) {
        DownloadManager m = (DownloadManager) PluginWrapper.initPlugin("org.cocos2dx.plugin.DownloadManager");
        Hashtable<String, String> params = new Hashtable<>();
        params.put("localPath", dir.getPath() + "/");
        // Extra pairs are added after localPath, so a caller passing localPath would replace it.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        m.configDeveloperInfo(params);
        m.initConnection();
        // Runs anything initConnection queued before the base URL is set, so that work cannot
        // reach the mock server.
        drain();
        m.setBaseURL("http://127.0.0.1:" + server.getPort() + "/");
        return m;
    }

    private void drain() {
        // Each pass idles the main looper, then runs one queued job; a job may post to the looper
        // or queue more jobs, so the loop ends only when the queue is empty right after an idle.
        for (Runnable job = null; ; job.run()) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((job = jobs.poll()) == null) {
                return;
            }
        }
    }

    private String read(String path) throws Exception {
        // Decodes with the platform default charset, which is enough for the ASCII bodies used
        // here.
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }

    @Test
    public void downloadsQueueIntoLocalPath() throws Exception {
        DownloadManager m = (DownloadManager) PluginWrapper.initPlugin("org.cocos2dx.plugin.DownloadManager");
        // Called before any configuration; the first report is expected to be code 5 with an empty
        // payload.
        m.initDownloadManager(null);
        assertEquals("DownloadManager|5|", ScriptBridge.REPORTS.get(0));
        m = start("readTime", "5");
        m.initDownloadManager(new Hashtable<>());
        m.initConnection();
        // Across the unconfigured init, start and the two calls above, the list is expected to
        // hold one code-5 report followed by two code-4 reports.
        assertEquals(Arrays.asList("DownloadManager|5|", "DownloadManager|4|", "DownloadManager|4|"),
                ScriptBridge.REPORTS);
        assertEquals(DownloadService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setBody("world!"));
        // Two separate downloadFile calls are expected to queue both names into one run.
        m.downloadFile(new ArrayList<>(Arrays.asList("a/x.txt")));
        m.downloadFile(new ArrayList<>(Arrays.asList("b.txt")));
        m.startDownload();
        drain();
        // Only the first request is taken; its path shows the queued name appended to the base URL
        // ending in a slash.
        assertEquals("/a/x.txt", server.takeRequest().getPath());
        assertEquals("hello", read("a/x.txt"));
        assertEquals("world!", read("b.txt"));
        // The second field matches the body length: 5 for "hello" and 6 for "world!"; the last
        // field is the HTTP status.
        assertTrue(ScriptBridge.REPORTS.get(3).matches("DownloadManager\\|0\\|a/x.txt,5,\\d+,200"));
        assertTrue(ScriptBridge.REPORTS.get(4).matches("DownloadManager\\|0\\|b.txt,6,\\d+,200"));
        // After both files finish, code 8 is expected to carry 2, the number of files in the run.
        assertEquals("DownloadManager|8|2", ScriptBridge.REPORTS.get(5));
    }

    @Test
    public void failedFilesAreRetriedSkippedThenStopAtTotal() throws Exception {
        DownloadManager m = start("singleFileRetryTimes", "2", "totalFileRetryTimes", "2");
        // Four responses that drop the connection, one for each request expected below.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        m.downloadFile(new ArrayList<>(Arrays.asList("a", "b", "c")));
        m.startDownload();
        drain();
        // Four requests fit two tries for a and two for b, with c never requested once the total
        // retry limit of 2 is used up.
        assertEquals(4, server.getRequestCount());
        assertTrue(ScriptBridge.REPORTS.get(1).matches("DownloadManager\\|1\\|a,\\d+,0"));
        assertTrue(ScriptBridge.REPORTS.get(2).matches("DownloadManager\\|1\\|b,\\d+,0"));
        // The run is expected to stop with a code-7 report naming b, the file on which the total
        // limit was hit.
        assertTrue(ScriptBridge.REPORTS.get(3).startsWith("DownloadManager|7|b,"));
        assertEquals(4, ScriptBridge.REPORTS.size());
    }

    @Test
    public void partialFileResumesWithRange() throws Exception {
        DownloadManager m = start();
        dir.mkdirs();
        // A 3-byte partial file already exists, so the download is expected to resume from offset
        // 3.
        Files.write(new File(dir, "r.bin").toPath(), "abc".getBytes());
        server.enqueue(new MockResponse().setResponseCode(206).setBody("def"));
        m.downloadFile(new ArrayList<>(Arrays.asList("r.bin")));
        m.startDownload();
        drain();
        // "bytes=3-" asks for everything after the 3 bytes already on disk.
        assertEquals("bytes=3-", server.takeRequest().getHeader("Range"));
        assertEquals("abcdef", read("r.bin"));
        // The 206 reply appends "def" to "abc"; the size field is 3, the bytes received in this
        // request.
        assertTrue(ScriptBridge.REPORTS.get(1).matches("DownloadManager\\|0\\|r.bin,3,\\d+,206"));
    }

    @Test
    public void ignoredRangeRewritesAndErrorStatusFails() throws Exception {
        DownloadManager m = start("singleFileRetryTimes", "1");
        dir.mkdirs();
        Files.write(new File(dir, "r.bin").toPath(), "abc".getBytes());
        // A plain 200 with the full body ignores the Range request, and the file is expected to be
        // rewritten as "abcdef", not appended to give "abcabcdef".
        server.enqueue(new MockResponse().setBody("abcdef"));
        // With singleFileRetryTimes at 1, this single 404 is the only request made for gone.bin.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        m.downloadFile(new ArrayList<>(Arrays.asList("r.bin", "gone.bin")));
        m.startDownload();
        drain();
        assertEquals("abcdef", read("r.bin"));
        assertTrue(ScriptBridge.REPORTS.get(2).matches("DownloadManager\\|1\\|gone.bin,\\d+,404"));
        // A failed file is expected to leave nothing on disk.
        assertFalse(new File(dir, "gone.bin").exists());
    }

    @Test
    public void stopDownloadCancelsDeletesPartialAndClearsNotifications() throws Exception {
        DownloadManager m = start();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        dir.mkdirs();
        Files.write(new File(dir, "c.bin").toPath(), "abc".getBytes());
        server.enqueue(new MockResponse().setBody("def"));
        m.downloadFile(new ArrayList<>(Arrays.asList("c.bin")));
        // No drain yet: the download job waits in the queue, so stopDownload below acts before any
        // request runs.
        m.startDownload();
        m.checkStartForeground(new JSONObject("{\"id\":\"3\",\"notificationChannelId\":\"dl\"}"));
        assertEquals(1, shadowOf(nm).size());
        // The stop is expected to delete the existing partial file, cancel the notification, and
        // add no report beyond the one from start.
        m.stopDownload();
        drain();
        assertFalse(new File(dir, "c.bin").exists());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, ScriptBridge.REPORTS.size());
    }

    @Test
    public void foregroundNotificationOnOffAndDestroyUnbinds() throws Exception {
        DownloadManager m = start();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        m.startDownload();
        m.checkStartForeground(new JSONObject("{\"start\":\"1\",\"id\":\"7\",\"notificationChannelId\":\"dl\","
                + "\"notificationChannelName\":\"Downloads\",\"notificationDesc\":\"50%\",\"max\":\"100\","
                + "\"progress\":\"50\",\"indeterminate\":\"0\"}"));
        // The notification title is expected to be the app name, and the channel name comes from
        // notificationChannelName.
        assertEquals(activity.getString(com.quarevex.cn.R.string.app_name),
                shadowOf(shadowOf(nm).getNotification(7)).getContentTitle());
        assertEquals("Downloads", nm.getNotificationChannel("dl").getName());
        // A new channel id without a name is still expected to create that channel.
        m.checkStartForeground(new JSONObject("{\"id\":\"8\",\"notificationChannelId\":\"other\"}"));
        assertTrue(nm.getNotificationChannel("other") != null);
        m.checkStopForeground(new JSONObject());
        assertEquals(0, shadowOf(nm).size());
        m.onDestroy();
        // Calling onDestroy twice is expected to unbind only once.
        m.onDestroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void clearDownloadFileEmptiesQueueAndCheckRestartResumes() throws Exception {
        DownloadManager m = start();
        m.downloadFile(new ArrayList<>(Arrays.asList("gone")));
        // Clearing before startDownload leaves the run empty, so code 8 is expected to carry 0.
        m.clearDownloadFile();
        m.startDownload();
        drain();
        assertEquals("DownloadManager|8|0", ScriptBridge.REPORTS.get(1));
        server.enqueue(new MockResponse().setBody("x"));
        m.downloadFile(new ArrayList<>(Arrays.asList("n")));
        // Two checkRestart calls are expected to queue only one job, as the size check below
        // shows.
        m.checkRestart();
        m.checkRestart();
        assertEquals(1, jobs.size());
        drain();
        assertEquals("x", read("n"));
        // Index 2 holds the report for n; the run of one file then ends with code 8 carrying 1.
        assertEquals("DownloadManager|8|1", ScriptBridge.REPORTS.get(3));
    }
}
