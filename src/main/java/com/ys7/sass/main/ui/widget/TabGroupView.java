package com.ys7.sass.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one item per added tab, an icon above its name, side by side in equal widths.
 * Tabs are added first, then setup builds their views; a tap on an item selects its fragment.
 * Only the selected item shows its selected icon and colour.
 */
public class TabGroupView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF1E6FFF;

    private final List<Tab> tabs = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;
    private Tab selectedTab;

    public TabGroupView(Context context) {
        this(context, null);
    }

    public TabGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a tab; its view is made by setup.
     *
     * @param reactNative whether the tab's fragment is a React Native page
     * @param tag         kept with the tab
     */
    public void addTab(String name, @DrawableRes int selectedIcon, @DrawableRes int normalIcon,
                       boolean reactNative, Fragment fragment, String tag) {
        Tab tab = new Tab();
        tab.name = name;
        tab.selectedIcon = selectedIcon;
        tab.normalIcon = normalIcon;
        tab.reactNative = reactNative;
        tab.fragment = fragment;
        tab.tag = tag;
        tabs.add(tab);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Builds one item view for each added tab; only a tab already selected shows as selected.
     */
    public void setup() {
        removeAllViews();
        for (final Tab tab : tabs) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            int padding = dp(6);
            item.setPadding(0, padding, 0, padding);

            ImageView icon = new ImageView(getContext());
            icon.setLayoutParams(new LayoutParams(dp(24), dp(24)));
            item.addView(icon);

            TextView text = new TextView(getContext());
            text.setText(tab.name);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text.setGravity(Gravity.CENTER);
            item.addView(text);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab.fragment, true);
                }
            });
            tab.iconView = icon;
            tab.textView = text;
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            showState(tab, tab == selectedTab);
        }
    }

    /**
     * Marks the tab of this fragment as the selected one. The listener is told only when notify is
     * set and the tab was not already selected; a fragment of no added tab changes nothing.
     */
    public void select(Fragment fragment, boolean notify) {
        Tab target = null;
        for (Tab tab : tabs) {
            if (tab.fragment == fragment) {
                target = tab;
                break;
            }
        }
        if (target == null || target == selectedTab) {
            return;
        }
        if (selectedTab != null) {
            showState(selectedTab, false);
        }
        selectedTab = target;
        showState(target, true);
        if (notify && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(fragment);
        }
    }

    private void showState(Tab tab, boolean selected) {
        if (tab.iconView == null) {
            return;
        }
        tab.iconView.setImageResource(selected ? tab.selectedIcon : tab.normalIcon);
        tab.textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        ((View) tab.iconView.getParent()).setSelected(selected);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Fragment fragment);
    }

    private static class Tab {
        String name;
        int selectedIcon;
        int normalIcon;
        boolean reactNative;
        Fragment fragment;
        String tag;
        ImageView iconView;
        TextView textView;
    }
}
