/*
 * Holds named int constants in four nested groups (id, layout, drawable and string), and nothing
 * in the class computes or changes them at run time. Each field is static final and set from an
 * int literal, so each is a compile-time constant. Code can therefore use them as case labels in a
 * switch and as annotation arguments, not only as plain values. Callers reach a value by name
 * alone, as R2.group.name, and nothing in the class ties one constant to another.
 */
package com.aldenor.android.bach.debug;

/**
 * The class is final, and every field lives in a static nested class, so a caller never needs an
 * instance. Because each field is a compile-time constant, the Java compiler copies its value into
 * every class that reads it instead of loading the field at run time. If a number here is changed,
 * each class that uses it must be compiled again, or it keeps the old value.
 */
public final class R2 {
    /**
     * The id values run from 2131361792 (ALT) to 2131363048 (wrap_content). That range lies wholly
     * above every drawable value and wholly below every layout and string value in this class, so
     * no id here equals a constant from another group. The order of declarations has no effect on
     * lookup or on the values.
     */
    public final static class id {
        /**
         * Values are not sorted in declaration order. bnSaveIp is 2131361915, the next field
         * feed_host is 2131362110, and the one after, btnDataLogVerify, drops back to 2131361926.
         * Code must find each value by its name and never by its position or by arithmetic on a
         * neighbour.
         */
        public static final int bnSaveIp = 2131361915;

        public static final int feed_host = 2131362110;

        public static final int btnDataLogVerify = 2131361926;

        public static final int logViewFragment = 2131362397;

        public static final int switchView = 2131362787;

        public static final int hostSelectFragment = 2131362159;

        public static final int etLogView = 2131362092;

        public static final int host = 2131362158;

        /**
         * The four action_functionFragment_to_ constants hold the consecutive values 2131361821 to
         * 2131361824, but in a different order from their declarations: appInfoFragment's is
         * 2131361821 and this one is 2131361822. Treat each one as a separate name rather than
         * indexing from one of them.
         */
        public static final int action_functionFragment_to_changeVersionFragment = 2131361822;

        public static final int ivArrow = 2131362195;

        public static final int infosView = 2131362182;

        public static final int appInfoFragment = 2131361888;

        public static final int functions = 2131362142;

        public static final int sub_title = 2131362776;

        public static final int title = 2131362805;

        public static final int action_functionFragment_to_hostSelectFragment = 2131361823;

        public static final int index = 2131362179;

        public static final int functionFragment = 2131362141;

        public static final int tvLogViewLabel = 2131362896;

        public static final int changeVersionFragment = 2131361966;

        public static final int action_functionFragment_to_appInfoFragment = 2131361821;

        public static final int action_functionFragment_to_logViewFragment = 2131361824;

        public static final int label = 2131362310;

        public static final int toolbar = 2131362817;

        public static final int history = 2131362153;

        /**
         * ALT, CTRL, FUNCTION, META, SHIFT and SYM are ordinary int constants despite their
         * upper-case names. Their values are not evenly spaced: ALT is 2131361792, CTRL is
         * 2131361797 and FUNCTION is 2131361798. A loop or offset from ALT would land on unrelated
         * constants.
         */
        public static final int ALT = 2131361792;

        public static final int CTRL = 2131361797;

        public static final int FUNCTION = 2131361798;

        public static final int META = 2131361801;

        public static final int SHIFT = 2131361803;

        public static final int SYM = 2131361804;

        public static final int action0 = 2131361807;

        public static final int action_bar = 2131361809;

        public static final int action_bar_activity_content = 2131361810;

        public static final int action_bar_container = 2131361811;

        public static final int action_bar_root = 2131361812;

        public static final int action_bar_spinner = 2131361813;

        public static final int action_bar_subtitle = 2131361814;

        public static final int action_bar_title = 2131361815;

        public static final int action_container = 2131361817;

        public static final int action_context_bar = 2131361818;

        public static final int action_divider = 2131361819;

        public static final int action_image = 2131361825;

        public static final int action_menu_divider = 2131361826;

        public static final int action_menu_presenter = 2131361827;

