/*
 * Keeps the app's shared constants in one static holder: tracking event labels, notification
 * types, channel ids and image names, storage file names, data keys, server addresses and time
 * units. Other code reads them as Constants.NAME. Nothing here runs beyond static initialisation,
 * which picks GAME_SERVER and fills the two name maps and the excluded-id set when the class
 * loads. Final String and primitive fields set from literals are compile-time constants that javac
 * copies into every class that uses them, so a changed value only reaches callers that are
 * recompiled. The few non-final static fields can be reassigned by any code at run time, and
 * readers then see the new value.
 */
package in.mellavo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Has no methods and no instance state, and every member is static, so there is no call order or
 * setup to respect before reading a value.
 */
public class Constants {

	/**
	 * Compared against STAGING when GAME_SERVER is initialised. With the value equal to PROD,
	 * GAME_SERVER resolves to GAME_SERVER_PROD, and setting this to the staging literal is the one
	 * edit that switches the server.
	 */
	public static final String ENV = "production";

	/**
	 * Only STAGING is ever tested in this class. Any ENV value other than the staging literal,
	 * including a typo, falls through to the production server.
	 */
	public static final String PROD = "production";
	public static final String STAGING = "staging";
	/**
	 * UNITY_SHARED_PREF_PATH and ALARM_RECEIVER repeat this text as literals instead of
	 * concatenating IDENTIFIER, so editing IDENTIFIER leaves both of them unchanged.
	 */
	public static final String IDENTIFIER = "in.mellavo.wordbingo";
	public static final String TAG = "WORDROLL";
	public static final String PLAY_WORD_ON = "Play Word Roll";
	/**
	 * SHARED_PREFERENCES_TAG, PREF and UNITY_SHARED_PREF_PATH are three different store names. A
	 * value written under one name is not visible when reading under another, so each key must be
	 * read from the same store it was written to.
	 */
	public final static String SHARED_PREFERENCES_TAG = "wo_sp";
	public final static String UNITY_SHARED_PREF_PATH = "in.mellavo.wordbingo.v2.playerprefs";

	// tracking
	public static final String TRACK_INSTALL = "install";
	public final static String TRACK_CLICK = "click";
	public static final String TRACK_SENT = "sent";
	public static final String TRACK_NOT_SENT = "not_sent";
	public static final String TRACK_VIEW = "view";
	public static final String TRACK_LAPSER = "lapser";
	/**
	 * These lowercase lapser labels differ from TRACK_DLR_LAPSER_L1 only by letter case ("l1"
	 * versus "L1"). String.equals is case-sensitive, so the two never match each other.
	 */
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
	public static final String TRACK_NEW_GAME = "new_game";
	public static final String TRACK_NEW_GAME_D0 = "new_game_d0";
	public static final String TRACK_NEW_GAME_OTHER = "new_game_other";
	public static final String TRACK_RESET = "reset";
	public static final String TRACK_PROGRESS = "progress";
	public static final String TRACK_END = "end";
	/**
	 * Differs from LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D3 ("END_REMINDER") only by case, so a
	 * case-sensitive comparison keeps the tracking label and the notification type apart.
	 */
	public static final String TRACK_END_REMINDER = "end_reminder";
	public static final String TRACK_NOTIF_LEADERBOARD = "leaderboard";
	public static final String TRACK_WOTD = "wotd";
	public static final String TRACK_DAILY_MYSTERY_BOX = "daily_mystery_box";
	public static final String TRACK_MOVE_REWARDS = "move_rewards";
	public static final String TRACK_SOLO_MOVE_REMINDER = "move_reminder";
	/**
	 * Seven labels numbered 1 to 7, matching the seven LOCAL_NOTIF_TYPE_DLR_CONTINUOUS types and
	 * the seven DLR_CONTINUOUS image pairs. Keep the three groups in step when adding or removing
	 * a step.
	 */
	public static final String TRACK_DLR_CONTINUOUS_C1 = "C1";
	public static final String TRACK_DLR_CONTINUOUS_C2 = "C2";
	public static final String TRACK_DLR_CONTINUOUS_C3 = "C3";
	public static final String TRACK_DLR_CONTINUOUS_C4 = "C4";
	public static final String TRACK_DLR_CONTINUOUS_C5 = "C5";
	public static final String TRACK_DLR_CONTINUOUS_C6 = "C6";
	public static final String TRACK_DLR_CONTINUOUS_C7 = "C7";
	public static final String TRACK_DLR_LAPSER_L1 = "L1";

