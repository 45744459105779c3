/*
 * Checks the Hades resource downloader against a MockWebServer whose dispatcher serves a
 * three-entry list.json and the files it names, matching reports in ScriptBridge.REPORTS by
 * prefix. Each list entry carries an MD5 and size; c.png's served body does not match its listed
 * hash, and the tests expect it not to land. Hades runs its AsyncTasks inline while downloads
 * finish on another thread, so tests poll with await instead of draining. The gate latch holds the
 * b.png response until a test releases it, letting pause and resume act while that request is in
 * flight.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarevex.cn.AppActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HadesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the test thread replaces it while the server thread reads it; a count of 0
     * lets b.png respond at once.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private Hades hades;

    private static String md5(String text) {
        // Hex MD5 of the UTF-8 text, the same form the list entries carry.
        return ByteString.encodeUtf8(text).md5().hex();
    }

    @Before
    public void setUp() throws Exception {
        // Hades' AsyncTasks run inline; the downloader's batches run on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                switch (request.getRequestUrl().encodedPath()) {
                    case "/res/list.json":
                        return new MockResponse().setBody("{\"res\":[{\"path\":\"a.png\",\"md5\":\"" + md5("alpha")
                                + "\",\"size\":5},{\"path\":\"b.png\",\"md5\":\"" + md5("bravo")
                                + "\",\"size\":5},{\"path\":\"c.png\",\"md5\":\"" + md5("other") + "\",\"size\":5}]}");
                    case "/res/a.png": return new MockResponse().setBody("alpha");
                    // Blocks the server's thread until the gate is counted down, keeping b.png in
                    // flight.
                    case "/res/b.png": gate.await(); return new MockResponse().setBody("bravo");
                    case "/res/c.png": return new MockResponse().setBody("wrong");
                    // Any other path, such as /gone.json, gets a 404.
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ScriptBridge.REPORTS.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        hades = (Hades) PluginWrapper.initPlugin("org.cocos2dx.plugin.Hades");
    }

    @After
    public void tearDown() throws Exception {
        // Releases a dispatcher still waiting on b.png before the service is disposed and the
        // server shut down.
        gate.countDown();
        hades.disposeHadesService();
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private void init(String url, String backUpHosts) throws Exception {
        // Sends the list address, local folder, app id, channel, device id and backup hosts in one
        // JSON object.
        hades.doHadesInit(new JSONObject().put("tgrp_url", url).put("tgrp_path", dir.getRoot().getPath())
                .put("tgrp_appId", "7").put("tgrp_channel", "local").put("tgrp_deviceId", "d1")
                .put("tgrp_backUpHosts", backUpHosts));
    }

    private static long count(String prefix) {
        // Copies the list first because the download thread may append reports while it is being
        // counted.
        return new ArrayList<>(ScriptBridge.REPORTS).stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static void await(String prefix, int times) throws InterruptedException {
        // Polls every 20 ms for up to 1500 tries, about 30 seconds; the exact-count assert
        // afterwards also fails if too many matching reports arrived.
        for (int i = 0; i < 1500 && count(prefix) < times; i++) {
            Thread.sleep(20);
        }
        assertEquals(times, count(prefix));
    }

    private String landed(String name) throws Exception {
        File file = new File(dir.getRoot(), name);
        // Returns null when the file was never written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void initFromBackupHostThenDownloadAll() throws Exception {
        int closed;
        // Takes a free port and closes it, so connections to the primary address are refused and
        // only the backup host answers.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        init("http://127.0.0.1:" + closed + "/res/list.json", "127.0.0.1:" + server.getPort());
        // A second init with no backup host is still expected to report init success.
        init("http://127.0.0.1:" + closed + "/res/list.json", "");
        assertEquals(2, count("Hades|4|onInitSuccess"));
        assertTrue(hades.isbInitOK());

        hades.doHadesDownLoadAll();
        await("Hades|5|1", 1);
        List<String> reports = new ArrayList<>(ScriptBridge.REPORTS);
        assertTrue(reports.contains("Hades|4|1|3|0"));
        assertEquals(1, count("Hades|0|1|b.png|" + md5("bravo") + "|"));
        assertEquals("alpha", landed("a.png"));
        // c.png's body does not match its MD5, so it is expected to be absent.
        assertEquals(null, landed("c.png"));
    }

    @Test
    public void badUrlOrMissingKeyGivesNoInit() throws Exception {
        // Calls made before init are expected not to throw, and setDownLoadSpeed returns true.
        hades.pauseHadesDownload(1);
        assertTrue(hades.setDownLoadSpeed(new JSONObject().put("RetryTime", "2")));
        hades.doHadesInit(new JSONObject().put("tgrp_url", "http://127.0.0.1/"));
        // A missing tgrp_path is expected to be reported with org.json's "No value for" message.
        assertEquals("[Hades|5|No value for tgrp_path]", ScriptBridge.REPORTS.toString());

        init(url("/gone.json"), "");
        assertTrue(ScriptBridge.REPORTS.get(1).startsWith("Hades|5|HTTP 404 from"));
        assertFalse(hades.isbInitOK());
        // A non-numeric MaxParallelCount is still expected to be accepted.
        assertTrue(hades.setDownLoadSpeed(new JSONObject().put("MaxParallelCount", "many")));
    }

    @Test
    public void listInOrderWithKeyThenDispose() throws Exception {
        init(url("/res/list.json"), "");
        hades.setDebugMode(true);
        // Param1 is a comma list of names, Param2 the key that getValue reads back, and Param3 the
        // batch number; zzz.png is not in the list.
        hades.doHadesDownLoadList(new JSONObject().put("Param1", "b.png,zzz.png,a.png").put("Param2", "k").put("Param3", 1));
        assertEquals("1", hades.getValue("k"));
        await("Hades|5|1", 1);
        List<String> reports = new ArrayList<>(ScriptBridge.REPORTS);
        assertEquals("Hades|4|1|2|0", reports.get(1));
        // Reports follow the requested order, b.png before a.png.
        assertTrue(reports.get(2).startsWith("Hades|0|1|b.png|"));
        assertTrue(reports.get(3).startsWith("Hades|0|1|a.png|"));

        hades.doHadesDownLoadList(new JSONObject().put("Param1", "zzz.png").put("Param2", "none").put("Param3", 1));
        // When no requested name is in the list, the key is expected to read "-1".
        assertEquals("-1", hades.getValue("none"));
        hades.disposeHadesService();
        // Dispose is expected to clear stored values, so the key reads as empty.
        assertEquals("", hades.getValue("k"));
    }

    @Test
    public void pauseResumeAndUnregister() throws Exception {
        init(url("/res/list.json"), "");
        // A gate of 1 holds the b.png response until it is counted down below.
        gate = new CountDownLatch(1);
        hades.setDebugMode(true);
        hades.doHadesDownLoadList(new JSONObject().put("Param1", "a.png,b.png").put("Param2", "k").put("Param3", 1));
        await("Hades|0|1|a.png|", 1);
        // takeRequest blocks; requests are taken until b.png's arrives, proving that download is
        // in flight before the pause.
        while (!server.takeRequest().getPath().equals("/res/b.png")) {
        }
        // Pausing while b.png is held, then releasing and resuming, is expected to still complete
        // the batch.
        hades.pauseHadesDownload(1);
        gate.countDown();
        hades.resumeHadesDownload(1);
        await("Hades|5|1", 1);
        assertEquals("bravo", landed("b.png"));
        assertEquals(1, count("Hades|4|1|1|1"));

        // After unregistering batch 1, only the new batch 2 is expected to report completion, so
        // the count for batch 1 stays at one.
        hades.unregisterBatchListener(1);
        hades.resumeHadesDownload(1);
        hades.doHadesDownLoadAll();
        await("Hades|5|2", 1);
        assertEquals(1, count("Hades|5|1"));
        assertEquals(2, count("Hades|4|1|"));
    }
}