        public static final int action_mode_bar = 2131361828;

        public static final int action_mode_bar_stub = 2131361829;

        public static final int action_mode_close_button = 2131361830;

        public static final int action_text = 2131361831;

        public static final int actions = 2131361864;

        public static final int activity_chooser_view_content = 2131361865;

        public static final int add = 2131361866;

        public static final int add_channel = 2131361867;

        public static final int alertTitle = 2131361876;

        public static final int always = 2131361885;

        public static final int appplog_verify_recycler_view = 2131361891;

        public static final int async = 2131361900;

        public static final int auto = 2131361901;

        public static final int back = 2131361903;

        public static final int beginning = 2131361911;

        public static final int blocking = 2131361913;

        public static final int bottom = 2131361916;

        public static final int btn_clear = 2131361937;

        public static final int button = 2131361945;

        public static final int buttonPanel = 2131361946;

        public static final int bvEnter = 2131361951;

        public static final int cancel_action = 2131361953;

        public static final int center = 2131361960;

        public static final int centerCrop = 2131361961;

        public static final int centerInside = 2131361962;

        public static final int checkbox = 2131361974;

        public static final int chronometer = 2131361978;

        public static final int collapseActionView = 2131361994;

        public static final int container = 2131362014;

        public static final int contentPanel = 2131362017;

        public static final int content_view_wrapper = 2131362019;

        public static final int coordinator = 2131362020;

        public static final int custom = 2131362027;

        public static final int customPanel = 2131362028;

        public static final int debug_xml = 2131362036;

        public static final int decor_content_parent = 2131362039;

        public static final int default_activity_button = 2131362050;

        public static final int design_bottom_sheet = 2131362052;

        public static final int design_menu_item_action_area = 2131362053;

        public static final int design_menu_item_action_area_stub = 2131362054;

        public static final int design_menu_item_text = 2131362055;

        public static final int design_navigation_view = 2131362056;

        public static final int disableHome = 2131362060;

        public static final int edit_query = 2131362075;

        public static final int end = 2131362079;

        public static final int end_padder = 2131362080;

        public static final int expand_activities_button = 2131362098;

        public static final int expanded_menu = 2131362100;

        public static final int fill = 2131362114;

        public static final int fitBottomStart = 2131362117;

        public static final int fitCenter = 2131362118;

        public static final int fitEnd = 2131362119;

        public static final int fitStart = 2131362120;

        public static final int fitXY = 2131362121;

        public static final int fixed = 2131362122;

        public static final int focusCrop = 2131362135;

        public static final int force_filter = 2131362137;

        public static final int forever = 2131362138;

        public static final int function = 2131362140;

        public static final int ghost_view = 2131362143;

        public static final int gone = 2131362145;

        public static final int height = 2131362149;

        public static final int history_label = 2131362154;

        public static final int home = 2131362155;

        public static final int homeAsUp = 2131362156;

        public static final int icon = 2131362165;

        public static final int icon_group = 2131362166;

        public static final int ifRoom = 2131362172;

        public static final int image = 2131362173;

        public static final int image_content_uri = 2131362174;

        public static final int info = 2131362180;

        public static final int invisible = 2131362184;

        public static final int italic = 2131362186;

        public static final int item_touch_helper_previous_elevation = 2131362189;

        public static final int largeLabel = 2131362313;

        public static final int left = 2131362322;

        public static final int line1 = 2131362327;

        /**
         * line1 and line3 differ by exactly one in value (2131362327 and 2131362328), and no line2
         * is declared. The digits in these names imply nothing about the stored numbers.
         */
        public static final int line3 = 2131362328;

        public static final int listMode = 2131362330;

        public static final int list_item = 2131362332;

        public static final int masked = 2131362437;

        public static final int media_actions = 2131362471;

        public static final int message = 2131362474;

        public static final int middle = 2131362476;

        public static final int mini = 2131362477;

        public static final int multiply = 2131362478;

        public static final int nameConfirm = 2131362483;

        public static final int nameEdit = 2131362484;

        public static final int nameModify = 2131362486;

        public static final int nameText = 2131362487;

