/*
 * A horizontally scrollable strip of text tabs kept in a single TabContainer row. addTab creates
 * one TabItemView per tab with equal weight and a background chosen by its position. Clicking a
 * tab selects it through setCurrentItem, which marks only that child selected and reports it to
 * the OnTabItemClickListener. While measuring, the indicator works out a width cap from its own
 * width, and each TabItemView applies that cap to itself. In exact-width mode the row stretches to
 * fill the viewport.
 */
package com.ixrilia.mycalendar.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;

public class TabIndicator extends HorizontalScrollView {

    /**
     * Views that are not tabs are ignored, and with only one tab a click changes nothing and fires
     * no listener.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(view instanceof TabItemView)) {
                return;
            }
            final TabItemView tabItemView = (TabItemView) view;
            int itemCount = tabContainer.getChildCount();
            if (itemCount > 1) {
                setCurrentItem(tabItemView.index);
            }
        }
    };
    private final TabContainer tabContainer;
    private int maxTabWidth;
    private int currentItem = 0;
    private Runnable pendingCallback;
    private OnTabItemClickListener tabItemClickListener = null;

    public TabIndicator(Context context) {
        this(context, null);
    }

    /**
     * tabCount is used only to pick the edge background. index is what a click later passes to
     * setCurrentItem, which compares it against child order, so index should equal the tab's
     * position in the row.
     */
    public void addTab(int index, CharSequence text, int icon, int tabCount) {
        TabItemView tabItem = new TabItemView(getContext());
        tabItem.index = index;
        tabItem.setFocusable(true);
        tabItem.setOnClickListener(tabClickListener);
        tabItem.setText(text);
        tabItem.setGravity(Gravity.CENTER);
        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabItem.setTextColor(getResources().getColorStateList(R.color.tab_text));
        if (icon != 0) {
            tabItem.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        tabItem.setBackgroundResource(getTabBackground(index, tabCount));
        // Zero width with weight 1 makes the tabs share the row's width equally once fill-viewport
        // stretches the row.
        tabContainer.addView(tabItem, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingCallback != null) {
            removeCallbacks(pendingCallback);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Fill-viewport is on only for an exact width, so the row stretches to that width;
        // otherwise the row keeps its content width and can scroll.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int count = tabContainer.getChildCount();

        // Cap example: a 1000 px width gives 400 px with three or more tabs and 500 px with two.
        // With one tab or an unspecified width the cap is -1, meaning no cap.
        if (count > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (count > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // When an exact width changes, the current selection is applied again, which calls the
        // listener for that tab once more.
        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(currentItem);
        }
    }

    /**
     * There is no range check: a position outside the children leaves every tab unselected and
     * fires no listener.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = tabContainer.getChildAt(i);
            boolean selected = i == position;
            child.setSelected(selected);
            if (selected && tabItemClickListener != null) tabItemClickListener.onTabItemClick(child, position);
        }
    }

    public void setOnTabItemClickListener(final OnTabItemClickListener listener) {
        this.tabItemClickListener = listener;
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new TabContainer(context, R.attr.tabBarStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * With three tabs, index 0 gets the left-edge background, index 1 the plain one and index 2
     * the right-edge one; a single tab gets the plain one.
     */
    private int getTabBackground(int index, int count) {
        if (count <= 1) {
            return R.drawable.inset_bg;
        } else if (index == 0) {
            return R.drawable.inset_bg_left;
        } else if (index == (count - 1)) {
            return R.drawable.inset_bg_right;
        } else {
            return R.drawable.inset_bg;
        }
    }

    private class TabItemView extends TextView {
        private int index;

        public TabItemView(Context context) {
            super(context, null, R.attr.tabBarStyle);
        }

        /**
         * Measures at natural size first. Only if that width exceeds the cap does it measure again
         * at exactly maxTabWidth, so long labels are narrowed to the cap.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec
                );
            }
        }
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View v, int pos);
    }

}
