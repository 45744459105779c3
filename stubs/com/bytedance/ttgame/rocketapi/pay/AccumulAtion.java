// Stand-in for the publisher SDK's accumulated-purchase reward entry (read from the catalogue by Gson).
package com.bytedance.ttgame.rocketapi.pay;

public class AccumulAtion {
    String accumulationId;
    long threshold;
    String reward;
}
