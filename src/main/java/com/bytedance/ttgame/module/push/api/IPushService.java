/*
 * Schedules named local notifications after a delay and removes them by name or all together.
 */
package com.bytedance.ttgame.module.push.api;

public interface IPushService {
    void addLocalNotification(String title, String body, long delay, String name, PushInfo info,
                              ILocalPushCallback callback);

    void removeLocalNotification(String name);

    void removeAllLocalNotification();
}