        public static final int nav_controller_view_tag = 2131362488;

        public static final int navigationBar = 2131362490;

        public static final int navigation_bar = 2131362491;

        public static final int navigation_header_container = 2131362494;

        public static final int never = 2131362501;

        public static final int none = 2131362503;

        public static final int normal = 2131362504;

        public static final int notification_background = 2131362506;

        public static final int notification_main_column = 2131362507;

        public static final int notification_main_column_container = 2131362508;

        public static final int once = 2131362512;

        public static final int packed = 2131362516;

        public static final int parallax = 2131362521;

        public static final int parent = 2131362522;

        public static final int parentPanel = 2131362523;

        public static final int parent_matrix = 2131362524;

        public static final int percent = 2131362528;

        public static final int pin = 2131362531;

        public static final int progress_circular = 2131362555;

        public static final int progress_horizontal = 2131362556;

        public static final int radio = 2131362563;

        public static final int repeat = 2131362585;

        public static final int right = 2131362591;

        public static final int right_icon = 2131362592;

        public static final int right_progress = 2131362593;

        public static final int right_side = 2131362594;

        public static final int right_text = 2131362595;

        public static final int save = 2131362648;

        public static final int save_image_matrix = 2131362650;

        public static final int save_non_transition_alpha = 2131362651;

        public static final int save_scale_type = 2131362652;

        public static final int screen = 2131362654;

        public static final int scrollIndicatorDown = 2131362656;

        public static final int scrollIndicatorUp = 2131362657;

        public static final int scrollView = 2131362658;

        public static final int scrollable = 2131362659;

        public static final int search_badge = 2131362666;

        public static final int search_bar = 2131362667;

        public static final int search_button = 2131362668;

        public static final int search_close_btn = 2131362669;

        public static final int search_edit_frame = 2131362670;

        public static final int search_go_btn = 2131362671;

        public static final int search_mag_icon = 2131362672;

        public static final int search_plate = 2131362673;

        public static final int search_src_text = 2131362674;

        public static final int search_voice_btn = 2131362675;

        public static final int select_dialog_listview = 2131362678;

        public static final int shortcut = 2131362735;

        public static final int showCustom = 2131362736;

        public static final int showHome = 2131362737;

        public static final int showTitle = 2131362738;

        public static final int smallLabel = 2131362747;

        public static final int snackbar_action = 2131362748;

        public static final int snackbar_text = 2131362749;

        public static final int spacer = 2131362757;

        public static final int split_action_bar = 2131362759;

        public static final int spread = 2131362760;

        public static final int spread_inside = 2131362761;

        public static final int src_atop = 2131362763;

        public static final int src_in = 2131362764;

        public static final int src_over = 2131362765;

        public static final int start = 2131362769;

        public static final int status_bar_latest_event_content = 2131362771;

        public static final int submenuarrow = 2131362777;

        public static final int submit_area = 2131362778;

        public static final int tabMode = 2131362788;

        public static final int tag_transition_group = 2131362792;

        public static final int text = 2131362794;

        public static final int text2 = 2131362795;

        public static final int textSpacerNoButtons = 2131362796;

        public static final int textSpacerNoTitle = 2131362797;

        public static final int text_input_password_toggle = 2131362798;

        public static final int text_json = 2131362799;

        public static final int text_param = 2131362800;

        public static final int text_toast = 2131362801;

        public static final int textinput_counter = 2131362802;

        public static final int textinput_error = 2131362803;

        public static final int time = 2131362804;

        public static final int titleDividerNoCustom = 2131362807;

        public static final int title_template = 2131362812;

        public static final int top = 2131362818;

        public static final int topPanel = 2131362819;

        public static final int top_more_title = 2131362822;

        public static final int touch_outside = 2131362824;

        public static final int transition_current_scene = 2131362827;

        public static final int transition_layout_save = 2131362828;

        public static final int transition_position = 2131362829;

        public static final int transition_scene_layoutid_cache = 2131362830;

        public static final int transition_transform = 2131362831;

        public static final int uniform = 2131362981;

        public static final int up = 2131362983;

        public static final int useLogo = 2131362984;

