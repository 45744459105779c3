// Stand-in for the TGRP resource SDK's TGRPDownloader: init reads a JSON manifest
// {"res":[{"path":"a.png","md5":"<hex>","size":3}]} from the init URL (or from the same URL on each
// backup host "host[:port]" in turn); a batch downloads its files, from their paths resolved against the
// manifest URL that answered, into the root path, checking size and md5.
package com.bytedance.hades.tgrp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGRPDownloader {
    private static final String TAG = "TGRP";
    private static final ResInfo[] NONE = {};
    private final OkHttpClient http = new OkHttpClient();
    private final Context context;
    final String key;
    private final String module;
    private final File root;
    private final File cache;
    private final Map<String, ResInfo> resources = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Integer, Batch> batches = new HashMap<>();
    // Batches run one at a time, the highest priority first.
    private final ThreadPoolExecutor runner = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            });
    private TGRPInitListener initListener;
    private volatile boolean inited;
    private volatile HttpUrl baseUrl;
    private int nextBatchId = 1;
    private volatile int maxParallelCount = 5;
    private volatile boolean onlyWifi;
    private volatile int throttleNetSpeed;
    private volatile int retryTime = 3;

    TGRPDownloader(Context context, String key, String module, File root, File cache) {
        this.context = context;
        this.key = key;
        this.module = module;
        this.root = root;
        this.cache = cache;
    }

    public static class InitConfig {
        final String url;
        String[] backUpHosts = {};

        InitConfig(String url) {
            this.url = url;
        }

        public static class Builder {
            private final InitConfig config;

            public Builder(String url) {
                config = new InitConfig(url);
            }

            public Builder backUpHosts(String[] hosts) {
                config.backUpHosts = hosts;
                return this;
            }

            // This stand-in downloads whole files only: patch and pack sources are accepted, not used.
            public Builder diffPatchUrls(String[] urls) {
                return this;
            }

            public Builder incrementalPackUrls(String[] urls) {
                return this;
            }

            public InitConfig build() {
                return config;
            }
        }
    }

    public static class BatchDownloadInfo {
        public final long totalBytes;
        public final long downloadedBytes;

        BatchDownloadInfo(long totalBytes, long downloadedBytes) {
            this.totalBytes = totalBytes;
            this.downloadedBytes = downloadedBytes;
        }
    }

    private static class Batch {
        final int id;
        final ResInfo[] res;
        final boolean sequence;
        volatile TGRPBatchDownloadListener listener;
        volatile int priority;
        volatile int parallel = Integer.MAX_VALUE;
        int run;
        boolean queued;

        Batch(int id, ResInfo[] res, boolean sequence) {
            this.id = id;
            this.res = res;
            this.sequence = sequence;
        }
    }

    private class Run implements Runnable, Comparable<Run> {
        final Batch batch;
        final int number;
        final AtomicLong bytes = new AtomicLong();
        long start;

        Run(Batch batch, int number) {
            this.batch = batch;
            this.number = number;
        }

        @Override
        public int compareTo(Run other) {
            return Integer.compare(other.batch.priority, batch.priority);
        }

        @Override
        public void run() {
            start = System.nanoTime();
            download(this);
        }
    }

    public void registerInitListener(TGRPInitListener listener) {
        initListener = listener;
    }

    public boolean isInited() {
        return inited;
    }

    /** Fetches the manifest on the calling thread and answers the init listener. */
    public void init(InitConfig config) {
        HttpUrl url = HttpUrl.parse(config.url);
        if (url == null) {
            initListener.onInitFail(1, "bad url: " + config.url);
            return;
        }
        List<HttpUrl> urls = new ArrayList<>();
        urls.add(url);
        for (String host : config.backUpHosts) {
            HttpUrl backup = HttpUrl.parse("http://" + host.trim());
            if (backup != null) {
                urls.add(url.newBuilder().host(backup.host()).port(backup.port()).build());
            }
        }
        TGRPDepend depend = TGRPService.depend;
        int code = 1;
        String error = "";
        for (HttpUrl candidate : urls) {
            HttpUrl.Builder query = candidate.newBuilder().addQueryParameter("module", module);
            if (depend != null) {
                query.addQueryParameter("app_id", depend.getAppId())
                        .addQueryParameter("channel", depend.getAppChannel())
                        .addQueryParameter("device_id", depend.getDeviceId());
            }
            try (Response response = http.newCall(new Request.Builder().url(query.build()).build()).execute()) {
                if (!response.isSuccessful()) {
                    code = 1;
                    error = "HTTP " + response.code() + " from " + candidate;
                    continue;
                }
                readManifest(new JSONObject(response.body().string()).getJSONArray("res"));
                baseUrl = candidate;
                inited = true;
                List<ResInfo> local = new ArrayList<>();
                List<ResInfo> missing = new ArrayList<>();
                for (ResInfo res : resources.values()) {
                    (res.isLocal(root) ? local : missing).add(res);
                }
                log("init from " + candidate + ": " + resources.size() + " resources");
                initListener.onInitSuccess(resources.values().toArray(NONE), local.toArray(NONE),
                        missing.toArray(NONE));
                return;
            } catch (IOException e) {
                code = 1;
                error = e + " from " + candidate;
            } catch (JSONException e) {
                code = 2;
                error = "bad manifest from " + candidate + ": " + e.getMessage();
            }
        }
        log("init failed: " + error);
        initListener.onInitFail(code, error);
    }

    private void readManifest(JSONArray list) throws JSONException, IOException {
        Map<String, ResInfo> read = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ResInfo res = new ResInfo(item.getString("path"), item.getString("md5"), item.getLong("size"));
            read.put(res.path, res);
        }
        resources.clear();
        resources.putAll(read);
    }

    /** The manifest entry for a path, or null when the manifest has no such path. */
    public ResInfo getResInfo(String path) {
        return resources.get(path);
    }

    public int createBatchByAllRes() {
        return createBatchByResList(resources.values().toArray(NONE), false);
    }

    /** A new batch id; -2 before init, -1 for an empty list. */
    public synchronized int createBatchByResList(ResInfo[] resList, boolean sequence) {
        if (!inited) {
            return -2;
        }
        if (resList.length == 0) {
            return -1;
        }
        Batch batch = new Batch(nextBatchId++, resList.clone(), sequence);
        batches.put(batch.id, batch);
        return batch.id;
    }

    public synchronized BatchDownloadInfo getBatchDownloadInfo(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch == null) {
            return null;
        }
        long total = 0;
        long downloaded = 0;
        for (ResInfo res : batch.res) {
            total += res.size;
            downloaded += res.isLocal(root) ? res.size : 0;
        }
        return new BatchDownloadInfo(total, downloaded);
    }

    public synchronized void registerBatchListener(int batchId, TGRPBatchDownloadListener listener) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.listener = listener;
        }
    }

    public synchronized void unregisterBatchListener(int batchId) {
        registerBatchListener(batchId, null);
    }

    /** Orders waiting batches by priority; parallel caps how many of the batch's files load at once. */
    public synchronized void setPriority(int batchId, int priority, int parallel) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.priority = priority;
            batch.parallel = parallel;
        }
    }

    /** Queues the batch (again after a pause); files already in the root path are not fetched again. */
    public synchronized void startDownload(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch != null && !batch.queued) {
            batch.queued = true;
            runner.execute(new Run(batch, ++batch.run));
        }
    }

    /** Stops the batch before its next file; a file being fetched is dropped. Nothing more is reported. */
    public synchronized void pauseDownload(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.run++;
            batch.queued = false;
        }
    }

    private synchronized boolean active(Run run) {
        return run.batch.run == run.number;
    }

    public TGRPDownloader setMaxParallelCount(int count) {
        maxParallelCount = Math.max(1, count);
        return this;
    }

    public TGRPDownloader setOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
        return this;
    }

    /** KB/s over the whole batch; 0 = no limit. */
    public TGRPDownloader setThrottleNetSpeed(int kbPerSecond) {
        throttleNetSpeed = kbPerSecond;
        return this;
    }

    /** Further tries of a file after a failed one. */
    public TGRPDownloader setRetryTime(int times) {
        retryTime = Math.max(0, times);
        return this;
    }

    synchronized void release() {
        inited = false;
        for (Batch batch : batches.values()) {
            batch.run++;
        }
        batches.clear();
        runner.shutdownNow();
    }

    private void download(Run run) {
        Batch batch = run.batch;
        List<ResInfo> done = new ArrayList<>();
        List<ResInfo> todo = new ArrayList<>();
        long total = 0;
        for (ResInfo res : batch.res) {
            total += res.size;
            (res.isLocal(root) ? done : todo).add(res);
        }
        TGRPBatchDownloadListener listener = batch.listener;
        if (listener != null && active(run)) {
            listener.onBatchStart(batch.id, todo.size(), done.size(), todo.toArray(NONE), done.toArray(NONE));
        }
        List<ResInfo> failed = Collections.synchronizedList(new ArrayList<>());
        boolean noWifi = onlyWifi && !onWifi();
        if (noWifi) {
            failed.addAll(todo);
            todo.clear();
        }
        AtomicLong downloaded = new AtomicLong(sizeOf(done));
        int threads = batch.sequence ? 1 : Math.min(maxParallelCount, batch.parallel);
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threads));
        for (ResInfo res : todo) {
            final long batchTotal = Math.max(1, total);
            pool.execute(() -> {
                if (!fetch(res, run)) {
                    failed.add(res);
                    return;
                }
                synchronized (run) {
                    done.add(res);
                    long got = downloaded.addAndGet(res.size);
                    long ms = Math.max(1, (System.nanoTime() - run.start) / 1000000);
                    TGRPBatchDownloadListener l = batch.listener;
                    if (l != null && active(run)) {
                        l.onBatchProgress(batch.id, got, run.bytes.get() * 1000 / ms, (double) got / batchTotal,
                                new ResInfo[] {res});
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            return;
        }
        synchronized (this) {
            if (!active(run)) {
                return;
            }
            batch.queued = false;
        }
        int errorCode = failed.isEmpty() ? 0 : noWifi ? 2 : 1;
        String msg = errorCode == 0 ? "" : errorCode == 2 ? "not on wifi" : failed.size() + " files failed";
        log("batch " + batch.id + " end: " + errorCode + " " + msg);
        listener = batch.listener;
        if (listener != null) {
            listener.onBatchEnd(batch.id, done.toArray(NONE), failed.toArray(NONE), errorCode, msg);
        }
    }

    private static long sizeOf(List<ResInfo> list) {
        long size = 0;
        for (ResInfo res : list) {
            size += res.size;
        }
        return size;
    }

    private boolean fetch(ResInfo res, Run run) {
        File target = new File(root, res.path);
        for (int i = 0; i <= retryTime && active(run); i++) {
            File tmp = null;
            try (Response response = http.newCall(new Request.Builder().url(baseUrl.resolve(res.path)).build()).execute()) {
                if (!response.isSuccessful()) {
                    continue;
                }
                cache.mkdirs();
                tmp = File.createTempFile("res", ".tmp", cache);
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    copy(in, out, run);
                }
                if (tmp.length() == res.size && res.md5.equalsIgnoreCase(ResInfo.md5Of(tmp)) && active(run)) {
                    target.getParentFile().mkdirs();
                    Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return true;
                }
            } catch (IOException e) {
                log(res.path + ": " + e);
            } finally {
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }
        return false;
    }

    private void copy(InputStream in, OutputStream out, Run run) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            if (!active(run)) {
                throw new IOException("paused");
            }
            out.write(buf, 0, n);
            long bytes = run.bytes.addAndGet(n);
            int limit = throttleNetSpeed;
            if (limit > 0) {
                long waitMs = bytes * 1000 / (limit * 1024L) - (System.nanoTime() - run.start) / 1000000;
                if (waitMs > 0) {
                    LockSupport.parkNanos(waitMs * 1000000);
                }
            }
        }
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void log(String message) {
        if (TGRPService.getInstance().logLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }
}
