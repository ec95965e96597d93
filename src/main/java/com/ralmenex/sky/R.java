package com.ralmenex.sky;

public final class R {
    public static final class array {
        public static final int cloudiness_entries=0x7f090003;
        public static final int cloudiness_entry_values=0x7f090000;
        public static final int fog_color_entries=0x7f090005;
        public static final int fog_color_entry_values=0x7f090002;
        public static final int quality_entries=0x7f090004;
        public static final int quality_entry_values=0x7f090001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int apptheme_color=0x7f060000;
    }
    public static final class drawable {
        public static final int apptheme_activated_background_holo_light=0x7f020000;
        public static final int apptheme_btn_check_holo_light=0x7f020001;
        public static final int apptheme_btn_check_off_disabled_focused_holo_light=0x7f020002;
        public static final int apptheme_btn_check_off_disabled_holo_light=0x7f020003;
        public static final int apptheme_btn_check_off_focused_holo_light=0x7f020004;
        public static final int apptheme_btn_check_off_holo_light=0x7f020005;
        public static final int apptheme_btn_check_off_pressed_holo_light=0x7f020006;
        public static final int apptheme_btn_check_on_disabled_focused_holo_light=0x7f020007;
        public static final int apptheme_btn_check_on_disabled_holo_light=0x7f020008;
        public static final int apptheme_btn_check_on_focused_holo_light=0x7f020009;
        public static final int apptheme_btn_check_on_holo_light=0x7f02000a;
        public static final int apptheme_btn_check_on_pressed_holo_light=0x7f02000b;
        public static final int apptheme_btn_default_disabled_focused_holo_light=0x7f02000c;
        public static final int apptheme_btn_default_disabled_holo_light=0x7f02000d;
        public static final int apptheme_btn_default_focused_holo_light=0x7f02000e;
        public static final int apptheme_btn_default_holo_light=0x7f02000f;
        public static final int apptheme_btn_default_normal_holo_light=0x7f020010;
        public static final int apptheme_btn_default_pressed_holo_light=0x7f020011;
        public static final int apptheme_btn_radio_holo_light=0x7f020012;
        public static final int apptheme_btn_radio_off_disabled_focused_holo_light=0x7f020013;
        public static final int apptheme_btn_radio_off_disabled_holo_light=0x7f020014;
        public static final int apptheme_btn_radio_off_focused_holo_light=0x7f020015;
        public static final int apptheme_btn_radio_off_holo_light=0x7f020016;
        public static final int apptheme_btn_radio_off_pressed_holo_light=0x7f020017;
        public static final int apptheme_btn_radio_on_disabled_focused_holo_light=0x7f020018;
        public static final int apptheme_btn_radio_on_disabled_holo_light=0x7f020019;
        public static final int apptheme_btn_radio_on_focused_holo_light=0x7f02001a;
        public static final int apptheme_btn_radio_on_holo_light=0x7f02001b;
        public static final int apptheme_btn_radio_on_pressed_holo_light=0x7f02001c;
        public static final int apptheme_edit_text_holo_light=0x7f02001d;
        public static final int apptheme_fastscroll_thumb_default_holo=0x7f02001e;
        public static final int apptheme_fastscroll_thumb_holo=0x7f02001f;
        public static final int apptheme_fastscroll_thumb_pressed_holo=0x7f020020;
        public static final int apptheme_item_background_holo_light=0x7f020021;
        public static final int apptheme_list_activated_holo=0x7f020022;
        public static final int apptheme_list_focused_holo=0x7f020023;
        public static final int apptheme_list_longpressed_holo=0x7f020024;
        public static final int apptheme_list_pressed_holo_light=0x7f020025;
        public static final int apptheme_list_selector_background_transition_holo_light=0x7f020026;
        public static final int apptheme_list_selector_disabled_holo_light=0x7f020027;
        public static final int apptheme_list_selector_holo_light=0x7f020028;
        public static final int apptheme_progress_bg_holo_light=0x7f020029;
        public static final int apptheme_progress_horizontal_holo_light=0x7f02002a;
        public static final int apptheme_progress_indeterminate_horizontal_holo_light=0x7f02002b;
        public static final int apptheme_progress_primary_holo_light=0x7f02002c;
        public static final int apptheme_progress_secondary_holo_light=0x7f02002d;
        public static final int apptheme_progressbar_indeterminate_holo1=0x7f02002e;
        public static final int apptheme_progressbar_indeterminate_holo2=0x7f02002f;
        public static final int apptheme_progressbar_indeterminate_holo3=0x7f020030;
        public static final int apptheme_progressbar_indeterminate_holo4=0x7f020031;
        public static final int apptheme_progressbar_indeterminate_holo5=0x7f020032;
        public static final int apptheme_progressbar_indeterminate_holo6=0x7f020033;
        public static final int apptheme_progressbar_indeterminate_holo7=0x7f020034;
        public static final int apptheme_progressbar_indeterminate_holo8=0x7f020035;
        public static final int apptheme_scrubber_control_disabled_holo=0x7f020036;
        public static final int apptheme_scrubber_control_focused_holo=0x7f020037;
        public static final int apptheme_scrubber_control_normal_holo=0x7f020038;
        public static final int apptheme_scrubber_control_pressed_holo=0x7f020039;
        public static final int apptheme_scrubber_control_selector_holo_light=0x7f02003a;
        public static final int apptheme_scrubber_primary_holo=0x7f02003b;
        public static final int apptheme_scrubber_progress_horizontal_holo_light=0x7f02003c;
        public static final int apptheme_scrubber_secondary_holo=0x7f02003d;
        public static final int apptheme_scrubber_track_holo_light=0x7f02003e;
        public static final int apptheme_spinner_background_holo_light=0x7f02003f;
        public static final int apptheme_spinner_default_holo_light=0x7f020040;
        public static final int apptheme_spinner_disabled_holo_light=0x7f020041;
        public static final int apptheme_spinner_focused_holo_light=0x7f020042;
        public static final int apptheme_spinner_pressed_holo_light=0x7f020043;
        public static final int apptheme_text_select_handle_left=0x7f020044;
        public static final int apptheme_text_select_handle_middle=0x7f020045;
        public static final int apptheme_text_select_handle_right=0x7f020046;
        public static final int apptheme_textfield_activated_holo_light=0x7f020047;
        public static final int apptheme_textfield_default_holo_light=0x7f020048;
        public static final int apptheme_textfield_disabled_focused_holo_light=0x7f020049;
        public static final int apptheme_textfield_disabled_holo_light=0x7f02004a;
        public static final int apptheme_textfield_focused_holo_light=0x7f02004b;
        public static final int ic_launcher=0x7f02004c;
        public static final int tb_512=0x7f02004d;
    }
    public static final class id {
        public static final int container=0x7f0a0000;
        public static final int preview_container=0x7f0a0001;
        public static final int slider=0x7f0a0004;
        public static final int slider_preference_layout=0x7f0a0002;
        public static final int text=0x7f0a0003;
    }
    public static final class layout {
        public static final int settings=0x7f030000;
        public static final int slider_preference=0x7f030001;
    }
    public static final class raw {
        public static final int cloud=0x7f050000;
        public static final int s_cloud=0x7f050001;
    }
    public static final class string {
        public static final int admob_key_key=0x7f080001;
        public static final int admob_timestamp_key=0x7f080000;
        public static final int app_name=0x7f080007;
        public static final int cloudiness=0x7f08000f;
        public static final int cloudiness_key=0x7f080003;
        public static final int cloudiness_summary=0x7f080010;
        public static final int description=0x7f080009;
        public static final int fog=0x7f080013;
        public static final int fog_color=0x7f080015;
        public static final int fog_color_key=0x7f080006;
        public static final int fog_color_summary=0x7f080016;
        public static final int fog_key=0x7f080005;
        public static final int fog_summary=0x7f080014;
        public static final int full_screen_view=0x7f08000c;
        public static final int motion_speed=0x7f08000d;
        public static final int motion_speed_key=0x7f080002;
        public static final int motion_speed_summary=0x7f08000e;
        public static final int quality=0x7f080011;
        public static final int quality_key=0x7f080004;
        public static final int quality_summary=0x7f080012;
        public static final int set_wallpaper=0x7f08000b;
        public static final int three_d_spring=0x7f080008;
        public static final int wallpaper_settings=0x7f08000a;
    }
    public static final class style {
        public static final int AppTheme=0x7f07000d;
        public static final int AutoCompleteTextViewAppTheme=0x7f070001;
        public static final int ButtonAppTheme=0x7f070004;
        public static final int ButtonStyle=0x7f07000f;
        public static final int CheckBoxAppTheme=0x7f070002;
        public static final int EditTextAppTheme=0x7f070000;
        public static final int ImageButtonAppTheme=0x7f070005;
        public static final int ListViewAppTheme=0x7f07000a;
        public static final int ListViewAppTheme_White=0x7f07000b;
        public static final int ProgressBarAppTheme=0x7f070008;
        public static final int RadioButtonAppTheme=0x7f070003;
        public static final int SeekBarAppTheme=0x7f070009;
        public static final int SkyAppTheme=0x7f070010;
        public static final int SkyAppTheme_FullScreen=0x7f070011;
        public static final int SpinnerAppTheme=0x7f070006;
        public static final int SpinnerDropDownItemAppTheme=0x7f070007;
        public static final int SpinnerItemAppTheme=0x7f07000c;
        public static final int _AppTheme=0x7f07000e;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int sky=0x7f040001;
    }
}
