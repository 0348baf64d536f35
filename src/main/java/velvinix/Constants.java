/*
 * Gathers the app-wide constants as static fields of a single class with no methods: keys for
 * stored preferences and files, server endpoints, tracking event labels, notification type and
 * image names, experiment variant labels and time units. Other code reads them by name, and the
 * class holds no other state. Most fields are compile-time constants, so their values are copied
 * into every class that reads them. Three String fields are not final, though, and two maps and
 * one set are final references to mutable collections. Several labels share the same text, so code
 * that compares strings cannot tell those fields apart.
 */
package velvinix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Constants {
    public static final int KEEP_ACTIVITY = 1;
    /**
     * APP_NAME and ALARM_RECEIVER lack final, so any code can reassign them, and every later
     * reader sees the new value. The static final String fields with literal initializers work
     * differently: they are compile-time constants inlined into each reading class, so changing
     * one means recompiling those readers too.
     */
    public static String APP_NAME = "WordBingo";
    public static String ALARM_RECEIVER = "in.mellavo.wordbingo.alarm.action.trigger";
    public static final String PROFILE_PIC = "mypic.jpeg";
    public static final int ACTION_RESULT_PICK_IMAGE = 101;
    public static final String PREF = "wordBingoPrefs";
    public static final String SHARED_PREFERENCES_TAG = "wo_sp";
    public static final String UNITY_SHARED_PREF_PATH = "in.mellavo.wordbingo.v2.playerprefs";
    /**
     * PROD and STAGING are the two environment labels, and each has its own GAME_SERVER_ endpoint
     * declared alongside it.
     */
    public static final String PROD = "production";
    public static final String GAME_SERVER_PROD = "https://api.example:11020/rest";
    public static final String GAME_SERVER_STAGING = "https://api.example:13020/rest";
    public static final String STAGING = "staging";
    /**
     * ENV and GAME_SERVER are chosen on separate lines. ENV takes the STAGING label and
     * GAME_SERVER the staging endpoint, and nothing ties the two together. Moving to PROD
     * therefore means changing both lines at once, or the label and the endpoint will disagree.
     */
    public static final String ENV = STAGING;
    public static final String GAME_SERVER = GAME_SERVER_STAGING;
    /**
     * TRACKING_SERVER is a single fixed endpoint; unlike GAME_SERVER it does not follow ENV.
     */
    public static final String TRACKING_SERVER = "https://api.example:11000/rest";
    public static final String UNITY_NATIVE_CALLBACK_HANDLER = "NativeCallbackHandler";
    public static final String GAME_UNITY_NATIVE_CALLBACK_HANDLER = "GameNativeCallbackHandler";
    public static final String NOTIFICATION_CHANNEL = "WordBingo";
    public static final int GAME_ID = 20;
    public static final String IDENTIFIER = "in.mellavo.wordbingo";
    public static final String PLAY_WORD_ON = "Play Word Bingo";
    public static final int CLIENT = 0;
    public static final String BOT_MOVE_NOTIF = "BOT_MOVE_NOTIF";
    /**
     * Each METHOD_ value, like PARSE_LIST_OF_CALLABCKS, is a method name held as plain text.
     * Nothing here checks that a method with that name exists, so renaming the target means
     * editing the string to match exactly, including case.
     */
    public static final String METHOD_PROFILE_PIC_CHOSEN = "ProfilePicChosen";
    public static final String METHOD_HANDLE_DYNAMIC_LINK = "HandleDynamicLinkReceivedFromIntent";
    public static final String PARSE_LIST_OF_CALLABCKS = "ParseInfoFromStorageAndExecuteCallBacks";
    public static final String METHOD_SAVE_CONTACTS_DATA = "SaveContactsData";
    public static final String METHOD_SAVE_MATCH_MAKING_DATA = "SaveMatchMakingData";
    public static final String METHOD_UPDATE_USER_CONSENT = "UpdateUserConsent";
    public static final String METHOD_SET_LOCAL_NOTIFICATION_DATA = "SetLocalNotificationData";
    public static final String METHOD_GET_NOTIFICATION_PERMISSION = "GetNotificationPermission";
    public static final String METHOD_LOCAL_NOTIF_DATA_RECEIVER = "LocalNotifDataReceiver";
    public static final String METHOD_NOTIF_DATA_RECEIVER = "NotifDataReceiver";
    public static final String METHOD_SEND_DATA_TO_CCPA = "SendDataToCCPAv3";
    public static final String METHOD_HANDLE_BRIDGE_CALL = "HandleBridgeCall";
    public static final String METHOD_INTERNET_CONNECTIVITY_CHANGED = "InternetConnectivityChangeDetected";
    /**
     * FILE_NOTIF_INFO is also non-final, so the file name it yields can be changed at run time,
     * unlike the file names declared further down.
     */
    public static String FILE_NOTIF_INFO = "botNotifGameData.dat";
    public static final String DRAWABLE = "drawable";
    public static final String GAMEID_TEXT = "gameId";
    public static final String SOLO_BOT_ID_TEXT = "soloBotId";
    public static final String KEY_MP_BOT_NAME = "mpbotName";
    public static final String BOT_PROFILE_PIC_PREFIX = "friendly_";
    public static final String SOLO_BOT_PROFILE_PIC_PREFIX = "solo_bot_";
    public static final String SOLO_PROGRESS_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_progress_bot_large_";
    public static final String SOLO_RESET_BOT_PROFILE_PIC_SMALL_PREFIX = "solo_reset_bot_small_";
    public static final String SOLO_RESET_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_reset_bot_large_";
    public static final String SOLO_END_REMINDER_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_end_reminder_bot_large_";
    public static final String BOT_PIC_KEY = "botPic";
    /**
     * The two bot reference-id prefixes are both six characters long and differ only in their last
     * character, '^' versus '_'. A prefix test on the shared first five characters, "%BOT%",
     * matches both forms; telling them apart needs the full prefix.
     */
    public static final String NEW_BOT_REFID_PREFIX = "%BOT%^";
    public static final String OLD_BOT_REFID_PREFIX = "%BOT%_";
    public static final String TRACK_C = "track_c";
    public static final String TRACK_F = "track_f";
    public static final String TRACK_S = "track_s";
    public static final String TRACK_P = "track_p";
    public static final String TRACK_G = "track_g";
    public static final String TRACK_K = "track_k";
    public static final String TRACK_O = "track_o";
    /**
     * TRACK_D0_D1 uses a hyphen where the other labels use underscores, so it must be matched
     * exactly as written.
     */
    public static final String TRACK_D0_D1 = "d0-d1";

    public static final String TRACK_INSTALL = "install";
    public static final String TRACK_REWARD = "reward";
    public static final String TRACK_PROGRESS = "progress";
    public static final String TRACK_END = "end";

    /**
     * The leaderboard labels are the base text "leaderboard" plus a suffix: D1 is "leaderboard_1",
     * and so on up to D4, "leaderboard_4".
     */
    public static final String TRACK_NOTIF_LEADERBOARD = "leaderboard";
    public static final String TRACK_NOTIF_LEADERBOARD_D1 = "leaderboard_1";
    public static final String TRACK_NOTIF_LEADERBOARD_D2 = "leaderboard_2";
    public static final String TRACK_NOTIF_LEADERBOARD_D3 = "leaderboard_3";
    public static final String TRACK_NOTIF_LEADERBOARD_D4 = "leaderboard_4";

    public static final String TRACK_DUMMY_REFID = "wb_refid";
    public static final int TRACK_MOD_VAL = 10000;
    public static final String TRACK_TEXT = "text";
    public static final String TRACK_IMAGE = "image";
    public static final String TRACK_TURN = "turn";
    public static final String TRACK_CHAT = "chat";
    public static final String TRACK_FRIEND_ONLINE = "friend_online";
    public static final String TRACK_INSTANT_BOT = "instant_bot";
    public static final String INSTALL_REF_TRACKING_SENT = "INSTALL_REF_TRACKING_SENT";
    public static final String TRACK_SENT = "sent";
    public static final String TRACK_NOT_SENT = "not_sent";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_AUTO_FORFEIT = "auto_forfeit";

    public static final String TRACK_ALARM_TRIGGERED = "alarm_triggered";
    public static final String TRACK_START = "start";
    public static final String TRACK_REMINDER = "reminder";
    public static final String TRACK_REMINDER_V2 = "reminder_v2";
    public static final String TRACK_CONDITION_CHECK = "condition_check";
    public static final String TRACK_CHECK_TRUE = "check_true";
    public static final String TRACK_CHECK_FALSE = "check_false";
    public static final String TRACK_MINIMIZE = "minimize";
    public static final String TRACK_HELP_CENTER = "help_center";
    public static final String TRACK_FIRST_LAUNCH_PII = "pii_first_launch";
    public static final String TRACK_LB_UNLOCKED = "lb_unlocked";
    /**
     * TRACK_GET_REWARD carries a version suffix in its text ("get_reward_v1"), so changing that
     * suffix produces a different label from the one sent before.
     */
    public static final String TRACK_GET_REWARD = "get_reward_v1";
    public static final String TRACK_D1_NON_RETURNER = "d1_non_returner";
    public static final String TRACK_PUSH = "push";
    public static final String TRACK_LOCAL = "local";
    public static final String TRACK_EXCEPTION = "exception";
    public static final String TRACK_GAME_PLAY = "GamePlay";
    public static final String TRACK_NEW_GAME = "new_game";
    public static final String TRACK_NEW_GAME_D0 = "new_game_d0";
    public static final String TRACK_NEW_GAME_OTHER = "new_game_other";
    public static final String TRACK_PASS = "pass";
    public static final String TRACK_PLAYER = "player";
    public static final String TRACK_NUDGE = "nudge";
    public static final String TRACK_RESET = "reset";
    public static final String TRACK_ADD_FRIEND = "add_friend";
    public static final String TRACK_DAILY_REMINDER = "daily_reminder";
    public static final String TRACK_DAILY_QUEST = "daily_quest";
    public static final String TRACK_DQ_REMINDER = "dq_reminder";
    public static final String TRACK_DQ_LAPSER = "dq_lapser";
    public static final String TRACK_D0_WORD_REVEAL = "word_reveal";
    public static final String TRACK_D0_D1_NOTIFS = "d0_d1_notifs";
    public static final String TRACK_D0_GAME_START_V1 = "game_start_v1";
    public static final String TRACK_COME_BACK = "come_back";
    public static final String TRACK_WOTD = "wotd";
    public static final String TRACK_MP_BOT = "mp_bot";
    public static final String TRACK_DBH = "dbh";

    /**
     * The daily-login labels C0 through C7 form eight continuous steps. The local notification
     * types below run only from dlrContinuous1 to dlrContinuous7, so the two sets do not line up
     * one to one by count.
     */
    public static final String TRACK_DLR_DAILY_BONUS = "daily_bonus";
    public static final String TRACK_DLR_CONTINUOUS_C0 = "C0";
    public static final String TRACK_DLR_CONTINUOUS_C1 = "C1";
    public static final String TRACK_DLR_CONTINUOUS_C2 = "C2";
    public static final String TRACK_DLR_CONTINUOUS_C3 = "C3";
    public static final String TRACK_DLR_CONTINUOUS_C4 = "C4";
    public static final String TRACK_DLR_CONTINUOUS_C5 = "C5";
    public static final String TRACK_DLR_CONTINUOUS_C6 = "C6";
    public static final String TRACK_DLR_CONTINUOUS_C7 = "C7";
    public static final String TRACK_DLR_MILESTONE = "milestone";
    public static final String TRACK_DLR_PREVIOUS_MILESTONE = "prev_milestone";
    public static final String TRACK_DLR_MILESTONE_LAPSER = "milestone_lapser";
    public static final String TRACK_DLR_PREVIOUS_MILESTONE_LAPSER = "prev_milestone_lapser";
    public static final String TRACK_DLR_FEATURE = "feature";
    /**
     * TRACK_DLR_LAPSER has the same text, "lapser", as TRACK_LAPSER further down. A string
     * comparison treats the two as equal, so they can only be told apart by where they are used.
     */
    public static final String TRACK_DLR_LAPSER = "lapser";
    /**
     * TRACK_DLR_LAPSER_L1 is upper-case "L1" while TRACK_LAPSER_L1 is lower-case "l1". equals
     * keeps them distinct, but equalsIgnoreCase or lower-casing would merge them.
     */
    public static final String TRACK_DLR_LAPSER_L1 = "L1";

    public static final String TRACK_FB_AMM = "fb_amm";

    public static final String TRACK_SOLO_SERIES = "solo_series";
    public static final String TRACK_SOLO_MOVE_REMINDER = "move_reminder";
    public static final String TRACK_END_REMINDER = "end_reminder";

    public static final String TRACK_LAPSER = "lapser";
    public static final String TRACK_LAPSER_L1 = "l1";
    public static final String TRACK_LAPSER_L2 = "l2";
    public static final String TRACK_LAPSER_L3 = "l3";
    public static final String TRACK_LAPSER_L4 = "l4";
    public static final String TRACK_LAPSER_L5 = "l5";
    public static final String TRACK_LAPSER_L6 = "l6";
    public static final String TRACK_LAPSER_L7 = "l7";
    public static final String TRACK_LAPSER_L14 = "l14";
    public static final String TRACK_LAPSER_L21 = "l21";
    public static final String TRACK_LAPSER_L30 = "l30";

    /**
     * Hours are on the 0-23 clock; 10 means 10:00. Slots 1 and 3 both hold 10, so any two triggers
     * built from them land at the same hour of day.
     */
    public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_1 = 10;
    public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_2 = 14;
    public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_3 = 10;
    public static final String WOTD_DATA_FILE = "wotdConfig.json";

    /**
     * These names, like the other .dat and .json names in this class, are bare file names with no
     * directory part. Renaming one makes data saved under the old name unreachable through these
     * constants.
     */
    public static final String USER_DATA_FILE = "playerInfo.dat";
    public static final String LOCAL_FILE_PROFILE_DATA = "profileData.dat";
    public static final String FIREBASE_NOTIF_INFO_FILE = "firebaseInfo.dat";
    public static final String LOCAL_NOTIF_INFO_FILE = "localNotifInfo.dat";
    public static final String LOCAL_FILE_CHAT_MANAGER = "chatsManager.dat";

    public static final String NATIVE_TRACK_FILE = "trackdroid.dat";
    public static final String IMAGE_DATA_FILE_NAME = "imageData.dat";

    public static final String EXP_TURN_NOTIFS_REVAMP = "turn_notif";
    /**
     * Experiment variants are Strings "0" to "8", not ints, so a variant read as text must be
     * compared with equals against these values. Comparing the int 1 with EXP_VAR_1 does not
     * match.
     */
    public static final String EXP_VAR_CONTROL = "0";
    public static final String EXP_VAR_1 = "1";
    public static final String EXP_VAR_2 = "2";
    public static final String EXP_VAR_3 = "3";
    public static final String EXP_VAR_4 = "4";
    public static final String EXP_VAR_5 = "5";
    public static final String EXP_VAR_6 = "6";
    public static final String EXP_VAR_7 = "7";
    public static final String EXP_VAR_8 = "8";
    /**
     * The utm_ keys follow the standard campaign parameter names used in URL query strings, so
     * they must keep that exact lower-case spelling to match incoming parameters.
     */
    public static final String KEY_TRACKING_ID = "tracking_id";
    public static final String KEY_UTM_SOURCE = "utm_source";
    public static final String KEY_UTM_MEDIUM = "utm_medium";
    public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
    public static final String KEY_UTM_TERM = "utm_term";
    public static final String KEY_UTM_CONTENT = "utm_content";
    public static final String INPUT_DATA = "inputData";
    public static final String NAME_KEY = "name";
    public static final String REFID_KEY = "refId";
    public static final String WORD_PLAYED_KEY = "wordPlayed";
    public static final String WORD_SCORE_KEY = "wordScore";
    public static final String NOTIF_TEXT = "notif";
    public static final String NOTIF_DATA_KEY = "data";
    public static final String IS_PUSH_NOTIF = "isPushNotif";
    public static final String NOTIF_TYPE_KEY = "notifType";
    /**
     * NOTIF_TYPE_LOCAL has the same text, "local", as TRACK_LOCAL, so a value from either field
     * compares equal to the other.
     */
    public static final String NOTIF_TYPE_LOCAL = "local";
    public static final String NOTIF_TYPE_LAGGING_TURN = "laggingTurnNotif";
    public static final String NOTIF_TYPE_LEADING_TURN = "leadingTurnNotif";
    /**
     * NOTIF_TYPE_BOT_START and LOCAL_NOTIF_MP_BOT_GAME_START are the same string, while
     * LOCAL_NOTIF_TYPE_BOT_GAME_START is a different one ("botGameStart"). Which of the three is
     * passed decides whether an equals test against the others succeeds.
     */
    public static final String NOTIF_TYPE_BOT_START = "MP_BOT_GAME_START";
    public static final String LOCAL_NOTIF_MP_BOT_GAME_START = "MP_BOT_GAME_START";
    public static final String LOCAL_NOTIF_TYPE_BOT_GAME_START = "botGameStart";
    public static final String LOCAL_NOTIF_TYPE_LAGGING_TURN_BOT = "laggingTurnBotNotif";
    public static final String LOCAL_NOTIF_TYPE_FORFEIT1 = "forfeit1";
    public static final String LOCAL_NOTIF_TYPE_FORFEIT2 = "forfeit2";
    /**
     * LOCAL_NOTIF_TYPE_CHAT shares the text "chat" with TRACK_CHAT, and LOCAL_NOTIF_TYPE_WOTD
     * shares "wotd" with TRACK_WOTD.
     */
    public static final String LOCAL_NOTIF_TYPE_CHAT = "chat";
    public static final String LOCAL_NOTIF_TYPE_D0_COME_BACK = "comeBack";
    public static final String LOCAL_NOTIF_TYPE_D0_REMINDER = "d0Reminder";
    public static final String LOCAL_NOTIF_TYPE_SOLO_REMINDER = "soloDailyChallengeReminder";
    public static final String LOCAL_NOTIF_TYPE_SOLO_RESET = "soloReset";
    public static final String LOCAL_NOTIF_TYPE_SOLO_END_REMINDER = "soloEndReminder";
    public static final String LOCAL_NOTIF_TYPE_SOLO_PROGRESS = "soloProgress";
    public static final String LOCAL_NOTIF_TYPE_SOLO_MOVE_REMINDER = "soloMoveReminder";
    public static final String LOCAL_NOTIF_TYPE_D0_GET_REWARD = "d0GetReward";
    public static final String LOCAL_NOTIF_TYPE_D0_TURN = "d0Turn";
    public static final String LOCAL_NOTIF_TYPE_D1_LB_UNLOCKED = "d1LbUnlocked";
    public static final String LOCAL_NOTIF_TYPE_D1_NON_RETURNER = "d1NonReturner";
    public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER = "lbReminder";
    public static final String LOCAL_NOTIF_TYPE_WORD_REVEAL = "wordReveal";
    public static final String LOCAL_NOTIF_TYPE_GAME_START_V1 = "gameStartV1";
    public static final String LOCAL_NOTIF_TYPE_GAME_OVER = "botGameOver";
    public static final String LOCAL_NOTIF_TYPE_DQ_REMINDER = "dqReminder";
    /**
     * LOCAL_NOTIF_TYPE_DQ_TEXT_VERSION_KEY sits among the type names but is a key ("textVersion"),
     * not a notification type.
     */
    public static final String LOCAL_NOTIF_TYPE_DQ_TEXT_VERSION_KEY = "textVersion";
    public static final String LOCAL_NOTIF_TYPE_DQ_PROGRESS = "dqProgress";
    public static final String LOCAL_NOTIF_TYPE_DQ_END_REMINDER = "dqEndReminder";
    public static final String LOCAL_NOTIF_TYPE_DQ_LAPSER = "dqLapser";
    public static final String LOCAL_NOTIF_TYPE_DQ_RESET = "dqReset";

    public static final String LOCAL_NOTIF_TYPE_WOTD = "wotd";
    public static final String LOCAL_NOTIF_TYPE_DBH_RESET = "dbhReset";
    public static final String LOCAL_NOTIF_TYPE_DBH_DAILY = "dbhDaily";
    public static final String LOCAL_NOTIF_TYPE_DBH_END_REMINDER = "dbhEndReminder";
    public static final String LOCAL_NOTIF_TYPE_DBH_REWARD = "dbhReward";

    /**
     * These four leaderboard reminder values are upper-case words, unlike the camelCase types
     * around them, so case-sensitive comparisons must use them exactly as written.
     */
    public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D1 = "START";
    public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D2 = "REMINDER";
    public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D3 = "END_REMINDER";
    public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D4 = "END";

    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_1 = "dlrContinuous1";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_2 = "dlrContinuous2";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_3 = "dlrContinuous3";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_4 = "dlrContinuous4";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_5 = "dlrContinuous5";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_6 = "dlrContinuous6";
    public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_7 = "dlrContinuous7";
    public static final String LOCAL_NOTIF_TYPE_DLR_MILESTONE = "dlrMilestone";
    public static final String LOCAL_NOTIF_TYPE_DLR_PREVIOUS_MILESTONE = "dlrPreviousMilestone";
    public static final String LOCAL_NOTIF_TYPE_DLR_MILESTONE_LAPSER = "dlrMilestoneLapser";
    public static final String LOCAL_NOTIF_TYPE_DLR_PREVIOUS_MILESTONE_LAPSER = "dlrPreviousMilestoneLapser";
    public static final String LOCAL_NOTIF_TYPE_DLR_FEATURE = "dlrFeature";
    public static final String LOCAL_NOTIF_TYPE_DLR_LAPSER = "dlrLapser";

    /**
     * Lapser notification types begin at L2, while the tracking labels above start at l1, so there
     * is no lapserL1 type to pair with TRACK_LAPSER_L1.
     */
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L2 = "lapserL2";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L3 = "lapserL3";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L4 = "lapserL4";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L5 = "lapserL5";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L6 = "lapserL6";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L7 = "lapserL7";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L14 = "lapserL14";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L21 = "lapserL21";
    public static final String LOCAL_NOTIF_TYPE_LAPSER_L30 = "lapserL30";

    /**
     * The time units are long, so products of them stay in 64-bit arithmetic. For example, 30 *
     * SECONDS_IN_DAY * MILLIS_IN_SECONDS = 30 * 86400 * 1000 = 2,592,000,000, which is above the
     * int maximum of 2,147,483,647. The same product in int would overflow. SECONDS_IN_HOUR is
     * computed as 3600 in int and then widened to long, which is exact.
     */
    public static final long SECONDS_IN_HOUR = 60 * 60;
    public static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;
    public static final long SECONDS_IN_MINUTE = 60;
    public static final long MILLIS_IN_SECONDS = 1000;
    public static final long DURATION_FOR_RESTART = 5;

    public static final String TAG = "WORDBINGO";

    public static final String IAB_PREFIX = "1";
    /**
     * Each consent string is the prefix "1" followed by three characters. For example,
     * IAB_STRING_CONSENTED is "1" + "YNN" = "1YNN", and IAB_STRING_DENIED is "1YYN". Changing
     * IAB_PREFIX changes all three strings at once.
     */
    public static final String IAB_STRING_NOT_APPLICABLE = IAB_PREFIX + "---";
    public static final String IAB_STRING_CONSENTED = IAB_PREFIX + "YNN";
    public static final String IAB_STRING_DENIED = IAB_PREFIX + "YYN";

    /**
     * The four numbered channel ids and NOTIFICATION_CHANNEL_DEFAULT are distinct strings, and
     * NOTIFICATION_CHANNEL above is a fifth.
     */
    public static final String NOTIFICATION_CHANNEL_1 = "WordBingoChannel1";
    public static final String NOTIFICATION_CHANNEL_2 = "WordBingoChannel2";
    public static final String NOTIFICATION_CHANNEL_3 = "WordBingoChannel3";
    public static final String NOTIFICATION_CHANNEL_4 = "WordBingoChannel4";

    public static final String NOTIFICATION_CHANNEL_DEFAULT = "default";

    /**
     * Image names come in pairs: a name ending _small and a matching name ending _large, with the
     * same stem.
     */
    public static final String D1_NON_RETURNER_SMALL = "d1_non_returner_small";
    public static final String D1_NON_RETURNER_LARGE = "d1_non_returner_large";
    public static final String TURN_NOTIF_SMALL = "turn_notif_small";
    public static final String TURN_NOTIF_LARGE = "turn_notif_large";
    public static final String GET_REWARD_SMALL = "get_reward_small";
    public static final String GET_REWARD_LARGE = "get_reward_large";
    public static final String LB_UNLOCKED_SMALL = "lb_unlocked_small";
    public static final String LB_UNLOCKED_LARGE = "lb_unlocked_large";
    public static final String COME_BACK_NOTIF_SMALL = "come_back_small";
    public static final String COME_BACK_NOTIF_LARGE = "come_back_large";
    public static final String WORD_REVEAL_SMALL = "word_reveal_small";
    public static final String WORD_REVEAL_LARGE = "word_reveal_large";
    public static final String GAME_START_V1_SMALL = "game_start_v1_small";
    public static final String GAME_START_V1_LARGE = "game_start_v1_large";

    public static final String DLR_CONTINUOUS_1_SMALL = "dlr_continuous_1_small";
    public static final String DLR_CONTINUOUS_1_LARGE = "dlr_continuous_1_large";
    public static final String DLR_CONTINUOUS_2_SMALL = "dlr_continuous_2_small";
    public static final String DLR_CONTINUOUS_2_LARGE = "dlr_continuous_2_large";
    public static final String DLR_CONTINUOUS_3_SMALL = "dlr_continuous_3_small";
    public static final String DLR_CONTINUOUS_3_LARGE = "dlr_continuous_3_large";
    public static final String DLR_CONTINUOUS_4_SMALL = "dlr_continuous_4_small";
    public static final String DLR_CONTINUOUS_4_LARGE = "dlr_continuous_4_large";
    public static final String DLR_CONTINUOUS_5_SMALL = "dlr_continuous_5_small";
    public static final String DLR_CONTINUOUS_5_LARGE = "dlr_continuous_5_large";
    public static final String DLR_CONTINUOUS_6_SMALL = "dlr_continuous_6_small";
    public static final String DLR_CONTINUOUS_6_LARGE = "dlr_continuous_6_large";
    public static final String DLR_CONTINUOUS_7_SMALL = "dlr_continuous_7_small";
    public static final String DLR_CONTINUOUS_7_LARGE = "dlr_continuous_7_large";

    public static final String DLR_MILESTONE_SMALL = "dlr_milestone_small";
    public static final String DLR_MILESTONE_LARGE = "dlr_milestone_large";

    public static final String DLR_PREVIOUS_MILESTONE_SMALL = "dlr_previous_milestone_small";
    public static final String DLR_PREVIOUS_MILESTONE_LARGE = "dlr_previous_milestone_large";

    public static final String DLR_MILESTONE_LAPSER_SMALL = "dlr_milestone_lapser_small";
    public static final String DLR_MILESTONE_LAPSER_LARGE = "dlr_milestone_lapser_large";

    public static final String DLR_PREVIOUS_MILESTONE_LAPSER_SMALL = "dlr_previous_milestone_lapser_small";
    public static final String DLR_PREVIOUS_MILESTONE_LAPSER_LARGE = "dlr_previous_milestone_lapser_large";

    public static final String DLR_FEATURE_SMALL = "dlr_feature_small";
    public static final String DLR_FEATURE_LARGE = "dlr_feature_large";

    public static final String DLR_LAPSER_SMALL = "dlr_lapser_small";
    public static final String DLR_LAPSER_LARGE = "dlr_lapser_large";

    /**
     * DLR_HARD_STREAK breaks the pattern of its neighbours. It is camelCase and has no
     * _small/_large pair.
     */
    public static final String DLR_HARD_STREAK = "dlrHardStreak";

    /**
     * Lapser image pairs exist only for l3 through l7 and l30. No image names are declared here
     * for L2, L14 or L21, even though notification types exist for them.
     */
    public static final String LAPSER_L3_SMALL = "lapser_l3_small";
    public static final String LAPSER_L3_LARGE = "lapser_l3_large";

    public static final String LAPSER_L4_SMALL = "lapser_l4_small";
    public static final String LAPSER_L4_LARGE = "lapser_l4_large";

    public static final String LAPSER_L5_SMALL = "lapser_l5_small";
    public static final String LAPSER_L5_LARGE = "lapser_l5_large";

    public static final String LAPSER_L6_SMALL = "lapser_l6_small";
    public static final String LAPSER_L6_LARGE = "lapser_l6_large";

    public static final String LAPSER_L7_SMALL = "lapser_l7_small";
    public static final String LAPSER_L7_LARGE = "lapser_l7_large";

    public static final String LAPSER_L30_SMALL = "lapser_l30_small";
    public static final String LAPSER_L30_LARGE = "lapser_l30_large";

    public static final String DBH_REWARD_NOTIF_SMALL = "dbh_reward_notif_small";
    public static final String DBH_REWARD_NOTIF_LARGE = "dbh_reward_notif_large";

    /**
     * The map is built by double-brace initialization, which creates an anonymous HashMap subclass
     * and fills it in an instance initializer. final fixes only the reference, so put and remove
     * still work on the shared map. Each list holds the small name at index 0 and the large name
     * at index 1. Only days 1 to 3 are mapped; get(4) returns null.
     */
    public static final Map<Integer, ArrayList<String>> DBH_DAILY_NOTIF_NAME_MAPPING = new HashMap<Integer, ArrayList<String>>() {
        {
            put(1, new ArrayList<>(Arrays.asList("dbh_daily_notif_1_small",
                    "dbh_daily_notif_1_large")));
            put(2, new ArrayList<>(Arrays.asList("dbh_daily_notif_2_small",
                    "dbh_daily_notif_2_large")));
            put(3, new ArrayList<>(Arrays.asList("dbh_daily_notif_3_small",
                    "dbh_daily_notif_3_large")));
        }
    };

    /**
     * Keys -1 and 0 both map to the reminder1 pair, and key 1 maps to the reminder2 pair. So
     * get(-1) and get(0) return different lists with equal contents. Any other key, such as 2,
     * returns null.
     */
    public static final Map<Integer, ArrayList<String>> DBH_END_REMINDER_NAME_MAPPING = new HashMap<Integer, ArrayList<String>>() {
        {
            put(-1, new ArrayList<>(Arrays.asList("dbh_end_reminder1_small",
                    "dbh_end_reminder1_large")));
            put(0, new ArrayList<>(Arrays.asList("dbh_end_reminder1_small",
                    "dbh_end_reminder1_large")));
            put(1, new ArrayList<>(Arrays.asList("dbh_end_reminder2_small",
                    "dbh_end_reminder2_large")));
        }
    };

    /**
     * The set holds four notification ids: 98, 100, 101 and 102. contains works with an int
     * argument because Java autoboxes it to Integer. Like the maps above, the set itself stays
     * mutable despite final.
     */
    public static final HashSet<Integer> NOTIF_IDS_EXCLUDED_FROM_CANCELING = new HashSet<>(
            Arrays.asList(98, 100, 101, 102));

    /**
     * native notification data
     */

    public static final String NOTIF_ICON_SMALL = "icon_small";
    /**
     * NOTIF_ICON_SMALL and NOTIF_ICON_LARGE, like ANDROID_NOTIF_CLASS_NAME_KEY, are key names, not
     * image names, so their values are separate from the _small/_large image names above.
     */
    public static final String NOTIF_ICON_LARGE = "icon_large";
    public static final String ANDROID_NOTIF_CLASS_NAME_KEY = "notifAndroidClassName";

}
