package com.evtavio.sdk;

public final class R {

    public static final class bool {
        public static int is_landscape = 2131034120;
        public static int is_tablet = 2131034121;

        private bool() {
        }
    }

    public static final class color {
        public static int evtavio_banner_border_color = 2131099707;
        public static int evtavio_banner_color = 2131099708;
        public static int evtavio_black = 2131099709;
        public static int evtavio_blue = 2131099710;
        public static int evtavio_button_border_color = 2131099711;
        public static int evtavio_orange_color = 2131099712;
        public static int evtavio_un_mute_prompt = 2131099713;
        public static int evtavio_white = 2131099714;
        public static int banner_background_color = 2131099719;
        public static int colorAccent = 2131099741;
        public static int colorPrimary = 2131099742;
        public static int colorPrimaryDark = 2131099743;

        private color() {
        }
    }

    public static final class drawable {
        public static int evtavio_blue_rounded_background = 2131230953;
        public static int evtavio_button_border = 2131230954;
        public static int evtavio_circular_progress_bar = 2131230955;
        public static int evtavio_circular_shape = 2131230956;
        public static int evtavio_ic_audio = 2131230957;
        public static int evtavio_ic_skip = 2131230958;
        public static int evtavio_ic_stop = 2131230959;
        public static int fallback_banner_leaderboard = 2131231275;
        public static int fallback_banner_rectangle = 2131231276;
        public static int google_logo = 2131231286;
        public static int ic_placeholer = 2131231351;
        public static int info_icon = 2131231376;
        public static int progress_counter_background = 2131231615;
        public static int report_ad_info = 2131231616;
        public static int rounded_background = 2131231617;

        private drawable() {
        }
    }

    public static final class ViewId {
        public static int video_view = 2131363251;

        private ViewId() {
        }
    }

    public static final class layout {
        public static int activity_player = 2131558428;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ad_rewarded = 2131886114;
        public static int ad_skippable = 2131886115;
        public static int android = 2131886170;
        public static int app_name = 2131886174;
        public static int default_session = 2131886321;
        public static int logo = 2131886463;
        public static int media_url_mp3 = 2131886548;
        public static int media_url_mp4 = 2131886549;
        public static int mobile = 2131886550;
        public static int player_activity_name = 2131886620;
        public static int prompt_volume_dialogue_message = 2131886624;
        public static int sdk_version = 2131886641;
        public static int tablet = 2131886655;

        private string() {
        }
    }

    public static final class style {
        public static int EvtavioCircular = 2131951659;
        public static int EvtavioStyleButtonPrompt = 2131951660;
        public static int PlayerTheme = 2131952012;

        private style() {
        }
    }

    private R() {
    }
}