	public static final String TRACK_FIRST_LAUNCH_PII = "pii_first_launch";

	public static final String TRACK_FB_AMM = "fb_amm";
	public static final String TRACK_HELP_CENTER = "help_center";
	public static final String TRACK_REWARDS = "rewards";
	public static final String TRACK_LB_UNLOCKED = "lb_unlocked";
	public static final String TRACK_GET_REWARD = "get_reward_v1";
	public static final String TRACK_COME_BACK = "come_back";
	public static final String TRACK_DLR_DAILY_BONUS = "daily_bonus";
	public static final String TRACK_DLR_MILESTONE = "milestone";
	public static final String TRACK_DLR_PREVIOUS_MILESTONE = "prev_milestone";
	public static final String TRACK_DLR_MILESTONE_LAPSER = "milestone_lapser";
	public static final String TRACK_DLR_PREVIOUS_MILESTONE_LAPSER = "prev_milestone_lapser";
	public static final String TRACK_RUX_REMINDER = "rux_reminder";
	public final static String TRACK_LAPSER_RUX = "lapser_rux";
	public static final String TRACK_REMINDER_V2 = "reminder_v2";
	public static final String TRACK_DAILY_REMINDER = "daily_reminder";
	public static final String TRACK_SOLO_SERIES = "solo_series";
	public static final String TRACK_BM_PROGRESS = "bm_progress";

	public static final String TRACK_PERMISSION_STATUS = "permission_status";

	public static final String TRACK_PLAYER = "player";
	public static final String TRACK_REMINDER = "reminder";
	public static final String TRACK_REWARD = "reward";
	public static final String TRACK_TURN = "turn";
	/**
	 * Unlike most labels here, this one is mixed case and has no underscore, so it must be matched
	 * exactly as written.
	 */
	public final static String TRACK_GAME_PLAY = "GamePlay";
	public final static String TRACK_NUDGE = "nudge";
	public final static String TRACK_ADD_FRIEND = "add_friend";
	public final static String TRACK_INSTANT_BOT = "instant_bot";
	public final static String TRACK_EXCEPTION = "exception";
	public final static String TRACK_FRIEND_ONLINE = "friend_online";
	public static final String TRACK_IMAGE = "image";
	public static final String TRACK_LOCAL = "local";
	public static final String TRACK_SWAP_FRENZY = "swap_frenzy";

	public static final String TRACK_BEST_MATCH = "best_match";

	public final static String TRACK_DIALOG = "dialog";
	public final static String TRACK_PUSH = "push";
	public final static String TRACK_FAILED = "failed";
	public final static String TRACK_TEXT = "text";
	public final static String TRACK_CHECK_TRUE = "check_true";
	public final static String TRACK_CHECK_FALSE = "check_false";
	public final static String TRACK_PASS = "pass";
	public static final String TRACK_MINIMIZE = "minimize";
	public final static String TRACK_C = "track_c";
	public final static String TRACK_F = "track_f";
	public final static String TRACK_G = "track_g";
	public final static String TRACK_P = "track_p";
	public final static String TRACK_S = "track_s";
	public final static String TRACK_K = "track_k";
	public final static String TRACK_O = "track_o";
	public final static String TRACK_SUCCESS = "success";
	public final static String TRACK_CHAT = "chat";
	/**
	 * Differs from LOCAL_NOTIF_TYPE_WORD_REVEAL ("wordReveal") in both case and separator, so a
	 * tracking label never equals that notification type.
	 */
	public final static String TRACK_D0_WORD_REVEAL = "word_reveal";
	public final static String TRACK_AUTO_FORFEIT = "auto_forfeit";
	public final static String TRACK_D0_GAME_START_V1 ="game_start_v1";
	public final static String TRACK_D1_NON_RETURNER = "d1_non_returner";
	/**
	 * Uses a hyphen, while TRACK_D0_D1_NOTIFS uses underscores. The two strings share no common
	 * prefix beyond "d0", so they cannot be confused by equals or startsWith on the full value.
	 */
	public final static String TRACK_D0_D1 = "d0-d1";
	public static final String TRACK_DQ_LAPSER = "dq_lapser";
	public static final String TRACK_DQ_REMINDER = "dq_reminder";
	public static final String TRACK_DBH = "dbh";
	public static final String TRACK_DAILY_QUEST = "daily_quest";
	public final static String TRACK_CONDITION_CHECK = "condition_check";
	public final static String TRACK_ALARM_TRIGGERED = "alarm_triggered";
	public final static String TRACK_D0_D1_NOTIFS = "d0_d1_notifs";

