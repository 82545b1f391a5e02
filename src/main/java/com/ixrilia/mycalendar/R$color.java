package com.ixrilia.mycalendar;

/**
 * Color resource ids, numbered consecutively in name order. A value that no longer matches the
 * compiled resource table makes lookups resolve to another color or fail.
 */
public final class R$color {
    /**
     * Private so the holder is never instantiated. Only the static constants are used.
     */
    private R$color() {
    }

    public static final int background_color = 2130903040;
    public static final int bottom_tab_text_color = 2130903041;
    public static final int bottom_tab_text_focus_color = 2130903042;
    public static final int content_bg_color = 2130903043;
    public static final int divide_line_color = 2130903044;
    public static final int extra_holiday_color = 2130903045;
    public static final int extra_text_color = 2130903046;
    public static final int lunar_date_txt_color = 2130903047;
    public static final int lunar_info_txt_color = 2130903048;
    public static final int material_input_color = 2130903049;
    public static final int navigation_bar_color = 2130903050;
    public static final int privacy_link_color = 2130903051;
    public static final int status_bar_color = 2130903052;
    public static final int tab_item_bg_color = 2130903053;
    public static final int tab_text_color = 2130903054;
    public static final int tab_text_normal_color = 2130903055;
    public static final int tab_text_select_color = 2130903056;
    public static final int title_color = 2130903057;
    public static final int tools_input_date_color = 2130903058;
    public static final int tools_input_prompt_color = 2130903059;
    public static final int tools_main_result_color = 2130903060;
    public static final int wheel_black = 2130903061;
    public static final int wheel_bottom_bar_cancel_color = 2130903062;
    public static final int wheel_bottom_bar_ok_color = 2130903063;
    public static final int wheel_default_background = 2130903064;
    public static final int wheel_text_color_1 = 2130903065;
    public static final int wheel_text_color_2 = 2130903066;
    public static final int wheel_text_color_3 = 2130903067;
    public static final int wheel_text_color_4 = 2130903068;
    public static final int wheel_title_bar_background_color = 2130903069;
    public static final int wheel_title_bar_convert_color = 2130903070;
    public static final int wheel_title_bar_title_color = 2130903071;
    public static final int wheel_white = 2130903072;
}
