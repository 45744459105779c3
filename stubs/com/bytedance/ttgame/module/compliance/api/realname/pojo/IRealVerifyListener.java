// Stand-in for the publisher SDK's real-name state listener.
package com.bytedance.ttgame.module.compliance.api.realname.pojo;

public interface IRealVerifyListener {
    void onResponse(RealVerifyInfo result);

    void onFail(RealVerifyInfo result);
}
