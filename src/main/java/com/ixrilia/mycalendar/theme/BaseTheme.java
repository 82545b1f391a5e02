package com.ixrilia.mycalendar.theme;

/**
 * 日期控件配色主题基类
 */
public abstract class BaseTheme {

    /** 日期格子背景色 */
    public abstract int getBackgroundColor();

    /** 选中日期的阴影色 */
    public abstract int getShadowColor();

    /** 工作日文字颜色 */
    public abstract int getWeekdayColor();

    /** 周末文字颜色 */
    public abstract int getWeekendColor();

    /** 假日标记颜色 */
    public abstract int getHolidayColor();

    /** 非本月日期的文字颜色 */
    public abstract int getDisabledTextColor();

    /** 标题栏及今天标记上的文字颜色 */
    public abstract int getSelectedTextColor();

    /** 今天标记及标题栏背景色 */
    public abstract int getTodayColor();

    /** 边框色 */
    public abstract int getBorderColor();

    /** 节日及调休标记颜色 */
    public abstract int getAccentColor();
}
