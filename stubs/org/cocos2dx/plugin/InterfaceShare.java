package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the Cocos2d-x plug-in framework's share protocol, as the engine's script side
 * calls it.
 */
public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void share(Hashtable<String, String> info);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
