/*
 * Event for an order cancellation, carrying its OrderInfo in a final field.
 */
package com.bytedance.ttgame.channel.pay;

import cn.gundam.sdk.shell.open.OrderInfo;

public class AligamesOrderCancelEvent {
    public final OrderInfo orderInfo;

    public AligamesOrderCancelEvent(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
