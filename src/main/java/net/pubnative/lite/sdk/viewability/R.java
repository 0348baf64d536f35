package net.pubnative.lite.sdk.viewability;

public final class R {

    public static final class attr {
        public static int alpha = 2130968676;
        public static int font = 2130969144;
        public static int fontProviderAuthority = 2130969146;
        public static int fontProviderCerts = 2130969147;
        public static int fontProviderFetchStrategy = 2130969149;
        public static int fontProviderFetchTimeout = 2130969150;
        public static int fontProviderPackage = 2130969151;
        public static int fontProviderQuery = 2130969152;
        public static int fontStyle = 2130969154;
        public static int fontVariationSettings = 2130969155;
        public static int fontWeight = 2130969156;
        public static int ttcIndex = 2130969894;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100396;
        public static int notification_icon_bg_color = 2131100397;
        public static int ripple_material_light = 2131100411;
        public static int secondary_text_default_material_light = 2131100413;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165342;
        public static int compat_button_inset_vertical_material = 2131165343;
        public static int compat_button_padding_horizontal_material = 2131165344;
        public static int compat_button_padding_vertical_material = 2131165345;
        public static int compat_control_corner_material = 2131165346;
        public static int compat_notification_large_icon_max_height = 2131165347;
        public static int compat_notification_large_icon_max_width = 2131165348;
        public static int notification_action_icon_size = 2131165915;
        public static int notification_action_text_size = 2131165916;
        public static int notification_big_circle_margin = 2131165917;
        public static int notification_content_margin_start = 2131165918;
        public static int notification_large_icon_height = 2131165919;
        public static int notification_large_icon_width = 2131165920;
        public static int notification_main_column_padding_top = 2131165921;
        public static int notification_media_narrow_margin = 2131165922;
        public static int notification_right_icon_size = 2131165923;
        public static int notification_right_side_padding_top = 2131165924;
        public static int notification_small_icon_background_padding = 2131165925;
        public static int notification_small_icon_size_as_large = 2131165926;
        public static int notification_subtext_size = 2131165927;
        public static int notification_top_pad = 2131165928;
        public static int notification_top_pad_large_text = 2131165929;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231585;
        public static int notification_bg = 2131231586;
        public static int notification_bg_low = 2131231587;
        public static int notification_bg_low_normal = 2131231588;
        public static int notification_bg_low_pressed = 2131231589;
        public static int notification_bg_normal = 2131231590;
        public static int notification_bg_normal_pressed = 2131231591;
        public static int notification_icon_background = 2131231592;
        public static int notification_template_icon_bg = 2131231594;
        public static int notification_template_icon_low_bg = 2131231595;
        public static int notification_tile_bg = 2131231596;
        public static int notify_panel_notification_icon_bg = 2131231597;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361823;
        public static int accessibility_custom_action_0 = 2131361824;
        public static int accessibility_custom_action_1 = 2131361825;
        public static int accessibility_custom_action_10 = 2131361826;
        public static int accessibility_custom_action_11 = 2131361827;
        public static int accessibility_custom_action_12 = 2131361828;
        public static int accessibility_custom_action_13 = 2131361829;
        public static int accessibility_custom_action_14 = 2131361830;
        public static int accessibility_custom_action_15 = 2131361831;
        public static int accessibility_custom_action_16 = 2131361832;
        public static int accessibility_custom_action_17 = 2131361833;
        public static int accessibility_custom_action_18 = 2131361834;
        public static int accessibility_custom_action_19 = 2131361835;
        public static int accessibility_custom_action_2 = 2131361836;
        public static int accessibility_custom_action_20 = 2131361837;
        public static int accessibility_custom_action_21 = 2131361838;
        public static int accessibility_custom_action_22 = 2131361839;
        public static int accessibility_custom_action_23 = 2131361840;
        public static int accessibility_custom_action_24 = 2131361841;
        public static int accessibility_custom_action_25 = 2131361842;
        public static int accessibility_custom_action_26 = 2131361843;
        public static int accessibility_custom_action_27 = 2131361844;
        public static int accessibility_custom_action_28 = 2131361845;
        public static int accessibility_custom_action_29 = 2131361846;
        public static int accessibility_custom_action_3 = 2131361847;
        public static int accessibility_custom_action_30 = 2131361848;
        public static int accessibility_custom_action_31 = 2131361849;
        public static int accessibility_custom_action_4 = 2131361850;
        public static int accessibility_custom_action_5 = 2131361851;
        public static int accessibility_custom_action_6 = 2131361852;
        public static int accessibility_custom_action_7 = 2131361853;
        public static int accessibility_custom_action_8 = 2131361854;
        public static int accessibility_custom_action_9 = 2131361855;
        public static int action_container = 2131361867;
        public static int action_divider = 2131361869;
        public static int action_image = 2131361870;
        public static int action_text = 2131361877;
        public static int actions = 2131361878;
        public static int async = 2131361972;
        public static int blocking = 2131362039;
        public static int chronometer = 2131362088;
        public static int dialog_button = 2131362155;
        public static int forever = 2131362265;
        public static int icon = 2131362383;
        public static int icon_group = 2131362387;
        public static int info = 2131362402;
        public static int italic = 2131362615;
        public static int line1 = 2131362641;
        public static int line3 = 2131362642;
        public static int normal = 2131362934;
        public static int notification_background = 2131362938;
        public static int notification_main_column = 2131362939;
        public static int notification_main_column_container = 2131362940;
        public static int right_icon = 2131363001;
        public static int right_side = 2131363002;
        public static int tag_accessibility_actions = 2131363099;
        public static int tag_accessibility_clickable_spans = 2131363100;
        public static int tag_accessibility_heading = 2131363101;
        public static int tag_accessibility_pane_title = 2131363102;
        public static int tag_screen_reader_focusable = 2131363106;
        public static int tag_transition_group = 2131363108;
        public static int tag_unhandled_key_event_manager = 2131363109;
        public static int tag_unhandled_key_listeners = 2131363110;
        public static int text = 2131363116;
        public static int text2 = 2131363118;
        public static int time = 2131363139;
        public static int title = 2131363141;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427399;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558626;
        public static int notification_action = 2131558815;
        public static int notification_action_tombstone = 2131558816;
        public static int notification_template_custom_big = 2131558823;
        public static int notification_template_icon_group = 2131558824;
        public static int notification_template_part_chronometer = 2131558828;
        public static int notification_template_part_time = 2131558829;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886652;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952174;
        public static int TextAppearance_Compat_Notification_Info = 2131952175;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952177;
        public static int TextAppearance_Compat_Notification_Time = 2131952180;
        public static int TextAppearance_Compat_Notification_Title = 2131952182;
        public static int Widget_Compat_NotificationActionContainer = 2131952535;
        public static int Widget_Compat_NotificationActionText = 2131952536;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968676, 2130969259};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969144, 2130969154, 2130969155, 2130969156, 2130969894};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        private styleable() {
        }
    }

    private R() {
    }
}
