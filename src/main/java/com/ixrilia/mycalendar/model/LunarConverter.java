/*
 * Converts a solar date and hour into sexagenary year, month, day and hour texts and eight
 * five-element indices, collected in LunarInfo. buildLunarInfo takes the year cycle number from
 * the caller and asks LunarCalendar for the lunar new year and month start dates; it derives the
 * other cycle numbers arithmetically. Each cycle number maps to a stem by modulo 10 and to a
 * branch by modulo 12. stemElement and branchElement turn those into indices of elements, which
 * describeElements renders as text.
 */
package com.ixrilia.mycalendar.model;

import com.ixrilia.mycalendar.calendar.LunarCalendar;
import com.ixrilia.mycalendar.net.CalendarUtils;

public class LunarConverter {
    private static final String[] animals = new String[] {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊",
            "猴", "鸡", "狗", "猪"};
    private static final String[] stems = new String[] {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛",
            "壬", "癸"};
    private static final String[] branches = new String[] {"子", "丑", "寅", "卯", "辰", "巳", "午", "未",
            "申", "酉", "戌", "亥"};
    /**
     * 五行分类，金、木、水、火、土
     */
    private static final String[] elements = new String[] {"金", "木", "水", "火", "土"};

    /**
     * One index picks both stem and branch, so the pair repeats every 60; e.g. 0 and 60 both give
     * the first stem with the first branch.
     */
    private static String ganzhi(int index) {
        return stems[index % stems.length] + branches[index % branches.length];
    }

    public static String describeElements(int pillars[]) {
        StringBuilder builder = new StringBuilder();
        int[] counts = new int[elements.length];
        int index = 0;
        // Each valid element index is appended and counted while -1 is skipped, and a space
        // follows every second entry, so eight pillars print as four pairs; then every element
        // counted zero times is appended after a marker.
        for (int e : pillars) {
            if (e != -1 && e < elements.length) {
                builder.append(elements[e]);
                counts[e]++;
            }
            if (index % 2 == 1) {
                builder.append(" ");
            }
            index++;
        }

        for (int i = 0; i < counts.length; i++) {
            if (counts[i] < 1) {
                builder.append(" ");
                builder.append("缺");
                builder.append(elements[i]);
            }
        }
        return builder.toString();
    }

    /**
     * 构造农历对象
     * @param solarDate 公历日期
     * @param yearGanzi 干支年份
     * @param hour 小时
     * @param calendar 农历数据
     * @return 农历信息，年份超出范围时为null
     */
    public static LunarInfo buildLunarInfo(CalendarDate
            solarDate, int yearGanzi, int hour, LunarCalendar calendar) {
        // Years outside the CalendarUtils range return null before any LunarCalendar lookup.
        if (!CalendarUtils.isYearInRange(solarDate.getYear())) {
            return null;
        }
        int y = solarDate.getYear();
        int m = solarDate.getMonth();
        int d = solarDate.getDay();

        CalendarDate lunarNewYear = calendar.getLunarNewYear(y);
        LunarInfo info = new LunarInfo();
        info.ganzhiYear = yearGanzi;
        info.lunarYear = y;
        // Compares month, then day, against the lunar new year, so a date before it counts in the
        // previous lunar year; yearGanzi itself is used as given.
        if (m < lunarNewYear.getMonth()
                || (m == lunarNewYear.getMonth() && d < lunarNewYear.getDay())) {
            //农历新年之前的日子属于上一农历年
            info.lunarYear--;
        }
        info.yearText = getYearName(info.ganzhiYear);

        // Counts months from year 1899; e.g. year 1900, month 1 gives 12, which becomes 13 once
        // the day reaches that month's start from LunarCalendar.
        int monthGanzi = (y - 1899) * 12 + (m - 1);
        //到达当月起始日后进入下一个干支月
        CalendarDate firstDate = calendar.getMonthStartDate(y, m);
        if (d >= firstDate.getDay()) {
            monthGanzi++;
        }
        info.monthText = ganzhi(monthGanzi) + "月";

        // The day count from the fixed base date is the day's cycle number; its stem, taken modulo
        // 10, also fixes the hour stem.
        int dayGanzi = CalendarUtils.daysBetweenFields(1899, 12, 22, y, m, d);
        info.dayText = ganzhi(dayGanzi) + "日";

        int hourStem = getHourStemIndex(dayGanzi % 10, hour);
        info.hourText = stems[hourStem] + branches[getHourBranchIndex(hour)] + "时";

        //公元4年为甲子年
        int yearBase = info.ganzhiYear - 4;
        // Each pillar holds an index into elements, in the same order as the texts above, or -1
        // when the stem or branch is out of range.
        info.pillars[0] = stemElement(yearBase % 10);
        info.pillars[1] = branchElement(yearBase % 12);
        info.pillars[2] = stemElement(monthGanzi % 10);
        info.pillars[3] = branchElement(monthGanzi % 12);
        info.pillars[4] = stemElement(dayGanzi % 10);
        info.pillars[5] = branchElement(dayGanzi % 12);
        info.pillars[6] = stemElement(hourStem % 10);
        info.pillars[7] = branchElement(getHourBranchIndex(hour));
        return info;
    }

