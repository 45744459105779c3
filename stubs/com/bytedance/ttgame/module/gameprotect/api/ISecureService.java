// Stand-in for the publisher SDK's game-protection service API.
package com.bytedance.ttgame.module.gameprotect.api;

public interface ISecureService {
    void setUserInfo(int userType, String roleId, String serverId);
}
