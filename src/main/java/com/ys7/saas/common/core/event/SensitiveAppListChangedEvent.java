package com.ys7.saas.common.core.event;

/**
 * The list of sensitive apps has been changed.
 */
public class SensitiveAppListChangedEvent {
}
