/*
 * Event for an order creation, carrying its OrderInfo in a final field.
 */
package com.bytedance.ttgame.channel.pay;

import cn.gundam.sdk.shell.open.OrderInfo;

public class AligamesOrderCreateEvent {
    public final OrderInfo orderInfo;

    public AligamesOrderCreateEvent(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
