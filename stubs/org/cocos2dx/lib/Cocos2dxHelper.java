package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.plugin.ScriptBridge;

/**
 * Stand-in for the Cocos2d-x engine's helper: the preference calls the engine makes (through
 * FastKVUtils), the back key it hands to the script side, and the device set-up calls, which only
 * log here.
 */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    public static void FastKVInit(Context context) {
        FastKVUtils.initialize(context);
        FastKVUtils.migrateOldPreferences();
    }

    public static void dispatchBackKeyEvent() {
        ScriptBridge.report(Cocos2dxHelper.class, "backKey", "");
    }

    public static void retriveAdvertiseID() {
        Log.i(TAG, "retriveAdvertiseID");
    }

    public static void retriveTelephoneID() {
        Log.i(TAG, "retriveTelephoneID");
    }

    public static void addOrientationEventListener() {
        Log.i(TAG, "addOrientationEventListener");
    }

    public static void initAccelerometer() {
        Log.i(TAG, "initAccelerometer");
    }

    public static String getStringForKey(String key, String defaultValue) {
        return FastKVUtils.getSharedPreference().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        FastKVUtils.getSharedPreference().edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return FastKVUtils.getSharedPreference().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        FastKVUtils.getSharedPreference().edit().putInt(key, value).apply();
    }

    public static void deleteValueForKey(String key) {
        FastKVUtils.getSharedPreference().edit().remove(key).apply();
    }
}
