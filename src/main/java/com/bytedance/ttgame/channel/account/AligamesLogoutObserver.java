/*
 * Passes the first logout event after construction to its callback, code 0 for "success" and 1
 * otherwise, and unregisters before answering so later events are ignored.
 */
package com.bytedance.ttgame.channel.account;

import com.bytedance.ttgame.channelapi.IChannelCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AligamesLogoutObserver {
    private final IChannelCallback<String> callback;

    public AligamesLogoutObserver(IChannelCallback<String> callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLogout(AligamesLogoutEvent event) {
        EventBus.getDefault().unregister(this);
        callback.onResult("success".equals(event.result) ? 0 : 1, event.result);
    }
}
