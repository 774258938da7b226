/*
 * Shows a draggable overlay window above other apps that gathers log text appended by callers into
 * one buffer and displays it in a scroll view. The window also offers clear, copy-to-clipboard,
 * maximize, reset and keyword-filter controls. It is a singleton, and init(Application) must run
 * before the first getInstance, because the constructor uses the stored Application for the window
 * manager and the inflater. Text is kept only while the window is shown, so append calls made
 * while it is hidden are dropped. show and hide add or remove the view and report the new state to
 * an optional listener.
 */
package com.ys7.saas.common.http.util;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ys7.saas.common.R;
import com.ys7.saas.tools.SoftKeyboardUtil;

public class FloatHttpLogManager {

    /**
     * Called right after show adds the view or hide removes it, with the resulting visibility.
     */
    public interface OnChangeListener {
        void onChange(boolean isShow);
    }

    public interface TagLogBusiness {
        /**
         * Prefix for video cover lines; filtering by this text keeps the lines tagged with it.
         */
        String VIDEO_COVER = "封面图 -- ";
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FloatHttpLogManager instance;

    private View mView;
    private TextView tvClose;
    private TextView tvClear;
    private TextView tvContent;
    private ScrollView scrollView;
    private TextView tvMax;
    private TextView tvReset;
    private RelativeLayout rlFilter;
    private Button btnFilter;
    private EditText editFilter;

    private boolean isShow = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Static so getInstance can build the instance later. It is null until init runs.
     */
    private static Application mApplication;
    private OnChangeListener mOnChangeListener;

    private int screenWidth;
    private int screenHeight;

