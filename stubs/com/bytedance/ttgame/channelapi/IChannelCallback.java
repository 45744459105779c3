// Stand-in for the publisher SDK's channel API: the result callback a channel adapter answers.
package com.bytedance.ttgame.channelapi;

public interface IChannelCallback<T> {
    void onResult(int code, T result);
}
