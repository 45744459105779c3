// Stand-in for the publisher SDK's crash-report service API.
package com.bytedance.ttgame.module.crash.api;

import java.util.Map;

public interface ICrashService {
    void addTags(Map<String, String> tags);

    void addCustomParams(Map<String, String> params);

    void setScriptStackCallback(IScriptCallback callback);

    interface IScriptCallback {
        String getCrashStack();

        String getCrashName();

        String getCrashReason();
    }
}