        public static final int verify_applog_add = 2131362992;

        public static final int verify_applog_demandname = 2131362993;

        public static final int verify_applog_keyvalue_delete = 2131362994;

        public static final int verify_applog_keyvalue_key_edit = 2131362995;

        public static final int verify_applog_keyvalue_value_edit = 2131362996;

        public static final int verify_applog_next_random = 2131362997;

        public static final int verify_applog_reset = 2131362998;

        public static final int verify_applog_send = 2131362999;

        public static final int verify_layout = 2131363000;

        public static final int verify_log_random_all_false = 2131363001;

        public static final int verify_log_random_all_true = 2131363002;

        public static final int verify_log_random_double_true = 2131363003;

        public static final int verify_log_random_one_false = 2131363004;

        public static final int verify_log_random_one_true = 2131363005;

        public static final int verify_log_v1_in = 2131363006;

        public static final int verify_log_v1_notin = 2131363007;

        public static final int verify_log_v3_in = 2131363008;

        public static final int verify_log_v3_notin = 2131363009;

        public static final int version_code = 2131363010;

        public static final int version_code_label = 2131363011;

        public static final int version_label = 2131363012;

        public static final int version_name = 2131363013;

        public static final int view_offset_helper = 2131363033;

        public static final int visible = 2131363038;

        public static final int width = 2131363045;

        public static final int withText = 2131363046;

        public static final int wrap = 2131363047;

        /**
         * wrap_content holds the largest id value, 2131363048. A new id constant must stay an int
         * literal to remain a compile-time constant usable in switch labels.
         */
        public static final int wrap_content = 2131363048;

    }
    /**
     * The layout values run from 2131492864 (abc_action_bar_title_item) to 2131493261 (title_bar).
     * They sit above every id and drawable value and below every string value declared here. Each
     * constant is still typed only as int, so the compiler will not stop a layout constant from
     * being passed where an id or string constant is expected.
     */
    public final static class layout {
        /**
         * Like the other groups, the layout fields are listed in no value order. debug_enter is
         * 2131492971, and the next field, app_info_item, is 2131492921.
         */
        public static final int debug_enter = 2131492971;

        public static final int app_info_item = 2131492921;

        public static final int function_activity = 2131493071;

        public static final int item_verify_applog_demand = 2131493110;

        public static final int fragment_log_view = 2131493037;

        public static final int select_dialog_item_material = 2131493234;

        public static final int common_toolbar = 2131492968;

        public static final int setting_switch = 2131493240;

        public static final int design_text_input_password_icon = 2131492986;

        public static final int abc_popup_menu_header_item_layout = 2131492881;

        public static final int setting_button = 2131493237;

        public static final int select_dialog_singlechoice_material = 2131493236;

        public static final int abc_list_menu_item_layout = 2131492879;

        public static final int design_layout_snackbar = 2131492975;

        public static final int fragment_change_version = 2131493026;

        public static final int design_navigation_item_subheader = 2131492983;

        public static final int popup_toast = 2131493209;

        public static final int activity_applog_evnet_verify_show = 2131492894;

        public static final int debug_history_item = 2131492972;

        public static final int select_dialog_multichoice_material = 2131493235;

        public static final int function_fragment = 2131493072;

        public static final int fragment_host_select = 2131493033;

        public static final int notification_media_cancel_action = 2131493169;

        public static final int support_simple_spinner_dropdown_item = 2131493259;

        public static final int fragment_app_info = 2131493020;

        public static final int item_verify_applog_keyvalue = 2131493111;

        public static final int abc_popup_menu_item_layout = 2131492882;

        public static final int setting_page = 2131493239;

        public static final int setting_divider = 2131493238;

        public static final int title_bar = 2131493261;

        public static final int abc_action_bar_title_item = 2131492864;

        public static final int abc_action_bar_up_container = 2131492865;

        public static final int abc_action_menu_item_layout = 2131492866;

        public static final int abc_action_menu_layout = 2131492867;

        public static final int abc_action_mode_bar = 2131492868;

        public static final int abc_action_mode_close_item_material = 2131492869;

