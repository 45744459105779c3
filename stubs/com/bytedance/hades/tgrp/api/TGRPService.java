// Stand-in for the TGRP resource SDK's TGRPService: keeps the host's TGRPDepend and one downloader per
// module and root path.
package com.bytedance.hades.tgrp.api;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TGRPService {
    private static final TGRPService INSTANCE = new TGRPService();
    static volatile TGRPDepend depend;
    volatile int logLevel = android.util.Log.INFO;
    private final Map<String, TGRPDownloader> downloaders = new HashMap<>();

    public static void init(TGRPDepend tgrpDepend) {
        depend = tgrpDepend;
    }

    public static TGRPService getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** cacheDir, when relative, lies under path; temporary downloads go there. */
    public synchronized TGRPDownloader obtain(Context context, String module, String path, String cacheDir) {
        String key = module + "@" + path;
        TGRPDownloader downloader = downloaders.get(key);
        if (downloader == null) {
            File cache = new File(cacheDir);
            downloader = new TGRPDownloader(context, key, module, new File(path),
                    cache.isAbsolute() ? cache : new File(path, cacheDir));
            downloaders.put(key, downloader);
        }
        return downloader;
    }

    public synchronized void release(TGRPDownloader downloader) {
        if (downloader != null && downloaders.remove(downloader.key) == downloader) {
            downloader.release();
        }
    }
}
