// Stand-in for the publisher SDK's crash-report service: keeps the tags, custom params and script
// stack callback a crash report would carry, and logs what it got.
package com.bytedance.ttgame.module.crash.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashService implements ICrashService {
    private final Map<String, String> tags = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();

    @Override
    public void addTags(Map<String, String> tags) {
        this.tags.putAll(tags);
        Log.i("GSDK", "crash tags " + this.tags);
    }

    @Override
    public void addCustomParams(Map<String, String> params) {
        this.params.putAll(params);
        Log.i("GSDK", "crash params " + this.params);
    }

    @Override
    public void setScriptStackCallback(IScriptCallback callback) {
        Log.i("GSDK", "crash script callback " + callback.getCrashName() + ": " + callback.getCrashReason());
    }
}