    /**
     * Plain result holder filled by buildLunarInfo; lunarYear is the solar year, lowered by one
     * before the lunar new year.
     */
    public static class LunarInfo {
        public int     ganzhiYear;  //干支纪年
        public int     lunarYear;
        public String  yearText;
        public String  monthText;
        public String  dayText;
        public String  hourText;
        public int[]   pillars = new int[8];  //金木水火土分出来的四对柱，依次是：年干、年支、月干、月支、日干、日支、时干、时支
    }

    public static String getYearName(int lunarYear) {
        if (lunarYear <= 4) {   //1~4年没有干支
            return null;
        }
        // Counts from 4, so lunar year 64 gives n = 60: the first stem and branch with the first
        // animal. Years of 4 and below give null.
        int n = lunarYear - 4;
        return  ganzhi(n) + "(" + animals[n % animals.length] + ")年";
    }

    public static String getZodiac(int lunarYear) {
        if (lunarYear <= 4) {
            return null;
        }
        // Uses the same offset as getYearName, so the animal always agrees with the year name.
        return animals[(lunarYear - 4) % animals.length];
    }

    /**
     * 获取时辰天干的索引
     * @param dateGanzi 日干序号
     * @param hour 小时
     * @return 时干序号
     */
    public static int getHourStemIndex(int dateGanzi, int hour) {
        int hourBranch = getHourBranchIndex(hour);
        //日干决定子时的天干，再按时支顺推
        return (2 * (dateGanzi % 5) + hourBranch) % 10;
    }

    /**
     * Returns an index into elements for a branch 0 to 11, and -1 for anything else, which
     * describeElements skips.
     */
    private static int branchElement(int ordinal) {
        switch (ordinal) {
            case 0:
            case 11: //WATER
                return 2;
            case 2:
            case 3: //WOOD
                return 1;
            case 1:
            case 4:
            case 7:
            case 10: //EARTH
                return 4;
            case 5:
            case 6: //FIRE
                return 3;
            case 8:
            case 9: //METAL
                return 0;
        }
        return -1;
    }

    /**
     * Returns an index into elements for a stem 0 to 9, and -1 otherwise.
     */
    private static int stemElement(int ordinal) {
        switch (ordinal) {
            case 0:
            case 1: //WOOD
                return 1;
            case 2:
            case 3: //FIRE
                return 3;
            case 4:
            case 5: //EARTH
                return 4;
            case 6:
            case 7: //METAL
                return 0;
            case 8:
            case 9: //WATER
                return 2;
        }
        return -1;
    }

    public static int getHourBranchIndex(int hour) {
        int hourBranch = (hour + 1) >> 1;  //地支时(子、丑、寅、卯、辰、巳、午、未、申、酉、戌、亥)
        //每个时辰从奇数点开始，如子时为23:00~0:59，所以加一后右移
        if (hourBranch >= branches.length) {
            hourBranch = 0;
        }
        return hourBranch;
    }
}