	// Ignite SDK tracking
	public static final String TRACK_IGNITE_SCHEDULED = "ignite_scheduled";
	public static final String TRACK_IGNITE_CANCELLED = "ignite_cancelled";
	public static final String TRACK_IGNITE_JOB_SCHEDULER = "ignite_job_scheduler";
	public static final String TRACK_IGNITE_JOB_EXECUTOR = "ignite_job_executor";
	public static final String TRACK_IGNITE_SDK_CONNECTED = "ignite_sdk_connected";
	public static final String TRACK_IGNITE_SDK_DISCONNECTED = "ignite_sdk_disconnected";
	public final static String TRACK_IGNITE_AUTO_UPDATE_ENABLED = "ignite_auto_update_enabled";
	public final static String TRACK_IGNITE_AUTO_UPDATE = "ignite_auto_update";

	public final static String TRACK_MP_BOT = "mp_bot";

	public static final String TRACK_START = "start";
	/**
	 * Holds the same text as TRACK_LAPSER. Once sent, a "lapser" label cannot show which of the
	 * two constants produced it.
	 */
	public static final String TRACK_DLR_LAPSER = "lapser";


	public static final String NOTIFICATION_CHANNEL = "WordBingo";
	public static final String NOTIFICATION_CHANNEL_DEFAULT = "default";

	// Notification channel ID's
	public static final String NOTIFICATION_CHANNEL_1 = "WordBingoChannel1";
	/**
	 * Android keeps a user's channel settings per channel id. Once a channel has been created with
	 * one of these values, changing the value creates a fresh channel with default settings rather
	 * than renaming the old one.
	 */
	public static final String NOTIFICATION_CHANNEL_2 = "WordBingoChannel2";
	public static final String NOTIFICATION_CHANNEL_3 = "WordBingoChannel3";
	public static final String NOTIFICATION_CHANNEL_4 = "WordBingoChannel4";


	// Image paths
	public static final String NOTIFICATION_IMAGES_BASE_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/";
	public static final String GAME_SERVER_PROD = "https://game-server.example:11020/rest";
	public static final String GAME_SERVER_STAGING = "https://game-server.example:13020/rest";

	/**
	 * Not a compile-time constant because it calls equals, so it is computed once when Constants
	 * loads and is read from this class at run time rather than copied into callers. With ENV as
	 * shown, the ternary yields GAME_SERVER_PROD.
	 */
	public static final String GAME_SERVER = (ENV.equals(STAGING))? GAME_SERVER_STAGING : GAME_SERVER_PROD;
	public static final String TRACKING_SERVER = "https://tracking.example/tracking/rest";

	/**
	 * Plain file names with no directory part. Where the file lives depends on the API that opens
	 * it, and renaming one leaves data saved under the old name unread.
	 */
	public static final String USER_DATA_FILE = "playerInfo.dat";
	public static final String LOCAL_NOTIF_INFO_FILE = "localNotifInfo.dat";

	/**
	 * Not final, so it is neither copied into callers nor protected from reassignment. Any class
	 * can replace it at run time, and later reads see the replaced name.
	 */
	public static String FILE_NOTIF_INFO = "botNotifGameData.dat";

	public static final String IMAGE_DATA_FILE_NAME = "imageData.dat";

	public static final String WOTD_DATA_FILE = "wotdConfig.json";

	public static final String LOCAL_FILE_CHAT_MANAGER = "chatsManager.dat";

	public static final String EXPERIMENTS_FILE = "expinfo.dat";

	public static final String NATIVE_TRACK_FILE = "trackdroid.dat";
	/**
	 * Also non-final, like FILE_NOTIF_INFO, so its current value can differ from the literal shown
	 * if other code reassigns it.
	 */
	public static String QUESTS_DATA = "wordon_quests.json";


	public static final String PROFILE_PIC = "mypic.jpeg";

	public static final String LOCAL_FILE_PROFILE_DATA = "profileData.dat";

	/**
	 * Equals the Android resource type name for drawables. The image-name constants further down
	 * use only lowercase letters, digits and underscores, the only characters Android allows in
	 * resource file names.
	 */
	public static final String DRAWABLE = "drawable";

