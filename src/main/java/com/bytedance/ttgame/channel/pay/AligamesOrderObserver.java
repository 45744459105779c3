package com.bytedance.ttgame.channel.pay;

// RealChannel only declares a field of this type; the order events go to whoever subscribes.
public class AligamesOrderObserver {
}
