/*
 * Click listener for the selector's close button. onClick builds a join point, packs this
 * listener, the view and that join point into a closure, and passes it to
 * SingleClickAspect.singleClickHook. When the closure runs, handleCloseClick reports position -1
 * and an empty label to the outer view's listener.
 */
package com.ys7.saas.remote.control;

import android.view.View;

import com.ys7.saas.common.core.aop.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ScreenSelectionView$1 implements View.OnClickListener {
   /**
    * Set once by the static block; every onClick call builds its join point from it.
    */
   private static JoinPoint.StaticPart onClickStaticPart = null;
   final ScreenSelectionView screenSelectionView;

   static {
      initStaticPart();
   }

   ScreenSelectionView$1(ScreenSelectionView view) {
      this.screenSelectionView = view;
   }

   private static void initStaticPart() {
      Factory factory = new Factory("ScreenSelectionView.java", ScreenSelectionView$1.class);
      onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ys7.saas.remote.control.ScreenSelectionView$1", "android.view.View", "v", "", "void"), 57);
   }

   static final void handleCloseClick(ScreenSelectionView$1 clickListener, View view, JoinPoint joinPoint) {
      // With no listener set, a close click does nothing.
      if (clickListener.screenSelectionView.listener != null) {
         clickListener.screenSelectionView.listener.onItemSelected(-1, "");
      }

   }

   // Runs the click body through SingleClickAspect
   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
         SingleClickAspect aspect = SingleClickAspect.aspectOf();
         Object[] state = new Object[]{this, view, joinPoint};
         aspect.singleClickHook((new ScreenSelectionView$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
