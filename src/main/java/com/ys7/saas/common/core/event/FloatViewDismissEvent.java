package com.ys7.saas.common.core.event;

/**
 * The controlled-side float view has been removed from the window.
 */
public class FloatViewDismissEvent {
}
