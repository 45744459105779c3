// Stand-in for the publisher SDK's generic two-way callback.
package com.bytedance.ttgame.framework.module.callback;

public interface ICallback<T> {
    void onSuccess(T obj);

    void onFailed(T obj);
}
