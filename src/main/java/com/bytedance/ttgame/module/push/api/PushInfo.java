package com.bytedance.ttgame.module.push.api;

/**
 * What a notification carries back to the game when tapped: an id and a free-form extra.
 */
public class PushInfo {
    public final String id;
    public final String extra;

    public PushInfo(String id, String extra) {
        this.id = id;
        this.extra = extra;
    }
}
