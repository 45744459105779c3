/*
 * Asks the SDK to exit, passing the context only when it is an Activity and null otherwise; if the
 * SDK throws for lack of an activity, posts a "fail" exit event so a waiting observer still
 * answers.
 */
package com.bytedance.ttgame.channel.account;

import android.app.Activity;
import android.content.Context;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.uc.gamesdk.UCGameSdk;

import org.greenrobot.eventbus.EventBus;

public class AligamesExitHelper {

    public void exit(Context context) {
        try {
            UCGameSdk.defaultSdk().exit(context instanceof Activity ? (Activity) context : null, null);
        } catch (AliLackActivityException e) {
            EventBus.getDefault().post(new AligamesExitEvent("fail"));
        }
    }
}
