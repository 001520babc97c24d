package com.obbelio.ui;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes exceptions no code caught, including those on the event dispatch thread, to the log.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Log log = LogFactory.getLog(LoggingExceptionHandler.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.error("Uncaught exception in thread " + t.getName(), e);
    }
}
