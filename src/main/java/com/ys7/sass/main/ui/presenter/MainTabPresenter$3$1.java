/*
 * Click listener created inside the update dialog's confirm handler, whose onClick is routed
 * through SingleClickAspect. It builds a join point from this listener and the clicked view and
 * hands a closure over them to singleClickHook. dismissUpdateDialog$ dismisses the enclosing
 * presenter's progressDialog.
 */
package com.ys7.sass.main.ui.presenter;

import android.view.View;

import com.ys7.saas.common.core.aop.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MainTabPresenter$3$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final MainTabPresenter$3 this$1;

    /**
     * Runs from the static initializer so ajc$tjp_0 is set before any onClick builds a join point
     * from it.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MainTabPresenter.java", MainTabPresenter$3$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ys7.sass.main.ui.presenter.MainTabPresenter$3$1", "android.view.View", "v", "", "void"), 157);
    }

    MainTabPresenter$3$1(MainTabPresenter$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(View view) {
        try {
            SingleClickAspect aspectOf = SingleClickAspect.aspectOf();
            Object[] objArr = new Object[]{this, view, Factory.makeJP(ajc$tjp_0, (Object) this, (Object) this, view)};
            aspectOf.singleClickHook(new MainTabPresenter$3$1$AjcClosure1(objArr).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // rethrow$ throws the caught throwable unchanged, even a checked one, because the cast
            // to T is erased. This outer throw is never reached and only satisfies the compiler.
            throw rethrow$(undeclared$);
        }
    }

    static final void dismissUpdateDialog$(MainTabPresenter$3$1 this_, View v, JoinPoint jp) {
        this_.this$1.this$0.progressDialog.dismiss();
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        ajc$preClinit();
    }
}
