// Stand-in for the publisher SDK's goods query parameters.
package com.bytedance.ttgame.rocketapi.pay;

public class QueryGoodsParams {
    public String roleId;
    public String sdkOpenId;
    public String serverId;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
