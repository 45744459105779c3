package com.bytedance.ttgame.module.share.api.panel;

/**
 * Stand-in for the share SDK's share targets: the app each one shares to (none for the system
 * share sheet), looked up by the channel name the game passes.
 */
public enum TTShareItemType {
    WECHAT("com.tencent.mm"), DOUYIN("com.ss.android.ugc.aweme"), SYSTEM(null);

    public final String pkg;

    TTShareItemType(String pkg) {
        this.pkg = pkg;
    }

    public static TTShareItemType getShareItemType(String channel) {
        for (TTShareItemType type : values()) {
            if (type.name().equalsIgnoreCase(channel)) {
                return type;
            }
        }
        return null;
    }
}
