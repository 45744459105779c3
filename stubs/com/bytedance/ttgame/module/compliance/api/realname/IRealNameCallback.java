// Stand-in for the publisher SDK's real-name verification callback (account side).
package com.bytedance.ttgame.module.compliance.api.realname;

public interface IRealNameCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
