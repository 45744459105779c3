// Stand-in for the publisher SDK's emulator check callback.
package com.bytedance.ttgame.rocketapi.callback;

import com.bytedance.ttgame.base.GSDKError;

public interface IEmulatorCallback<T> {
    void onSuccess(T result, String emulatorType);

    void onFailed(GSDKError error);
}
