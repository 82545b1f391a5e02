package com.ixrilia.mycalendar;

/**
 * Style resource ids. If a value stops matching the compiled resource table, a different style or
 * theme is applied.
 */
public final class R$style {
    private R$style() {
    }

    public static final int AppTheme = 2131361792;
    public static final int WheelDialog = 2131361793;
    public static final int bottom_action_txt_style = 2131361794;
    public static final int bottom_bar_text_style = 2131361795;
    public static final int extra_style = 2131361796;
    public static final int extra_text_style = 2131361797;
    public static final int extra_tips_text_style = 2131361798;
    public static final int title_style = 2131361799;
    public static final int tools_prompt_text_style = 2131361800;
    public static final int tools_result_text_style = 2131361801;
}
