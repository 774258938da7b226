/*
 * Broadcast receiver for the pin-shortcut callback that ShortCutUtil.createPinnedShortcut
 * registers. onReceive builds a join point from the static part prepared at class load and hands
 * execution to HookCrash's aroundExecution. handleReceive only logs the APP_DATA_ID extra under
 * ShortCutUtil.logTag.
 */
package com.ys7.saas.hybird.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ys7.sass.main.hook.HookCrash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ShortCutUtil$1 extends BroadcastReceiver{
    static {
      // Runs at class load, so staticPart is set before any onReceive builds its join point from
      // it.
      initStaticPart();
    }

    private static void initStaticPart() {
      Factory factory = new Factory("ShortCutUtil.java", ShortCutUtil$1.class);
      staticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onReceive", "com.ys7.saas.hybird.util.ShortCutUtil$1", "android.content.Context:android.content.Intent", "context:intent", "", "void"), 73);
    }
    private static JoinPoint.StaticPart staticPart;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 方法体经 HookCrash 切面包装后执行
        JoinPoint point = Factory.makeJP(staticPart, this, this, context, intent);
        HookCrash.aspectOf().aroundExecution(new ShortCutUtil$1$AjcClosure1(new Object[]{this, context, intent, point}).linkClosureAndJoinPoint(69648));
    }

    static final void handleReceive(ShortCutUtil$1 receiver,Context context, Intent intent,JoinPoint point){
        // When the intent has no APP_DATA_ID extra, the log shows 0.
        Log.i(ShortCutUtil.logTag, "onReceive: 固定快捷方式的回调"+intent.getLongExtra("APP_DATA_ID",0));
    }
  }
