// Stand-in for the publisher SDK's order details.
package com.bytedance.ttgame.rocketapi.pay;

public class RocketPayInfo {
    public String currency;
    String extraInfo;
    public String productId;
    public long amount;
    public String roleId;
    String roleLevel;
    int roleVipLevel;
    String roleName;
    public String serverId;
    String appLanguage;
    String appRegion;
    String activity;
    public String sdkOpenId;

    public void setCurrency(String v) { currency = v; }
    public void setExtraInfo(String v) { extraInfo = v; }
    public void setProductId(String v) { productId = v; }
    public void setAmount(long v) { amount = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setRoleVipLevel(int v) { roleVipLevel = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setServerId(String v) { serverId = v; }
    public void setAppLanguage(String v) { appLanguage = v; }
    public void setAppRegion(String v) { appRegion = v; }
    public void setActivity(String v) { activity = v; }
    public void setSdkOpenId(String v) { sdkOpenId = v; }
}
