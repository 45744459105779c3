/*
 * Receives named data events with JSON params, which may be null.
 */
package com.bytedance.ttgame.channel.commondep;

import org.json.JSONObject;

public interface IDataLogger {
    void log(String event, JSONObject params);
}
