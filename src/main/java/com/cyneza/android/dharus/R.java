package com.cyneza.android.dharus;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int fade_in = 0x7f01001d;
        public static final int fade_out = 0x7f01001e;
        public static final int shrink_in = 0x7f010031;
        public static final int shrink_out = 0x7f010032;
    }

    public static final class array {
        private array() {}

        public static final int led_color = 0x7f030000;
        public static final int pref_notif_led_color_entries = 0x7f030001;
        public static final int pref_notif_led_color_values = 0x7f030002;
        public static final int pref_prayer_times_background_entries = 0x7f030003;
        public static final int pref_prayer_times_background_values = 0x7f030004;
        public static final int pref_prayer_times_widget_theme_entries = 0x7f030005;
        public static final int pref_prayer_times_widget_theme_values = 0x7f030006;
    }

    public static final class color {
        private color() {}

        public static final int accent = 0x7f060019;
        public static final int black = 0x7f060022;
        public static final int gray = 0x7f06005f;
        public static final int gray_dark = 0x7f060060;
        public static final int gray_eee = 0x7f060061;
        public static final int gray_mild = 0x7f060062;
        public static final int material_dark_background = 0x7f060219;
        public static final int material_dark_divider = 0x7f06021a;
        public static final int material_dark_hint_text = 0x7f06021b;
        public static final int material_dark_primary_text = 0x7f06021c;
        public static final int material_dark_secondary_text = 0x7f06021d;
        public static final int material_light_app_bar = 0x7f060275;
        public static final int material_light_background = 0x7f060276;
        public static final int material_light_card = 0x7f060277;
        public static final int material_light_dialog = 0x7f060278;
        public static final int material_light_divider = 0x7f060279;
        public static final int material_light_hint_text = 0x7f06027a;
        public static final int material_light_primary_text = 0x7f06027b;
        public static final int material_light_secondary_text = 0x7f06027c;
        public static final int material_light_status_bar = 0x7f06027d;
        public static final int negative = 0x7f060305;
        public static final int primary = 0x7f060309;
        public static final int primaryDark = 0x7f06030a;
        public static final int primaryDarkTranslucent = 0x7f06030b;
        public static final int primaryLight = 0x7f06030c;
        public static final int system_decor_bars = 0x7f060321;
        public static final int transparent = 0x7f060324;
        public static final int white = 0x7f060325;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f070051;
        public static final int activity_vertical_margin = 0x7f070052;
        public static final int nav_header_height = 0x7f070329;
        public static final int nav_header_vertical_spacing = 0x7f07032a;
        public static final int navigation_drawer_width = 0x7f07032b;
        public static final int widget_margin = 0x7f07034a;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bt_location = 0x7f080079;
        public static final int group_indicator_selector = 0x7f080087;
        public static final int ic_action_collapse = 0x7f080088;
        public static final int ic_action_expand = 0x7f080089;
        public static final int ic_build = 0x7f08008c;
        public static final int ic_dnd_off = 0x7f080095;
        public static final int ic_dnd_off_2 = 0x7f080096;
        public static final int ic_dnd_on = 0x7f080097;
        public static final int ic_do_not_disturb_turn_off = 0x7f080098;
        public static final int ic_feedback = 0x7f080099;
        public static final int ic_heart = 0x7f08009a;
        public static final int ic_info = 0x7f08009b;
        public static final int ic_iqamah_time = 0x7f08009c;
        public static final int ic_launcher = 0x7f08009e;
        public static final int ic_location_48 = 0x7f08009f;
        public static final int ic_mic = 0x7f0800a3;
        public static final int ic_mosque = 0x7f0800a4;
        public static final int ic_notifications = 0x7f0800a9;
        public static final int ic_prayer_time = 0x7f0800aa;
        public static final int ic_pre_prayer_time = 0x7f0800ab;
        public static final int ic_pref_screen_dnd = 0x7f0800ac;
        public static final int ic_pref_screen_general = 0x7f0800ad;
        public static final int ic_pref_screen_notifications = 0x7f0800ae;
        public static final int ic_settings = 0x7f0800b0;
        public static final int ic_share = 0x7f0800b1;
        public static final int ic_sunrise = 0x7f0800b2;
        public static final int ic_sunset = 0x7f0800b3;
        public static final int ic_warning_notification = 0x7f0800b4;
        public static final int img_widget_preview_prayer_times = 0x7f0800b5;
        public static final int list_selector = 0x7f0800b6;
        public static final int nav_header_background = 0x7f0800fd;
        public static final int pattern_contemporary_china = 0x7f08010c;
        public static final int pattern_curled_stone = 0x7f08010d;
        public static final int pattern_dimension = 0x7f08010e;
        public static final int pattern_eight_horns = 0x7f08010f;
        public static final int pattern_escheresque = 0x7f080110;
        public static final int pattern_geometry = 0x7f080111;
        public static final int pattern_geometry_2x = 0x7f080112;
        public static final int pattern_paisley = 0x7f080113;
        public static final int pattern_pw_pattern = 0x7f080114;
        public static final int pattern_sayagata = 0x7f080115;
        public static final int pattern_swirl_pattern = 0x7f080116;
        public static final int pattern_symphony = 0x7f080117;
        public static final int pattern_wov = 0x7f080118;
        public static final int text_bullet_24 = 0x7f08011b;
    }

    public static final class font {
        private font() {}

        public static final int mada_regular = 0x7f090000;
        public static final int playfair_display_italic = 0x7f090001;
        public static final int uthmanichafs = 0x7f090002;
    }

    public static final class id {
        private id() {}

        public static final int alertTitle = 0x7f0a0044;
        public static final int appbar_layout = 0x7f0a004d;
        public static final int asr_prayer_time = 0x7f0a0050;
        public static final int ayah = 0x7f0a0056;
        public static final int ayah_source_text_view = 0x7f0a0057;
        public static final int ayah_text_view = 0x7f0a0058;
        public static final int ayah_translation_text_view = 0x7f0a0059;
        public static final int bullet = 0x7f0a0062;
        public static final int card_view = 0x7f0a0065;
        public static final int database_status = 0x7f0a0083;
        public static final int description = 0x7f0a008a;
        public static final int dhuhr_prayer_time = 0x7f0a0090;
        public static final int dialog_about_credits = 0x7f0a0091;
        public static final int dialog_about_version = 0x7f0a0092;
        public static final int drawer_layout = 0x7f0a00a0;
        public static final int duration = 0x7f0a00a2;
        public static final int fajr_prayer_time = 0x7f0a00b3;
        public static final int fix_timezone_btn = 0x7f0a00bd;
        public static final int footer_text = 0x7f0a00c1;
        public static final int fragment_container = 0x7f0a00c3;
        public static final int header_background = 0x7f0a00cd;
        public static final int header_content = 0x7f0a00ce;
        public static final int isha_prayer_time = 0x7f0a00e1;
        public static final int list = 0x7f0a00ef;
        public static final int maghrib_prayer_time = 0x7f0a00f6;
        public static final int nav_about = 0x7f0a0142;
        public static final int nav_feedback = 0x7f0a0143;
        public static final int nav_group_1 = 0x7f0a0144;
        public static final int nav_group_2 = 0x7f0a0145;
        public static final int nav_group_3 = 0x7f0a0146;
        public static final int nav_lectures = 0x7f0a0147;
        public static final int nav_prayer_times = 0x7f0a0148;
        public static final int nav_rate = 0x7f0a0149;
        public static final int nav_settings = 0x7f0a014a;
        public static final int nav_share = 0x7f0a014b;
        public static final int nav_view = 0x7f0a014c;
        public static final int negative_btn = 0x7f0a0154;
        public static final int notif_perm_btn = 0x7f0a0159;
        public static final int notif_perm_card = 0x7f0a015a;
        public static final int notif_perm_message = 0x7f0a015b;
        public static final int notif_settings_btn = 0x7f0a015c;
        public static final int parentPanel = 0x7f0a0175;
        public static final int positive_btn = 0x7f0a017f;
        public static final int post_quote_text = 0x7f0a0181;
        public static final int prayer_label = 0x7f0a0182;
        public static final int prayer_time = 0x7f0a0183;
        public static final int prayer_times_ayah_card = 0x7f0a0184;
        public static final int prayer_times_date_text = 0x7f0a0185;
        public static final int prayer_times_list_item_card = 0x7f0a0186;
        public static final int prayer_times_location_text = 0x7f0a0187;
        public static final int pre_quote_text = 0x7f0a0188;
        public static final int pretext = 0x7f0a018d;
        public static final int progress_wheel = 0x7f0a0190;
        public static final int quote = 0x7f0a0191;
        public static final int quote_text = 0x7f0a0192;
        public static final int reference = 0x7f0a0197;
        public static final int scrollView = 0x7f0a01cd;
        public static final int scroll_view = 0x7f0a01ce;
        public static final int shadow_view = 0x7f0a01df;
        public static final int share_btn = 0x7f0a01e0;
        public static final int slider = 0x7f0a01e8;
        public static final int status_bar_background = 0x7f0a01ff;
        public static final int subtitle = 0x7f0a0204;
        public static final int sunrise_prayer_time = 0x7f0a0205;
        public static final int tafsir_btn = 0x7f0a0208;
        public static final int text = 0x7f0a0216;
        public static final int timezone_error_card = 0x7f0a0228;
        public static final int timezone_error_message = 0x7f0a0229;
        public static final int title = 0x7f0a022a;
        public static final int toolbar = 0x7f0a022e;
        public static final int translation = 0x7f0a0239;
        public static final int view_container = 0x7f0a0243;
        public static final int view_switcher = 0x7f0a0245;
        public static final int widget_asr = 0x7f0a024c;
        public static final int widget_asr_label = 0x7f0a024d;
        public static final int widget_asr_time = 0x7f0a024e;
        public static final int widget_duhr_label = 0x7f0a024f;
        public static final int widget_duhr_time = 0x7f0a0250;
        public static final int widget_fajr_label = 0x7f0a0251;
        public static final int widget_fajr_time = 0x7f0a0252;
        public static final int widget_header = 0x7f0a0253;
        public static final int widget_header_date = 0x7f0a0254;
        public static final int widget_header_location = 0x7f0a0255;
        public static final int widget_isha_label = 0x7f0a0256;
        public static final int widget_isha_time = 0x7f0a0257;
        public static final int widget_maghrib_label = 0x7f0a0258;
        public static final int widget_maghrib_time = 0x7f0a0259;
        public static final int widget_sunrise_label = 0x7f0a025a;
        public static final int widget_sunrise_time = 0x7f0a025b;
        public static final int widget_tomorrow_label = 0x7f0a025c;
        public static final int widget_view = 0x7f0a025d;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0d001c;
        public static final int activity_notification_policy_access_request_dialog = 0x7f0d001d;
        public static final int dialog_about = 0x7f0d002e;
        public static final int dialog_share_view = 0x7f0d002f;
        public static final int dialog_time_slider = 0x7f0d0030;
        public static final int dialog_time_slider_spinner_row = 0x7f0d0031;
        public static final int expandable_list_item_child = 0x7f0d0033;
        public static final int expandable_list_item_group = 0x7f0d0034;
        public static final int fragment_dharus_list = 0x7f0d0035;
        public static final int fragment_prayer_times = 0x7f0d0036;
        public static final int fragment_preferences = 0x7f0d0037;
        public static final int fragment_tafsir = 0x7f0d0038;
        public static final int prayer_time_item = 0x7f0d007e;
        public static final int share_ayah = 0x7f0d0092;
        public static final int tafsir_list_item_head = 0x7f0d0094;
        public static final int tafsir_list_item_inquote_ayah = 0x7f0d0095;
        public static final int tafsir_list_item_inquote_hadith = 0x7f0d0096;
        public static final int tafsir_list_item_quote = 0x7f0d0097;
        public static final int tafsir_list_item_quote_ayah = 0x7f0d0098;
        public static final int tafsir_list_item_quote_hadith = 0x7f0d0099;
        public static final int tafsir_list_item_section_head = 0x7f0d009a;
        public static final int tafsir_list_item_text = 0x7f0d009b;
        public static final int widget_prayer_times = 0x7f0d009c;
        public static final int widget_prayer_times_dark = 0x7f0d009d;
    }

    public static final class menu {
        private menu() {}

        public static final int activity_main_drawer = 0x7f0f0000;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f11001c;
        public static final int app_share_text = 0x7f11001d;
        public static final int attention_label = 0x7f11001f;
        public static final int cancel_label = 0x7f11002d;
        public static final int change_timezone_label = 0x7f11002e;
        public static final int default_web_client_id = 0x7f110034;
        public static final int dharus_discontinue_notice = 0x7f110035;
        public static final int dialog_about_credits = 0x7f110036;
        public static final int dialog_about_version = 0x7f110037;
        public static final int dnd_dialog_description = 0x7f110038;
        public static final int dnd_dialog_title = 0x7f110039;
        public static final int dnd_notif_action_turn_off = 0x7f11003a;
        public static final int dnd_notif_channel_description = 0x7f11003b;
        public static final int dnd_notif_channel_name = 0x7f11003c;
        public static final int dnd_notif_text = 0x7f11003d;
        public static final int dnd_notif_text_w_ring = 0x7f11003e;
        public static final int dnd_notif_title = 0x7f11003f;
        public static final int dnd_request_dialog_negative_btn_text = 0x7f110040;
        public static final int dnd_request_dialog_positive_btn_text = 0x7f110041;
        public static final int dnd_request_dialog_text1 = 0x7f110042;
        public static final int dnd_request_dialog_text2 = 0x7f110043;
        public static final int dnd_request_dialog_title = 0x7f110044;
        public static final int dnd_reverse_notif_text = 0x7f110045;
        public static final int dnd_reverse_notif_text_w_ring_vibrate = 0x7f110046;
        public static final int dnd_reverse_notif_title = 0x7f110047;
        public static final int dnd_reverse_toast = 0x7f110048;
        public static final int dnd_toast = 0x7f110049;
        public static final int drawer_close = 0x7f11004a;
        public static final int drawer_open = 0x7f11004b;
        public static final int firebase_database_url = 0x7f110052;
        public static final int ga_trackingId = 0x7f110053;
        public static final int gcm_defaultSenderId = 0x7f110054;
        public static final int google_api_key = 0x7f110055;
        public static final int google_app_id = 0x7f110056;
        public static final int google_crash_reporting_api_key = 0x7f110057;
        public static final int google_storage_bucket = 0x7f110058;
        public static final int iqamah_notif_channel_description = 0x7f11005b;
        public static final int iqamah_notif_channel_name = 0x7f11005c;
        public static final int listview_emptyview_hadith = 0x7f11005e;
        public static final int listview_emptyview_hadith_source = 0x7f11005f;
        public static final int location_prefix = 0x7f110060;
        public static final int manually_open_notification_settings = 0x7f110071;
        public static final int misc_channel_group_name = 0x7f110088;
        public static final int nav_drawer_about = 0x7f1100c7;
        public static final int nav_drawer_feedback = 0x7f1100c8;
        public static final int nav_drawer_lectures = 0x7f1100c9;
        public static final int nav_drawer_prayer_times = 0x7f1100ca;
        public static final int nav_drawer_rate_app = 0x7f1100cb;
        public static final int nav_drawer_settings = 0x7f1100cc;
        public static final int nav_drawer_share = 0x7f1100cd;
        public static final int notif_grant_access_label = 0x7f1100cf;
        public static final int notif_rationale_message = 0x7f1100d0;
        public static final int notif_settings_label = 0x7f1100d1;
        public static final int prayer_channel_group_name = 0x7f1100d7;
        public static final int prayer_notif_channel_description = 0x7f1100d8;
        public static final int prayer_notif_channel_name = 0x7f1100d9;
        public static final int pre_prayer_notif_channel_description = 0x7f1100da;
        public static final int pre_prayer_notif_channel_name = 0x7f1100db;
        public static final int pref_dnd_duration_summary = 0x7f1100dc;
        public static final int pref_no_ringtone = 0x7f1100dd;
        public static final int pref_prayer_notif_led_color_default_value = 0x7f1100de;
        public static final int pref_prayer_times_background_default_value = 0x7f1100df;
        public static final int pref_prayer_times_widget_theme_default_value = 0x7f1100e0;
        public static final int preference_fragment_title = 0x7f1100e2;
        public static final int project_id = 0x7f1100e3;
        public static final int pt_iqamah_title = 0x7f1100e4;
        public static final int pt_reminder_dialog_title = 0x7f1100e5;
        public static final int see_tafsir_label = 0x7f1100ea;
        public static final int select_location_text = 0x7f1100eb;
        public static final int set_label = 0x7f1100ec;
        public static final int share_label = 0x7f1100ed;
        public static final int share_view_footer = 0x7f1100ee;
        public static final int sun_channel_group_name = 0x7f1100f3;
        public static final int sun_notif_channel_description = 0x7f1100f4;
        public static final int sun_notif_channel_name = 0x7f1100f5;
        public static final int timezone_error = 0x7f1100f6;
        public static final int timezone_error_notif_msg = 0x7f1100f7;
        public static final int timezone_error_notif_title = 0x7f1100f8;
        public static final int title_activity_notification_policy_access_request_dialog = 0x7f1100f9;
        public static final int tomorrow = 0x7f1100fa;
        public static final int updating_database_text = 0x7f1100fb;
        public static final int whats_new_dialog_button_positive = 0x7f1100fe;
        public static final int widget_label_prayer_times = 0x7f1100ff;
    }

    public static final class style {
        private style() {}

        public static final int AlertDialogActivity = 0x7f120002;
        public static final int AppTheme = 0x7f12000c;
        public static final int AppTheme_NavDrawer = 0x7f12000d;
        public static final int AppTheme_PreferenceThemeOverlay = 0x7f12000e;
        public static final int MaterialAlertDialog_App = 0x7f120135;
        public static final int MaterialAlertDialog_App_Title_Text = 0x7f120136;
        public static final int PrayerTimesText = 0x7f120159;
        public static final int RoundedCornersShape = 0x7f120179;
        public static final int ShapeAppearance_App_MediumComponent = 0x7f12018b;
        public static final int ThemeOverlay_App_MaterialAlertDialog = 0x7f1202a8;
        public static final int Widget_App_Button = 0x7f12031b;
        public static final int Widget_App_CardView = 0x7f12031c;
        public static final int text_body1 = 0x7f120496;
        public static final int text_body2 = 0x7f120497;
        public static final int text_caption = 0x7f120498;
        public static final int text_day = 0x7f120499;
        public static final int text_display1 = 0x7f12049a;
        public static final int text_headline = 0x7f12049b;
        public static final int text_subhead = 0x7f12049c;
        public static final int text_title = 0x7f12049d;
    }

    public static final class xml {
        private xml() {}

        public static final int filepaths = 0x7f140000;
        public static final int global_tracker = 0x7f140001;
        public static final int prayer_times_widget_provider = 0x7f140002;
        public static final int preferences = 0x7f140003;
    }
}