	public static final String FIREBASE_NOTIF_INFO_FILE = "firebaseInfo.dat";

	public static final String IS_PUSH_NOTIF = "isPushNotif";


	public static final String REFID_KEY = "refId";

	public static final String NAME_KEY = "name";
	public static final String BOT_PIC_KEY = "botPic";
	public static final String NOTIF_TEXT = "notif";
	public static final String GAMEID_TEXT = "gameId";

	public static final String INPUT_DATA = "inputData";
	/**
	 * Holds the same "data" text as KEY_INTENT_DATA, so reading either key from one map or bundle
	 * returns the same entry, and writing through one overwrites the other.
	 */
	public static final String NOTIF_DATA_KEY = "data";
	public static final String NOTIF_TYPE_KEY = "notifType";
	public static final String NOTIF_ICON_LARGE = "icon_large";
	public static final String NOTIF_ICON_SMALL = "icon_small";


    /**
     * Built from two compile-time constants, so it is itself a compile-time constant folded into
     * callers. The base already ends in a slash, so the file name is appended directly.
     */
    public static final String TILE_IMAGE_URL = NOTIFICATION_IMAGES_BASE_URL +"tile_icon.webp";
	public static final String KEY_ID = "id";
	public static final String KEY_CHANNEL_ID = "channelID";
	public static final String KEY_FIRE_TIME = "fireTime";
	public static final String KEY_REPEAT_INTERVAL = "repeatInterval";
	/**
	 * These two values equal Android's Notification.EXTRA_TITLE and Notification.EXTRA_TEXT key
	 * strings, so they address the same extras entries as those platform constants.
	 */
	public static final String KEY_NOTIF_TITLE = "android.title";
	public static final String KEY_NOTIF_TEXT = "android.text";
	public static final String KEY_LARGE_ICON = "largeIcon";
	public static final String KEY_INTENT_DATA = "data";
	public static final String KEY_MP_BOT_NAME = "mpbotName";
	public static final String KEY_TRACKING_ID = "tracking_id";


	public static final String SHAREDPREF_KEY_TRACKING_ID = "trackingId";

	public static final String INSTALL_REF_TRACKING_SENT = "INSTALL_REF_TRACKING_SENT";

	/**
	 * Both prefixes are six characters and share "%BOT%", differing only in the last character
	 * ('^' versus '_'). startsWith with one never matches ids built with the other, while
	 * startsWith("%BOT%") matches both.
	 */
	public static final String NEW_BOT_REFID_PREFIX = "%BOT%^";
	public static final String OLD_BOT_REFID_PREFIX = "%BOT%_";

	// Bot profile pic names
	public static final String BOT_PROFILE_PIC_PREFIX = "friendly_";

	public static final String WORD_PLAYED_KEY = "wordPlayed";
	public static final String WORD_SCORE_KEY = "wordScore";

	// Solo bot profile pic names
	public static final String SOLO_BOT_PROFILE_PIC_PREFIX = "solo_bot_";
	public static final String SOLO_BOT_ID_TEXT = "soloBotId";

	public static final String PREF = "wordBingoPrefs";

	public static final String GAME_UNITY_NATIVE_CALLBACK_HANDLER = "GameNativeCallbackHandler";

	// METHODS
	public static final String METHOD_LOCAL_NOTIF_DATA_RECEIVER = "LocalNotifDataReceiver";
	/**
	 * These values are compared as exact, case-sensitive strings. A receiver whose name changes
	 * needs its value changed here as well, or the lookup no longer matches.
	 */
	public static final String METHOD_NOTIF_DATA_RECEIVER = "NotifDataReceiver";
	public static final String METHOD_SET_LOCAL_NOTIFICATION_DATA = "SetLocalNotificationData";
	public static final String METHOD_SEND_DATA_TO_CCPA = "SendDataToCCPAv3";
	public static final String METHOD_HANDLE_BRIDGE_CALL = "HandleBridgeCall";
	public static final String METHOD_INTERNET_CONNECTIVITY_CHANGED = "InternetConnectivityChangeDetected";
	public static final String METHOD_SAVE_CONTACTS_DATA = "SaveContactsData";
	public static final String METHOD_GET_NOTIFICATION_PERMISSION = "GetNotificationPermission";
	public static final String METHOD_PROFILE_PIC_CHOSEN = "ProfilePicChosen";
	public static final String METHOD_HANDLE_DYNAMIC_LINK = "HandleDynamicLinkReceivedFromIntent";
	public static final String PARSE_LIST_OF_CALLABCKS = "ParseInfoFromStorageAndExecuteCallBacks";
	public static final String METHOD_UPDATE_USER_CONSENT = "UpdateUserConsent";

