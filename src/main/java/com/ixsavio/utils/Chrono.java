package com.ixsavio.utils;

import java.util.HashMap;

/**
 * Named stopwatches: get() gives the same one for the same name.
 */
public class Chrono {
    static final HashMap<String, Chrono> chronos = new HashMap<>();
    long start = System.nanoTime();

    public static Chrono get(String name) {
        return chronos.computeIfAbsent(name, n -> new Chrono());
    }

    public void reset() {
        start = System.nanoTime();
    }

    /**
     * Seconds since the last reset, or since the first get.
     */
    public float elapsed() {
        return (System.nanoTime() - start) / 1e9f;
    }
}
