package org.cocos2dx.plugin;

/**
 * Stand-in for the plug-in framework's social wrapper: hands a social plug-in's result to the
 * script side.
 */
public class SocialWrapper {
    public static void onSocialResult(InterfaceSocial obj, int ret, String msg) {
        ScriptBridge.report(obj, ret, msg);
    }
}
