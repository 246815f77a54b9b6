/*
 * Shares one process-wide cached pool that reuses idle threads and starts new ones when none are
 * free.
 */
package com.taltator.norravia.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }
}