        public static final int abc_activity_chooser_view = 2131492870;

        public static final int abc_activity_chooser_view_list_item = 2131492871;

        public static final int abc_alert_dialog_button_bar_material = 2131492872;

        public static final int abc_alert_dialog_material = 2131492873;

        public static final int abc_alert_dialog_title_material = 2131492874;

        public static final int abc_dialog_title_material = 2131492875;

        public static final int abc_expanded_menu_layout = 2131492876;

        public static final int abc_list_menu_item_checkbox = 2131492877;

        public static final int abc_list_menu_item_icon = 2131492878;

        public static final int abc_list_menu_item_radio = 2131492880;

        public static final int abc_screen_content_include = 2131492883;

        public static final int abc_screen_simple = 2131492884;

        public static final int abc_screen_simple_overlay_action_mode = 2131492885;

        public static final int abc_screen_toolbar = 2131492886;

        public static final int abc_search_dropdown_item_icons_2line = 2131492887;

        public static final int abc_search_view = 2131492888;

        public static final int abc_select_dialog_material = 2131492889;

        public static final int abc_tooltip = 2131492890;

        public static final int design_bottom_navigation_item = 2131492973;

        public static final int design_bottom_sheet_dialog = 2131492974;

        public static final int design_layout_snackbar_include = 2131492976;

        public static final int design_layout_tab_icon = 2131492977;

        public static final int design_layout_tab_text = 2131492978;

        public static final int design_menu_item_action_area = 2131492979;

        public static final int design_navigation_item = 2131492980;

        public static final int design_navigation_item_header = 2131492981;

        public static final int design_navigation_item_separator = 2131492982;

        public static final int design_navigation_menu = 2131492984;

        public static final int design_navigation_menu_item = 2131492985;

        public static final int dialog_applog_verify_case_keyvalue = 2131492988;

        public static final int dialog_applog_verify_case_test = 2131492989;

        public static final int dialog_applog_verify_test = 2131492990;

        public static final int notification_action = 2131493166;

        public static final int notification_action_tombstone = 2131493167;

        public static final int notification_media_action = 2131493168;

        public static final int notification_template_big_media = 2131493170;

        public static final int notification_template_big_media_custom = 2131493171;

        public static final int notification_template_big_media_narrow = 2131493172;

        public static final int notification_template_big_media_narrow_custom = 2131493173;

        public static final int notification_template_custom_big = 2131493174;

        public static final int notification_template_icon_group = 2131493175;

        public static final int notification_template_lines_media = 2131493176;

        public static final int notification_template_media = 2131493177;

        public static final int notification_template_media_custom = 2131493178;

        public static final int notification_template_part_chronometer = 2131493179;

        public static final int notification_template_part_time = 2131493180;

    }
    /**
     * The drawable values run from 2131230726 (abc_ab_share_pack_mtrl_alpha) to 2131231388
     * (tooltip_frame_light). This is the lowest of the four groups, so none of its numbers can
     * collide with an id, layout or string constant here.
     */
    public final static class drawable {
        /**
         * Numeric suffixes in these names are part of the identifier, not an offset in the value.
         * abc_scrubber_control_to_pressed_mtrl_000 is 2131230783 and this _005 field is
         * 2131230784, only one apart. The _000 and _015 check and radio pairs are likewise
         * adjacent, so numbers in between cannot be reached by arithmetic.
         */
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

        public static final int abc_item_background_holo_dark = 2131230764;

        public static final int abc_ic_go_search_api_material = 2131230749;

        public static final int abc_btn_default_mtrl_shape = 2131230733;

        public static final int abc_popup_background_mtrl_mult = 2131230778;

        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

        public static final int design_snackbar_background = 2131230993;

        public static final int abc_ic_star_black_36dp = 2131230758;

        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

        public static final int abc_spinner_textfield_background_material = 2131230791;

        public static final int abc_item_background_holo_light = 2131230765;

        public static final int abc_ic_star_black_48dp = 2131230759;

        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

        public static final int abc_text_cursor_material = 2131230796;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;

        public static final int common_switch_selector = 2131230979;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

        public static final int switch_track_on = 2131231379;

