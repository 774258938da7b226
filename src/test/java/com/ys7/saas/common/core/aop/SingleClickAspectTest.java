/*
 * Tests SingleClickAspect's debounce by calling its around advice singleClickHook directly, with
 * an AspectJ join point and closure built through the runtime Factory. The closure's run is what
 * the advice proceeds into, and it counts clicks. Robolectric's ShadowSystemClock moves time, so
 * the gap between clicks is exact.
 */
package com.ys7.saas.common.core.aop;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleClickAspectTest {

    /**
     * This is static because the nested static Closure increments it. The class has one test, so
     * the counter starts at 0 for it.
     */
    private static int clicks;

    private static final Factory FACTORY =
            new Factory("SingleClickAspectTest.java", SingleClickAspectTest.class);
    /**
     * This is the static part of a method-execution join point for a public void click() on this
     * class with no parameters, the kind the advice matches.
     */
    private static final JoinPoint.StaticPart ON_CLICK = FACTORY.makeSJP("method-execution",
            FACTORY.makeMethodSig("1", "click", "com.ys7.saas.common.core.aop.SingleClickAspectTest",
                    "", "", "", "void"), 1);

    /**
     * Built the way the woven click handlers build theirs: state ends with the join point.
     */
    private static class Closure extends AroundClosure {
        /**
         * The state array holds the target and then the join point, and linkClosureAndJoinPoint
         * turns it into the ProceedingJoinPoint the advice receives. Its proceed() ends in run
         * below.
         */
        Closure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            // This runs only when the aspect lets the click proceed, so the count equals the
            // clicks it accepted.
            clicks++;
            return null;
        }
    }

    private void click() throws Throwable {
        // Both the this object and the target of the join point are the test instance.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK, this, this);
        SingleClickAspect.aspectOf().singleClickHook(
                new Closure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Test
    public void secondClickWithinIntervalIsDroppedAndOneAfterItGoesThrough() throws Throwable {
        click();
        assertEquals(1, clicks);

        // One millisecond short of INTERVAL_MILLIS after an accepted click, the click must be
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(SingleClickAspect.INTERVAL_MILLIS - 1));
        click();
        assertEquals(1, clicks);

        // The third click comes only 1 ms after the dropped one but INTERVAL_MILLIS after the
        // accepted one. It passing shows that a dropped click does not restart the interval.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        click();
        assertEquals(2, clicks);
    }
}
