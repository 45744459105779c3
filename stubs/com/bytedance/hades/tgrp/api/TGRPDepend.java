// Stand-in for the TGRP resource SDK's TGRPDepend: what the host app tells the SDK about itself.
package com.bytedance.hades.tgrp.api;

import android.content.Context;

public interface TGRPDepend {
    Context getContext();

    String getAppId();

    String getAppChannel();

    String getDeviceId();

    String getDownloadSetting();

    int getServerRegion();
}
