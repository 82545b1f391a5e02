/*
 * Adds lunar and solar-term colors to the light palette.
 */
package com.ixrilia.mycalendar.theme;

/**
 * 扩展主题类，农历、节气等
 */
public class ExtendedTheme extends LightTheme {

    public int getLunarColor() {
        return 0xEE777777;
    }

    public int getSolarTermColor() {
        return 0xEE666666;
    }
}
