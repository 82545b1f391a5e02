package com.ixrilia.mycalendar.widget.wheelview.base;

/**
 * 滚轮项目
 */
public interface IWheel {
    /**
     * 获取要显示文字
     */
    String getShowText();
}
