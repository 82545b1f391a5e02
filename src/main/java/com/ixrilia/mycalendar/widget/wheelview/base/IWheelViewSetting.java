/*
 * Declares what a wheel picker exposes for setup (visible row count, row spacing, text style,
 * horizontal offset, items) and for reading or changing the selected index, optionally animated,
 * plus scroll state and a WheelView selection listener.
 */
package com.ixrilia.mycalendar.widget.wheelview.base;

/**
 * 一些设置
 */

public interface IWheelViewSetting {
    /**
     * 设置可以显示的item个数
     *
     * @param n 要显示的个数
     */
    void setShowCount(int n);

    /**
     * 设置选中项垂直间隔
     */
    void setItemVerticalSpace(int itemVerticalSpace);

    /**
     * 设置文字大小
     */
    void setTextSize(float size);

    /**
     * 设置文字颜色
     */
    void setTextColor(int color);

    void setTotalOffsetX(int x);

    /**
     * 设置滚轮项目
     */
    void setItems(IWheel[] items);

    void setSelectedIndex(int index, boolean anim);

    void setSelectedIndex(int index);

    int getSelectedIndex();

    boolean isScrolling();

    void setOnSelectedListener(WheelView.OnSelectedListener onSelectedListener);
}
