/*
 * Holds channel settings read from the channel_settings.json asset. The \A delimiter makes the
 * Scanner return the whole asset as one string. A missing, empty or malformed asset only logs an
 * error and keeps the earlier settings, and getChannel returns "unknown" until a loaded file
 * provides "channel".
 */
package com.bytedance.ttgame.channel.commondep;

import android.app.Application;
import android.util.Log;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public final class MiscUtilKt {
    private static final String CONFIG_ASSET = "channel_settings.json";

    private static JSONObject configJson = new JSONObject();

    public static void initConfigJson(Application application) {
        try (InputStream in = application.getAssets().open(CONFIG_ASSET)) {
            configJson = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("gsdk_config", "cannot read " + CONFIG_ASSET, e);
        }
    }

    static String getChannel() {
        return configJson.optString("channel", "unknown");
    }
}
