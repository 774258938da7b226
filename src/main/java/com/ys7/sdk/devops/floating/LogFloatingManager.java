/*
 * A singleton. init builds the TextView and registers a LogDataManager listener, so each new entry
 * posts a refresh to the main thread. show and remove switch the showing flag and add or remove
 * the view through MdpLifecycle. refresh rebuilds the whole text from LogDataManager.getEntries
 * under the current filters. init must run before show, remove or setFilters.
 */
package com.ys7.sdk.devops.floating;

import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ys7.sdk.devops.log.data.LogDataManager;

import java.util.List;

/**
 * 日志悬浮框：在前台页面底部显示 LogDataManager 中最近 30 条符合过滤条件的日志，不拦截触摸。
 */
public class LogFloatingManager {

    private static final int MAX_LINES = 30;

    private static final LogFloatingManager INSTANCE = new LogFloatingManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView view;
    /**
     * refresh returns early while this is false, so new entries are skipped while the view is
     * hidden.
     */
    private boolean showing;

    private List<String> projects;
    private List<String> secondaries;
    private List<Integer> levels;
    private String keyword;

    public static LogFloatingManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        view = new TextView(application);
        view.setTextColor(Color.WHITE);
        view.setTextSize(10);
        view.setBackgroundColor(0x99000000);
        view.setGravity(Gravity.BOTTOM);
        view.setClickable(false);
        // The height is one third of the screen height read at init, for example 800px on a 2400px
        // screen.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                application.getResources().getDisplayMetrics().heightPixels / 3, Gravity.BOTTOM));
        // Posting to the main looper keeps view updates on the UI thread, whatever thread delivers
        // the entry.
        LogDataManager.setListener(entry -> handler.post(this::refresh));
    }

    public void show() {
        showing = true;
        refresh();
        MdpLifecycle.getInstance().addView(view);
    }

    public void remove() {
        showing = false;
        MdpLifecycle.getInstance().removeView(view);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 空列表或 null 表示该项不过滤
     */
    public void setFilters(List<String> selectedProject, List<String> selectedSecondary, List<Integer> levels, String keyword) {
        this.projects = selectedProject;
        this.secondaries = selectedSecondary;
        this.levels = levels;
        this.keyword = keyword;
        refresh();
    }

    private void refresh() {
        if (!showing) {
            return;
        }
        StringBuilder text = new StringBuilder();
        List<LogDataManager.Entry> entries = LogDataManager.getEntries();
        int lines = 0;
        // Walks from the newest entry backwards and stops after 30 matches. insert(0) puts the
        // oldest of these at the top and the newest at the bottom, next to the view's bottom
        // gravity.
        for (int i = entries.size() - 1; i >= 0 && lines < MAX_LINES; i--) {
            LogDataManager.Entry entry = entries.get(i);
            if (accept(entry)) {
                // The letter is indexed by level minus 1, so VERBOSE (2) gives 'V', DEBUG (3) 'D'
                // and ERROR (6) 'E'; levels must lie from 1 to 7. secondary must not be null, and
                // an empty one leaves out the brackets.
                String line = "VVDIWEA".charAt(entry.level - 1) + "/" + entry.project
                        + (entry.secondary.isEmpty() ? "" : "[" + entry.secondary + "]") + ": " + entry.msg + "\n";
                text.insert(0, line);
                lines++;
            }
        }
        view.setText(text);
    }

    private boolean accept(LogDataManager.Entry entry) {
        // All four checks must pass. The keyword check is a case-sensitive substring test, so
        // "Err" does not match "error".
        return (projects == null || projects.isEmpty() || projects.contains(entry.project))
                && (secondaries == null || secondaries.isEmpty() || secondaries.contains(entry.secondary))
                && (levels == null || levels.isEmpty() || levels.contains(entry.level))
                && (keyword == null || keyword.isEmpty() || entry.msg.contains(keyword));
    }
}
