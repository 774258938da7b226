package com.ys7.user_sdk.http.event;

/**
 * The user's info has changed on the server and must be loaded again.
 */
public class RefreshUserInfoEvent {
}
