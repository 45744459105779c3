package org.cocos2dx.plugin;

/**
 * Stand-in for the plug-in framework's analytics wrapper: hands an analytics plug-in's event to
 * the script side.
 */
public class AnalyticsWrapper {
    public static void onAnalyticsEvent(InterfaceAnalytics obj, String event, String param) {
        ScriptBridge.report(obj, event, param);
    }
}
