// Stand-in for the publisher SDK's billing callback.
package com.bytedance.ttgame.rocketapi.pay;

public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
