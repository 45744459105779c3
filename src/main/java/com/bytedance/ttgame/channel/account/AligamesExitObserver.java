/*
 * Waits for one exit event on the default EventBus. Registering in the constructor and
 * unregistering on the first event makes each observer answer exactly once: code 0 for "success",
 * 1 for anything else, with the result as message.
 */
package com.bytedance.ttgame.channel.account;

import android.content.Context;

import com.bytedance.ttgame.channelapi.IChannelCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AligamesExitObserver {
    private final IChannelCallback<String> callback;

    public AligamesExitObserver(Context context, IChannelCallback<String> callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onExit(AligamesExitEvent event) {
        EventBus.getDefault().unregister(this);
        callback.onResult("success".equals(event.result) ? 0 : 1, event.result);
    }
}