        public static final int ic_right_arrow_gray = 2131231121;

        public static final int navigation_empty_icon = 2131231256;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;

        public static final int abc_seekbar_thumb_material = 2131230787;

        public static final int doneicon_popup_textpage = 2131231026;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;

        public static final int abc_list_longpressed_holo = 2131230768;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;

        public static final int abc_seekbar_tick_mark_material = 2131230788;

        public static final int common_switch_thumb = 2131230980;

        public static final int abc_ratingbar_small_material = 2131230781;

        public static final int ic_right_arrow_white = 2131231123;

        public static final int abc_action_bar_item_background_material = 2131230727;

        public static final int abc_btn_borderless_material = 2131230728;

        public static final int abc_btn_check_material = 2131230729;

        public static final int abc_btn_colored_material = 2131230732;

        public static final int abc_btn_radio_material = 2131230734;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

        public static final int abc_cab_background_internal_bg = 2131230739;

        public static final int abc_cab_background_top_material = 2131230740;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

        public static final int abc_control_background_material = 2131230742;

        public static final int abc_dialog_material_background = 2131230743;

        public static final int abc_edit_text_material = 2131230744;

        public static final int abc_ic_ab_back_material = 2131230745;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

        public static final int abc_ic_clear_material = 2131230747;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

        public static final int abc_ic_menu_overflow_material = 2131230752;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

        public static final int abc_ic_search_api_material = 2131230756;

        public static final int abc_ic_star_black_16dp = 2131230757;

        public static final int abc_ic_star_half_black_16dp = 2131230760;

        public static final int abc_ic_star_half_black_36dp = 2131230761;

        public static final int abc_ic_star_half_black_48dp = 2131230762;

        public static final int abc_ic_voice_search_api_material = 2131230763;

        public static final int abc_list_divider_mtrl_alpha = 2131230766;

        public static final int abc_list_focused_holo = 2131230767;

        public static final int abc_list_pressed_holo_dark = 2131230769;

        public static final int abc_list_pressed_holo_light = 2131230770;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;

        public static final int abc_list_selector_background_transition_holo_light = 2131230772;

        public static final int abc_list_selector_disabled_holo_dark = 2131230773;

        public static final int abc_list_selector_disabled_holo_light = 2131230774;

        public static final int abc_list_selector_holo_dark = 2131230775;

        public static final int abc_list_selector_holo_light = 2131230776;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;

        public static final int abc_ratingbar_indicator_material = 2131230779;

        public static final int abc_ratingbar_material = 2131230780;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;

        public static final int abc_seekbar_track_material = 2131230789;

        public static final int abc_spinner_mtrl_am_alpha = 2131230790;

        public static final int abc_switch_thumb_material = 2131230792;

        public static final int abc_switch_track_mtrl_alpha = 2131230793;

        public static final int abc_tab_indicator_material = 2131230794;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;

        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;

        public static final int abc_textfield_default_mtrl_alpha = 2131230804;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;

        public static final int abc_textfield_search_material = 2131230807;

        public static final int abc_vector_test = 2131230808;

        public static final int avd_hide_password = 2131230816;

        public static final int avd_show_password = 2131230817;

        public static final int bg_slide_hint = 2131230853;

        public static final int close_popup_textpage = 2131230872;

        public static final int design_bottom_navigation_item_background = 2131230988;

        public static final int design_fab_background = 2131230989;

        public static final int design_ic_visibility = 2131230990;

        public static final int design_ic_visibility_off = 2131230991;

        public static final int design_password_eye = 2131230992;

        public static final int ic_right_arrow_selector = 2131231122;

        public static final int notification_action_background = 2131231258;

        public static final int notification_bg = 2131231259;

        public static final int notification_bg_low = 2131231260;

        public static final int notification_bg_low_normal = 2131231261;

        public static final int notification_bg_low_pressed = 2131231262;

        public static final int notification_bg_normal = 2131231263;

        public static final int notification_bg_normal_pressed = 2131231264;

        public static final int notification_icon_background = 2131231266;

        public static final int notification_template_icon_bg = 2131231271;

