package in.mellavo.admon;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static int ad_counter_text = 2131558429;
        public static int black_screen_with_ad_loading = 2131558604;
        public static int close_button_with_progress = 2131558617;
    }

    public static final class drawable {
        private drawable() {}

        public static int close_button_background = 2131231118;
        public static int flag_progress_ring = 2131231277;
        public static int flat_progress_ring = 2131231278;
    }

    public static final class id {
        private id() {}

        public static int ad_counter_text = 2131361885;
        public static int ad_icon = 2131361886;
        public static int brand_text = 2131362047;
        public static int close_button = 2131362099;
        public static int loading_ring = 2131362650;
        public static int loading_title = 2131362651;
        public static int progress_ring = 2131362986;
        public static int progress_text = 2131362987;
    }
}
