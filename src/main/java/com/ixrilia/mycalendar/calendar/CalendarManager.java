/*
 * Turns the provider's 6x7 day-number strings into DayCell grids carrying lunar text, holiday and
 * workday flags, today, weekend and festival marks, and caches each grid by year and month.
 * getMonthGrid returns a cached grid or calls buildMonth, which walks the cells while stepping a
 * CalendarDate from the previous month through the current one to the next. The provider starts as
 * LunarCalendar and can be swapped; its first-column setting is forwarded to it. The caches and
 * date-set maps are static and shared by all callers.
 */
package com.ixrilia.mycalendar.calendar;

import android.text.TextUtils;

import com.ixrilia.mycalendar.entity.DayCell;
import com.ixrilia.mycalendar.model.CalendarDate;
import com.ixrilia.mycalendar.model.HolidayManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 日历管理器，单例模式。
 */
public final class CalendarManager {
    
    private static CalendarManager instance;
    
    /** 按年月缓存已构建的月份网格数据 */
    private static final HashMap<Integer, HashMap<Integer, DayCell[][]>> MONTH_CACHE = new HashMap<>();

    /** 以下日期集合均以 "年:月" 为键，值为当月的日期字符串 */
    private static final HashMap<String, Set<String>> festivalDates = new HashMap<>();
    
    private static final HashMap<String, Set<String>> holidayDates = new HashMap<>();
    
    private static final HashMap<String, Set<String>> deferredDates = new HashMap<>();
    
    private static final HashMap<String, Set<String>> workDates = new HashMap<>();
    
    private static final HashMap<String, Set<String>> hintDates = new HashMap<>();
    
    private static final HashMap<String, Set<String>> noticeDates = new HashMap<>();

    /** 当前使用的历法提供者 */
    private CalendarBase provider;

    /** 私有构造，默认使用农历 */
    private CalendarManager() {
        setProvider(new LunarCalendar());
    }
    
    /**
     * 构建指定月份的日期格子数据（含农历、节假日等信息）。
     * @param year 年
     * @param month 月（1-12）
     * @return 6x7 的日期数组
     */
    private DayCell[][] buildMonth(int year, int month) {
        HolidayManager holidayManager = HolidayManager.getInstance();
        CalendarDate date = new CalendarDate();
        date.setYear(year);
        date.setMonth(month);
        DayCell[][] data = new DayCell[6][7];
        // Refreshes the provider's "today" snapshot before isToday is asked for each cell below.
        provider.refreshToday();
        String[][] dates = provider.buildMonthStrings(year, month);
        
        Set<String> set_festivalDates = festivalDates.get(year + ":" + month);
        Set<String> set_holidayDates = holidayDates.get(year + ":" + month);
        Set<String> set_deferredDates = deferredDates.get(year + ":" + month);
        Set<String> set_workDates = workDates.get(year + ":" + month);
        Set<String> set_hintDates = hintDates.get(year + ":" + month);
        Set<String> set_noticeDates = noticeDates.get(year + ":" + month);
        
        // -1 上月，0 本月，1 下月
        int monthOffset = -1;
        // Leading cells belong to the previous month, so the date starts there and steps forward
        // each time a cell reads 1.
        date.prevMonth();
        for (int i = 0; i < data.length; i++) {
            // 6行
            for (int j = 0; j < data[i].length; j++) {
                // 7列
                DayCell object = new DayCell();

                object.day = dates[i][j];
                
                // Empty trailing cells become 0 instead of reaching parseInt.
                int dayNumber = TextUtils.isEmpty(object.day) ? 0 : Integer.parseInt(object.day);

                // The first "1" moves from the previous to the current month, already at cell 0
                // when the month starts in column 0; the second "1" starts the next-month cells.
                if (monthOffset == -1) {
                    if (dayNumber == 1) {
                        date.nextMonth();
                        monthOffset = 0;
                    }
                } else if (monthOffset == 0 && dayNumber == 1) {
                    date.nextMonth();
                    monthOffset = 1;
                }
                date.setDay(dayNumber);
                object.monthOffset = monthOffset;

                String lunarStr = provider.getLunarDate(date.getYear(), date.getMonth(), date.getDay());
                
                // LunarCalendar appends "F" to festival text; it is removed for display here and
                // checked again below to set the festival flag.
                if (provider instanceof LunarCalendar) {
                    object.lunar = lunarStr.replace("F", "");
                } else
                    object.lunar = lunarStr;

                // Holiday, workday and today checks run only for non-empty cells.
                if (!TextUtils.isEmpty(object.day)) {

                    // 放假
                    object.holiday = holidayManager.isHoliday(date);
                    // 调休上班
                    object.workday = holidayManager.isWorkday(date);

                    // 判断是否今天
                    object.today = provider.isToday(date.getYear(), date.getMonth(), date.getDay());

                }
                
                // 设置当前年月日
                provider.calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
                // Read from the provider's shared calendar right after setting this cell's date.
                int week = provider.calendar.get(Calendar.DAY_OF_WEEK);
                // 是否周末
                object.weekend = ((week == Calendar.SATURDAY) || (week == Calendar.SUNDAY));

                if (provider instanceof LunarCalendar) {
                    
                    if (!TextUtils.isEmpty(object.day))
                        ((LunarCalendar) provider).prepareDay(date.getYear(), date.getMonth(), date.getDay());

                    if (!TextUtils.isEmpty(lunarStr) && lunarStr.endsWith("F"))
                        object.festival = true;
                } else {
                    // For other providers any non-empty text counts as a festival.
                    object.festival = !TextUtils.isEmpty(lunarStr);
                }

                // A missing set leaves the flag false; matching uses the cell text, so an
                // adjacent-month cell with the same number matches too.
                if (set_festivalDates != null && set_festivalDates.contains(object.day))
                    object.festivalDate = true;

                if (set_holidayDates != null && set_holidayDates.contains(object.day))
                    object.holidayDate = true;

                if (set_deferredDates != null && set_deferredDates.contains(object.day))
                    object.deferredDate = true;

                if (set_workDates != null && set_workDates.contains(object.day))
                    object.workDate = true;

                if (set_hintDates != null && set_hintDates.contains(object.day))
                    object.hintDate = true;

                if (set_noticeDates != null && set_noticeDates.contains(object.day))
                    object.noticeDate = true;

                data[i][j] = object;
                
            }
        }

        return data;
    }

