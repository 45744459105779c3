// Stand-in for the publisher SDK's account status listener.
package com.bytedance.ttgame.rocketapi.account;

public interface IAccountStatusChangeListener {
    void onLogout();

    void onSwitchAccount(UserInfoResult userInfoResult);

    void onExitGame(boolean result);
}
