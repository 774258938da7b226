package com.ys7.saas.common.core.event;

/**
 * The system stopped the screen recording service.
 */
public class RecordServiceStopBySystemEvent {
}
