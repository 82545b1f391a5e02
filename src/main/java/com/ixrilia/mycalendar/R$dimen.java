package com.ixrilia.mycalendar;

/**
 * Dimension resource ids in name order. Each value is a lookup key, not a size.
 */
public final class R$dimen {
    private R$dimen() {
    }

    public static final int arrow_down_height = 2130968576;
    public static final int arrow_down_with = 2130968577;
    public static final int arrow_margin_left = 2130968578;
    public static final int bottom_bar_height = 2130968579;
    public static final int bottom_bar_text_size = 2130968580;
    public static final int extra_info_margin = 2130968581;
    public static final int extra_info_text_size = 2130968582;
    public static final int extra_text_padding_horizontal = 2130968583;
    public static final int extra_text_padding_vertical = 2130968584;
    public static final int history_item_txt_size = 2130968585;
    public static final int history_today_title_size = 2130968586;
    public static final int holiday_tips_text_size = 2130968587;
    public static final int tab_border_size = 2130968588;
    public static final int tab_item_corner_radius = 2130968589;
    public static final int title_padding = 2130968590;
    public static final int title_txt_size = 2130968591;
    public static final int tools_input_date_size = 2130968592;
    public static final int tools_input_margin = 2130968593;
    public static final int tools_input_prompt_size = 2130968594;
    public static final int tools_result_margin = 2130968595;
    public static final int tools_result_text_size = 2130968596;
    public static final int wheel_bottom_bar_cancel_size = 2130968597;
    public static final int wheel_bottom_bar_ok_size = 2130968598;
    public static final int wheel_bottom_bar_padding_v = 2130968599;
    /**
     * This shares its name with the wheelItemVerticalSpace attribute in R$attr but has a separate
     * value, so the two are not interchangeable.
     */
    public static final int wheel_item_vertical_space = 2130968600;
    public static final int wheel_picker_margin_v = 2130968601;
    public static final int wheel_picker_padding_bottom = 2130968602;
    public static final int wheel_picker_padding_left = 2130968603;
    public static final int wheel_picker_padding_right = 2130968604;
    public static final int wheel_picker_padding_top = 2130968605;
    public static final int wheel_picker_total_offset_x = 2130968606;
    /**
     * This is likewise distinct from R$attr.wheelTextSize.
     */
    public static final int wheel_text_size = 2130968607;
    public static final int wheel_title_bar_padding_v = 2130968608;
    public static final int wheel_title_bar_title_size = 2130968609;
}
