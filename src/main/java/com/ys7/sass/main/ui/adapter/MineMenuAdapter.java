package com.ys7.sass.main.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.aop.SingleClick;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.sass.main.R;
import com.ys7.sass.main.bean.MineMenuBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「我的」页面菜单列表适配器。
 *
 * <p>数据来源：{@link #loadMenuItems()} 中内置的静态菜单数据（由 JSON 字符串解析生成）。</p>
 *
 * <p>每个菜单项包含：</p>
 * <ul>
 *   <li>icon：菜单图标字符（HTML Entity）</li>
 *   <li>text：菜单名称</li>
 *   <li>uri：跳转链接（支持 http 开头的链接与自定义 scheme）</li>
 * </ul>
 *
 * <p>点击后：</p>
 * <ul>
 *   <li>http 开头：使用 ARouter 打开 {@code /hybrid/YsWebActivity} 并传递 URL</li>
 *   <li>{@code ezvizsaas://}：通过 Intent VIEW 拉起对应页面</li>
 * </ul>
 */
public class MineMenuAdapter extends RecyclerView.Adapter<MineMenuAdapter.MenuViewHolder> {

    /**
     * 菜单项数据列表（创建时由内置 JSON 解析得到）。
     */
    List<MineMenuBean> menuItems = loadMenuItems();

    /**
     * 绑定菜单项数据，并设置点击事件。
     *
     * @param holder   ViewHolder
     * @param position 数据索引
     */
    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // position is always below getItemCount, so the lookup stays inside menuItems.
        MineMenuBean bean = menuItems.get(position);
        // A null entry is skipped, so no text or click listener is set for that row in this bind.
        if (bean == null) return;

        // 图标：使用 HTML Entity 渲染字体图标
        if (!TextUtils.isEmpty(bean.icon)) {
            // Html.fromHtml turns the character reference stored in icon into the character itself
            // before it is shown; when icon is empty the view keeps its current text.
            holder.iconView.setText(Html.fromHtml(bean.icon));
        }

        // 文案
        if (!TextUtils.isEmpty(bean.text)) {
            holder.titleView.setText(bean.text);
        }

        // 点击跳转：网页/自定义 scheme
        holder.container.setOnClickListener(new View.OnClickListener() {

            @SingleClick
            @Override
            public void onClick(View view) {
                // uri is never null for parsed items, because getString throws on a missing key.
                // The "http" check comes first and also matches "https" links.
                if (bean.uri.startsWith("http")) {
                    // 打开内置 WebView 页面
                    ARouter.getInstance().build("/hybrid/YsWebActivity")
                            .withString("URL", bean.uri)
                            .navigation();
                } else if (bean.uri.startsWith("ezvizsaas://")) {
                    // 在本应用内拉起自定义 scheme
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setPackage limits resolution to this app's own activities.
                    // FLAG_ACTIVITY_NEW_TASK is added because the start goes through the YsCoreSDK
                    // context rather than the clicked view's activity, and Android requires that
                    // flag when the context is not an activity.
                    intent.setPackage(YsCoreSDK.getInstance().getContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(bean.uri));
                    YsCoreSDK.getInstance().getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * @return 菜单项数量
     */
    @Override
    public int getItemCount() {
        // The null guard reports an empty list; with the field initializer, menuItems is normally
        // non-null.
        return menuItems == null ? 0 : menuItems.size();
    }

    /**
     * 创建 ViewHolder（使用 item_mine_menu 布局）。
     */
    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attach set to false gives the row the parent's layout
        // params and leaves adding it to the RecyclerView.
        View view = LayoutInflater.from(YsCoreSDK.getInstance().getContext())
                .inflate(R.layout.item_mine_menu, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * 解析内置菜单数据（JSON 字符串）。
     *
     * <p>数据如下（icon 字段为字体图标码点）：</p>
     * <pre>
     * [{"icon":"&#xe60e;","text":"卡密激活","uri":"ezvizsaas://web?url=/h5/card"}]
     * </pre>
     */
    private List<MineMenuBean> loadMenuItems() {
        List<MineMenuBean> mineMenuBeans = new ArrayList<>();
        String jsonStr = "[{\"icon\":\"&#xe60e;\",\"text\":\"卡密激活\",\"uri\":\"ezvizsaas://web?url=/h5/card\"}]";
        try {
            // Each object needs icon, text and uri. getString throws JSONException on a missing
            // key, so the items parsed before a bad entry are kept and the rest are dropped; a
            // malformed string yields an empty list. The current literal yields one item.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String icon = jsonObject.getString("icon");
                String text = jsonObject.getString("text");
                String uri = jsonObject.getString("uri");
                mineMenuBeans.add(new MineMenuBean(icon, text, uri));
            }
        } catch (JSONException e) {
            // The error is only printed, and the partial list is still returned.
            e.printStackTrace();
        }
        return mineMenuBeans;
    }

    /**
     * 菜单项 ViewHolder。
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        /** 整行点击容器 */
        public LinearLayout container;
        /** 图标 */
        public YsTextView iconView;
        /** 标题 */
        public TextView titleView;

        /**
         * The views are looked up once per holder, so every later bind reuses them.
         */
        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            iconView = itemView.findViewById(R.id.tv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
