/*
 * Prints elapsed wall-clock milliseconds to standard output: each lapse reports time since the
 * previous lapse or construction, and stop reports time since construction.
 */
package com.obbelio.utils;

public class Stopwatch {
    private long startTime;
    private long lapseTime;
    /**
     * Running number shared by both lapse methods and stop, starting at 1; stop advances it and
     * resets nothing.
     */
    private long lapse;

    public Stopwatch() {
        startTime = lapseTime = System.currentTimeMillis();
        lapse = 1;
    }

    public void lapse() {
        long currentTime = System.currentTimeMillis();
        System.out.println(String.format("Lapse #%d: %d ms", lapse++, currentTime - lapseTime));
        lapseTime = currentTime;
    }

    public void lapse(String msg) {
        long currentTime = System.currentTimeMillis();
        System.out.println(String.format("Lapse #%d %s: %d ms", lapse++, msg, currentTime - lapseTime));
        lapseTime = currentTime;
    }

    public void stop() {
        long currentTime = System.currentTimeMillis();
        System.out.println(String.format("Stopped #%d: %d ms", lapse++, currentTime - startTime));
    }
}
