// Stand-in for the publisher SDK's goods promotion entry (read from the catalogue by Gson).
package com.bytedance.ttgame.rocketapi.pay;

public class ActivityProduct {
    int active;
    String activityId;
    long discountPrice;

    public int getActive() {
        return active;
    }
}
