/*
 * Singleton that forwards each color query to the current BaseTheme, which starts as ExtendedTheme
 * and can be replaced for every caller with setTheme. The lunar and solar-term getters return 0, a
 * fully transparent ARGB value, when the current theme is not an ExtendedTheme.
 */
package com.ixrilia.mycalendar.theme;

/**
 * 日期控件 根据主题绘制不同颜色的单例类
 */
public final class ThemeManager {

    private BaseTheme theme;

    private static ThemeManager instance;

    /** 使用扩展主题（含农历/节气扩展颜色） */
    private ThemeManager() {

        setTheme(new ExtendedTheme());
        
    }

    /** 获取单例实例 */
    public static ThemeManager getInstance() {

        if (instance == null)
            instance = new ThemeManager();

        return instance;
    }

    public int getBackgroundColor() {
        return theme.getBackgroundColor();
    }

    public int getShadowColor() {
        return theme.getShadowColor();
    }

    public int getLunarColor() {

        // Only ExtendedTheme defines these colors, so other themes fall through to 0.
        if (theme instanceof ExtendedTheme)
            return ((ExtendedTheme) theme).getLunarColor();

        return 0;
    }

    public int getWeekdayColor() {
        return theme.getWeekdayColor();
    }

    public int getWeekendColor() {
        return theme.getWeekendColor();
    }

    public int getHolidayColor() {
        return theme.getHolidayColor();
    }

    public int getSolarTermColor() {

        if (theme instanceof ExtendedTheme)
            return ((ExtendedTheme) theme).getSolarTermColor();

        return 0;
    }

    public int getDisabledTextColor() {
        return theme.getDisabledTextColor();
    }

    public int getSelectedTextColor() {
        return theme.getSelectedTextColor();
    }

    public int getTodayColor() {
        return theme.getTodayColor();
    }

    public int getBorderColor() {
        return theme.getBorderColor();
    }

    public int getAccentColor() {
        return theme.getAccentColor();
    }

    /**
     * Takes effect on the next getter call, since no color is cached here.
     */
    public void setTheme(BaseTheme theme) {
        this.theme = theme;
    }

}