    /**
     * 获取单例实例
     */
    public synchronized static CalendarManager getInstance() {
        
        // Synchronized so concurrent first calls create only one instance.
        if (instance == null)
            instance = new CalendarManager();

        return instance;
    }
    
    /**
     * 获取年份后缀
     */
    public String getYearSuffix() {
        return provider.getYearSuffix();
    }
    
    /**
     * 获取节气标签
     */
    public String getSolarTermLabel(int year, int month, int day) {
        return provider.getSolarTermLabel(year, month, day);
    }
    
    /**
     * 获取纪念日
     */
    public String getMemorialDay() {
        return provider.getMemorialDay();
    }

    /**
     * 设置历法提供者
     */
    public void setProvider(CalendarBase provider) {
        this.provider = provider;
    }

    /** 获取指定月份的日期数据（含缓存） */
    public DayCell[][] getMonthGrid(int year, int month) {

        // A cached grid is returned as the same array, so cell changes made by one caller are seen
        // by later callers.
        HashMap<Integer, DayCell[][]> map = MONTH_CACHE.get(year);

        // A missing and an empty year map both lead to building the grid and storing the map.
        if (map == null || map.size() == 0) {
            if (map == null)
                map = new HashMap<>();
            DayCell[][] data = buildMonth(year, month);
            map.put(month, data);
            MONTH_CACHE.put(year, map);
            return data;
        }

        DayCell[][] data = map.get(month);
        
        if (data != null)
            return data;

        data = buildMonth(year, month);
        map.put(month, data);

        return data;
    }
    
    /** 设置周一为第一列还是周日 */
    public void setMondayFirst(boolean mondayFirst) {
        // Affects only grids built afterwards; cached months keep their layout until clearCache
        // runs.
        provider.setMondayFirst(mondayFirst);
    }
    
    /** 清空相关缓存 */
    public void clearCache() {

        // Empties each month map before dropping the year map, so a caller still holding one sees
        // it emptied too.
        for (Map.Entry<Integer, HashMap<Integer, DayCell[][]>> map : MONTH_CACHE.entrySet()) {
            map.getValue().clear();
        }
        
        MONTH_CACHE.clear();
    }
    
    /** 获取当前使用的历法提供者 */
    public CalendarBase getProvider() {
        return provider;
    }
    
}
