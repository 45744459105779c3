// Stand-in for the publisher SDK's channel layer: reads the channel settings shipped with the app
// (assets/channel_settings.json), loads the channel adapter by class name and inits it with the
// channel's params; pay hands an order to the channel SDK as the SDK's channel pay side would.
package com.bytedance.ttgame.channelapi;

import android.app.Activity;
import android.content.Context;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;

public final class ChannelManager {

    public static IChannelAccount initChannel(Context context, IChannelCallback<String> callback)
            throws Exception {
        JSONObject settings;
        try (InputStream in = context.getAssets().open("channel_settings.json")) {
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        IChannelAccount account = (IChannelAccount) Class.forName(settings.getString("channel_class"))
                .getDeclaredConstructor().newInstance();
        account.init(context, settings.optBoolean("debug"), settings.getJSONObject("params").toString(),
                callback);
        return account;
    }

    public static void pay(Activity activity, String orderJson) throws Exception {
        JSONObject order = new JSONObject(orderJson);
        SDKParams params = new SDKParams();
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, order.get(key));
        }
        UCGameSdk.defaultSdk().pay(activity, params);
    }
}
