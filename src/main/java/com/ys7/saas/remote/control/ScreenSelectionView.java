/*
 * Panel that lists screens (MonitorInfo) in a RecyclerView, each row showing a Chinese-numbered
 * label, a desktop picture and a checkbox on the selected row. setScreens fills the list and
 * copies picture URLs from RemoteControlManager's local info map onto matching screens. The
 * selected index lives in selectedPosition, which the row and close click listeners share with
 * this view, and those listeners call OnItemSelectedListener. Orientation decides panel size,
 * margins and list direction, and it is applied again on every configuration change.
 */
package com.ys7.saas.remote.control;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oblatix.ezdesksdk.bean.MonitorInfo;
import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.control.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenSelectionView extends ConstraintLayout {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ConstraintLayout listLayout;
    private ConstraintLayout desktopListLayout;
    /**
     * Package-visible so the click listener classes can call it; it may be null, and both handlers
     * check for that first.
     */
    OnItemSelectedListener listener;
    /**
     * Index of the checked row. It starts at 0 and is written by setSelectedPosition, setScreens
     * (which sets -1 when it exceeds the size) and row clicks.
     */
    int selectedPosition = 0;

    /**
     * Backing list for the adapter; setScreens clears and refills it in place.
     */
    private List<MonitorInfo> screens = new ArrayList<>();

    private final ScreenAdapter adapter;

    public ScreenSelectionView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses getContext() so the current orientation decides the layout again.
        updateLayoutForOrientation(getContext());
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list contents, treating null as an empty list, then redraws. Before copying, it
     * sets a desktop picture URL on each MonitorInfo whose monitor index is a key in the local
     * info map for the current target code, so the caller's objects are changed.
     */
    public void setScreens(List<MonitorInfo> screens) {
        this.screens.clear();
        if (screens != null) {
            Map<Integer, String> localInfoMap = RemoteControlManager.getLocalInfoMap(RemoteControlManager.getInstance().getTargetCode());
            for (MonitorInfo screen : screens) {
                // A null map skips the picture lookup for every screen, but the screens are still
                // added below.
                if (localInfoMap == null) {
                    break;
                }
                boolean containsKey = localInfoMap.containsKey(screen.getMonitor_index());
                if (containsKey) {
                    screen.setDesktopPicUrl(localInfoMap.get(screen.getMonitor_index()));
                }
            }
            this.screens.addAll(screens);
        }
        // Resets only when the index exceeds the new size. For example, with 3 screens, 4 becomes
        // -1 while 3 is kept, and in both cases no row shows a check.
        if (selectedPosition > this.screens.size()) {
            selectedPosition = -1;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores positions outside 0 to size-1 and does not notify the adapter, so the check moves
     * only when the rows are next bound.
     */
    public void setSelectedPosition(int position) {
        if (position >= 0 && position < screens.size()) {
            this.selectedPosition = position;
        }
    }

    public ScreenSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScreenSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.screen_selection_view, this, true);
        closeButton = view.findViewById(R.id.closeButton);
        recyclerView = view.findViewById(R.id.recyclerView);
        desktopListLayout = view.findViewById(R.id.cl_desktop_list);
        listLayout = view.findViewById(R.id.listLayout);

        closeButton.setOnClickListener(new ScreenSelectionView$1(this));

        // Must come after the findViewById calls, because both branches use closeButton,
        // desktopListLayout, listLayout or recyclerView.
        updateLayoutForOrientation(context);

        adapter = new ScreenAdapter();
        recyclerView.setAdapter(adapter);
    }



    /**
     * Reads the orientation from the given context. The landscape changes are posted to
     * closeButton and run later on the UI thread, while the portrait changes are applied at once
     * through setDesktopListLayout.
     */
    private void updateLayoutForOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int dp32 = getResources().getDimensionPixelSize(R.dimen.dp_32);

        // Any orientation other than landscape, including undefined, takes the portrait branch: a
        // dp_282 by dp_465 panel and a vertical list.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏布局
            closeButton.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams desktopListLayoutLayoutParams = desktopListLayout.getLayoutParams();
                    // Landscape uses a full-width panel dp_240 high with a right margin of dp_32,
                    // a top margin of dp_0, and list left and top margins of dp_32.
                    desktopListLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    desktopListLayoutLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp_240);
                    if (desktopListLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) desktopListLayoutLayoutParams).rightMargin = dp32;
                        ((ViewGroup.MarginLayoutParams) desktopListLayoutLayoutParams).topMargin = getResources().getDimensionPixelSize(R.dimen.dp_0);
                    }
                    desktopListLayout.setLayoutParams(desktopListLayoutLayoutParams);


                    ViewGroup.LayoutParams listlayoutLayoutParams = listLayout.getLayoutParams();
                    if (listlayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) listlayoutLayoutParams).leftMargin = ((ViewGroup.MarginLayoutParams) listlayoutLayoutParams).topMargin = dp32;
                    }
                    listLayout.setLayoutParams(listlayoutLayoutParams);


                    // 设置 RecyclerView 的 LayoutManager 为水平方向
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                    // In landscape, the screens scroll horizontally.
                    recyclerView.setLayoutManager(layoutManager);
                }
            });
        } else {
            // 竖屏布局
            setDesktopListLayout(
                    context.getResources().getDimensionPixelSize(R.dimen.dp_282),
                    context.getResources().getDimensionPixelSize(R.dimen.dp_465),
                    getResources().getDimensionPixelSize(R.dimen.dp_0),
                    dp32 + context.getResources().getDimensionPixelSize(R.dimen.dp_17));
            // 设置 RecyclerView 的 LayoutManager 为垂直方向
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }


    /**
     * Rows read screens and selectedPosition directly from the outer view.
     */
    class ScreenAdapter extends RecyclerView.Adapter<ScreenAdapter.ScreenViewHolder> {

        // Outer view, reached by the item click listener class
        final ScreenSelectionView screenSelectionView = ScreenSelectionView.this;

        private ScreenAdapter() {
        }

        @NonNull
        @Override
        public ScreenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_item, parent, false);
            return new ScreenViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ScreenViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reads the live list, so any change to it needs notifyDataSetChanged, which
            // setScreens calls.
            return screens.size();
        }

        class ScreenViewHolder extends RecyclerView.ViewHolder {
            // Owning adapter, reached by the item click listener class
            final ScreenAdapter adapter = ScreenAdapter.this;

            private TextView screenText;
            private ImageView screenImage;

            private CheckBox checkBox;

            public ScreenViewHolder(@NonNull View itemView) {
                super(itemView);
                screenText = itemView.findViewById(R.id.screenText);
                screenImage = itemView.findViewById(R.id.screenImage);
                checkBox = itemView.findViewById(R.id.checkbox);
            }

            /**
             * Labels the row as 屏幕 followed by the numeral for position+1, so position 0 gives 屏幕一
             * and position 20 gives 屏幕21. It then loads the screen's picture URL with Glide over a
             * default placeholder, checks the box only for selectedPosition, and installs a fresh
             * click listener.
             */
            public void bind(int position) {
                String text = "屏幕" + toChineseNumber(position + 1);

                screenText.setText(text);
               MonitorInfo monitorInfo = screens.get(position);
                Glide.with(screenImage).load(monitorInfo.getDesktopPicUrl())
                                .placeholder(R.drawable.img_remote_desktop_default)
                                .into(screenImage);
                // 根据选中位置显示对勾
                checkBox.setChecked(position == selectedPosition);

                // A new listener on each bind keeps the captured position and label in step with
                // the row's current binding.
                itemView.setOnClickListener(new ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1(this, position, text));

            }
        }
    }


    /**
     * Maps 1 to 20 to Chinese numerals; any other value, such as 0, 21 or a negative, falls back
     * to its decimal digits.
     */
    private String toChineseNumber(int num) {
        switch (num) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            case 10:
                return "十";
            case 11:
                return "十一";
            case 12:
                return "十二";
            case 13:
                return "十三";
            case 14:
                return "十四";
            case 15:
                return "十五";
            case 16:
                return "十六";
            case 17:
                return "十七";
            case 18:
                return "十八";
            case 19:
                return "十九";
            case 20:
                return "二十";
            default:
                return String.valueOf(num);
        }
    }

    /**
     * Sizes the desktop panel to width by height with right and top margins of dp_0, then sets the
     * list's left margin to rightMargin and its top margin to dp_49.
     */
    private void setDesktopListLayout(int width, int height, int rightMargin, int topMargin) {
        ViewGroup.LayoutParams desktopListLayoutLayoutParams = desktopListLayout.getLayoutParams();
        desktopListLayoutLayoutParams.width = width;
        desktopListLayoutLayoutParams.height = height;

        // Margins change only when the params are MarginLayoutParams; otherwise only the size is
        // set.
        if (desktopListLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) desktopListLayoutLayoutParams).rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_0);
            ((ViewGroup.MarginLayoutParams) desktopListLayoutLayoutParams).topMargin = getResources().getDimensionPixelSize(R.dimen.dp_0);
        }
        desktopListLayout.setLayoutParams(desktopListLayoutLayoutParams);

        ViewGroup.LayoutParams listlayoutLayoutParams = listLayout.getLayoutParams();
        if (listlayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) listlayoutLayoutParams).leftMargin = rightMargin;
            ((ViewGroup.MarginLayoutParams) listlayoutLayoutParams).topMargin = getResources().getDimensionPixelSize(R.dimen.dp_49);
        }
        listLayout.setLayoutParams(listlayoutLayoutParams);
    }


}
