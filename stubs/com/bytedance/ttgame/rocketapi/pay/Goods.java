// Stand-in for the publisher SDK's goods entry (read from the catalogue asset gsdk/goods.json by Gson).
package com.bytedance.ttgame.rocketapi.pay;

import java.util.List;

public class Goods {
    String aid;
    String productId;
    long price;
    String priceDesc;
    String currencyType;
    long createTime;
    String extra;
    List<ActivityProduct> activityProducts;

    public String getAid() { return aid; }
    public String getProductId() { return productId; }
    public long getPrice() { return price; }
    public String getPriceDesc() { return priceDesc; }
    public String getCurrencyType() { return currencyType; }
    public long getCreateTime() { return createTime; }
    public String getExtra() { return extra; }
    public List<ActivityProduct> getActivityProducts() { return activityProducts; }
}