	//Dynamic link tracking
	public static final String KEY_UTM_SOURCE = "utm_source";
	/**
	 * The five UTM keys are the standard utm_ query parameter names, so they must keep this exact
	 * spelling to match incoming link parameters.
	 */
	public static final String KEY_UTM_MEDIUM = "utm_medium";
	public static final String KEY_UTM_TERM = "utm_term";
	public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
	public static final String KEY_UTM_CONTENT = "utm_content";

	// Notification type
	public static final String NOTIF_TYPE_LOCAL = "local";

	/**
	 * Shares the text "MP_BOT_GAME_START" with NOTIF_TYPE_BOT_START further down, so a comparison
	 * against either constant accepts the same value.
	 */
	public static final String LOCAL_NOTIF_MP_BOT_GAME_START = "MP_BOT_GAME_START";

	public static final String LOCAL_NOTIF_TYPE_BOT_GAME_START ="botGameStart";
	public static final String LOCAL_NOTIF_TYPE_BOT_NUDE ="botNudge";
	public static final String LOCAL_NOTIF_TYPE_CHAT ="chat";
	public static final String LOCAL_NOTIF_TYPE_GAME_OVER ="botGameOver";
	public static final String LOCAL_NOTIF_TYPE_FORFEIT1 = "forfeit1";
	public static final String LOCAL_NOTIF_TYPE_FORFEIT2 = "forfeit2";
	public static final String LOCAL_NOTIF_TYPE_LAGGING_TURN_BOT = "laggingTurnBotNotif";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L2 = "lapserL2";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L3 = "lapserL3";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L4 = "lapserL4";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L5 = "lapserL5";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L6 = "lapserL6";
	public static final String LOCAL_NOTIF_TYPE_LAPSER_L7 = "lapserL7";
	public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER = "lbReminder";
	/**
	 * The four leaderboard reminder stages are uppercase words, unlike the camelCase local types
	 * around them. RANK_LOSS below follows the same style, and all of them are matched
	 * case-sensitively.
	 */
	public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D1 = "START";
	public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D2 = "REMINDER";
	public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D3 = "END_REMINDER";
	public static final String LOCAL_NOTIF_TYPE_LEADERBOARD_REMINDER_D4 = "END";
	public static final String LOCAL_NOTIF_TYPE_WOTD = "wotd";
	public static final String LOCAL_NOTIF_TYPE_WORD_REVEAL = "wordReveal";
	public static final String LOCAL_NOTIF_TYPE_DQ_REMINDER = "dqReminder";
	public static final String LOCAL_NOTIF_TYPE_DQ_LAPSER = "dqLapser";
	public static final String LOCAL_NOTIF_TYPE_DQ_RESET = "dqReset";
	public static final String LOCAL_NOTIF_TYPE_DQ_PROGRESS = "dqProgress";
	public static final String LOCAL_NOTIF_TYPE_DQ_END_REMINDER = "dqEndReminder";
	/**
	 * This is a data key, not a notification type, even though it sits among the type names. Its
	 * value must not be compared against a notifType field.
	 */
	public static final String LOCAL_NOTIF_TYPE_DQ_TEXT_VERSION_KEY = "textVersion";
	public static final String LOCAL_NOTIF_TYPE_DBH_END_REMINDER = "dbhEndReminder";
	public static final String LOCAL_NOTIF_TYPE_DBH_RESET = "dbhReset";
	public static final String LOCAL_NOTIF_TYPE_DMB_RESET = "dmbReset";
	public static final String LOCAL_NOTIF_TYPE_DMB_PROGRESS = "dmbProgress";
	public static final String LOCAL_NOTIF_TYPE_DMB_END_REMINDER = "dmbEndReminder";

	public static final String LOCAL_NOTIF_TYPE_SOLO_PROGRESS = "soloProgress";
	public static final String LOCAL_NOTIF_TYPE_SOLO_RESET = "soloReset";
	public static final String LOCAL_NOTIF_TYPE_SOLO_END_REMINDER = "soloEndReminder";
	public static final String LOCAL_NOTIF_TYPE_D0_REMINDER ="d0Reminder";
	public static final String LOCAL_NOTIF_TYPE_D0_TURN= "d0Turn";
	public static final String LOCAL_NOTIF_TYPE_D0_GET_REWARD = "d0GetReward";
	public static final String LOCAL_NOTIF_TYPE_D0_COME_BACK = "comeBack";
	public static final String LOCAL_NOTIF_TYPE_D1_NON_RETURNER = "d1NonReturner";

