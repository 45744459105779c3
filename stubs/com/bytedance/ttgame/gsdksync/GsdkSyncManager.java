package com.bytedance.ttgame.gsdksync;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SDK's sync client (keeps settings in step with the publisher's server). One per
 * process; init keeps the config, start logs the session it would open (tag "gsdk_sync").
 */
public class GsdkSyncManager {
    private static final GsdkSyncManager INSTANCE = new GsdkSyncManager();
    private SyncConfig config;

    public static GsdkSyncManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void init(SyncConfig config) {
        this.config = config;
    }

    public synchronized void start() {
        Log.v("gsdk_sync", "sync started app=" + config.appId + " did=" + config.deviceId
                + " iid=" + config.installId + " channel=" + config.channel
                + " env=" + config.environment + " host=" + config.host);
    }

    public enum Environment {
        SANDBOX_CN, PRODUCTION_CN
    }

    public static class SyncConfig {
        private String appId;
        private String deviceId;
        private String installId;
        private String channel;
        private Environment environment;
        private String host;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setInstallId(String installId) {
            this.installId = installId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setEnvironment(Environment environment) {
            this.environment = environment;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
}
