// Stand-in for the publisher SDK's account service API (login panel).
package com.bytedance.ttgame.rocketapi.account;

import android.app.Activity;

public interface IAccountService {
    void login(Activity activity, IAccountCallback<UserInfoResult> callback, IPanelCallback panelCallback);
}
