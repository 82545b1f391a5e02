/*
 * Fixed ARGB values for the date widget's default palette, reached through ThemeManager's
 * forwarding getters.
 */
package com.ixrilia.mycalendar.theme;

import android.graphics.Color;

/**
 * 日期控件配色默认主题类
 */
public class LightTheme extends BaseTheme {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public int getShadowColor() {
        // The 0x44 alpha byte keeps the shadow translucent.
        return 0x44000000;
    }

    @Override
    public int getWeekdayColor() {
        // Same RGB as today and the accent color, differing only in the alpha byte.
        return 0xFEFF5B5B;
    }

    @Override
    public int getWeekendColor() {
        return 0xFF111111;
    }

    @Override
    public int getHolidayColor() {
        return 0xFF009900;
    }

    @Override
    public int getDisabledTextColor() {
        return 0xEEBBBBBB;
    }

    @Override
    public int getSelectedTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getTodayColor() {
        return 0xFFFF5B5B;
    }

    @Override
    public int getBorderColor() {
        return 0xE8F88082;
    }

    @Override
    public int getAccentColor() {
        return 0xFFFF5B5B;
    }
    
}
