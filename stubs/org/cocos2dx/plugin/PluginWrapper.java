package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cocos2d-x plug-in framework's PluginWrapper: keeps the activity, GL view, saved
 * state and launch extras, loads plug-ins by class name and fans the activity's callbacks out to
 * the loaded plug-ins that have a method of that name.
 */
public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    private static Context sContext;
    private static GLSurfaceView sGLSurfaceView;
    private static Bundle sSavedInstanceState;
    private static Bundle sExtraData;
    private static Handler sMainThreadHandler;
    private static final Map<String, Object> sPlugins = new LinkedHashMap<String, Object>();

    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
        sPlugins.clear();
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
        sGLSurfaceView = value;
    }

    public static GLSurfaceView getGLSurfaceView() {
        return sGLSurfaceView;
    }

    public static void setSavedInstanceState(Bundle state) {
        sSavedInstanceState = state;
    }

    public static void setExtraData(Bundle extras) {
        sExtraData = extras;
    }

    public static Bundle getExtraData() {
        return sExtraData;
    }

    public static void runOnMainThread(Runnable r) {
        sMainThreadHandler.post(r);
    }

    /** Loads a plug-in once, made with the activity as its Context. */
    public static Object initPlugin(String classFullName) {
        Object plugin = sPlugins.get(classFullName);
        if (plugin != null) {
            return plugin;
        }
        try {
            plugin = Class.forName(classFullName).getConstructor(Context.class).newInstance(sContext);
            sPlugins.put(classFullName, plugin);
        } catch (Exception e) {
            Log.e(TAG, "Can not load plugin " + classFullName, e);
        }
        return plugin;
    }

    private static void dispatch(String name, Class<?>[] types, Object... args) {
        for (Object plugin : new ArrayList<Object>(sPlugins.values())) {
            Method method;
            try {
                method = plugin.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(plugin, args);
            } catch (Exception e) {
                Log.e(TAG, name + " failed in " + plugin.getClass().getName(), e);
            }
        }
    }

    public static void onResume() {
        dispatch("onResume", new Class<?>[0]);
    }

    public static void onPause() {
        dispatch("onPause", new Class<?>[0]);
    }

    public static void onRestart() {
        dispatch("onRestart", new Class<?>[0]);
    }

    public static void onStop() {
        dispatch("onStop", new Class<?>[0]);
    }

    public static void onDestroy() {
        dispatch("onDestroy", new Class<?>[0]);
    }

    public static void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    public static void onTrimMemory(int level) {
        dispatch("onTrimMemory", new Class<?>[]{int.class}, level);
    }

    public static boolean checkPermission(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Not granted, and either never asked for or still showing a rationale (not "don't ask again"). */
    public static boolean canRequestPermissions(String permission) {
        Activity activity = (Activity) sContext;
        boolean asked = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(permission, false);
        return !checkPermission(permission)
                && (!asked || activity.shouldShowRequestPermissionRationale(permission));
    }

    public static void requestUserPermissions(List<String> permissions, int requestCode) {
        Activity activity = (Activity) sContext;
        for (String permission : permissions) {
            activity.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
        }
        activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }
}
