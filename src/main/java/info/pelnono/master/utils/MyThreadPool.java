package info.pelnono.master.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work (album scans).
 */
public class MyThreadPool {

    private static ExecutorService pool;

    public static synchronized ExecutorService getInstance() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(3);
        }
        return pool;
    }
}
