/*
 * Logs the event with a {code, msg} object; if building that object throws, the event is logged
 * with null params instead.
 */
package com.bytedance.ttgame.channel.commondep;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataLoggerHelper {

    public static void dataLog(IDataLogger logger, String event, int code, String msg) {
        try {
            logger.log(event, new JSONObject().put("code", code).put("msg", msg));
        } catch (JSONException e) {
            logger.log(event, null);
        }
    }
}
