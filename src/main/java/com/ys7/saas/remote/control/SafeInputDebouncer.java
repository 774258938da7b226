package com.ys7.saas.remote.control;

import android.os.Handler;
import android.os.Looper;

/**
 * Gathers typed text and hands it to the callback in one piece once no new text has been queued
 * for the delay. flush sends what is queued at once; release drops it and stops further sends.
 * All calls and the callback run on the main thread.
 */
public class SafeInputDebouncer {

    public interface SendCallback {
        void onSend(String text);
    }

    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder pending = new StringBuilder();
    private SendCallback callback;
    private final Runnable sendRunnable = this::flush;

    public SafeInputDebouncer(long delayMs, SendCallback callback) {
        this.delayMs = delayMs;
        this.callback = callback;
    }

    /**
     * Appends the text and restarts the delay, so a burst of typing goes out as one string.
     */
    public void queueText(String text) {
        if (callback == null || text == null || text.isEmpty()) {
            return;
        }
        pending.append(text);
        handler.removeCallbacks(sendRunnable);
        handler.postDelayed(sendRunnable, delayMs);
    }

    public void flush() {
        handler.removeCallbacks(sendRunnable);
        if (pending.length() == 0 || callback == null) {
            return;
        }
        String text = pending.toString();
        pending.setLength(0);
        callback.onSend(text);
    }

    public void release() {
        handler.removeCallbacks(sendRunnable);
        pending.setLength(0);
        callback = null;
    }
}
