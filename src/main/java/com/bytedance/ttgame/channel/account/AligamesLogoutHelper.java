/*
 * Starts the SDK logout on the activity; if the SDK throws for lack of an activity, posts a "fail"
 * logout event instead.
 */
package com.bytedance.ttgame.channel.account;

import android.app.Activity;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.uc.gamesdk.UCGameSdk;

import org.greenrobot.eventbus.EventBus;

public class AligamesLogoutHelper {

    public void logout(Activity activity) {
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException e) {
            EventBus.getDefault().post(new AligamesLogoutEvent("fail"));
        }
    }
}
