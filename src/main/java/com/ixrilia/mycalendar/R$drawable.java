package com.ixrilia.mycalendar;

/**
 * Drawable resource ids in name order. Each value is a lookup key, not image data.
 */
public final class R$drawable {
    private R$drawable() {
    }

    public static final int actionbar_up_back = 2131034112;
    public static final int bg_web_progress_loading = 2131034113;
    public static final int content_bg = 2131034114;
    public static final int font_size_icon = 2131034115;
    public static final int next_icon = 2131034116;
    public static final int previous_icon = 2131034117;
    public static final int select_date = 2131034118;
    /**
     * The normal and _sel icons have separate ids, so each state is referenced on its own.
     */
    public static final int tab_cal_icon = 2131034119;
    public static final int tab_cal_icon_sel = 2131034120;
    public static final int tab_item_bg = 2131034121;
    public static final int tab_item_normal_bg = 2131034122;
    public static final int tab_item_select_bg = 2131034123;
    public static final int tab_left_item_bg = 2131034124;
    public static final int tab_left_item_normal_bg = 2131034125;
    public static final int tab_left_item_select_bg = 2131034126;
    public static final int tab_right_item_bg = 2131034127;
    public static final int tab_right_item_normal_bg = 2131034128;
    public static final int tab_right_item_select_bg = 2131034129;
    public static final int tab_title_bg = 2131034130;
    public static final int tab_tools_icon = 2131034131;
    public static final int tab_tools_icon_sel = 2131034132;
}
