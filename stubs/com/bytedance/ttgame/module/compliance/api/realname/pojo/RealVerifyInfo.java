// Stand-in for the publisher SDK's real-name state of the signed-in user.
package com.bytedance.ttgame.module.compliance.api.realname.pojo;

public class RealVerifyInfo {
    private final boolean verify;
    private final boolean needParentVerify;

    public RealVerifyInfo(boolean verify, boolean needParentVerify) {
        this.verify = verify;
        this.needParentVerify = needParentVerify;
    }

    public boolean isVerify() {
        return verify;
    }

    public boolean isNeedParentVerify() {
        return needParentVerify;
    }
}
