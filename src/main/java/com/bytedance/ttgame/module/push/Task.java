/*
 * Boot task whose init builds a PushService from the module context's app context and registers it
 * in ModuleManager under IPushService, where later lookups of that interface find it.
 */
package com.bytedance.ttgame.module.push;

import com.bytedance.ttgame.library.boot_manager.BootTask;
import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.IPushService;

/**
 * Registers the push service before PushBootTaskStart starts it.
 */
public class Task extends BootTask {
    public Task(SubModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public void init() {
        ModuleManager.INSTANCE.registerService(IPushService.class, new PushService(moduleContext.appContext));
    }
}
