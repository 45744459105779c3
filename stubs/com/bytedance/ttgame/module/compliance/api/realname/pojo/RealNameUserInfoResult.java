// Stand-in for the publisher SDK's real-name verification answer.
package com.bytedance.ttgame.module.compliance.api.realname.pojo;

import com.bytedance.ttgame.base.GSDKError;

public class RealNameUserInfoResult {
    public final GSDKError gsdkError;

    public RealNameUserInfoResult(GSDKError gsdkError) {
        this.gsdkError = gsdkError;
    }
}
