// Stand-in for the publisher SDK's pay answer: the order id, or the error.
package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

public class RocketPayResult {
    public final String orderId;
    public final GSDKError gsdkError;

    public RocketPayResult(String orderId, GSDKError gsdkError) {
        this.orderId = orderId;
        this.gsdkError = gsdkError;
    }
}
