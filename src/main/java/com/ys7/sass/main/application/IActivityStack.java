/*
 * Declares a boolean query and an action with no arguments, named for a logging switch and for
 * finishing activities.
 */
package com.ys7.sass.main.application;

public interface IActivityStack {

    boolean isLogEnabled();

    void finishAllActivities();
}