	public static final String LOCAL_NOTIF_TYPE_LEADERBAORD_RANK_LOSS = "RANK_LOSS";
	public static final String LOCAL_NOTIF_TYPE_DLR_LAPSER = "dlrLapser";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_1 = "dlrContinuous1";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_2 = "dlrContinuous2";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_3 = "dlrContinuous3";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_4 = "dlrContinuous4";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_5 = "dlrContinuous5";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_6 = "dlrContinuous6";
	public static final String LOCAL_NOTIF_TYPE_DLR_CONTINUOUS_7 = "dlrContinuous7";
	public static final String LOCAL_NOTIF_TYPE_DLR_MILESTONE = "dlrMilestone";
	public static final String LOCAL_NOTIF_TYPE_DLR_MILESTONE_LAPSER = "dlrMilestoneLapser";
	public static final String LOCAL_NOTIF_TYPE_FRENZY_EVENT = "frenzyEvent";
	public static final String LOCAL_NOTIF_TYPE_RUX_LAPSER_3 = "ruxLapser3";
	public static final String LOCAL_NOTIF_TYPE_RUX_LAPSER_4 = "ruxLapser4";
	public static final String LOCAL_NOTIF_TYPE_RUX_LAPSER_5 = "ruxLapser5";
	public static final String LOCAL_NOTIF_TYPE_RUX_SPECIAL_REWARD_AWAIT = "ruxSpecialRewardAwait";

	public static final String LOCAL_NOTIF_TYPE_RUX_GAME_2_PROGRESS = "ruxGame2Progress";
	public static final String LOCAL_NOTIF_TYPE_RUX_GAME_3_PROGRESS = "ruxGame3Progress";

	// Solo notification bot profile pic prefixes
	public static final String SOLO_PROGRESS_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_progress_bot_large_";
	public static final String SOLO_RESET_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_reset_bot_large_";
	public static final String SOLO_RESET_BOT_PROFILE_PIC_SMALL_PREFIX = "solo_reset_bot_small_";
	public static final String SOLO_END_REMINDER_BOT_PROFILE_PIC_LARGE_PREFIX = "solo_end_reminder_bot_large_";

	// Notif image names
	public static final String TURN_NOTIF_LARGE = "turn_notif_large";
	public static final String TURN_NOTIF_SMALL = "turn_notif_small";

	public static final String NOTIF_TYPE_LEADING_TURN = "leadingTurnNotif";

	// time units
	public static final long MILLIS_IN_SECONDS = 1000;
	public static final long SECONDS_IN_MINUTE = 60;
	/**
	 * SECONDS_IN_HOUR is 60 × 60 = 3600, and SECONDS_IN_DAY below is 24 × 3600 = 86400. Because
	 * these are long, products stay in 64-bit arithmetic. For example, 30 × SECONDS_IN_DAY ×
	 * MILLIS_IN_SECONDS = 2,592,000,000 ms, which would exceed int's maximum of 2,147,483,647 if
	 * the factors were int.
	 */
	public static final long SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
	public static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;

	/**
	 * Non-final, so it can be reassigned at run time. It repeats IDENTIFIER's text as a literal
	 * rather than building on it.
	 */
	public static String ALARM_RECEIVER = "in.mellavo.wordbingo.alarm.action.trigger";
	public static final String BOT_MOVE_NOTIF = "BOT_MOVE_NOTIF";

	public static final String DT_IGNITE_SDK_SECRET_KEY = "YOUR_DT_IGNITE_SDK_SECRET_KEY";

	/**
	 * Non-final int, so any class can change it after load, and every reader sees the current
	 * value instead of an inlined copy.
	 */
	public static int GAME_ID = 20;

	public static final String ANDROID_NOTIF_CLASS_NAME_KEY = "notifAndroidClassName";

	public static final int CLIENT = 0;
	public static final int KEEP_ACTIVITY = 1;

	public static final long DURATION_FOR_RESTART = 5;

	public static final String NOTIF_TYPE_LAGGING_TURN = "laggingTurnNotif";
	public static final String NOTIF_TYPE_BOT_START = "MP_BOT_GAME_START";

