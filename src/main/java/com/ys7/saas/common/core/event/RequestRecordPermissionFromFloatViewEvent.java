package com.ys7.saas.common.core.event;

/**
 * The user asked, from the float view, to grant the screen recording permission.
 */
public class RequestRecordPermissionFromFloatViewEvent {
}
