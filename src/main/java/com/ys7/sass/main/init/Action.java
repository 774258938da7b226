package com.ys7.sass.main.init;

/**
 * One step of the welcome screen's start-up chain.
 */
public interface Action {

    Action setNext(Action next);

    void startNext();

    Action start();

    void execute();
}
