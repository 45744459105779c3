/*
 * Overloads that fill the logger's category and extra: with no code both are null, and otherwise
 * category is {code} and extra is {msg}. A null msg leaves extra empty, and a JSON failure falls
 * back to null for both.
 */
package com.bytedance.ttgame.channel.commondep;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorLoggerHelper {

    public static void monitorLog(IMonitorLogger logger, String service, int status) {
        logger.log(service, status, null, null);
    }

    public static void monitorLog(IMonitorLogger logger, String service, int status, int code) {
        monitorLog(logger, service, status, code, null);
    }

    public static void monitorLog(IMonitorLogger logger, String service, int status, int code,
            String msg) {
        try {
            logger.log(service, status, new JSONObject().put("code", code),
                    new JSONObject().put("msg", msg));
        } catch (JSONException e) {
            logger.log(service, status, null, null);
        }
    }
}
