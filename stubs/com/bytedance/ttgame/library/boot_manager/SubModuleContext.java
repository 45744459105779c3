package com.bytedance.ttgame.library.boot_manager;

import android.content.Context;

/**
 * Stand-in for the SDK's boot context handed to each module's boot tasks.
 */
public class SubModuleContext {
    public final Context appContext;

    public SubModuleContext(Context appContext) {
        this.appContext = appContext;
    }
}
