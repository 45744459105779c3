// Stand-in for the publisher SDK's game-protection service: logs the user it protects.
package com.bytedance.ttgame.module.gameprotect.api;

import android.util.Log;

public class SecureService implements ISecureService {
    @Override
    public void setUserInfo(int userType, String roleId, String serverId) {
        Log.i("GSDK", "secure user " + userType + " role " + roleId + "@" + serverId);
    }
}
