/*
 * Reports a local notification request's outcome: a name on success, a GSDKError on failure.
 */
package com.bytedance.ttgame.module.push.api;

import com.bytedance.ttgame.base.GSDKError;

public interface ILocalPushCallback {
    void onSuccess(String name);

    void onFail(GSDKError error);
}
