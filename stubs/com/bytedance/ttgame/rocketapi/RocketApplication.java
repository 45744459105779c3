// Stand-in for the publisher SDK's Application base: starts the SDK object for this process.
package com.bytedance.ttgame.rocketapi;

import android.app.Application;

public class RocketApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RocketCn.instance = new RocketCn(this);
    }
}
