/*
 * Event carrying a logout result; only "success" counts as success.
 */
package com.bytedance.ttgame.channel.account;

public class AligamesLogoutEvent {
    public final String result;

    public AligamesLogoutEvent(String result) {
        this.result = result;
    }
}
