package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the Cocos2d-x plug-in framework's ads protocol, as the engine's script side calls
 * it.
 */
public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void showAds(Hashtable<String, String> adsInfo, int pos);

    void hideAds(Hashtable<String, String> adsInfo);

    void queryPoints();

    void spendPoints(int points);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