	// unity
	public static final String UNITY_NATIVE_CALLBACK_HANDLER = "NativeCallbackHandler";

	/**
	 * Filled by an instance initializer inside an anonymous HashMap subclass, run once when
	 * Constants loads. Keys 1 to 3 each map to a two-element list with the small image name at
	 * index 0 and the large one at index 1, and get with any other key returns null. final fixes
	 * only the reference, so put and remove still change the shared map for every reader.
	 */
	public static final Map<Integer, ArrayList<String>> DBH_DAILY_NOTIF_NAME_MAPPING = new HashMap<Integer, ArrayList<String>>() {
		{
			put(1, new ArrayList<String>(Arrays.asList("dbh_daily_notif_1_small", "dbh_daily_notif_1_large")));
			put(2, new ArrayList<String>(Arrays.asList("dbh_daily_notif_2_small", "dbh_daily_notif_2_large")));
			put(3, new ArrayList<String>(Arrays.asList("dbh_daily_notif_3_small", "dbh_daily_notif_3_large")));
		}
	};

	/**
	 * Keys -1 and 0 both map to the reminder1 pair and key 1 maps to the reminder2 pair. For
	 * example, get(-1) and get(0) return equal lists, while get(2) returns null. Each list holds
	 * the small name at index 0 and the large name at index 1, the same layout as
	 * DBH_DAILY_NOTIF_NAME_MAPPING.
	 */
	public static final Map<Integer, ArrayList<String>> DBH_END_REMINDER_NAME_MAPPING = new HashMap<Integer, ArrayList<String>>() {
		{
			put(-1, new ArrayList<String>(Arrays.asList("dbh_end_reminder1_small", "dbh_end_reminder1_large")));
			put(0, new ArrayList<String>(Arrays.asList("dbh_end_reminder1_small", "dbh_end_reminder1_large")));
			put(1, new ArrayList<String>(Arrays.asList("dbh_end_reminder2_small", "dbh_end_reminder2_large")));

		}
	};

	/**
	 * contains takes an Integer, so an int id is autoboxed before the lookup. Like the maps above,
	 * the set stays mutable despite final, and a change affects every reader for the life of the
	 * process.
	 */
	public static final HashSet<Integer> NOTIF_IDS_EXCLUDED_FROM_CANCELING = new HashSet<Integer>(Arrays
			.asList(
					98,
					100,
					101,
					102
			));

	public static final int ACTION_RESULT_PICK_IMAGE = 101;
	public static final int STORAGE_REQUEST_ID = 3223;
	public static final String TRACK_DUMMY_REFID = "wb_refid";

	public static final int TRACK_MOD_VAL = 10000;
	public static final String IAB_PREFIX = "1";
	/**
	 * Each of these three four-character strings begins with the same "1" as IAB_PREFIX, but each
	 * is a separate literal. Changing IAB_PREFIX therefore does not change them, and a prefix
	 * check with IAB_PREFIX matches all three.
	 */
	public static final String IAB_STRING_DENIED = "1YYN";
	public static final String IAB_STRING_NOT_APPLICABLE = "1---";
	public static final String IAB_STRING_CONSENTED = "1YNN";

