package com.bytedance.ttgame.library.boot_manager;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.MainInternalService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's boot manager: registers the main module's service, makes each named task,
 * and runs them one after another in dependOns() order. A dependency not in the list counts as met;
 * a dependency cycle is an error. Keeps the booted app's context for the SDK's other parts.
 */
public class BootManager {
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void runBootTasks(Context appContext, List<String> taskClassNames) {
        BootManager.appContext = appContext;
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class) == null) {
            ModuleManager.INSTANCE.registerService(IMainInternalService.class, new MainInternalService());
        }
        SubModuleContext context = new SubModuleContext(appContext);
        Map<String, BootTask> pending = new LinkedHashMap<>();
        try {
            for (String name : taskClassNames) {
                pending.put(name, (BootTask) Class.forName(name)
                        .getConstructor(SubModuleContext.class).newInstance(context));
            }
            while (!pending.isEmpty()) {
                String ready = null;
                for (Map.Entry<String, BootTask> e : pending.entrySet()) {
                    List<String> deps = new ArrayList<>(e.getValue().dependOns());
                    deps.retainAll(pending.keySet());
                    if (deps.isEmpty()) {
                        ready = e.getKey();
                        break;
                    }
                }
                if (ready == null) {
                    throw new IllegalStateException("boot task cycle in " + pending.keySet());
                }
                pending.remove(ready).init();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("boot failed", e);
        }
    }
}
