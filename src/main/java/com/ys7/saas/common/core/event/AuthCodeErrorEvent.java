package com.ys7.saas.common.core.event;

/**
 * The server rejected the verification code, or asked for a new one.
 */
public class AuthCodeErrorEvent {
}
