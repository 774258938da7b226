package com.ys7.saas.common.core.dclog;

/**
 * How OblatixLog sends an event: INSTANT at once, NORMAL together with the other NORMAL events
 * of a short while.
 */
public enum LogType {
    INSTANT,
    NORMAL
}
