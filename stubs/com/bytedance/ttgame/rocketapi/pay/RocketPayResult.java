// Stand-in for the publisher SDK's pay answer: the error, null when paid.
package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

public class RocketPayResult {
    public final GSDKError gsdkError;

    public RocketPayResult(GSDKError gsdkError) {
        this.gsdkError = gsdkError;
    }
}
