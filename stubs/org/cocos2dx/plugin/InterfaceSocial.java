package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Stand-in for the Cocos2d-x plug-in framework's social protocol, as the engine's script side
 * calls it.
 */
public interface InterfaceSocial {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void submitScore(String leaderboardID, String score);

    void showLeaderboard(String leaderboardID);

    void unlockAchievement(Hashtable<String, String> achInfo);

    void showAchievements();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
