/*
 * Base for startup steps linked into a chain with setNext. start runs execute and then starts the
 * next step, unless a subclass turned off chainNext; such a subclass must call startNext itself
 * once its asynchronous work ends.
 */
package com.ys7.sass.main.init;

public abstract class AbsAction implements Action {

    private Action next;
    private boolean chainNext = true;


    @Override
    public Action setNext(final Action next) {
        this.next = next;
        return this;
    }

    @Override
    public void startNext() {
        if (next != null) {
            next.start();
        }
    }

    @Override
    public Action start() {
        execute();
        if (chainNext) {
            startNext();
        }
        return this;
    }

    @Override
    public abstract void execute();

    /**
     * Passing false makes start stop after execute, so the chain waits for the subclass's own
     * startNext call.
     */
    protected Action setChainNext(boolean chainNext) {
        this.chainNext = chainNext;
        return this;
    }
}
