package com.ys7.saas.common.core.event;

/**
 * The app has no running activity any more.
 */
public class AppIntoBackgroundEvent {
}
