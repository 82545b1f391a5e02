/*
 * Wheel entry that always shows the fixed text it was built with.
 */
package com.ixrilia.mycalendar.widget.wheelview.base;

/**
 * 只显示文字的滚轮项目
 */
public class WheelItem implements IWheel {
    private String text;

    public WheelItem(String text) {
        this.text = text;
    }

    @Override
    public String getShowText() {
        return text;
    }
}
