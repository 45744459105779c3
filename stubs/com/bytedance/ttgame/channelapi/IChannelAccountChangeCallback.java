// Stand-in for the publisher SDK's channel API: told of account changes the channel raises itself.
package com.bytedance.ttgame.channelapi;

public interface IChannelAccountChangeCallback {
    void onSwitchAccount(String switchJson);

    void onLogout();
}