        public static final int notification_template_icon_low_bg = 2131231272;

        public static final int notification_tile_bg = 2131231273;

        public static final int notify_panel_notification_icon_bg = 2131231274;

        public static final int switch_track_off = 2131231378;

        public static final int tooltip_frame_dark = 2131231387;

        public static final int tooltip_frame_light = 2131231388;

    }
    /**
     * The nested class is named string in lower case, and Java names are case-sensitive, so inside
     * R2 it does not clash with java.lang.String. Its values run from 2131886083 to 2131886752,
     * the highest of the four groups.
     */
    public final static class string {
        public static final int toast_download_not_cached = 2131886750;

        public static final int setting_rn_downgrade = 2131886658;

        public static final int ss_error_network_timeout = 2131886712;

        public static final int setting_top_list_switch = 2131886660;

        public static final int path_password_eye = 2131886524;

        /**
         * The digits in error_999, error_1101 and the other error_ names belong to the identifier
         * only; error_999 stores 2131886381, not 999. Code that needs the number shown in the name
         * must keep its own mapping from that number to the constant.
         */
        public static final int error_999 = 2131886381;

        public static final int abc_searchview_description_voice = 2131886115;

        public static final int error_1101 = 2131886370;

        public static final int permission_request = 2131886539;

        public static final int hours_ago = 2131886436;

        public static final int setting_logview = 2131886655;

        public static final int app_name = 2131886149;

        public static final int abc_activitychooserview_choose_application = 2131886095;

        public static final int abc_action_bar_up_description = 2131886091;

        public static final int abc_font_family_headline_material = 2131886106;

        public static final int error_1204 = 2131886376;

        public static final int abc_shareactionprovider_share_with = 2131886116;

        public static final int just_now = 2131886464;

        public static final int error_success = 2131886391;

        public static final int ss_error_server_error = 2131886714;

        public static final int abc_font_family_title_material = 2131886109;

        public static final int abc_font_family_button_material = 2131886100;

        public static final int error_10000001 = 2131886355;

        public static final int ss_error_service_unavailable = 2131886715;

        public static final int error_1016 = 2131886365;

        public static final int search_menu_title = 2131886635;

        public static final int path_password_strike_through = 2131886527;

        public static final int minutes_ago = 2131886505;

        public static final int setting_version = 2131886661;

        public static final int ss_error_api_error = 2131886709;

        public static final int appbar_scrolling_view_behavior = 2131886153;

        /**
         * The seven REQUEST_PERMISSION_DESCRIPT_ constants take the consecutive values 2131886083
         * (CAMERA) to 2131886089 (SMS), the bottom of the string range. They are declared far
         * apart from one another, so a maintainer adding one should check the value by name rather
         * than by its position in the list.
         */
        public static final int REQUEST_PERMISSION_DESCRIPT_CONTACT = 2131886084;

        public static final int error_1001 = 2131886357;

        public static final int error_1002 = 2131886358;

        public static final int REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE = 2131886085;

        public static final int setting_debug_switch = 2131886651;

        public static final int error_1201 = 2131886373;

        public static final int abc_action_bar_home_description = 2131886090;

        public static final int key_external_derectory_device_parameter = 2131886465;

        public static final int permission_cancel = 2131886529;

        public static final int REQUEST_PERMISSION_DESCRIPT_CAMERA = 2131886083;

        public static final int status_bar_notification_info_overflow = 2131886717;

        public static final int error_1203 = 2131886375;

        public static final int setting_taste_builder = 2131886659;

        public static final int abc_searchview_description_submit = 2131886114;

        public static final int character_counter_pattern = 2131886215;

        public static final int path_password_eye_mask_visible = 2131886526;

        public static final int error_1039 = 2131886367;

        public static final int abc_activity_chooser_view_see_all = 2131886094;

        public static final int abc_shareactionprovider_share_with_application = 2131886117;

        public static final int error_1202 = 2131886374;

        public static final int error_1006 = 2131886359;

        public static final int setting_darktheme_switch = 2131886650;

        public static final int permission_multi_tip = 2131886535;

