package in.mellavo.wordbingo.androidResources;

public final class R {

  private R() {}

  public static final class anim {

    private anim() {}

    public static int quick_fade_in = 2130772009;

    public static int quick_fade_out = 2130772010;
  }

  public static final class color {

    private color() {}

    public static int white = 2131100446;
  }

  public static final class drawable {

    private drawable() {}

    public static int button_green = 2131231112;

    public static int calendar = 2131231113;

    public static int circle = 2131231115;

    public static int dbh_pattern_large = 2131231163;

    public static int dbh_pattern_large_png = 2131231164;

    public static int dbh_pattern_small = 2131231165;

    public static int dbh_pattern_small_png = 2131231166;

    public static int default_profile = 2131231167;

    public static int dlr_bg_large = 2131231173;

    public static int dlr_bg_pattern_large = 2131231174;

    public static int dlr_bg_pattern_small = 2131231175;

    public static int dlr_bg_small = 2131231176;

    public static int dlr_day_holder = 2131231177;

    public static int dlr_day_holder_large = 2131231178;

    public static int frame_0 = 2131231279;

    public static int frenzy_event_notif_bg_large = 2131231280;

    public static int frenzy_event_notif_bg_small = 2131231281;

    public static int generic_bg_pattern_large = 2131231282;

    public static int generic_bg_pattern_small = 2131231283;

    public static int generic_pattern_large = 2131231284;

    public static int generic_pattern_small = 2131231285;

    public static int icon_large = 2131231359;

    public static int icon_large_without_bg = 2131231360;

    public static int icon_small = 2131231362;

    public static int icon_small_v2 = 2131231363;

    public static int iq_boost_bg_large = 2131231377;

    public static int iq_boost_bg_small = 2131231378;

    public static int iq_boost_notif_bg_large = 2131231379;

    public static int iq_boost_notif_bg_small = 2131231380;

    public static int lb_bg_pattern_large = 2131231381;

    public static int lb_bg_pattern_small = 2131231382;

    public static int lb_pattern_large = 2131231383;

    public static int lb_pattern_small = 2131231384;

    public static int notif_bg_transparent = 2131231584;

    public static int rux_best_match_bg_pattern_small = 2131231618;

    public static int rux_best_match_notif_bg_large = 2131231619;

    public static int rux_best_match_notif_bg_pattern_large = 2131231620;

    public static int rux_best_match_notif_bg_small = 2131231621;

    public static int solo_pattern_large = 2131231628;

    public static int solo_pattern_small = 2131231629;

    public static int solo_series_pattern_large = 2131231630;

    public static int solo_series_pattern_small = 2131231631;

    public static int swap_frenzy_bg_pattern_big = 2131231632;

    public static int swap_frenzy_bg_pattern_small = 2131231633;

    public static int tile_icon = 2131231636;

    public static int word_saga_bg_large = 2131231740;

    public static int word_saga_bg_pattern_large = 2131231741;

    public static int word_saga_bg_pattern_small = 2131231742;

    public static int word_saga_bg_small = 2131231743;

    public static int wotd_bg_large = 2131231744;

    public static int wotd_bg_pattern_large = 2131231745;
  }

  public static final class font {

    private font() {}

    public static int lato_bold = 2131296257;

    public static int lato_extra_bold = 2131296258;

    public static int lato_medium = 2131296259;

    public static int nunito_black = 2131296261;

    public static int roboto_bold = 2131296262;

    public static int tile_font = 2131296264;
  }

  public static final class id {

    private id() {}

    public static int art_image = 2131361967;

    public static int art_image2 = 2131361968;

    public static int art_image3 = 2131361969;

    public static int art_text = 2131361970;

    public static int bg = 2131361988;

    public static int button_text = 2131362066;

    public static int day_text = 2131362142;

    public static int icon_left = 2131362389;

    public static int icon_right = 2131362391;

    public static int image = 2131362395;

    public static int image_holder = 2131362397;

    public static int image_notif = 2131362398;

    public static int item = 2131362616;

    public static int large = 2131362629;

    public static int notif_action = 2131362936;

    public static int notif_bg = 2131362937;

    public static int opponent_name = 2131362953;

    public static int opponent_profile = 2131362954;

    public static int profile_pic = 2131362980;

    public static int score_bubble = 2131363014;

    public static int score_text = 2131363015;

    public static int small_notif_tile = 2131363053;

    public static int start_notif = 2131363084;

    public static int text = 2131363116;

    public static int text1 = 2131363117;

    public static int tile = 2131363136;

    public static int tile_holder = 2131363137;

    public static int tile_letter = 2131363138;

    public static int title = 2131363141;

    public static int vs_image = 2131363262;
  }

  public static final class layout {

    private layout() {}

    public static int big_notif_dlr_layout = 2131558445;

    public static int big_notif_tile_layout = 2131558446;

    public static int big_notif_with_art_text_button_layout = 2131558447;

    public static int big_notif_with_missingart_text_button_layout = 2131558448;

    public static int mp_bot_game_start_big_layout = 2131558784;

    public static int profile_image_layout = 2131558849;

    public static int seasons_event_progress_big_layout = 2131558851;

    public static int small_notif_dlr_layout = 2131558857;

    public static int small_notif_with_art_text_art_layout = 2131558858;

    public static int small_notif_with_art_text_art_text_layout = 2131558859;

    public static int small_notif_with_art_text_layout = 2131558860;

    public static int small_text_notif_with_tile = 2131558861;

    public static int static_image_notif = 2131558862;

    public static int tile_layout = 2131558881;

    public static int tile_layout_with_left_margin = 2131558882;

    public static int tile_layout_with_score = 2131558883;
  }

  public static final class string {

    private string() {}

    public static int app_name = 2131886174;

    public static int check = 2131886253;

    public static int join = 2131886454;

    public static int lb_new_button_text = 2131886457;

    public static int lb_new_notif_large_desc = 2131886458;

    public static int lb_new_notif_small_label = 2131886459;

    public static int leading_turn_notif_text = 2131886460;

    public static int learn_more = 2131886461;

    public static int move_subtitle = 2131886552;

    public static int name_letter = 2131886590;

    public static int play = 2131886618;

    public static int play_your_turn = 2131886619;

    public static int wotd_notif_label = 2131886791;
  }

  public static final class style {

    private style() {}

    public static int Style_ActivityFadeAnimation = 2131952114;

    public static int Theme_PopupFlutter = 2131952355;

    public static int Theme_Transparent = 2131952356;
  }

  public static final class xml {

    private xml() {}

    public static int network_security_config_debug = 2132082696;

    public static int network_security_config_release = 2132082697;
  }
}
