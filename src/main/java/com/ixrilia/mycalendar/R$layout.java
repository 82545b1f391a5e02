package com.ixrilia.mycalendar;

/**
 * Layout resource ids. A value must match the compiled resource table for the layout to be found.
 */
public final class R$layout {
    private R$layout() {
    }

    public static final int activity_history_detail = 2131165184;
    public static final int activity_history_list = 2131165185;
    public static final int activity_web_link = 2131165186;
    public static final int ads_layout = 2131165187;
    public static final int bottom_action_bar = 2131165188;
    public static final int bottom_tab_bar = 2131165189;
    public static final int calendar_main_activity = 2131165190;
    public static final int calendar_main_fragment = 2131165191;
    public static final int calendar_tools_fragment = 2131165192;
    public static final int history_list_item = 2131165193;
    public static final int input_date_layout = 2131165194;
    public static final int privacy_layout = 2131165195;
    public static final int title_layout = 2131165196;
    public static final int tools_date_add = 2131165197;
    public static final int tools_date_convert = 2131165198;
    public static final int tools_date_minus = 2131165199;
    public static final int wheel_dialog_base = 2131165200;
    public static final int wheel_dialog_bottom_bar = 2131165201;
    public static final int wheel_dialog_title_bar = 2131165202;
}
