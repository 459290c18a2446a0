/*
 * Builds one horizontal row of tappable filter names, one per FilterType constant in declaration
 * order, inside a full-width popup shown at the bottom of the screen. getInstance creates the
 * instance lazily from the application context, so it holds no activity. select keeps exactly one
 * row highlighted, and the listener set last receives each tap.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * Process-wide single popup listing every colour filter, like ZoomDialog. A tap hands the filter
 * to the listener and marks it as the current one.
 */
public class FilterDialog {

    /**
     * Created on the first getInstance call and cleared only by reset. The next getInstance after
     * a reset builds a fresh popup with the first filter selected again.
     */
    private static FilterDialog instance;

    private final PopupWindow popupWindow;
    private final LinearLayout listLayout;
    private OnFilterListener onFilterListener;

    private FilterDialog() {
        Context context = AppUtils.getApplicationContext();
        listLayout = new LinearLayout(context);
        int padding = ViewUtils.dp2px(context, 12);
        for (FilterType type : FilterType.values()) {
            TextView itemTv = new TextView(context);
            itemTv.setText(type.name());
            itemTv.setTextColor(0xFFFFFFFF);
            itemTv.setPadding(padding, padding, padding, padding);
            itemTv.setOnClickListener(v -> {
                // The highlight moves before the listener runs, so it changes even when no
                // listener is set.
                select(v);
                if (onFilterListener != null) {
                    onFilterListener.onFilter(type);
                }
            });
            listLayout.addView(itemTv);
        }
        // The first constant starts out highlighted, whatever filter the caller has applied.
        select(listLayout.getChildAt(0));
        HorizontalScrollView contentView = new HorizontalScrollView(context);
        contentView.setBackgroundResource(R.color.sj_panel);
        contentView.addView(listLayout);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    private void select(View selected) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View item = listLayout.getChildAt(i);
            // Resource 0 clears the background, so every other row loses its highlight.
            item.setBackgroundResource(item == selected ? R.drawable.selected_bg : 0);
        }
    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }

    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface OnFilterListener {
        void onFilter(FilterType filterType);
    }

    public static FilterDialog getInstance() {
        if (instance == null) {
            instance = new FilterDialog();
        }
        return instance;
    }

    /**
     * Only drops the reference, like ZoomDialog.reset.
     */
    public static void reset() {
        instance = null;
    }
}
