package com.ys7.saas.common.core.event;

/**
 * The user's info (such as the phone number) has been changed.
 */
public class ModifyUserInfoEvent {
}
