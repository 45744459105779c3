package com.bytedance.ttgame.main.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK main module's internal service: one single-thread executor per type, made on
 * first use.
 */
public class MainInternalService implements IMainInternalService {
    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<>();

    @Override
    public ExecutorService getExecutor(int type) {
        return executors.computeIfAbsent(type, t -> Executors.newSingleThreadExecutor());
    }
}
