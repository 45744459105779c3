/*
 * Receives monitor records: service, status, and optional category and extra JSON.
 */
package com.bytedance.ttgame.channel.commondep;

import org.json.JSONObject;

public interface IMonitorLogger {
    void log(String service, int status, JSONObject category, JSONObject extra);
}
