package com.ys7.saas.common.core.event;

/**
 * A monitor was disconnected on the controlled computer.
 */
public class MonitorDisconnectEvent {
}
