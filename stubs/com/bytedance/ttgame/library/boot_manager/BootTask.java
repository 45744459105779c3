package com.bytedance.ttgame.library.boot_manager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's boot task: one step of a module's start-up, run by BootManager after the
 * tasks it depends on.
 */
public abstract class BootTask {
    protected final SubModuleContext moduleContext;

    public BootTask(SubModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    public abstract void init();

    protected List<String> dependOns() {
        return Collections.emptyList();
    }

    public int runOn() {
        return 0;
    }

    protected int triggerOn() {
        return 0;
    }
}
