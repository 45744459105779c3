package com.bytedance.ttgame.main.internal;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the SDK main module's internal service: hands out its shared executors by type.
 */
public interface IMainInternalService {
    ExecutorService getExecutor(int type);
}
