/*
 * Lazily chooses one localized resource set from the default locale's language at first call; "zh"
 * gets the Chinese implementation, every other language the default one, and later locale changes
 * do not switch it.
 */
package com.ixrilia.mycalendar.locale;

import java.util.Locale;

/**
 * 本地化资源：工厂类，根据系统语言返回对应实现
 */
public abstract class LocaleResources {
    
    private static LocaleResources instance;
    
    /** 获取实例，中文返回中文实现，其余返回默认实现 */
    public static LocaleResources getInstance() {
        
        if (instance == null) {
            if (Locale.getDefault().getLanguage().toLowerCase().equals("zh"))
                instance = new ChineseLocaleResources();
            else
                instance = new DefaultLocaleResources();
        }

        return instance;
    }

    public abstract String getCalendarTitle();
    
    public abstract String[] getMondayFirstLabels();
    
    public abstract String[] getSundayFirstLabels();
    
}
