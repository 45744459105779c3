package org.cocos2dx.plugin;

/**
 * Stand-in for the plug-in framework's share wrapper: hands a share plug-in's result to the
 * script side.
 */
public class ShareWrapper {
    public static void onShareResult(InterfaceShare obj, int ret, String msg) {
        ScriptBridge.report(obj, ret, msg);
    }
}
