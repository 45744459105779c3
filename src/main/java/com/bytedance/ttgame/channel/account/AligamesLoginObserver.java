/*
 * getInstance creates and registers the shared observer on the default EventBus on first use, and
 * on each call swaps in the newest channel and callback, so an earlier unanswered callback is
 * dropped. onLogin clears the callback before answering, so extra events are ignored. A null sid
 * answers code 1 with an empty message; otherwise a success data event is logged and the sid is
 * returned with code 0.
 */
package com.bytedance.ttgame.channel.account;

import com.bytedance.ttgame.channel.RealChannel;
import com.bytedance.ttgame.channel.commondep.DataLoggerHelper;
import com.bytedance.ttgame.channelapi.IChannelCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One observer for all logins; each login hands it the callback to answer, once.
 */
public class AligamesLoginObserver {
    private static AligamesLoginObserver instance;

    private RealChannel channel;
    private IChannelCallback<String> callback;

    public static synchronized AligamesLoginObserver getInstance(RealChannel channel,
            IChannelCallback<String> callback) {
        if (instance == null) {
            instance = new AligamesLoginObserver();
            EventBus.getDefault().register(instance);
        }
        instance.channel = channel;
        instance.callback = callback;
        return instance;
    }

    @Subscribe
    public void onLogin(AligamesLoginEvent event) {
        IChannelCallback<String> cb = callback;
        if (cb == null) {
            return;
        }
        callback = null;
        if (event.sid == null) {
            cb.onResult(1, "");
            return;
        }
        DataLoggerHelper.dataLog(channel.dataLogger, "mgame_login_channel_adapter_succ", 0, event.sid);
        cb.onResult(0, event.sid);
    }
}
