package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the Cocos2d-x plug-in framework's analytics protocol, as the engine's script side
 * calls it.
 */
public interface InterfaceAnalytics {
    void startSession(String appKey);

    void stopSession();

    void setSessionContinueMillis(int millis);

    void setCaptureUncaughtException(boolean isEnabled);

    void setDebugMode(boolean debug);

    void logError(String errorId, String message);

    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> paramMap);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    String getSDKVersion();

    String getPluginVersion();
}