	public static final String DBH_REWARD_NOTIF_LARGE = "dbh_reward_notif_large";
	public static final String DBH_REWARD_NOTIF_SMALL = "dbh_reward_notif_small";
	/**
	 * Image names come in large/small pairs whose base name matches the constant name in
	 * lowercase. The numbered continuous pairs run 1 to 7, like TRACK_DLR_CONTINUOUS_C1 to C7.
	 */
	public static final String DLR_CONTINUOUS_1_LARGE = "dlr_continuous_1_large";
	public static final String DLR_CONTINUOUS_1_SMALL = "dlr_continuous_1_small";
	public static final String DLR_CONTINUOUS_2_LARGE = "dlr_continuous_2_large";
	public static final String DLR_CONTINUOUS_2_SMALL = "dlr_continuous_2_small";
	public static final String DLR_CONTINUOUS_3_LARGE = "dlr_continuous_3_large";
	public static final String DLR_CONTINUOUS_3_SMALL = "dlr_continuous_3_small";
	public static final String DLR_CONTINUOUS_4_LARGE = "dlr_continuous_4_large";
	public static final String DLR_CONTINUOUS_4_SMALL = "dlr_continuous_4_small";
	public static final String DLR_CONTINUOUS_5_LARGE = "dlr_continuous_5_large";
	public static final String DLR_CONTINUOUS_5_SMALL = "dlr_continuous_5_small";
	public static final String DLR_CONTINUOUS_6_LARGE = "dlr_continuous_6_large";
	public static final String DLR_CONTINUOUS_6_SMALL = "dlr_continuous_6_small";
	public static final String DLR_CONTINUOUS_7_LARGE = "dlr_continuous_7_large";
	public static final String DLR_CONTINUOUS_7_SMALL = "dlr_continuous_7_small";
	public static final String D1_NON_RETURNER_LARGE = "d1_non_returner_large";
	public static final String D1_NON_RETURNER_SMALL = "d1_non_returner_small";
	public static final String DLR_FEATURE_LARGE = "dlr_feature_large";
	public static final String DLR_FEATURE_SMALL = "dlr_feature_small";
	public static final String DLR_MILESTONE_LARGE = "dlr_milestone_large";
	public static final String DLR_MILESTONE_SMALL = "dlr_milestone_small";
	public static final String DLR_MILESTONE_LAPSER_LARGE = "dlr_milestone_lapser_large";
	public static final String DLR_MILESTONE_LAPSER_SMALL = "dlr_milestone_lapser_small";
	public static final String DLR_PREVIOUS_MILESTONE_LARGE = "dlr_previous_milestone_large";
	public static final String DLR_PREVIOUS_MILESTONE_SMALL = "dlr_previous_milestone_small";
	public static final String DLR_PREVIOUS_MILESTONE_LAPSER_LARGE = "dlr_previous_milestone_lapser_large";
	public static final String DLR_PREVIOUS_MILESTONE_LAPSER_SMALL = "dlr_previous_milestone_lapser_small";
	public static final String WORD_REVEAL_LARGE = "word_reveal_large";
	public static final String WORD_REVEAL_SMALL = "word_reveal_small";
	public static final String LB_UNLOCKED_LARGE = "lb_unlocked_large";
	public static final String LB_UNLOCKED_SMALL = "lb_unlocked_small";
	public static final String GET_REWARD_LARGE = "get_reward_large";
	public static final String GET_REWARD_SMALL = "get_reward_small";
	public static final String COME_BACK_NOTIF_LARGE = "come_back_large";
	public static final String COME_BACK_NOTIF_SMALL = "come_back_small";
	public static final String GAME_START_V1_LARGE = "game_start_v1_large";
	public static final String GAME_START_V1_SMALL = "game_start_v1_small";

	/**
	 * These lapser image pairs follow the same large/small naming as the pairs above, and their
	 * numbers line up with the TRACK_LAPSER_L labels.
	 */
	public static final String LAPSER_L3_LARGE = "lapser_l3_large";
	public static final String LAPSER_L3_SMALL = "lapser_l3_small";
	public static final String LAPSER_L4_LARGE = "lapser_l4_large";
	public static final String LAPSER_L4_SMALL = "lapser_l4_small";
	public static final String LAPSER_L5_LARGE = "lapser_l5_large";
	public static final String LAPSER_L5_SMALL = "lapser_l5_small";
	public static final String LAPSER_L6_LARGE = "lapser_l6_large";
	public static final String LAPSER_L6_SMALL = "lapser_l6_small";
	public static final String LAPSER_L7_LARGE = "lapser_l7_large";
	public static final String LAPSER_L7_SMALL = "lapser_l7_small";
	public static final String LAPSER_L30_LARGE = "lapser_l30_large";
	public static final String LAPSER_L30_SMALL = "lapser_l30_small";
	public static final String DLR_LAPSER_LARGE = "dlr_lapser_large";
	public static final String DLR_LAPSER_SMALL = "dlr_lapser_small";


	public static final String DLR_HARD_STREAK = "dlrHardStreak";

	/**
	 * Experiment variants are kept as strings "0" to "8", so they must be compared with equals
	 * rather than parsed numbers. "0" is the control.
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

	public static final String EXP_TURN_NOTIFS_REVAMP = "turn_notif";

	/**
	 * Values are hours on a 24-hour clock, so 14 is 2 PM. Variants 1 and 3 share 10, and the
	 * fields are declared in the order 2, 3, 1.
	 */
	public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_2 = 14;
	public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_3 = 10;
	public static final int WOTD_NOTIF_TRIGGER_HOUR_OF_DAY_1 = 10;

}
