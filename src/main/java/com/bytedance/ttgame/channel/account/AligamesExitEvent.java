/*
 * Event carrying an exit result; only "success" counts as success.
 */
package com.bytedance.ttgame.channel.account;

public class AligamesExitEvent {
    public final String result;

    public AligamesExitEvent(String result) {
        this.result = result;
    }
}
