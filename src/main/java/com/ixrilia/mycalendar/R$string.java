package com.ixrilia.mycalendar;

/**
 * String resource ids in name order. If a value stops matching the compiled resource table, the
 * lookup returns another string or fails.
 */
public final class R$string {
    private R$string() {
    }

    public static final int already_today = 2131296256;
    public static final int app_name = 2131296257;
    public static final int data_load_fail = 2131296258;
    public static final int date_after_today = 2131296259;
    public static final int date_after_tomorrow = 2131296260;
    public static final int date_before_today = 2131296261;
    public static final int date_before_yesterday = 2131296262;
    public static final int date_today = 2131296263;
    public static final int date_tomorrow = 2131296264;
    public static final int date_tools = 2131296265;
    public static final int date_yesterday = 2131296266;
    public static final int extra_lunar_date_prefix = 2131296267;
    public static final int extra_week_in_year = 2131296268;
    /**
     * font_name1 to font_name4 are consecutive now, but refer to each one by name. An offset stops
     * working once added resources renumber the table.
     */
    public static final int font_name1 = 2131296269;
    public static final int font_name2 = 2131296270;
    public static final int font_name3 = 2131296271;
    public static final int font_name4 = 2131296272;
    public static final int font_size = 2131296273;
    public static final int gregorian_to_lunar = 2131296274;
    public static final int history_today = 2131296275;
    public static final int history_today_prompt = 2131296276;
    public static final int holiday_tips = 2131296277;
    public static final int hour_unit = 2131296278;
    public static final int ji_str = 2131296279;
    public static final int lunar_chronology_tips = 2131296280;
    public static final int lunar_to_gregorian = 2131296281;
    public static final int market_comment_btn = 2131296282;
    public static final int market_comment_msg = 2131296283;
    public static final int menu_select_date = 2131296284;
    public static final int menu_to_today = 2131296285;
    public static final int monday_is_first_day = 2131296286;
    public static final int next_day = 2131296287;
    public static final int next_holiday_tips = 2131296288;
    public static final int next_item = 2131296289;
    public static final int previous_day = 2131296290;
    public static final int previous_item = 2131296291;
    public static final int privacy_agree = 2131296292;
    public static final int privacy_content = 2131296293;
    public static final int privacy_disagree = 2131296294;
    public static final int privacy_more = 2131296295;
    public static final int privacy_title = 2131296296;
    public static final int result_by_day_format = 2131296297;
    public static final int result_by_hour_format = 2131296298;
    public static final int result_by_month_format = 2131296299;
    public static final int result_by_year_format = 2131296300;
    public static final int select_dialog_lunar = 2131296301;
    public static final int select_dialog_solar = 2131296302;
    public static final int sunday_is_first_day = 2131296303;
    public static final int tab_calendar = 2131296304;
    public static final int tools_date_add = 2131296305;
    public static final int tools_date_add_prompt = 2131296306;
    public static final int tools_date_backward = 2131296307;
    public static final int tools_date_by_day = 2131296308;
    public static final int tools_date_by_hour = 2131296309;
    public static final int tools_date_by_month = 2131296310;
    public static final int tools_date_by_year = 2131296311;
    public static final int tools_date_convert = 2131296312;
    public static final int tools_date_forward = 2131296313;
    public static final int tools_date_minus = 2131296314;
    public static final int tools_input_begin_str = 2131296315;
    public static final int tools_input_end_str = 2131296316;
    public static final int tools_input_str = 2131296317;
    public static final int tools_lunar_8_ch = 2131296318;
    public static final int tools_lunar_five = 2131296319;
    public static final int tools_result_empty = 2131296320;
    public static final int tools_result_prompt = 2131296321;
    public static final int yi_str = 2131296322;
}
