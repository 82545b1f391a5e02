package com.ixrilia.mycalendar;

/**
 * View ids, one value per name. Every layout that uses a name gets the same value, so what a
 * lookup by id finds depends on which layout is in use.
 */
public final class R$id {
    private R$id() {
    }

    public static final int add_date_result = 2131099648;
    public static final int ads_container = 2131099649;
    public static final int back_icon = 2131099650;
    public static final int content_scroll = 2131099651;
    /**
     * The four numbered results are consecutive now, but refer to each one by name. Adding an
     * offset breaks once the table is renumbered.
     */
    public static final int convert_date_result1 = 2131099652;
    public static final int convert_date_result2 = 2131099653;
    public static final int convert_date_result3 = 2131099654;
    public static final int convert_date_result4 = 2131099655;
    public static final int date_add_container = 2131099656;
    public static final int date_convert_container = 2131099657;
    public static final int date_minus_container = 2131099658;
    public static final int error_prompt = 2131099659;
    public static final int extra_info_view = 2131099660;
    public static final int extra_tips = 2131099661;
    public static final int history_content = 2131099662;
    public static final int history_list = 2131099663;
    public static final int history_prompt = 2131099664;
    public static final int history_title = 2131099665;
    public static final int history_today_view = 2131099666;
    public static final int holiday_tips = 2131099667;
    public static final int id_content = 2131099668;
    public static final int input_arrow_icon = 2131099669;
    public static final int input_date = 2131099670;
    public static final int input_date_container = 2131099671;
    /**
     * The same rule applies to container1 and container2.
     */
    public static final int input_date_container1 = 2131099672;
    public static final int input_date_container2 = 2131099673;
    public static final int input_days = 2131099674;
    public static final int input_prompt = 2131099675;
    public static final int is_date_add = 2131099676;
    public static final int is_date_add_container = 2131099677;
    public static final int item_data1 = 2131099678;
    public static final int item_data2 = 2131099679;
    public static final int item_icon = 2131099680;
    public static final int left_action = 2131099681;
    public static final int loading_progress = 2131099682;
    public static final int lunar_first_line_txt = 2131099683;
    public static final int lunar_info = 2131099684;
    public static final int main_dp = 2131099685;
    public static final int middle_action = 2131099686;
    public static final int privacy_more = 2131099687;
    public static final int privacy_policy = 2131099688;
    public static final int progress_bar = 2131099689;
    public static final int result_container = 2131099690;
    public static final int right_action = 2131099691;
    public static final int root_container = 2131099692;
    public static final int tab_calendar_container = 2131099693;
    public static final int tab_calendar_img = 2131099694;
    public static final int tab_calendar_txt = 2131099695;
    public static final int tab_tools_container = 2131099696;
    public static final int tab_tools_img = 2131099697;
    public static final int tab_tools_txt = 2131099698;
    public static final int title_arrow_id = 2131099699;
    public static final int title_left_id = 2131099700;
    public static final int title_right_id = 2131099701;
    public static final int title_tab = 2131099702;
    public static final int title_txt = 2131099703;
    public static final int title_view_id = 2131099704;
    public static final int wheel_id_picker_container = 2131099705;
    public static final int wheel_id_title_bar_cancel = 2131099706;
    public static final int wheel_id_title_bar_convert = 2131099707;
    public static final int wheel_id_title_bar_ok = 2131099708;
    public static final int wheel_id_title_bar_title = 2131099709;
    public static final int wheel_id_title_second_title = 2131099710;
    public static final int wv_link = 2131099711;
    public static final int yiji_extra = 2131099712;
}