    /**
     * Screen size is read once here and reused by the maximize and reset buttons. On a 1080x2340
     * screen the default window is 864x1170 at (100,100).
     */
    private FloatHttpLogManager() {
        windowManager = (WindowManager) mApplication.getSystemService(Application.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams();

        // TYPE_APPLICATION_OVERLAY is required from API 26 (O). Older releases fall back to
        // TYPE_SYSTEM_ALERT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE keeps key events going to the app underneath. NOT_TOUCH_MODAL passes
        // touches outside the window to the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Division happens before multiplication, so a width of 1079 gives 215*4 = 860.
        layoutParams.width = screenWidth / 5 * 4;
        layoutParams.height = screenHeight / 2;
        layoutParams.x = 100;
        layoutParams.y = 100;

        // The buffer is created before initView and initListener, because the long-click handler
        // and append both read it.
        stringBuilder = new StringBuilder();
        initView();
        initListener();
    }

    /**
     * Works only while shown. append("") then pushes the now-empty buffer to the text view.
     */
    private void clear(){
        if (isShow) {
            stringBuilder.delete(0, stringBuilder.length());
            append("");
        }
    }

    private StringBuilder stringBuilder;

    /**
     * Shows only the buffer lines containing the keyword, leaving the buffer itself untouched. For
     * example, "a1\nb2\na3\n" with keyword "a" displays "a1\na3\n", and an empty keyword keeps
     * every line.
     */
    private void filterLog() {
        String[] log = stringBuilder.toString().split("\n");
        // A buffer made only of newlines splits into zero pieces, because split drops trailing
        // empty strings, so the view is left as it is.
        if (log.length <= 0) {
            return;
        }
        StringBuilder sbTmp = new StringBuilder();
        String keyword = editFilter.getText().toString();
        for (String s : log) {
            if (s.contains(keyword)) {
                sbTmp.append(s).append("\n");
            }
        }
        // The text is set through post, which queues it on the view's UI thread.
        tvContent.post(new Runnable() {
            @Override
            public void run() {
                tvContent.setText(sbTmp.toString());
            }
        });

        // This is a one-shot listener. After the next layout it scrolls to the bottom of the new
        // content and then unregisters itself so later layouts don't scroll again.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Creates the instance at most once, even with concurrent callers. Requires init to have run
     * first.
     */
    public static FloatHttpLogManager getInstance() {
        if (instance == null) {
            synchronized (FloatHttpLogManager.class) {
                if (instance == null) {
                    instance = new FloatHttpLogManager();
                }
            }
        }

        return instance;
    }

    public static void init(Application application) {
        mApplication = application;
    }

    private void initListener() {
        mView.setOnTouchListener(new FloatingOnTouchListener());

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // Copies the whole buffer, not the filtered view. Returning false leaves the event marked
        // as not consumed.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (stringBuilder != null) {
                    ClipboardManager cm = (ClipboardManager) mApplication.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(stringBuilder.toString());
                    Toast.makeText(mApplication, "已经复制", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // Fills the screen from (0,0), makes the background opaque and shows the filter row.
        tvMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                layoutParams.x = 0;
                layoutParams.y = 0;
                windowManager.updateViewLayout(mView, layoutParams);
                scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
                rlFilter.setVisibility(View.VISIBLE);
            }
        });

        // Restores the default size and position, a translucent background and a hidden filter
        // row. append("") re-renders the full buffer over any filtered text.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutParams.width = screenWidth / 5 * 4;
                layoutParams.height = screenHeight / 2;
                layoutParams.x = 100;
                layoutParams.y = 100;
                windowManager.updateViewLayout(mView, layoutParams);
                scrollView.setBackgroundColor(Color.parseColor("#99ffffff"));
                rlFilter.setVisibility(View.GONE);
                append("");
            }
        });

        // The keyboard is shown explicitly here on click.
        editFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtil.showSoftKeyboard(editFilter);
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLog();
            }
        });
    }

    private void initView() {
        // Inflated with no parent, so the window size comes from layoutParams and not from the
        // layout's root attributes.
        mView = LayoutInflater.from(mApplication).inflate(R.layout.common_layout_http_log_float, null);
        tvClose = mView.findViewById(R.id.tv_close);
        tvClear = mView.findViewById(R.id.tv_clear);
        tvContent = mView.findViewById(R.id.tv_content);
        scrollView = mView.findViewById(R.id.scrollview);
        tvMax = mView.findViewById(R.id.tv_max);
        tvReset = mView.findViewById(R.id.tv_reset);
        rlFilter = mView.findViewById(R.id.rl_filter);
        btnFilter = mView.findViewById(R.id.btn_filter);
        editFilter = mView.findViewById(R.id.edit_filter);
    }

    /**
     * Appends the text as given, so callers supply their own newlines. The whole buffer is
     * re-rendered, and the view then scrolls to the end after layout. Nothing is stored while the
     * window is hidden.
     */
    public void append(final String string) {
        if (isShow) {
            stringBuilder.append(string);
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    tvContent.setText(stringBuilder.toString());
                }
            });
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public boolean hasShow() {
        return isShow;
    }

    /**
     * isShow is cleared only after the view is removed, which stops later append and clear calls
     * from touching the buffer.
     */
    public void hide() {
        if (windowManager != null) {
            windowManager.removeView(mView);
            isShow = false;
            if (null != mOnChangeListener) {
                mOnChangeListener.onChange(isShow);
            }
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.mOnChangeListener = onChangeListener;
    }

    /**
     * On API 23 and up the view is added only when overlay permission is granted. Otherwise
     * nothing happens. Below 23 only a toast appears and the window never shows.
     */
    public void show() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mApplication)) {
                windowManager.addView(mView, layoutParams);
                isShow = true;
                if (null != mOnChangeListener) {
                    mOnChangeListener.onChange(isShow);
                }
            }
        } else {
            Toast.makeText(mApplication, "安卓版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 23 (M) this neither shows the window nor the toast that show would display.
     */
    public void toggle() {
        if (instance != null) {
            if (hasShow()) {
                hide();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    show();
                }
            }
        }
    }

    /**
     * Drags the window by adding each move's pointer delta to its position. For example, down at
     * (300,500) then a move to (320,490) shifts the window by +20, -10.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;

                    windowManager.updateViewLayout(view, layoutParams);
                    break;
            }
            // 如果返回true，view将不会响应事件
            return false;
        }
    }
}
