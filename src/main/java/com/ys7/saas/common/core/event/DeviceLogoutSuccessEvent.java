package com.ys7.saas.common.core.event;

/**
 * Another device of the account has been logged out.
 */
public class DeviceLogoutSuccessEvent {
}
