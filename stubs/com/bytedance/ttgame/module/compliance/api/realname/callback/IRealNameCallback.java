// Stand-in for the publisher SDK's compliance real-name callback: code 0 = verified.
package com.bytedance.ttgame.module.compliance.api.realname.callback;

import com.bytedance.ttgame.base.GSDKError;

public interface IRealNameCallback {
    void onResult(GSDKError result);
}
