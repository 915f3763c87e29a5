/*
 * Holds one lazily created shared instance, built under a lock so that concurrent first calls get
 * the same object. Each createCounter call returns a new AcceleratedGidCounter.
 */
package com.netease.uuromsdk.helper;

public class AccelerationHelper {
    private static final Object lock = new Object();
    private static AccelerationHelper instance;

    public static AccelerationHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AccelerationHelper();
            }
            return instance;
        }
    }

    public AcceleratedGidCounter createCounter() {
        return new AcceleratedGidCounter();
    }
}
