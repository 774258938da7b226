/*
 * Builds one Switch row for each item in SwitchPlugin.getSwitchInfo().items. The list is read once
 * in onCreate, and the rows sit in a vertical column inside a ScrollView.
 */
package com.ys7.sdk.devops;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.ys7.sdk.devops.plugin.inside.SwitchPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关页：每个开关一行，初始状态取自 {@link SwitchInfo.SwitchInfoItem#isChecked()}，切换时回调
 * {@link SwitchInfo.SwitchInfoItem#onCheckedChanged(boolean)}。
 */
public class SwitchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("开关");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels; at density 3 this gives 48px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final SwitchInfo.SwitchInfoItem item : SwitchPlugin.getSwitchInfo().items) {
            Switch row = new Switch(this);
            row.setText(item.name());
            row.setPadding(padding, padding, padding, padding);
            // Set before the listener is attached, so the starting state is not reported back
            // through onCheckedChanged.
            row.setChecked(item.isChecked());
            row.setOnCheckedChangeListener((buttonView, isChecked) -> item.onCheckedChanged(isChecked));
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * 开关页显示的开关
     */
    public static class SwitchInfo {

        /**
         * A public, changeable list; its order is the order of the rows.
         */
        public final List<SwitchInfoItem> items = new ArrayList<>();

        public interface SwitchInfoItem {

            boolean isChecked();

            void onCheckedChanged(boolean checked);

            String name();
        }
    }
}
