// Stand-in for the publisher SDK's channel API: a channel's real-name verification answer.
package com.bytedance.ttgame.channelapi;

public class ChannelRealNameVerifyInfo {
    public boolean isVerify;
}
