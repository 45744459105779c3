/*
 * Starts the SDK login on the given activity. If the SDK throws for lack of an activity, it
 * records monitor service "login" with status 1 and code 998, then posts a login event with a null
 * sid, which the login observer answers as a failure.
 */
package com.bytedance.ttgame.channel.account;

import android.app.Activity;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.uc.gamesdk.UCGameSdk;

import com.bytedance.ttgame.channel.RealChannel;
import com.bytedance.ttgame.channel.commondep.MonitorLoggerHelper;

import org.greenrobot.eventbus.EventBus;

public class AligamesLoginHelper {
    private final RealChannel channel;

    public AligamesLoginHelper(RealChannel channel) {
        this.channel = channel;
    }

    public void login(Activity activity) {
        try {
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliLackActivityException e) {
            MonitorLoggerHelper.monitorLog(channel.monitorLogger, "login", 1, 998, "no activity");
            EventBus.getDefault().post(new AligamesLoginEvent(null));
        }
    }
}
