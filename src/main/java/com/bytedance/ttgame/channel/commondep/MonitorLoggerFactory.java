/*
 * Builds monitor loggers that write each record to the info log, tag gsdk_monitor; before settings
 * load, type 3 logs as "unknown/3 login status=1 …".
 */
package com.bytedance.ttgame.channel.commondep;

import android.util.Log;

public final class MonitorLoggerFactory {
    public static final MonitorLoggerFactory INSTANCE = new MonitorLoggerFactory();

    public IMonitorLogger newMonitorLogger(int type) {
        return (service, status, category, extra) -> Log.i("gsdk_monitor", MiscUtilKt.getChannel()
                + "/" + type + " " + service + " status=" + status + " " + category + " " + extra);
    }
}
