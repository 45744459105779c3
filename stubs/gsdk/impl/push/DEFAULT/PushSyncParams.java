package gsdk.impl.push.DEFAULT;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.library.boot_manager.BootManager;
import com.bytedance.ttgame.rocketapi.RocketCn;

import java.util.UUID;

/**
 * Stand-in for the SDK push module's sync parameters: app id, channel and sync host from the SDK's
 * settings (gsdk_config.json: "app_id", "channel", "sync_host"), the SDK's device id, and an
 * install id made once per install.
 */
public class PushSyncParams {
    public static final PushSyncParams INSTANCE = new PushSyncParams();

    public String getAppId() {
        return RocketCn.getInstance().settings().optString("app_id");
    }

    public String getDeviceId() {
        return RocketCn.getInstance().getDeviceID();
    }

    public synchronized String getInstallId() {
        SharedPreferences prefs = BootManager.getAppContext()
                .getSharedPreferences("gsdk_push", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public String getChannel() {
        return RocketCn.getInstance().settings().optString("channel");
    }

    public String getHost() {
        return RocketCn.getInstance().settings().optString("sync_host");
    }
}
