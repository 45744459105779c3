// Stand-in for the publisher SDK's goods query answer: the catalogue (goods, accumulations) or an error.
package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

import java.util.List;

public class RocketGoods {
    private final Catalogue rocketGoods;
    private final GSDKError gsdkError;

    public RocketGoods(Catalogue rocketGoods, GSDKError gsdkError) {
        this.rocketGoods = rocketGoods;
        this.gsdkError = gsdkError;
    }

    public Catalogue getRocketGoods() {
        return rocketGoods;
    }

    public GSDKError getGsdkError() {
        return gsdkError;
    }

    public static class Catalogue {
        List<Goods> goods;
        List<AccumulAtion> accumulations;

        public List<Goods> getGoods() {
            return goods;
        }

        public List<AccumulAtion> getAccumulAtions() {
            return accumulations;
        }
    }
}
