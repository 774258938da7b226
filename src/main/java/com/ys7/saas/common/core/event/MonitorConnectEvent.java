package com.ys7.saas.common.core.event;

/**
 * A monitor was connected on the controlled computer.
 */
public class MonitorConnectEvent {
}