        public static final int permission_go_to_settings = 2131886532;

        public static final int abc_font_family_subhead_material = 2131886108;

        public static final int ss_error_no_connections = 2131886713;

        public static final int permission_location_tip = 2131886533;

        public static final int error_1103 = 2131886372;

        public static final int error_900001 = 2131886380;

        public static final int abc_font_family_menu_material = 2131886107;

        public static final int REQUEST_PERMISSION_DESCRIPT_LOCATION = 2131886086;

        public static final int setting_clear_guide = 2131886649;

        public static final int path_password_eye_mask_strike_through = 2131886525;

        public static final int password_toggle_content_description = 2131886523;

        public static final int error_1102 = 2131886371;

        public static final int permission_device_id_tip = 2131886531;

        public static final int permission_pre_tip_location = 2131886537;

        public static final int error_100001 = 2131886356;

        public static final int toast_download_failed = 2131886749;

        public static final int abc_font_family_body_2_material = 2131886099;

        public static final int permission_camera_tip = 2131886528;

        public static final int abc_search_hint = 2131886110;

        public static final int error_1015 = 2131886364;

        public static final int abc_font_family_display_1_material = 2131886102;

        public static final int abc_font_family_display_2_material = 2131886103;

        public static final int abc_font_family_display_3_material = 2131886104;

        public static final int abc_font_family_display_4_material = 2131886105;

        public static final int error_1010 = 2131886361;

        public static final int bottom_sheet_behavior = 2131886163;

        public static final int setting_host = 2131886652;

        public static final int REQUEST_PERMISSION_DESCRIPT_SMS = 2131886089;

        public static final int toast_download_app = 2131886748;

        public static final int error_1205 = 2131886377;

        public static final int abc_font_family_body_1_material = 2131886098;

        public static final int REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO = 2131886088;

        public static final int error_1206 = 2131886378;

        public static final int button_save = 2131886182;

        public static final int setting_about_info = 2131886648;

        public static final int error_1012 = 2131886363;

        public static final int abc_searchview_description_search = 2131886113;

        public static final int error_1304 = 2131886379;

        public static final int error_1044 = 2131886368;

        public static final int error_1011 = 2131886362;

        public static final int permission_contacts_tip = 2131886530;

        public static final int abc_font_family_caption_material = 2131886101;

        public static final int permission_pre_title = 2131886538;

        public static final int setting_about = 2131886647;

        public static final int ss_error_network_error = 2131886711;

        public static final int setting_immersion_switch = 2131886653;

        public static final int permission_pre_tip_device_id = 2131886536;

        public static final int setting_related_switch = 2131886657;

        /**
         * error_unknow stands beside error_success (2131886391) and the numbered error_ constants
         * as one more plain int. Its value, 2131886394, is unrelated to any numeric suffix in the
         * other names.
         */
        public static final int error_unknow = 2131886394;

        public static final int ss_error_connect_timeout = 2131886710;

        public static final int permission_storage_tip = 2131886540;

        public static final int setting_region = 2131886656;

        public static final int error_1009 = 2131886360;

        public static final int REQUEST_PERMISSION_DESCRIPT_READ_PHONE_STATE = 2131886087;

        public static final int abc_capital_off = 2131886096;

        public static final int ss_error_unknown = 2131886716;

        public static final int error_1045 = 2131886369;

        public static final int permission_microphone_tip = 2131886534;

        public static final int error_1036 = 2131886366;

        public static final int abc_capital_on = 2131886097;

        public static final int abc_action_menu_overflow_description = 2131886092;

        public static final int toast_download_sdcard_unavail = 2131886751;

        public static final int abc_searchview_description_clear = 2131886111;

        public static final int toast_download_successful = 2131886752;

        public static final int abc_action_mode_done = 2131886093;

        public static final int abc_toolbar_collapse_description = 2131886118;

        /**
         * abc_searchview_description_query ends the string group with 2131886112. The
         * abc_searchview_description_ constants run from 2131886111 to 2131886115 even though they
         * are declared out of that order, so each should be referenced directly.
         */
        public static final int abc_searchview_description_query = 2131886112;

    }
}
