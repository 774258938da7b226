package com.ys7.saas.common.core.event;

/**
 * The home apps need to be loaded again.
 */
public class HomeAppRefreshEvent {
}
