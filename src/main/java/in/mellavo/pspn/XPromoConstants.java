package in.mellavo.pspn;

import in.mellavo.wordbingo.R;

public class XPromoConstants
{
    /**
     * Both arrays hold 11 entries in matching order, so index i pairs a package with a game id,
     * e.g. in.mellavo.wordtrip with 9; add or remove entries in both together.
     */
    public static final String[] PSGamesPackageIds = {"in.mellavo.wordtrip", "in.mellavo.tripcross", "in.crossy.daily_crossword",
            "in.WordSearch.WordBliss", "in.cardgame.solitaire", "com.littleengine.wordpal", "in.crossword.wordplanet", "in.daily_puzzle.crossword",
            "in.mellavo.wordbingo","in.tripeaks.solitaire","in.mellavo.wordsearch"};
    public static final int[] PSGAMEIDS = {9, 11, 8, 14, 16, 10, 15, 17, 20,18,22};
    public static final int CountryCodes = R.array.CountryCodes;
    public static final String TRACK_XPROMO = "XPROMO";
    public static final String GLOBAL_SHARED_PREF="wotr_pref";
    public static final String ALL_GAMES_DATA="allGamesData";
    public static final String CROSS_GAME_PROGRESS="crossGameProgress";
    public static final String LAST_UPDATE="last_update";
    public static final String GAME_ID_AS_STRING = "game_id";
    /**
     * Not final, so other code can reassign these channel values at runtime.
     */
    public static  String NOTIFICATION_CHANNEL_PUSH = "push_notif";
    public static   String NOTIFICATION_CHANNEL_PUSH_NAME = "others";
    //Contact permission
    public static final String PREF_CONTACTS_PERM = "contacts_permission";
    public static final int CONTACTS_REQUEST_ID=3224;


}
