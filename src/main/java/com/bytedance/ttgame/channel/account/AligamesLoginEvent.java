package com.bytedance.ttgame.channel.account;

public class AligamesLoginEvent {
    // Null when the SDK login could not be started.
    public final String sid;

    public AligamesLoginEvent(String sid) {
        this.sid = sid;
    }
}
