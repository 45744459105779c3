// Stand-in for the publisher SDK's channel API: the account side a channel adapter implements.
package com.bytedance.ttgame.channelapi;

import android.app.Activity;
import android.content.Context;

public interface IChannelAccount {
    void init(Context context, boolean debug, String configJson, IChannelCallback<String> callback);

    void registerAccountChangeCallback(Context context, IChannelAccountChangeCallback listener);

    void login(Activity activity, String extra, IChannelCallback<String> callback);

    void logout(Activity activity, IChannelCallback<String> callback);

    void exit(Context context, IChannelCallback<String> callback);

    void isVerifyV2(Activity activity, IChannelCallback<ChannelRealNameVerifyInfo> callback);
}
