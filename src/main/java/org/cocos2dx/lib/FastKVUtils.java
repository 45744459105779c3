/*
 * Caches one SharedPreferences per preference file name, each created through
 * FastPreferences.adapt with a static context. initialize must run before any other method except
 * isFeatureOpen, because the others use s_context without a null check. migrateOldPreferences
 * fills the cache with three fixed names up front, and the getSharedPreference overloads fill it
 * for any other name on first request.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

import io.fastkv.FastPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class FastKVUtils {

    /**
     * Maps a preference file name to its adapted instance, so each name is adapted once per
     * process; the map is not synchronized.
     */
    static HashMap<String,SharedPreferences> s_cachedPreference = new HashMap<String,SharedPreferences>();

    static Context s_context = null;

    static boolean isOpen = false;
    public static void initialize(Context cxt){
        s_context = cxt;
    }

    /**
     * Returns true once initialize has stored a non-null context; it does not read isOpen.
     */
    public static boolean isFeatureOpen(){
        return null != s_context;
    }

    /**
     * Adapts three fixed names, one of them the package name, and replaces any cached entries for
     * those names.
     */
    public static void migrateOldPreferences(){
        Vector<String> preferenceFiles = new Vector<>();
        preferenceFiles.add("Cocos2dxPrefsFile");
        preferenceFiles.add(s_context.getPackageName());
        preferenceFiles.add("remotenotifacation");
        Iterator<String> iterator = preferenceFiles.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            SharedPreferences shared = FastPreferences.adapt(s_context, s);
            s_cachedPreference.put(s, shared);
        }
    }


    public static SharedPreferences getSharedPreference(String key){

        if(s_cachedPreference.containsKey(key)){
            return s_cachedPreference.get(key);
        }
        SharedPreferences shared = FastPreferences.adapt(s_context, key);
        s_cachedPreference.put(key, shared);
        return shared;
    }

    /**
     * Uses the package name as the file name, so it returns the entry migrateOldPreferences
     * cached, if that method ran.
     */
    public static SharedPreferences getSharedPreference(){
        String packageName = s_context.getPackageName();
        if(s_cachedPreference.containsKey(packageName)){
            return s_cachedPreference.get(packageName);
        }
        SharedPreferences shared = FastPreferences.adapt(s_context, packageName);
        s_cachedPreference.put(packageName, shared);
        return shared;
    }

}
