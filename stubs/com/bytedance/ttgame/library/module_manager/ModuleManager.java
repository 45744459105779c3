package com.bytedance.ttgame.library.module_manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's service registry: maps a service interface to the implementation its
 * module registered (registering null drops it).
 */
public enum ModuleManager {
    INSTANCE;

    private final Map<Class<?>, Object> services = Collections.synchronizedMap(new HashMap<>());

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
