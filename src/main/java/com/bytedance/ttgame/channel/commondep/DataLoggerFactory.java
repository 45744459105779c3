/*
 * Builds data loggers that write each event and its params to the info log, tag gsdk_data,
 * prefixed with the channel and logger type.
 */
package com.bytedance.ttgame.channel.commondep;

import android.util.Log;

public final class DataLoggerFactory {
    public static final DataLoggerFactory INSTANCE = new DataLoggerFactory();

    public IDataLogger newDataLogger(int type) {
        return (event, params) -> Log.i("gsdk_data",
                MiscUtilKt.getChannel() + "/" + type + " " + event + " " + params);
    }
}
