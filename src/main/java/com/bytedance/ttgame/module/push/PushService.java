/*
 * Schedules local notifications on a main-looper Handler and keeps each pending post in a map
 * keyed by name, so a name can be replaced or cancelled before it fires. addLocalNotification
 * checks that notifications are enabled and ensures the channel exists. It then builds a launcher
 * intent carrying the push id and extra, clears any earlier notification of that name, posts the
 * show step after the delay, and reports success right away rather than when the notification
 * appears. Map entries stay after firing, so removing a name also clears a notification that is
 * already shown. startPush only registers with the push server and logs the token.
 */
package com.bytedance.ttgame.module.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.push.api.ILocalPushCallback;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.module.push.api.PushInfo;
import com.bytedance.ttgame.module.push.api.R;

import gsdk.impl.push.DEFAULT.PushServer;
import gsdk.impl.push.DEFAULT.PushSyncParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push module service: registers the device with the push server and shows local notifications.
 * A local notification's delay is in seconds; its name is the notification's tag.
 */
public class PushService implements IPushService {
    public static final Companion Companion = new Companion();
    private static final String TAG = "gsdk_push_service";
    private static final String CHANNEL_ID = "gsdk_local_push";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> notifications = new ConcurrentHashMap<>();

    public PushService(Context context) {
        // The application context is kept because it outlives any activity that created the
        // service.
        this.context = context.getApplicationContext();
    }

    public void startPush(Context context) {
        String token = PushServer.register(context, PushSyncParams.INSTANCE.getAppId(),
                PushSyncParams.INSTANCE.getDeviceId());
        Companion.getLogger().v(TAG, "push started, token " + token);
    }

    @Override
    public void addLocalNotification(String title, String body, long delay, String name, PushInfo info,
                                     ILocalPushCallback callback) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            // When notifications are off, the callback gets error -1 and nothing is scheduled.
            callback.onFail(new GSDKError(-1, "notifications are off"));
            return;
        }
        // Repeating this on every add does no harm, because Android keeps an existing channel and
        // only updates its name.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .putExtra("push_id", info.id)
                .putExtra("push_extra", info.extra);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(org.cocos2dx.libAnalyticsCommon.R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, name.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Clearing first leaves at most one pending post and one shown notification per name.
        removeLocalNotification(name);
        Runnable post = () -> {
            // Tag name with id 0 matches the cancel call in removeLocalNotification.
            manager.notify(name, 0, builder.build());
            Companion.getLogger().v(TAG, "local notification " + name + " shown");
        };
        notifications.put(name, post);
        // The delay is in seconds, so 30 posts after 30000 ms, and 0 shows the notification on the
        // next main-loop pass.
        handler.postDelayed(post, delay * 1000);
        callback.onSuccess(name);
    }

    @Override
    public void removeLocalNotification(String name) {
        Runnable post = notifications.remove(name);
        if (post != null) {
            handler.removeCallbacks(post);
        }
        NotificationManagerCompat.from(context).cancel(name, 0);
    }

    @Override
    public void removeAllLocalNotification() {
        // ConcurrentHashMap lets entries be removed while its key set is being iterated.
        for (String name : notifications.keySet()) {
            removeLocalNotification(name);
        }
    }

    public static final class Companion {
        private final Logger logger = new Logger();

        public Logger getLogger() {
            return logger;
        }
    }

    public static final class Logger {
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }
    }
}
