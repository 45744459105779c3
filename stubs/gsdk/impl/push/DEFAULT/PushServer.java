package gsdk.impl.push.DEFAULT;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the publisher's push server: registers a device and answers its push token. It
 * refuses a device with notifications turned off for the app.
 */
public class PushServer {
    public static String register(Context context, String appId, String deviceId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            throw new IllegalStateException("push register: notifications are off");
        }
        return UUID.nameUUIDFromBytes((appId + "/" + deviceId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
