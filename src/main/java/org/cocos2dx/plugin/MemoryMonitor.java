/*
 * Records the last memory-trim level and signals the engine with code 4 and an empty payload, and
 * the engine then reads the level through getValue("level").
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;

public class MemoryMonitor implements InterfaceShare {
	static final String TAG = "MemoryMonitor";
	protected Context mContext = null;
	private HashMap<String, String> mDictinaryData = new HashMap<String, String>();
	public MemoryMonitor(Context context) {
		mContext = context;
	}
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {

	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public void share(Hashtable<String, String> info) {

	}

	public void onTrimMemory(int level) {

		// Stored before the signal, so a getValue call made in response already sees the new
		// level, which replaces the previous one.
		mDictinaryData.put("level", String.valueOf(level));
		ShareWrapper.onShareResult(this,4, "");

	}

	/**
	 * Returns "" for any key other than "level", and for "level" before the first trim.
	 */
	public String getValue(String key) {
		String ret = "";
		if (mDictinaryData == null) {
			return ret;
		} else if (mDictinaryData.containsKey(key)) {
			return mDictinaryData.get(key);
		}
		return ret;
	}
}
