/*
 * Click listener for one row of the screen list, created in bind with that row's position and
 * label. onClick wraps handleItemClick in a closure and hands it to
 * SingleClickAspect.singleClickHook. The handler reaches the outer view through the holder's
 * adapter field, stores the new selected position, redraws the rows so the check mark moves, and
 * reports the position and label to the listener.
 */
package com.ys7.saas.remote.control;

import android.view.View;

import com.ys7.saas.common.core.aop.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1 implements View.OnClickListener {
   private static JoinPoint.StaticPart onClickStaticPart = null;
   final ScreenSelectionView.ScreenAdapter.ScreenViewHolder viewHolder;
   /**
    * Position captured when bind ran; it is not read again at click time.
    */
   final int position;
   final String label;

   static {
      initStaticPart();
   }

   ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1(ScreenSelectionView.ScreenAdapter.ScreenViewHolder holder, int position, String label) {
      this.viewHolder = holder;
      this.position = position;
      this.label = label;
   }

   private static void initStaticPart() {
      Factory factory = new Factory("ScreenSelectionView.java", ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1.class);
      onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ys7.saas.remote.control.ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1", "android.view.View", "v", "", "void"), 207);
   }

   // Runs the click body through SingleClickAspect
   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
         SingleClickAspect aspect = SingleClickAspect.aspectOf();
         Object[] state = new Object[]{this, view, joinPoint};
         aspect.singleClickHook((new ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   static final void handleItemClick(ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1 clickListener, View view, JoinPoint joinPoint) {
      // Clicking the row that is already selected gives no redraw and no callback. For example,
      // with selectedPosition 1, clicking row 1 does nothing, while clicking row 2 sets it to 2
      // and reports (2, label).
      if (clickListener.viewHolder.adapter.screenSelectionView.selectedPosition != clickListener.position) {
         clickListener.viewHolder.adapter.screenSelectionView.selectedPosition = clickListener.position;
         // Rebinds every row so the old row's checkbox clears and the new row's checkbox is
         // checked.
         clickListener.viewHolder.adapter.notifyDataSetChanged();
         if (clickListener.viewHolder.adapter.screenSelectionView.listener != null) {
            clickListener.viewHolder.adapter.screenSelectionView.listener.onItemSelected(clickListener.position, clickListener.label);
         }
      }

   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
