// Stand-in for the publisher SDK's general API: events, channel, personal-info permission switches.
package com.bytedance.ttgame.rocketapi;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;

public interface IRocketCnApi {
    void onEvent(String name, JSONObject params);

    String getChannelOp(Activity activity);

    String getChannel(Activity activity);

    Map<Integer, Boolean> getAllPermissionsStates(Activity activity);

    void changePermissionState(Activity activity, int permission, boolean state);
}
