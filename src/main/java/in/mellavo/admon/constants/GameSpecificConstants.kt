/*
 * Builds two lookup tables of per-game ad settings, one for Android and one for iOS, each keyed by
 * an integer game id and holding a map from setting name to string. Both tables start empty in
 * their property initializers and are filled once by the init block, Android builder first, the
 * first time the object is used; callers then read or change them through the public properties.
 * An id or key that is never put reads back as null, while many keys are put as an empty string,
 * so a lookup can return either kind of absence. List settings are stored as one ':'-joined
 * string.
 */
package `in`.mellavo.admon.constants

/**
 * As a Kotlin object it has one instance, and its initializers run once inside JVM class
 * initialization. A thread that touches the object while another thread is still filling the maps
 * waits until init has finished. Reading an AD_GID_ constant from Kotlin does not start that
 * initialization, because const values are inlined at the use site; only touching a map or the
 * object itself does.
 */
object GameSpecificConstants {
    /**
     * Android table mapping a game id to that game's settings. The declared type is MutableMap
     * backed by a HashMap, so entries have no order and an absent id gives null. Any caller can
     * add, replace or remove entries after init, and since the object has a single instance, such
     * a change is seen by every later reader. After init it holds 32 ids, one per AD_GID_
     * constant, for example AD_GAME_CONFIG_ANDROID[AD_GID_8] is the map filled by the first block
     * below.
     */
    val AD_GAME_CONFIG_ANDROID: MutableMap<Int, MutableMap<String, String>> = hashMapOf<Int, MutableMap<String, String>>()

    /**
     * iOS table with the same shape, filled by initIOSConfig with 26 ids. Ids 43, 45, 47, 53, 54
     * and 55 have an AD_GID_ constant and an Android entry but no key here. For example,
     * AD_GAME_CONFIG_IOS[AD_GID_45] is null while AD_GAME_CONFIG_ANDROID[AD_GID_45] is a filled
     * map, so code that picks a table by platform and then reads an inner key has to handle a null
     * inner map on iOS.
     */
    val AD_GAME_CONFIG_IOS: MutableMap<Int, MutableMap<String, String>> = hashMapOf<Int, MutableMap<String, String>>()

    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this
     * block must stay below both map declarations. If it were moved above them, the builders would
     * still compile, since they reach the maps through private functions. However, the first write
     * would hit a null field, and class initialization would fail with an
     * ExceptionInInitializerError, after which every later use of the object fails as well.
     */
    init {
        // The two builders write to separate maps and read nothing from each other, so their order
        // does not change the result; each runs exactly once because init runs once per class
        // load.
        initAndroidConfig()
        initIOSConfig()
    }

    /**
     * Writes every Android block. Each block first stores a new empty HashMap under its id, then
     * each put looks that map up again by id and adds one key. The ?. safe call is needed only
     * because get is typed nullable: right after the assignment the lookup cannot be null, so no
     * put is skipped. Putting a key twice in one block would keep the last value. Because every
     * block writes a different id, the order of the blocks does not matter.
     */
    private fun initAndroidConfig() {
        // Android 8 is one of three Android ids, with 11 and 31, that put both STA_ELIGIBLE keys.
        // Unlike those two, it pairs cohort "1" and a runtime key with empty Oblatec values and no
        // app-open id.
        AD_GAME_CONFIG_ANDROID[8] = HashMap()
        // Every non-empty block in both maps puts APPLOVIN_MAX_APP_KEY, always with this same
        // string. Only the empty maps (Android 14; iOS 14, 17, 27, 35 and 40) return null for it,
        // so a null here on a present id means the id's map is empty.
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        // CONFIG_NAME is put in every block that holds ad unit ids. Where an id has a name on both
        // platforms, the two names are identical, so AD_GAME_CONFIG_ANDROID[8] and
        // AD_GAME_CONFIG_IOS[8] both give "wc". Android 17 and 27 put no name and return null for
        // it.
        AD_GAME_CONFIG_ANDROID[8]?.put("CONFIG_NAME", "wc")
        // The APPLOVIN_MAX_ ad unit strings are stored exactly as written. Nothing in this object
        // parses or checks their format, so a mistyped value is not caught at init.
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_BANNER", "b06002e4a1d74f6e")
        // Interstitial, RV backfill and the two numbered video ids are five separate keys, not one
        // joined list like AUDIO_AD_UI or APPLOVIN_MAX_DOUBLE_BANNER. Every block that has ad unit
        // ids puts all five under these same key names.
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_INTERSTITIAL", "5fed19b406b703a4")
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_RV_BACKFILL", "7d859809b4427cdf")
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_VIDEO_1", "392a1cfbcab1b863")
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_VIDEO_2", "ed82e98aca589532")
        // Put as "" rather than left out, so get returns an empty string, not null. On Android,
        // only 9, 11, 15, 22, 24, 31, 33, 43, 45 and 53 hold a non-empty app-open id; on iOS, only
        // 11, 15 and 31 do.
        AD_GAME_CONFIG_ANDROID[8]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[8]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        // The four APS slots are stored under fixed key names, with banners split into a phone key
        // and a tablet key. Like the other ids, they are kept as given and not checked here.
        AD_GAME_CONFIG_ANDROID[8]?.put("APS_BANNER_PHONE_SLOT_ID", "7f9e7b55-6971-441e-b6aa-cebdb31bbac5")
        AD_GAME_CONFIG_ANDROID[8]?.put("APS_BANNER_TABLET_SLOT_ID", "77052414-bdb2-4c46-9fe5-f938ee39b044")
        AD_GAME_CONFIG_ANDROID[8]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "92f9287f-db35-4bb3-a52b-cbae028b68e1")
        AD_GAME_CONFIG_ANDROID[8]?.put("APS_REWARDED_VIDEO_SLOT_ID", "e24cf3e8-c136-4c04-aae6-552c9278542f")
        // EVTAVIO_API_KEY is empty for id 8, and so are the three Oblatec values below. The key is
        // still put, so lookups return "" instead of null.
        AD_GAME_CONFIG_ANDROID[8]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[8]?.put("OBLATEC_APP_KEY", "")
        // Whenever a block puts OBLATEC_APP_KEY, it also puts both the prod and the staging
        // placement keys, with iOS 15 as the single exception.
        AD_GAME_CONFIG_ANDROID[8]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[8]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[8]?.put("AD_INFRA_VIDEO_COHORT", "1")
        // A single literal string of twelve colon-separated tokens, not built with joinToString.
        // This exact string is stored for Android 8, 9, 11, 15, 31 and 54, and for iOS 15 and 48.
        // Android 22 and 43, and iOS 22, use a second twelve-token string. iOS 11 and 31 keep only
        // the first ten tokens of this one.
        AD_GAME_CONFIG_ANDROID[8]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        // joinToString(":") flattens the list once, at init. For example, listOf(1, 2, 10) becomes
        // "1:2:10", and splitting that on ':' gives back "1", "2" and "10" as strings, not ints.
        // The same "1:2:10" is stored for Android 8, 9, 11, 15 and 31, and for iOS 9, 11, 15, 31
        // and 48.
        AD_GAME_CONFIG_ANDROID[8]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))
        // A one-element list joins to the element alone, with no separator, so the stored value is
        // "puzzle"; adding a second element would store both, separated by ':'.
        AD_GAME_CONFIG_ANDROID[8]?.put("STA_ELIGIBLE_PUZZLE_SCREENS", listOf("puzzle").joinToString(":"))
        // Stored as "main". Android 8, 11 and 31, and iOS 11 and 31, are the only blocks that put
        // the two STA_ELIGIBLE keys; every other id returns null for both.
        AD_GAME_CONFIG_ANDROID[8]?.put("STA_ELIGIBLE_PUZZLE_TYPES", listOf("main").joinToString(":"))

        // Android 9 puts CONFIG_NAME before APPLOVIN_MAX_APP_KEY, while id 8 does the reverse. The
        // order of puts within a block has no effect, because a HashMap keeps no order.
        AD_GAME_CONFIG_ANDROID[9] = HashMap()
        AD_GAME_CONFIG_ANDROID[9]?.put("CONFIG_NAME", "wotr")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_BANNER", "9696cc44e05453b5")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_INTERSTITIAL", "3ef79703409c423f")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_RV_BACKFILL", "7eaf4eccf4102e38")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_VIDEO_1", "7a4b6b507be61398")
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_VIDEO_2", "fd695531e86bf735")
        // Android 9 has an app-open id while iOS 9 stores an empty one, so the same game id can
        // give different results per platform for this key.
        AD_GAME_CONFIG_ANDROID[9]?.put("APPLOVIN_MAX_APP_OPEN", "11e7077d9c97e4ac")
        // APS
        AD_GAME_CONFIG_ANDROID[9]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[9]?.put("APS_BANNER_PHONE_SLOT_ID", "beebba64-b647-4754-8ae2-bb371104a83e")
        AD_GAME_CONFIG_ANDROID[9]?.put("APS_BANNER_TABLET_SLOT_ID", "16f1481a-02fa-4332-a5dd-450122fc7b61")
        AD_GAME_CONFIG_ANDROID[9]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "2509011a-9447-4507-b616-d9360594e7e9")
        AD_GAME_CONFIG_ANDROID[9]?.put("APS_REWARDED_VIDEO_SLOT_ID", "1690483b-9f7e-4646-8f9a-90353a08f196")
        // Ids whose EVTAVIO_API_KEY is non-empty also carry non-empty Oblatec placement ids on
        // Android. This is a pattern in the data, not something the code enforces.
        AD_GAME_CONFIG_ANDROID[9]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[9]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Prod and staging placement strings differ here. For Android 10, 22 and 31, and iOS 9 and
        // 10, the two are identical, so either key returns the same string for those ids.
        AD_GAME_CONFIG_ANDROID[9]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "344576331")
        AD_GAME_CONFIG_ANDROID[9]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "312405809")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[9]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_ANDROID[9]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        // Same "1:2:10" as id 8; AUDIO_AD_UI is put for id 9 on both platforms with this value.
        AD_GAME_CONFIG_ANDROID[9]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))

        // Android 10 carries Oblatec placements with an empty EVTAVIO_API_KEY. The pattern noted
        // at id 9 therefore runs one way only: a non-empty EVTAVIO key comes with placements, but
        // placements do not need one.
        AD_GAME_CONFIG_ANDROID[10] = HashMap()
        AD_GAME_CONFIG_ANDROID[10]?.put("CONFIG_NAME", "wp")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_BANNER", "141536c2276f8456")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_INTERSTITIAL", "f8a197481f1c9125")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_RV_BACKFILL", "8ebc0dcb4a7c79c0")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_VIDEO_1", "6670f7af5aa54da0")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_VIDEO_2", "44ad2010b29fa957")
        AD_GAME_CONFIG_ANDROID[10]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[10]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[10]?.put("APS_BANNER_PHONE_SLOT_ID", "e96da6be-8623-4431-8074-8ec2e1411ceb")
        AD_GAME_CONFIG_ANDROID[10]?.put("APS_BANNER_TABLET_SLOT_ID", "254044ae-47c7-4460-b5e0-15dda3ec3f47")
        AD_GAME_CONFIG_ANDROID[10]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "072c7e1d-c0fe-42d8-bfd6-1a2041b546ee")
        AD_GAME_CONFIG_ANDROID[10]?.put("APS_REWARDED_VIDEO_SLOT_ID", "c19cdd72-c1f9-4a24-a763-85676d407231")
        AD_GAME_CONFIG_ANDROID[10]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[10]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_ANDROID[10]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "332851489")
        // Same string as the prod id above, so for Android 10 the staging and prod lookups cannot
        // be told apart by value.
        AD_GAME_CONFIG_ANDROID[10]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "332851489")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[10]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[10]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // listOf(7, 9) joins to "7:9", the same value stored for iOS 10 and iOS 20.
        AD_GAME_CONFIG_ANDROID[10]?.put("AUDIO_AD_UI", listOf(7, 9).joinToString(":"))

        // Id 11 is the only Android id that sets STA_ELIGIBLE keys, AUDIO_AD_UI and
        // OBLATEC_REWARDED_AD_PLACEMENT_ID together.
        AD_GAME_CONFIG_ANDROID[11] = HashMap()
        AD_GAME_CONFIG_ANDROID[11]?.put("CONFIG_NAME", "jam")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_BANNER", "6c9c91803d6d33b5")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_INTERSTITIAL", "1366f512148c7b37")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_RV_BACKFILL", "7b2e440294cadaad")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_VIDEO_1", "ad7cce20d1d38995")
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_VIDEO_2", "dd5f0277e6379c49")
        // Android 11 and iOS 11 both have an app-open id, as do ids 15 and 31 on both platforms.
        // Ids 9, 22, 24 and 33 have one only on Android.
        AD_GAME_CONFIG_ANDROID[11]?.put("APPLOVIN_MAX_APP_OPEN", "79492ce87b5788c0")
        // APS
        AD_GAME_CONFIG_ANDROID[11]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[11]?.put("APS_BANNER_PHONE_SLOT_ID", "fb0387d8-3429-4e9d-9fef-afb2dc021d49")
        AD_GAME_CONFIG_ANDROID[11]?.put("APS_BANNER_TABLET_SLOT_ID", "65782aa1-c072-4e5c-beb8-d81d6a08ee6f")
        AD_GAME_CONFIG_ANDROID[11]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "7d38a038-c60e-4246-a557-d7966b6ff7ae")
        AD_GAME_CONFIG_ANDROID[11]?.put("APS_REWARDED_VIDEO_SLOT_ID", "67752e93-f9ce-4dc3-b1a8-a0ae590616ce")
        // Non-empty EVTAVIO_API_KEY. On Android, only 9, 11, 15, 22, 31 and 43 hold one; on iOS,
        // only 9, 11, 15, 22 and 31 do.
        AD_GAME_CONFIG_ANDROID[11]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[11]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Android 11 sets three Oblatec placement keys: the prod and staging icon ids, plus the
        // rewarded id below. Every other block sets at most the two icon ids.
        AD_GAME_CONFIG_ANDROID[11]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "333188070")
        // The only put of OBLATEC_REWARDED_AD_PLACEMENT_ID in either map. Every other id, including
        // iOS 11, returns null for it.
        AD_GAME_CONFIG_ANDROID[11]?.put("OBLATEC_REWARDED_AD_PLACEMENT_ID", "388559875")
        AD_GAME_CONFIG_ANDROID[11]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "357311096")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[11]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_ANDROID[11]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        AD_GAME_CONFIG_ANDROID[11]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))
        AD_GAME_CONFIG_ANDROID[11]?.put("STA_ELIGIBLE_PUZZLE_SCREENS", listOf("puzzle").joinToString(":"))
        AD_GAME_CONFIG_ANDROID[11]?.put("STA_ELIGIBLE_PUZZLE_TYPES", listOf("main").joinToString(":"))

        // Android 14 is an empty map: AD_GAME_CONFIG_ANDROID[14] is non-null, but every key lookup
        // on it returns null. A null check on the outer lookup alone therefore cannot tell this id
        // apart from a filled one. iOS 14 is empty as well, so no setting exists for 14 on either
        // platform.
        AD_GAME_CONFIG_ANDROID[14] = HashMap()

        AD_GAME_CONFIG_ANDROID[15] = HashMap()
        // Android 15 puts both Oblatec placement ids, whereas iOS 15 puts none. Cohort, runtime
        // key and AUDIO_AD_UI are the same on the two platforms.
        AD_GAME_CONFIG_ANDROID[15]?.put("CONFIG_NAME", "planet")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_BANNER", "020a315011770b9e")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_INTERSTITIAL", "e429fc991d345db4")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_RV_BACKFILL", "5a110ba16f403186")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_VIDEO_1", "bb9e81dc23a27db9")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_VIDEO_2", "7b6e8de8e77cc6aa")
        AD_GAME_CONFIG_ANDROID[15]?.put("APPLOVIN_MAX_APP_OPEN", "68a475cc2414fccc")
        // APS
        AD_GAME_CONFIG_ANDROID[15]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[15]?.put("APS_BANNER_PHONE_SLOT_ID", "2b946fcb-06ce-4ab3-9523-9465eab6db00")
        AD_GAME_CONFIG_ANDROID[15]?.put("APS_BANNER_TABLET_SLOT_ID", "7c59cc5e-7a9f-4f3c-ae1d-0098c73f209b")
        AD_GAME_CONFIG_ANDROID[15]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "002d1fe9-82b0-45c6-ab4e-8559de1da14b")
        AD_GAME_CONFIG_ANDROID[15]?.put("APS_REWARDED_VIDEO_SLOT_ID", "28927e05-d76b-4f4b-a85c-82bfad3b261f")
        AD_GAME_CONFIG_ANDROID[15]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[15]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Android 15 uses different prod and staging placement strings, while iOS 15 stores
        // neither key.
        AD_GAME_CONFIG_ANDROID[15]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "365218422")
        AD_GAME_CONFIG_ANDROID[15]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "345984649")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[15]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_ANDROID[15]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        AD_GAME_CONFIG_ANDROID[15]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))

        // Android 17 holds only APPLOVIN_MAX_APP_KEY, with no CONFIG_NAME and no ad unit ids.
        // Every other key returns null instead of the empty strings that other blocks store.
        // Android 27 is built the same way, and iOS 17 is an empty map.
        AD_GAME_CONFIG_ANDROID[17] = HashMap()
        AD_GAME_CONFIG_ANDROID[17]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")

        AD_GAME_CONFIG_ANDROID[20] = HashMap()
        // Android 20 and iOS 20 share the name and the Oblatec setup, with OBLATEC_APP_KEY and
        // both placements filled and EVTAVIO empty, but they store different AUDIO_AD_UI values.
        AD_GAME_CONFIG_ANDROID[20]?.put("CONFIG_NAME", "wobi")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_BANNER", "b2bbe9bf71e0ca9f")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_INTERSTITIAL", "74bf9c5191253cab")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_RV_BACKFILL", "35c1a87d27fa7e25")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_VIDEO_1", "11b1093471a36ddf")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_VIDEO_2", "2957d0855c9edf64")
        AD_GAME_CONFIG_ANDROID[20]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[20]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[20]?.put("APS_BANNER_PHONE_SLOT_ID", "c668f9ab-e308-4a25-8336-252289cb94af")
        AD_GAME_CONFIG_ANDROID[20]?.put("APS_BANNER_TABLET_SLOT_ID", "3e56c6df-f224-4fb1-b460-28f04d74afd0")
        AD_GAME_CONFIG_ANDROID[20]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "106321da-9b28-44fd-ad9b-e1b91424a23e")
        AD_GAME_CONFIG_ANDROID[20]?.put("APS_REWARDED_VIDEO_SLOT_ID", "8aac24f6-b49c-43b0-94a6-a11ba4d86bb5")
        AD_GAME_CONFIG_ANDROID[20]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[20]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_ANDROID[20]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "380475844")
        AD_GAME_CONFIG_ANDROID[20]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "307742956")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[20]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[20]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // listOf(11, 12) joins to "11:12", a value stored only here; iOS 20 stores "7:9" instead.
        AD_GAME_CONFIG_ANDROID[20]?.put("AUDIO_AD_UI", listOf(11, 12).joinToString(":"))

        // Android 22 is one of the ids with every group filled: app-open id, EVTAVIO key, Oblatec
        // placements, cohort, runtime key and AUDIO_AD_UI.
        AD_GAME_CONFIG_ANDROID[22] = HashMap()
        AD_GAME_CONFIG_ANDROID[22]?.put("CONFIG_NAME", "ws")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_BANNER", "0d71ed1d42f28522")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_INTERSTITIAL", "21e87104024d9327")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_RV_BACKFILL", "ebf999dd0c44985c")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_VIDEO_1", "3118fad7c8607ee9")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_VIDEO_2", "5961079962086e1a")
        AD_GAME_CONFIG_ANDROID[22]?.put("APPLOVIN_MAX_APP_OPEN", "7374ff4e3bfa7047")
        // APS
        AD_GAME_CONFIG_ANDROID[22]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[22]?.put("APS_BANNER_PHONE_SLOT_ID", "6863dcfc-8eee-4cfb-996c-d6d9725c9268")
        AD_GAME_CONFIG_ANDROID[22]?.put("APS_BANNER_TABLET_SLOT_ID", "2ea0e234-8f29-424a-ac3d-4e4d4b374164")
        AD_GAME_CONFIG_ANDROID[22]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "fbffd7c7-e4a7-4e68-8175-6c7b7639e392")
        AD_GAME_CONFIG_ANDROID[22]?.put("APS_REWARDED_VIDEO_SLOT_ID", "76fd1763-5617-4a46-9b16-24ee441cda97")
        AD_GAME_CONFIG_ANDROID[22]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[22]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_ANDROID[22]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "374700180")
        // Prod and staging share one string for Android 22, while iOS 22 has two different ones.
        AD_GAME_CONFIG_ANDROID[22]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "374700180")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[22]?.put("AD_INFRA_VIDEO_COHORT", "1")
        // A twelve-token runtime key whose tokens and order differ from the string used for id 8.
        // Android 43 and iOS 22 store this exact string too.
        AD_GAME_CONFIG_ANDROID[22]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:pup:npup:pwbt:npwbt:pcd:npcd:plv:nplv:ppr:nppr")
        // listOf(3, 7, 10) joins to "3:7:10", the same value stored for Android 43 and iOS 22.
        AD_GAME_CONFIG_ANDROID[22]?.put("AUDIO_AD_UI", listOf(3, 7, 10).joinToString(":"))

        // Android 24 puts APPLOVIN_MAX_APP_KEY before CONFIG_NAME and has an app-open id. It
        // stores "" for EVTAVIO, every Oblatec value, cohort, runtime key and AUDIO_AD_UI.
        AD_GAME_CONFIG_ANDROID[24] = HashMap()
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[24]?.put("CONFIG_NAME", "jp")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_BANNER", "b7b9528e18b34b0c")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_INTERSTITIAL", "55e0be09e54982c9")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_RV_BACKFILL", "ba9228afdf1f8a17")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_VIDEO_1", "1ef74773a5269b9d")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_VIDEO_2", "de635b4a980b6358")
        AD_GAME_CONFIG_ANDROID[24]?.put("APPLOVIN_MAX_APP_OPEN", "8f45ec8b8492a3cd")
        // APS
        AD_GAME_CONFIG_ANDROID[24]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[24]?.put("APS_BANNER_PHONE_SLOT_ID", "283fd8ba-ce46-4393-ab5d-1ce77931aa11")
        AD_GAME_CONFIG_ANDROID[24]?.put("APS_BANNER_TABLET_SLOT_ID", "a2575f83-3d4c-4643-99fe-752beb32bb2d")
        AD_GAME_CONFIG_ANDROID[24]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "4d52b3d9-345f-4d91-b2fc-7ec650f1baa9")
        AD_GAME_CONFIG_ANDROID[24]?.put("APS_REWARDED_VIDEO_SLOT_ID", "6f7ee3f0-0848-4071-b996-cec77e53d141")
        AD_GAME_CONFIG_ANDROID[24]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[24]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[24]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[24]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[24]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[24]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // Written as a literal "". Joining an empty list with joinToString(":") gives the same
        // empty string, so either form stores the same value.
        AD_GAME_CONFIG_ANDROID[24]?.put("AUDIO_AD_UI", "")

        // Id 26 has Oblatec placements but empty cohort and runtime key.
        AD_GAME_CONFIG_ANDROID[26] = HashMap()
        // iOS 26 has the same name, the same Oblatec setup, the same empty cohort and runtime key,
        // and the same AUDIO_AD_UI "6" as this block.
        AD_GAME_CONFIG_ANDROID[26]?.put("CONFIG_NAME", "ts")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_BANNER", "13f9f3fea69751a4")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_INTERSTITIAL", "0e64ced1e01a1f15")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_RV_BACKFILL", "47ae44ddf7f95dab")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_VIDEO_1", "83f9d921ba24b3f5")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_VIDEO_2", "b1b6dda7c4f31a41")
        AD_GAME_CONFIG_ANDROID[26]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[26]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[26]?.put("APS_BANNER_PHONE_SLOT_ID", "3257b341-ef48-4358-962b-94b2e58c11f3")
        AD_GAME_CONFIG_ANDROID[26]?.put("APS_BANNER_TABLET_SLOT_ID", "6d85aecc-dbd1-4e17-a9b1-50bac5bb88ff")
        AD_GAME_CONFIG_ANDROID[26]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "32ca2ae3-933d-4612-94ee-4fbc916dc5b0")
        AD_GAME_CONFIG_ANDROID[26]?.put("APS_REWARDED_VIDEO_SLOT_ID", "a7a116d0-01fe-4b7f-80a7-93e90f8cda63")
        AD_GAME_CONFIG_ANDROID[26]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[26]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_ANDROID[26]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "325030631")
        AD_GAME_CONFIG_ANDROID[26]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "330906544")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[26]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[26]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // listOf(6) joins to "6" with no separator, since there is one element; iOS 26 stores the
        // same value.
        AD_GAME_CONFIG_ANDROID[26]?.put("AUDIO_AD_UI", listOf(6).joinToString(":"))

        // Android 27 matches 17: only the SDK key and no name. iOS 27 is an empty map.
        AD_GAME_CONFIG_ANDROID[27] = HashMap()
        AD_GAME_CONFIG_ANDROID[27]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")

        // Android 31 shares cohort, runtime key, AUDIO_AD_UI and STA values with 8 and 11. Like
        // 11, it pairs them with Oblatec placements and an app-open id, but it has no rewarded
        // placement.
        AD_GAME_CONFIG_ANDROID[31] = HashMap()
        AD_GAME_CONFIG_ANDROID[31]?.put("CONFIG_NAME", "wr")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_BANNER", "17b9d01a70e4211d")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_INTERSTITIAL", "da72050dab7849bd")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_RV_BACKFILL", "5fcf99af7bceb057")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_VIDEO_1", "11967b9af272f471")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_VIDEO_2", "fd791b3cc81c57c0")
        AD_GAME_CONFIG_ANDROID[31]?.put("APPLOVIN_MAX_APP_OPEN", "dc8af3d7bc4ac709")
        // APS
        AD_GAME_CONFIG_ANDROID[31]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[31]?.put("APS_BANNER_PHONE_SLOT_ID", "3ab8a5a9-3f22-4948-955e-15e4d1072815")
        AD_GAME_CONFIG_ANDROID[31]?.put("APS_BANNER_TABLET_SLOT_ID", "d769f965-fed1-48ba-8b5d-3383cbeb3497")
        AD_GAME_CONFIG_ANDROID[31]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "ade1d391-79de-4a59-baca-6495145eaadd")
        AD_GAME_CONFIG_ANDROID[31]?.put("APS_REWARDED_VIDEO_SLOT_ID", "2b660f06-f48a-4ef9-9a2e-4e5ed9769ea3")
        AD_GAME_CONFIG_ANDROID[31]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[31]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Prod and staging are the same string for Android 31, while iOS 31 uses two different
        // ones.
        AD_GAME_CONFIG_ANDROID[31]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "396064457")
        AD_GAME_CONFIG_ANDROID[31]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "396064457")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[31]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_ANDROID[31]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        AD_GAME_CONFIG_ANDROID[31]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))
        AD_GAME_CONFIG_ANDROID[31]?.put("STA_ELIGIBLE_PUZZLE_SCREENS", listOf("puzzle").joinToString(":"))
        AD_GAME_CONFIG_ANDROID[31]?.put("STA_ELIGIBLE_PUZZLE_TYPES", listOf("main").joinToString(":"))

        // Android 33 has an app-open id, yet every Oblatec, cohort, runtime-key and AUDIO_AD_UI
        // value is empty. iOS 33 goes further and empties every ad id as well.
        AD_GAME_CONFIG_ANDROID[33] = HashMap()
        AD_GAME_CONFIG_ANDROID[33]?.put("CONFIG_NAME", "tm")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_BANNER", "46b1a066ec61ca68")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_INTERSTITIAL", "b460fecd97e8eb3b")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_RV_BACKFILL", "5a9923a82f020597")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_VIDEO_1", "bb154048ea35c483")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_VIDEO_2", "6f4495f018ce1b59")
        AD_GAME_CONFIG_ANDROID[33]?.put("APPLOVIN_MAX_APP_OPEN", "4a128f33435a42eb")
        // APS
        AD_GAME_CONFIG_ANDROID[33]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[33]?.put("APS_BANNER_PHONE_SLOT_ID", "6749b1a8-9f31-48ea-89a5-8038f486c945")
        AD_GAME_CONFIG_ANDROID[33]?.put("APS_BANNER_TABLET_SLOT_ID", "2df95a92-81fb-4f7a-b993-e23eacd5a3f7")
        AD_GAME_CONFIG_ANDROID[33]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "76b2441f-1bbd-4730-abff-666929d0f563")
        AD_GAME_CONFIG_ANDROID[33]?.put("APS_REWARDED_VIDEO_SLOT_ID", "3866c356-ce22-426a-b23a-e9171492f965")
        AD_GAME_CONFIG_ANDROID[33]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[33]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[33]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[33]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[33]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[33]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[33]?.put("AUDIO_AD_UI", "")

        // From id 35 on, most Android blocks store "" for every Oblatec, cohort, runtime-key and
        // AUDIO_AD_UI value. Only 43, 53 and 54 differ.
        AD_GAME_CONFIG_ANDROID[35] = HashMap()
        // iOS 35 is an empty map, so this id returns ad unit ids only on Android.
        AD_GAME_CONFIG_ANDROID[35]?.put("CONFIG_NAME", "xs")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_BANNER", "af2f39fe01f84c6a")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_INTERSTITIAL", "df8e595d72d34f72")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_RV_BACKFILL", "56707874ee08a578")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_VIDEO_1", "422bd2724f4f9005")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_VIDEO_2", "070cfa1d7570dc38")
        AD_GAME_CONFIG_ANDROID[35]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[35]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[35]?.put("APS_BANNER_PHONE_SLOT_ID", "4f7715cd-47e1-4d7d-8c6a-a23e4b39b545")
        AD_GAME_CONFIG_ANDROID[35]?.put("APS_BANNER_TABLET_SLOT_ID", "d72d49ca-4037-4535-94e7-86c3ab189e4d")
        AD_GAME_CONFIG_ANDROID[35]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "dafa7a9b-96cd-41f4-938f-9ff1142d4d4d")
        AD_GAME_CONFIG_ANDROID[35]?.put("APS_REWARDED_VIDEO_SLOT_ID", "0dd65210-1dab-41c7-a0fb-3b23afef6ee3")
        AD_GAME_CONFIG_ANDROID[35]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[35]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[35]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[35]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[35]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[35]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[35]?.put("AUDIO_AD_UI", "")

        // Each block spells out its full key list, and nothing copies keys between blocks. A key
        // added to one id therefore has to be added to each other id that should have it, or
        // lookups for those ids return null.
        AD_GAME_CONFIG_ANDROID[36] = HashMap()
        AD_GAME_CONFIG_ANDROID[36]?.put("CONFIG_NAME", "wsl")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_BANNER", "a6b1fae5a06633b4")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_INTERSTITIAL", "b9eec2de922c3b23")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_RV_BACKFILL", "098187b9c07ce210")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_VIDEO_1", "363fde90a3eff8ac")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_VIDEO_2", "77f23540bc6f2221")
        AD_GAME_CONFIG_ANDROID[36]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[36]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[36]?.put("APS_BANNER_PHONE_SLOT_ID", "fab9fc30-be29-4ec1-ac53-9aa24e6ed981")
        AD_GAME_CONFIG_ANDROID[36]?.put("APS_BANNER_TABLET_SLOT_ID", "8e784f50-d731-43d8-89a3-8cee08c9961b")
        AD_GAME_CONFIG_ANDROID[36]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "5ca2ace6-7cb9-494e-90ff-9972ca11ce67")
        AD_GAME_CONFIG_ANDROID[36]?.put("APS_REWARDED_VIDEO_SLOT_ID", "e4395a02-ac01-426e-bbb9-5e593cd14d40")
        AD_GAME_CONFIG_ANDROID[36]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[36]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[36]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[36]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[36]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[36]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[36]?.put("AUDIO_AD_UI", "")

        // Android 37 stores an empty OBLATEC_APP_KEY, while iOS 37 stores a non-empty one.
        AD_GAME_CONFIG_ANDROID[37] = HashMap()
        AD_GAME_CONFIG_ANDROID[37]?.put("CONFIG_NAME", "cr")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_BANNER", "c39d8b6b20b46ec1")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_INTERSTITIAL", "b2cd77eb1a5bd8ec")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_RV_BACKFILL", "73258e6590487e1e")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_VIDEO_1", "a4aabdf44f952817")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_VIDEO_2", "8f1efda4de8026c1")
        AD_GAME_CONFIG_ANDROID[37]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[37]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[37]?.put("APS_BANNER_PHONE_SLOT_ID", "d24315c8-3fe2-4325-a61a-ba7686a0850b")
        AD_GAME_CONFIG_ANDROID[37]?.put("APS_BANNER_TABLET_SLOT_ID", "767d0615-9042-4611-969b-38752fef869b")
        AD_GAME_CONFIG_ANDROID[37]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "47b6bdfa-17b6-4cc9-bb93-b63735ff55ea")
        AD_GAME_CONFIG_ANDROID[37]?.put("APS_REWARDED_VIDEO_SLOT_ID", "4691aa51-ab3c-42e4-a22d-df56512136ce")
        AD_GAME_CONFIG_ANDROID[37]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[37]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[37]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[37]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[37]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[37]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[37]?.put("AUDIO_AD_UI", "")

        // This block, like iOS 39, puts no AD_INFRA_VIDEO_LAT, so that key is null for id 39 on
        // both platforms.
        AD_GAME_CONFIG_ANDROID[39] = HashMap()
        AD_GAME_CONFIG_ANDROID[39]?.put("CONFIG_NAME", "cg")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_BANNER", "a86b6455c2b5be3e")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_INTERSTITIAL", "6160dc08b4b7d355")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_RV_BACKFILL", "f4d8f2c7811579c0")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_VIDEO_1", "0a9d3d40615b16af")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_VIDEO_2", "15bfa62dff37a879")
        AD_GAME_CONFIG_ANDROID[39]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[39]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[39]?.put("APS_BANNER_PHONE_SLOT_ID", "af9b0ff6-02c0-4ce0-ade6-0e933ce616e9")
        AD_GAME_CONFIG_ANDROID[39]?.put("APS_BANNER_TABLET_SLOT_ID", "b16223d9-7014-4396-aeca-c5222be680bd")
        AD_GAME_CONFIG_ANDROID[39]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "1016f279-714c-4dc5-8853-942af5130704")
        AD_GAME_CONFIG_ANDROID[39]?.put("APS_REWARDED_VIDEO_SLOT_ID", "960e365b-1c9c-4181-a346-32dc63aced50")
        AD_GAME_CONFIG_ANDROID[39]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[39]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[39]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[39]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[39]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[39]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[39]?.put("AUDIO_AD_UI", "")

        // iOS 40 is an empty map, so only the Android side holds values for this id.
        AD_GAME_CONFIG_ANDROID[40] = HashMap()
        AD_GAME_CONFIG_ANDROID[40]?.put("CONFIG_NAME", "wz")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_BANNER", "0c49dfc0da7469ae")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_INTERSTITIAL", "38b7ad18852397b5")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_RV_BACKFILL", "158b95d79bd688c6")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_VIDEO_1", "8b5bf6a5ddece2a1")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_VIDEO_2", "ace384f9c8a2a4b8")
        AD_GAME_CONFIG_ANDROID[40]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[40]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[40]?.put("APS_BANNER_PHONE_SLOT_ID", "51d3570c-fb55-4b0c-8bbe-c4e93d65b6af")
        AD_GAME_CONFIG_ANDROID[40]?.put("APS_BANNER_TABLET_SLOT_ID", "f1506d52-a973-4dc7-ae80-cfc91eea9e06")
        AD_GAME_CONFIG_ANDROID[40]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "36b77495-b112-402f-ae7c-5a1b4c17da9c")
        AD_GAME_CONFIG_ANDROID[40]?.put("APS_REWARDED_VIDEO_SLOT_ID", "9d34e433-e251-4330-a9bf-55d6a385720a")
        AD_GAME_CONFIG_ANDROID[40]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[40]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[40]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[40]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[40]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[40]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[40]?.put("AUDIO_AD_UI", "")

        // Android 42 and iOS 42 both store empty Oblatec, cohort, runtime-key and AUDIO_AD_UI
        // values. iOS 42 also puts AD_INFRA_VIDEO_LAT as "", which this block does not.
        AD_GAME_CONFIG_ANDROID[42] = HashMap()
        AD_GAME_CONFIG_ANDROID[42]?.put("CONFIG_NAME", "ta")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_BANNER", "02c695d71e4660ef")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_INTERSTITIAL", "4ff102412a1ff6fc")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_RV_BACKFILL", "71cea27aaa0c401f")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_VIDEO_1", "b19ba7ae9276d04f")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_VIDEO_2", "eb5b1e3b5cf6bbbf")
        AD_GAME_CONFIG_ANDROID[42]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[42]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[42]?.put("APS_BANNER_PHONE_SLOT_ID", "c6adf757-44f2-4197-be18-fc172b0acacc")
        AD_GAME_CONFIG_ANDROID[42]?.put("APS_BANNER_TABLET_SLOT_ID", "68808558-f237-4a16-b01b-37b4293c61f8")
        AD_GAME_CONFIG_ANDROID[42]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "59747466-6bef-4285-85eb-bef4bb4dc217")
        AD_GAME_CONFIG_ANDROID[42]?.put("APS_REWARDED_VIDEO_SLOT_ID", "64171b48-819d-4980-a77e-cb2d7bf8b672")
        AD_GAME_CONFIG_ANDROID[42]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[42]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[42]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[42]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[42]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[42]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[42]?.put("AUDIO_AD_UI", "")

        // Android 43 has no iOS counterpart, so AD_GAME_CONFIG_IOS[AD_GID_43] is null. Here it
        // carries an app-open id, an EVTAVIO key, Oblatec placements, cohort "1", the same runtime
        // key as id 22, and AUDIO_AD_UI "3:7:10".
        AD_GAME_CONFIG_ANDROID[43] = HashMap()
        AD_GAME_CONFIG_ANDROID[43]?.put("CONFIG_NAME", "wsdt")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_BANNER", "dca50aded0c38d53")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_INTERSTITIAL", "329488cbbbbe5f32")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_RV_BACKFILL", "9fe49be5ebf1728e")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_VIDEO_1", "2c74056cbcded86e")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_VIDEO_2", "1d9ec78339b1f84b")
        AD_GAME_CONFIG_ANDROID[43]?.put("APPLOVIN_MAX_APP_OPEN", "facef1280cce84fa")
        // APS
        AD_GAME_CONFIG_ANDROID[43]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[43]?.put("APS_BANNER_PHONE_SLOT_ID", "09764ada-1028-4a77-b466-248c75466926")
        AD_GAME_CONFIG_ANDROID[43]?.put("APS_BANNER_TABLET_SLOT_ID", "e26370d9-c11c-4c4b-a8e2-541708dae525")
        AD_GAME_CONFIG_ANDROID[43]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "1eaa7091-af14-41b0-8195-bcbb5078d742")
        AD_GAME_CONFIG_ANDROID[43]?.put("APS_REWARDED_VIDEO_SLOT_ID", "35bc50e0-2c86-4e81-9f98-e46e3c305db5")
        AD_GAME_CONFIG_ANDROID[43]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[43]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Prod and staging differ for Android 43; there is no iOS block to compare them with.
        AD_GAME_CONFIG_ANDROID[43]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "345009769")
        AD_GAME_CONFIG_ANDROID[43]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "324562734")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[43]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_ANDROID[43]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:pup:npup:pwbt:npwbt:pcd:npcd:plv:nplv:ppr:nppr")
        AD_GAME_CONFIG_ANDROID[43]?.put("AUDIO_AD_UI", listOf(3, 7, 10).joinToString(":"))

        // Android 45 has an app-open id but otherwise the empty values of this range, and it has
        // no iOS entry.
        AD_GAME_CONFIG_ANDROID[45] = HashMap()
        AD_GAME_CONFIG_ANDROID[45]?.put("CONFIG_NAME", "xg")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_BANNER", "37fcee9103044a3f")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_INTERSTITIAL", "b752c5dee7019e7e")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_RV_BACKFILL", "7503fae45ab2ff1a")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_VIDEO_1", "bf6bf09b4df06bf8")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_VIDEO_2", "4d445fe0ce50abac")
        AD_GAME_CONFIG_ANDROID[45]?.put("APPLOVIN_MAX_APP_OPEN", "d712991fa992eb2a")
        // APS
        AD_GAME_CONFIG_ANDROID[45]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[45]?.put("APS_BANNER_PHONE_SLOT_ID", "4ee1deed-8f8b-4641-a755-2dd09573f7fc")
        AD_GAME_CONFIG_ANDROID[45]?.put("APS_BANNER_TABLET_SLOT_ID", "2b77de05-c348-4474-bf0f-21c7733efeb5")
        AD_GAME_CONFIG_ANDROID[45]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "162e38d0-f59d-4ddc-8de9-140a4f2b395d")
        AD_GAME_CONFIG_ANDROID[45]?.put("APS_REWARDED_VIDEO_SLOT_ID", "8ebc77be-3261-4790-9781-f993d18df68c")
        AD_GAME_CONFIG_ANDROID[45]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[45]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[45]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[45]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[45]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[45]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[45]?.put("AUDIO_AD_UI", "")

        // Android 47 has no iOS entry, and every value after its APS slots is empty.
        AD_GAME_CONFIG_ANDROID[47] = HashMap()
        AD_GAME_CONFIG_ANDROID[47]?.put("CONFIG_NAME", "sg")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_BANNER", "e3e059d3661eee5d")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_INTERSTITIAL", "8cc330c7a2786357")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_RV_BACKFILL", "883d2b0cc86891b0")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_VIDEO_1", "7d59fdcabb0404cf")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_VIDEO_2", "4fd41f55092458c9")
        AD_GAME_CONFIG_ANDROID[47]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[47]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[47]?.put("APS_BANNER_PHONE_SLOT_ID", "d9738523-c0e0-460d-a440-c8504b1b6b0a")
        AD_GAME_CONFIG_ANDROID[47]?.put("APS_BANNER_TABLET_SLOT_ID", "e1ea4840-77ba-4124-a68d-5a6ad388b043")
        AD_GAME_CONFIG_ANDROID[47]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "75521c0e-f817-4ff9-8c6e-8d9b1bf586a0")
        AD_GAME_CONFIG_ANDROID[47]?.put("APS_REWARDED_VIDEO_SLOT_ID", "91119f57-1c4c-40ee-b85a-658705f16944")
        AD_GAME_CONFIG_ANDROID[47]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[47]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[47]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[47]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[47]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[47]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[47]?.put("AUDIO_AD_UI", "")

        // Android 48 stores empty cohort, runtime key and AUDIO_AD_UI. iOS 48 stores cohort "1",
        // the twelve-token runtime key and "1:2:10", so this id behaves differently per platform
        // for those keys.
        AD_GAME_CONFIG_ANDROID[48] = HashMap()
        AD_GAME_CONFIG_ANDROID[48]?.put("CONFIG_NAME", "pi")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_BANNER", "5fb20463c7d21546")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_INTERSTITIAL", "f8666910417cab5b")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_RV_BACKFILL", "7043a62e59c646fb")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_VIDEO_1", "66e5cb123f218bf5")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_VIDEO_2", "4bcb7f347d77b7b3")
        AD_GAME_CONFIG_ANDROID[48]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[48]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[48]?.put("APS_BANNER_PHONE_SLOT_ID", "f3a49032-625e-49bf-b4ca-db6fd6f952c8")
        AD_GAME_CONFIG_ANDROID[48]?.put("APS_BANNER_TABLET_SLOT_ID", "f4e2e7b5-aada-44f7-ad63-ca0e17cc5697")
        AD_GAME_CONFIG_ANDROID[48]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "795b9484-5859-4625-b25f-0759e288c0aa")
        AD_GAME_CONFIG_ANDROID[48]?.put("APS_REWARDED_VIDEO_SLOT_ID", "24077548-a7b7-4245-98df-22fe0a2d5c25")
        AD_GAME_CONFIG_ANDROID[48]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[48]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[48]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[48]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[48]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[48]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[48]?.put("AUDIO_AD_UI", "")

        // Android 49, 50 and 51 follow the same pattern: filled ad unit and APS ids, and empty
        // app-open, EVTAVIO, Oblatec, cohort, runtime-key and AUDIO_AD_UI values. iOS has the same
        // three ids with the same empty values.
        AD_GAME_CONFIG_ANDROID[49] = HashMap()
        AD_GAME_CONFIG_ANDROID[49]?.put("CONFIG_NAME", "me")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_BANNER", "94bf0278c09348b9")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_INTERSTITIAL", "8857250df7ee40cd")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_RV_BACKFILL", "be5fb9c5b6a168e1")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_VIDEO_1", "765a30de6feab554")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_VIDEO_2", "84df77acad81c876")
        AD_GAME_CONFIG_ANDROID[49]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[49]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[49]?.put("APS_BANNER_PHONE_SLOT_ID", "fa84d777-6f7c-4b8c-8675-1fb50971d441")
        AD_GAME_CONFIG_ANDROID[49]?.put("APS_BANNER_TABLET_SLOT_ID", "fa0f1317-fe5f-4461-b242-de120c3122f4")
        AD_GAME_CONFIG_ANDROID[49]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "1169f6b2-8886-4477-a453-5281fef993eb")
        AD_GAME_CONFIG_ANDROID[49]?.put("APS_REWARDED_VIDEO_SLOT_ID", "81c0b6d6-81ee-4707-977c-020cb7ebf8f0")
        AD_GAME_CONFIG_ANDROID[49]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[49]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[49]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[49]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[49]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[49]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[49]?.put("AUDIO_AD_UI", "")

        AD_GAME_CONFIG_ANDROID[50] = HashMap()
        AD_GAME_CONFIG_ANDROID[50]?.put("CONFIG_NAME", "cbc")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_BANNER", "051afc29ae778e90")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_INTERSTITIAL", "4603d579419f5930")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_RV_BACKFILL", "bc76043ad9aa4a85")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_VIDEO_1", "db8440d8c3160a23")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_VIDEO_2", "3e1a7830f00d0533")
        AD_GAME_CONFIG_ANDROID[50]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[50]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[50]?.put("APS_BANNER_PHONE_SLOT_ID", "1dca2536-19da-4c80-921e-2c96d6829372")
        AD_GAME_CONFIG_ANDROID[50]?.put("APS_BANNER_TABLET_SLOT_ID", "c4fae213-cfe4-4508-81a6-dec80a7879c4")
        AD_GAME_CONFIG_ANDROID[50]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "b5f22c4e-b00e-4858-bdd8-9330125ca999")
        AD_GAME_CONFIG_ANDROID[50]?.put("APS_REWARDED_VIDEO_SLOT_ID", "bb2d3a66-df05-4d3c-90af-85617521ad4c")
        AD_GAME_CONFIG_ANDROID[50]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[50]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[50]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[50]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[50]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[50]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[50]?.put("AUDIO_AD_UI", "")

        AD_GAME_CONFIG_ANDROID[51] = HashMap()
        AD_GAME_CONFIG_ANDROID[51]?.put("CONFIG_NAME", "hta")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_BANNER", "25c571c4b38bb069")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_INTERSTITIAL", "65ee13c45afde703")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_RV_BACKFILL", "5f02d59972c53cd2")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_VIDEO_1", "e8c01b6046fc40f0")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_VIDEO_2", "39324699d76e6c6e")
        AD_GAME_CONFIG_ANDROID[51]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[51]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[51]?.put("APS_BANNER_PHONE_SLOT_ID", "8d343c23-5bd9-4873-acfe-f70af216c21d")
        AD_GAME_CONFIG_ANDROID[51]?.put("APS_BANNER_TABLET_SLOT_ID", "3a4c6233-df6c-4e4b-858f-4869b7f109c7")
        AD_GAME_CONFIG_ANDROID[51]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "66c92671-8d7c-47ee-8871-bf8920c7d1d5")
        AD_GAME_CONFIG_ANDROID[51]?.put("APS_REWARDED_VIDEO_SLOT_ID", "934252f1-baff-4534-adf1-13ab7faba6a0")
        AD_GAME_CONFIG_ANDROID[51]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[51]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[51]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[51]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[51]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[51]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[51]?.put("AUDIO_AD_UI", "")

        // Android 52 is the only Android block that puts AD_INFRA_VIDEO_LAT, so that lookup
        // returns "" here and null for every other Android id.
        AD_GAME_CONFIG_ANDROID[52] = HashMap()
        AD_GAME_CONFIG_ANDROID[52]?.put("CONFIG_NAME", "sas")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_BANNER", "eb559a98237dd719")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_INTERSTITIAL", "28af895f09f0a7ac")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_RV_BACKFILL", "c854c3cdc94ee141")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_VIDEO_1", "81d3ae4e859a80b5")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_VIDEO_2", "5cd82ef60b31b875")
        AD_GAME_CONFIG_ANDROID[52]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[52]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[52]?.put("APS_BANNER_PHONE_SLOT_ID", "5815d703-edc9-4db5-821a-1fe902e5a64c")
        AD_GAME_CONFIG_ANDROID[52]?.put("APS_BANNER_TABLET_SLOT_ID", "335af5c6-ce1b-4765-a7ca-e343ef0227c6")
        AD_GAME_CONFIG_ANDROID[52]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "899e480b-8ed5-4c0f-bd2b-d5bd2ce6fd34")
        AD_GAME_CONFIG_ANDROID[52]?.put("APS_REWARDED_VIDEO_SLOT_ID", "6e79f192-4594-46e2-84ab-1ea669bffa68")
        AD_GAME_CONFIG_ANDROID[52]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[52]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[52]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[52]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[52]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_ANDROID[52]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[52]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[52]?.put("AUDIO_AD_UI", "")

        // Id 53 has Oblatec placements and AUDIO_AD_UI "6", like id 26, and has no iOS entry.
        AD_GAME_CONFIG_ANDROID[53] = HashMap()
        AD_GAME_CONFIG_ANDROID[53]?.put("CONFIG_NAME", "tm2")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_BANNER", "e137a26291e133cd")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_INTERSTITIAL", "b7db61814016235f")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_RV_BACKFILL", "6724fa0076f85683")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_VIDEO_1", "c0598dad47f23bcf")
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_VIDEO_2", "b0a90e20caaefd85")
        // Android 53 has an app-open id, unlike most ids from 35 on; 43 and 45 are the other two
        // in that range.
        AD_GAME_CONFIG_ANDROID[53]?.put("APPLOVIN_MAX_APP_OPEN", "9d73c3fdbf578012")
        // APS
        AD_GAME_CONFIG_ANDROID[53]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[53]?.put("APS_BANNER_PHONE_SLOT_ID", "3ba5f71d-a9c1-4973-bd76-9dbf00e73a7b")
        AD_GAME_CONFIG_ANDROID[53]?.put("APS_BANNER_TABLET_SLOT_ID", "6c54eb8a-218e-44e6-b58a-b1227f688c48")
        AD_GAME_CONFIG_ANDROID[53]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "4a7db3ae-336d-4d15-8ab3-20742c53e2ac")
        AD_GAME_CONFIG_ANDROID[53]?.put("APS_REWARDED_VIDEO_SLOT_ID", "579bf4d0-c385-4608-8632-67de9a8a893e")
        AD_GAME_CONFIG_ANDROID[53]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[53]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Placement ids are non-empty although EVTAVIO_API_KEY above is empty. Android 10, 20 and
        // 26 show the same combination.
        AD_GAME_CONFIG_ANDROID[53]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "321078272")
        AD_GAME_CONFIG_ANDROID[53]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "313022675")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[53]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[53]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[53]?.put("AUDIO_AD_UI", listOf(6).joinToString(":"))

        // Android 54 puts APPLOVIN_MAX_APP_KEY before CONFIG_NAME, as id 24 does, and it has no
        // iOS entry. No AUDIO_AD_UI is put, so that lookup returns null here, whereas every other
        // block from 35 on stores a value or "".
        AD_GAME_CONFIG_ANDROID[54] = HashMap()
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[54]?.put("CONFIG_NAME", "ae")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_BANNER", "926b1a06b982290b")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_INTERSTITIAL", "bafa7040561369a2")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_RV_BACKFILL", "11fbdbf53acd5705")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_VIDEO_1", "28e1587002b5f6af")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_VIDEO_2", "fb819ff252a4a9c4")
        AD_GAME_CONFIG_ANDROID[54]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[54]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[54]?.put("APS_BANNER_PHONE_SLOT_ID", "7f9e7b55-6971-441e-b6aa-cebdb31bbac5")
        AD_GAME_CONFIG_ANDROID[54]?.put("APS_BANNER_TABLET_SLOT_ID", "e5c80ebd-f39d-452f-8efe-76e59bc9be67")
        AD_GAME_CONFIG_ANDROID[54]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "e48e89d5-1e5e-4cd3-a2a1-5e30f390fee6")
        AD_GAME_CONFIG_ANDROID[54]?.put("APS_REWARDED_VIDEO_SLOT_ID", "933c9863-6dd6-4532-b63a-c2c36330e34a")
        AD_GAME_CONFIG_ANDROID[54]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[54]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[54]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[54]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[54]?.put("AD_INFRA_VIDEO_COHORT", "1")
        // The cohort is "1" and the runtime key is the twelve-token layout of id 8, although the
        // Oblatec values are empty. The two settings are independent here.
        AD_GAME_CONFIG_ANDROID[54]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")

        // Android 55 has no iOS entry, and its values after the APS slots are all empty.
        AD_GAME_CONFIG_ANDROID[55] = HashMap()
        AD_GAME_CONFIG_ANDROID[55]?.put("CONFIG_NAME", "dta")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_BANNER", "a38a778b1dbe1c03")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_INTERSTITIAL", "a929b9c227673bff")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_RV_BACKFILL", "5591b654183024ef")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_VIDEO_1", "aa5667417e3ce376")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_VIDEO_2", "955d2f819d0d2c8a")
        AD_GAME_CONFIG_ANDROID[55]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[55]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[55]?.put("APS_BANNER_PHONE_SLOT_ID", "fabb5a2d-9801-4eee-a027-40b251310b7e")
        AD_GAME_CONFIG_ANDROID[55]?.put("APS_BANNER_TABLET_SLOT_ID", "899627e8-5133-4be7-a6e6-2ffa56b79f56")
        AD_GAME_CONFIG_ANDROID[55]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "e282608c-1c17-4bb7-9f82-c9babedcf92d")
        AD_GAME_CONFIG_ANDROID[55]?.put("APS_REWARDED_VIDEO_SLOT_ID", "e64d8dd4-7194-4533-9349-97ee0411cf27")
        AD_GAME_CONFIG_ANDROID[55]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[55]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[55]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[55]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[55]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[55]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[55]?.put("AUDIO_AD_UI", "")

        // Last Android block; with it, the map holds 32 ids, matching the AD_GID_ constants one to
        // one.
        AD_GAME_CONFIG_ANDROID[60] = HashMap()
        AD_GAME_CONFIG_ANDROID[60]?.put("CONFIG_NAME", "pz")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_BANNER", "5578dae91e76b069")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_INTERSTITIAL", "56ab5717462835da")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_RV_BACKFILL", "afb24e3bc3d4de2a")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_VIDEO_1", "a62361b291b2d8e3")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_VIDEO_2", "600ddc6539098688")
        AD_GAME_CONFIG_ANDROID[60]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_ANDROID[60]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_ANDROID[60]?.put("APS_BANNER_PHONE_SLOT_ID", "b3f83836-0486-415a-b664-a06b922c1037")
        AD_GAME_CONFIG_ANDROID[60]?.put("APS_BANNER_TABLET_SLOT_ID", "f5e118c8-b2db-4b96-82b4-9783ae096135")
        AD_GAME_CONFIG_ANDROID[60]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "76714df7-d4a7-43bc-9d13-dc9655078e85")
        AD_GAME_CONFIG_ANDROID[60]?.put("APS_REWARDED_VIDEO_SLOT_ID", "17e55740-34ea-42cd-8563-841f75d24438")
        AD_GAME_CONFIG_ANDROID[60]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_ANDROID[60]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_ANDROID[60]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_ANDROID[60]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_ANDROID[60]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_ANDROID[60]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_ANDROID[60]?.put("AUDIO_AD_UI", "")
    }

    /**
     * Writes every iOS block in the same way as the Android builder. Blocks are not in id order,
     * since 48 comes first. This has no effect, because a HashMap keeps no order and each id is
     * written once. APPLOVIN_MAX_DOUBLE_BANNER appears only in this builder. AD_INFRA_VIDEO_LAT is
     * put by thirteen iOS blocks, against one Android block.
     */
    private fun initIOSConfig() {
        AD_GAME_CONFIG_IOS[48] = HashMap()
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[48]?.put("CONFIG_NAME", "pi")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_BANNER", "5ce3e097d2fe8565")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_INTERSTITIAL", "7981309e9d130455")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_RV_BACKFILL", "5b83878a83f5dead")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_VIDEO_1", "4d9e6465baa870cb")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_VIDEO_2", "8c35ed4f164d1f92")
        AD_GAME_CONFIG_IOS[48]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[48]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[48]?.put("APS_BANNER_PHONE_SLOT_ID", "5965eeb8-0bda-4039-a2cb-f85a6ee6aa28")
        AD_GAME_CONFIG_IOS[48]?.put("APS_BANNER_TABLET_SLOT_ID", "31d6fffb-3b08-4c9b-8fc7-f93e9c2710aa")
        AD_GAME_CONFIG_IOS[48]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "bf600613-dc59-4a02-92e9-e97dedf7d60f")
        AD_GAME_CONFIG_IOS[48]?.put("APS_REWARDED_VIDEO_SLOT_ID", "be503c8e-5bf4-4883-b13b-51964f43cc6d")
        AD_GAME_CONFIG_IOS[48]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[48]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[48]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[48]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[48]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_IOS[48]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        AD_GAME_CONFIG_IOS[48]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))

        // iOS 8 fills the ad unit ids and APS slots but stores "" for EVTAVIO, Oblatec, LAT,
        // cohort, runtime key and AUDIO_AD_UI. Android 8 stores cohort "1", a runtime key,
        // "1:2:10" and the STA keys.
        AD_GAME_CONFIG_IOS[8] = HashMap()
        AD_GAME_CONFIG_IOS[8]?.put("CONFIG_NAME", "wc")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_BANNER", "63c407296db88ac7")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_INTERSTITIAL", "f91c7d4d3f5192bc")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_RV_BACKFILL", "4196be5a4f7bd37f")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_VIDEO_1", "fe6f9e0950c93e56")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_VIDEO_2", "d5c89601c2a0123a")
        AD_GAME_CONFIG_IOS[8]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // Two ad unit strings are joined with ':' into one value, which splits back into the two
        // strings in list order. Only iOS 8, 22 and 31 put APPLOVIN_MAX_DOUBLE_BANNER, so Android
        // and all other iOS ids return null for it.
        AD_GAME_CONFIG_IOS[8]?.put(
            "APPLOVIN_MAX_DOUBLE_BANNER",
            listOf("1be3996582329b54", "fae924a2288d3c8f")
                .joinToString(":")
        )
        // APS
        AD_GAME_CONFIG_IOS[8]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[8]?.put("APS_BANNER_PHONE_SLOT_ID", "998665b7-5edd-4667-99e3-37f1925d69c9")
        AD_GAME_CONFIG_IOS[8]?.put("APS_BANNER_TABLET_SLOT_ID", "ebe94232-35fa-498c-9562-9428cf7743fa")
        AD_GAME_CONFIG_IOS[8]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "c88afd27-6e5f-43a4-a7d5-2a414c375538")
        AD_GAME_CONFIG_IOS[8]?.put("APS_REWARDED_VIDEO_SLOT_ID", "a8523aa3-7059-42a8-aa2d-8c7070e6259c")
        AD_GAME_CONFIG_IOS[8]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[8]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[8]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[8]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[8]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[8]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[8]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[8]?.put("AUDIO_AD_UI", "")

        // iOS 9 has a non-empty EVTAVIO key, Oblatec placements and AUDIO_AD_UI "1:2:10", but
        // empty LAT, cohort and runtime key.
        AD_GAME_CONFIG_IOS[9] = HashMap()
        AD_GAME_CONFIG_IOS[9]?.put("CONFIG_NAME", "wotr")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_BANNER", "db48abb1f32039d8")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_INTERSTITIAL", "e218f64dab559fe7")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_RV_BACKFILL", "9483541e3c90a852")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_VIDEO_1", "ba4fa226b812d497")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_VIDEO_2", "ed6ce28b5d682b65")
        AD_GAME_CONFIG_IOS[9]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[9]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[9]?.put("APS_BANNER_PHONE_SLOT_ID", "f34f3371-dbc5-4fbe-b9dc-f8c1a80b34f3")
        AD_GAME_CONFIG_IOS[9]?.put("APS_BANNER_TABLET_SLOT_ID", "5f9afb17-ea86-4656-ac24-4f46f8dc4bfe")
        AD_GAME_CONFIG_IOS[9]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "a8351e2d-e69e-4e70-bf24-f8c40f6dde67")
        AD_GAME_CONFIG_IOS[9]?.put("APS_REWARDED_VIDEO_SLOT_ID", "8a7382ed-392b-46a4-9434-b9449a6e60f4")
        AD_GAME_CONFIG_IOS[9]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_IOS[9]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // iOS 9 uses one string for both prod and staging, while Android 9 uses two different
        // ones.
        AD_GAME_CONFIG_IOS[9]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "337390854")
        AD_GAME_CONFIG_IOS[9]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "337390854")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[9]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[9]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[9]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // "1:2:10" is stored even though the cohort above is empty, so AUDIO_AD_UI does not follow
        // the cohort here either.
        AD_GAME_CONFIG_IOS[9]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))

        // iOS 10 matches Android 10 in its Oblatec setup, its empty cohort and runtime key, and
        // its AUDIO_AD_UI "7:9".
        AD_GAME_CONFIG_IOS[10] = HashMap()
        AD_GAME_CONFIG_IOS[10]?.put("CONFIG_NAME", "wp")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_BANNER", "acdadaf920968379")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_INTERSTITIAL", "7c053c0e88edfb60")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_RV_BACKFILL", "510ab6494af42d39")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_VIDEO_1", "9de50ca8c9cb2aad")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_VIDEO_2", "361f012cffa15f76")
        AD_GAME_CONFIG_IOS[10]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[10]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[10]?.put("APS_BANNER_PHONE_SLOT_ID", "78de50c9-b773-4d2a-8358-5930db0abd8a")
        AD_GAME_CONFIG_IOS[10]?.put("APS_BANNER_TABLET_SLOT_ID", "d7487616-1e5d-4802-be9b-bd472171f777")
        AD_GAME_CONFIG_IOS[10]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "43fc179a-1bda-4407-9baa-68a1fdafdc3c")
        AD_GAME_CONFIG_IOS[10]?.put("APS_REWARDED_VIDEO_SLOT_ID", "24427989-baa9-4fdd-a016-0ea7a583111c")
        AD_GAME_CONFIG_IOS[10]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[10]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // iOS 10 uses one string for both placements, like Android 10, though the string differs
        // between the two platforms.
        AD_GAME_CONFIG_IOS[10]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "315412155")
        AD_GAME_CONFIG_IOS[10]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "315412155")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[10]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[10]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[10]?.put("AUDIO_AD_UI", listOf(7, 9).joinToString(":"))

        // iOS 11 has the same name and STA keys as Android 11. It uses a ten-token runtime key
        // instead of twelve and adds AD_INFRA_VIDEO_LAT "1".
        AD_GAME_CONFIG_IOS[11] = HashMap()
        AD_GAME_CONFIG_IOS[11]?.put("CONFIG_NAME", "jam")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_BANNER", "7822e2076fdd39a8")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_INTERSTITIAL", "f989f3cea751fbe2")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_RV_BACKFILL", "5a068a56d7bfe98d")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_VIDEO_1", "8136431cfc2604f3")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_VIDEO_2", "9473fbe7607009d6")
        AD_GAME_CONFIG_IOS[11]?.put("APPLOVIN_MAX_APP_OPEN", "a2104db87b226669")
        // APS
        AD_GAME_CONFIG_IOS[11]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[11]?.put("APS_BANNER_PHONE_SLOT_ID", "d5edb5e1-2b42-438d-998f-e1cad296aced")
        AD_GAME_CONFIG_IOS[11]?.put("APS_BANNER_TABLET_SLOT_ID", "9813e73a-3454-48ba-9f53-886effbcfaeb")
        AD_GAME_CONFIG_IOS[11]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "6f9af777-eb92-45cc-af99-7ad2a259ae32")
        AD_GAME_CONFIG_IOS[11]?.put("APS_REWARDED_VIDEO_SLOT_ID", "bebdff5e-f075-401e-b452-c2b780f3febd")
        AD_GAME_CONFIG_IOS[11]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_IOS[11]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // iOS 11 has prod and staging icon placements, with two different strings.
        AD_GAME_CONFIG_IOS[11]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "357634344")
        AD_GAME_CONFIG_IOS[11]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "380792541")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[11]?.put("AD_INFRA_VIDEO_LAT", "1")
        AD_GAME_CONFIG_IOS[11]?.put("AD_INFRA_VIDEO_COHORT", "1")
        // Ten tokens: the twelve-token string of id 8 without its last two tokens. iOS 31 stores
        // this same string.
        AD_GAME_CONFIG_IOS[11]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor")
        AD_GAME_CONFIG_IOS[11]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))
        AD_GAME_CONFIG_IOS[11]?.put("STA_ELIGIBLE_PUZZLE_SCREENS", listOf("puzzle").joinToString(":"))
        AD_GAME_CONFIG_IOS[11]?.put("STA_ELIGIBLE_PUZZLE_TYPES", listOf("main").joinToString(":"))

        // iOS 14 is an empty map, as is Android 14, so no key exists for this id on either
        // platform.
        AD_GAME_CONFIG_IOS[14] = HashMap()

        // iOS 15 puts no Oblatec placement keys, only OBLATEC_APP_KEY, so both placement lookups
        // return null rather than "".
        AD_GAME_CONFIG_IOS[15] = HashMap()
        AD_GAME_CONFIG_IOS[15]?.put("CONFIG_NAME", "planet")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_BANNER", "15e9535fe9acee8e")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_INTERSTITIAL", "8c6805acdf13b4be")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_RV_BACKFILL", "eb3120c36220f72a")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_VIDEO_1", "0f7a6ffdc3bc94d9")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_VIDEO_2", "6ecc0e5e553e4743")
        AD_GAME_CONFIG_IOS[15]?.put("APPLOVIN_MAX_APP_OPEN", "6ca55df6931794ab")
        // APS
        AD_GAME_CONFIG_IOS[15]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[15]?.put("APS_BANNER_PHONE_SLOT_ID", "8abc489d-d6e7-4e8e-b2b5-5907fa52a9fa")
        AD_GAME_CONFIG_IOS[15]?.put("APS_BANNER_TABLET_SLOT_ID", "c33de967-095f-4110-801e-4db63099a1ec")
        AD_GAME_CONFIG_IOS[15]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "e8666050-84b5-44a2-9634-e9a92ebac5aa")
        AD_GAME_CONFIG_IOS[15]?.put("APS_REWARDED_VIDEO_SLOT_ID", "bebdff5e-f075-401e-b452-c2b780f3febd")
        // EVTAVIO_API_KEY is non-empty even though no Oblatec placement is put, so the Android
        // pattern noted at id 9 does not carry over to iOS.
        AD_GAME_CONFIG_IOS[15]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_IOS[15]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[15]?.put("AD_INFRA_VIDEO_LAT", "0")
        AD_GAME_CONFIG_IOS[15]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_IOS[15]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor:ptc:nptc")
        AD_GAME_CONFIG_IOS[15]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))

        // iOS 17 is an empty map; Android 17 holds only the SDK key.
        AD_GAME_CONFIG_IOS[17] = HashMap()

        // iOS 20 has no AD_INFRA_VIDEO_LAT key and stores AUDIO_AD_UI "7:9", where Android 20
        // stores "11:12".
        AD_GAME_CONFIG_IOS[20] = HashMap()
        AD_GAME_CONFIG_IOS[20]?.put("CONFIG_NAME", "wobi")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_BANNER", "0c2728a6b6e1ed83")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_INTERSTITIAL", "6e216e1ed9b17903")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_RV_BACKFILL", "652e9a99b33a3555")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_VIDEO_1", "c19bb16c255fb773")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_VIDEO_2", "5dbd4ee7612dca36")
        AD_GAME_CONFIG_IOS[20]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[20]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[20]?.put("APS_BANNER_PHONE_SLOT_ID", "624b57bb-2e37-43aa-bf9c-3385c0c82f52")
        AD_GAME_CONFIG_IOS[20]?.put("APS_BANNER_TABLET_SLOT_ID", "fffa8087-347b-4e8a-8393-76f2fa8bd0fa")
        AD_GAME_CONFIG_IOS[20]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "554dc653-eb37-4a00-b720-19fe593830a1")
        AD_GAME_CONFIG_IOS[20]?.put("APS_REWARDED_VIDEO_SLOT_ID", "249fe301-1493-47a2-a8b7-7d56cc31678b")
        AD_GAME_CONFIG_IOS[20]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[20]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Prod and staging are different strings, as on Android 20.
        AD_GAME_CONFIG_IOS[20]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "353442533")
        AD_GAME_CONFIG_IOS[20]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "399834518")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[20]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[20]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[20]?.put("AUDIO_AD_UI", listOf(7, 9).joinToString(":"))

        // iOS 22 puts APPLOVIN_MAX_DOUBLE_BANNER between the single banner and the interstitial;
        // where a put sits in the block has no effect.
        AD_GAME_CONFIG_IOS[22] = HashMap()
        AD_GAME_CONFIG_IOS[22]?.put("CONFIG_NAME", "ws")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_BANNER", "499dd922e14c1ecf")
        // The first of the two joined ids is the same string as this block's APPLOVIN_MAX_BANNER.
        // The stored value is therefore that banner id, then ':', then the second id.
        AD_GAME_CONFIG_IOS[22]?.put(
            "APPLOVIN_MAX_DOUBLE_BANNER",
            listOf("499dd922e14c1ecf", "5be3bd365a5bd885")
                .joinToString(":")
        )
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_INTERSTITIAL", "692ec5056590db14")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_RV_BACKFILL", "9181419402d5b645")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_VIDEO_1", "f68e864bf837ccd0")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_VIDEO_2", "80bcbdba2add2394")
        AD_GAME_CONFIG_IOS[22]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[22]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[22]?.put("APS_BANNER_PHONE_SLOT_ID", "26b00bfe-e89c-4e22-9c9d-f2f6edf4be39")
        AD_GAME_CONFIG_IOS[22]?.put("APS_BANNER_TABLET_SLOT_ID", "008fb3c4-8079-428c-91f0-f3e302c79490")
        AD_GAME_CONFIG_IOS[22]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "52f4a364-026b-4c04-a1f7-fb1b191f8bd6")
        AD_GAME_CONFIG_IOS[22]?.put("APS_REWARDED_VIDEO_SLOT_ID", "72a2ff61-c30e-4737-b63e-539074cccd5b")
        AD_GAME_CONFIG_IOS[22]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_IOS[22]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_IOS[22]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "344946928")
        AD_GAME_CONFIG_IOS[22]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "365737850")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[22]?.put("AD_INFRA_VIDEO_LAT", "1")
        AD_GAME_CONFIG_IOS[22]?.put("AD_INFRA_VIDEO_COHORT", "1")
        // Same twelve-token string as Android 22 and 43, not the string used for id 8. LAT is "1"
        // and cohort is "1" as well.
        AD_GAME_CONFIG_IOS[22]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:pup:npup:pwbt:npwbt:pcd:npcd:plv:nplv:ppr:nppr")
        AD_GAME_CONFIG_IOS[22]?.put("AUDIO_AD_UI", listOf(3, 7, 10).joinToString(":"))

        // iOS 24 stores "" for app-open, EVTAVIO, Oblatec, LAT, cohort, runtime key and
        // AUDIO_AD_UI. Unlike Android 24, it has no app-open id.
        AD_GAME_CONFIG_IOS[24] = HashMap()
        AD_GAME_CONFIG_IOS[24]?.put("CONFIG_NAME", "jp")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_BANNER", "45035884dbb6451a")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_INTERSTITIAL", "9209d231c142c7b4")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_RV_BACKFILL", "ea5dbd409e151cd1")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_VIDEO_1", "c763007973abbf72")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_VIDEO_2", "0218ddd7d8c0aefe")
        AD_GAME_CONFIG_IOS[24]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[24]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[24]?.put("APS_BANNER_PHONE_SLOT_ID", "852075ed-1f01-4e09-9a2a-b9567724f709")
        AD_GAME_CONFIG_IOS[24]?.put("APS_BANNER_TABLET_SLOT_ID", "7a65b824-c720-4559-be48-c74b104fa78e")
        AD_GAME_CONFIG_IOS[24]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "f1e32e5b-8927-4392-bfa6-c9c568560f95")
        AD_GAME_CONFIG_IOS[24]?.put("APS_REWARDED_VIDEO_SLOT_ID", "a9aa138e-e83e-4561-9922-7cacadda44f1")
        AD_GAME_CONFIG_IOS[24]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[24]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[24]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[24]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[24]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[24]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[24]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[24]?.put("AUDIO_AD_UI", "")

        AD_GAME_CONFIG_IOS[26] = HashMap()
        AD_GAME_CONFIG_IOS[26]?.put("CONFIG_NAME", "ts")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_BANNER", "f7e80eea6666daf2")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_INTERSTITIAL", "14e0120721bba0f6")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_RV_BACKFILL", "a5000b66751139ec")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_VIDEO_1", "bb85f154cd0198f4")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_VIDEO_2", "91f78aacaa06388a")
        AD_GAME_CONFIG_IOS[26]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[26]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[26]?.put("APS_BANNER_PHONE_SLOT_ID", "b324135c-b69b-4763-b203-56604e3ae908")
        AD_GAME_CONFIG_IOS[26]?.put("APS_BANNER_TABLET_SLOT_ID", "7d42f86b-8b8f-48af-8570-c513284e3d21")
        AD_GAME_CONFIG_IOS[26]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "577dcfb3-0101-4675-9ff0-99de8958a0d4")
        AD_GAME_CONFIG_IOS[26]?.put("APS_REWARDED_VIDEO_SLOT_ID", "dc5f5d56-2327-4520-8fcf-040718378bff")
        AD_GAME_CONFIG_IOS[26]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[26]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        // Prod and staging are different strings, as on Android 26.
        AD_GAME_CONFIG_IOS[26]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "389975652")
        AD_GAME_CONFIG_IOS[26]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "366374364")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[26]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[26]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[26]?.put("AUDIO_AD_UI", listOf(6).joinToString(":"))

        // iOS 27 is an empty map; Android 27 holds only the SDK key.
        AD_GAME_CONFIG_IOS[27] = HashMap()

        // iOS 31 is the only iOS block that has both an app-open id and a double banner. It also
        // has Oblatec placements, LAT "1", cohort "1", the ten-token runtime key, AUDIO_AD_UI
        // "1:2:10" and both STA keys.
        AD_GAME_CONFIG_IOS[31] = HashMap()
        AD_GAME_CONFIG_IOS[31]?.put("CONFIG_NAME", "wr")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_BANNER", "373abf6ae4b36f5c")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_INTERSTITIAL", "56ecbdf3d7aa934b")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_RV_BACKFILL", "47f03ec9467c9574")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_VIDEO_1", "5e1f2da2a44e118b")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_VIDEO_2", "72181aedfe3f3e50")
        AD_GAME_CONFIG_IOS[31]?.put("APPLOVIN_MAX_APP_OPEN", "f9423d408e2b2d84")
        // Unlike iOS 22, neither joined id equals this block's APPLOVIN_MAX_BANNER; the same holds
        // for iOS 8.
        AD_GAME_CONFIG_IOS[31]?.put(
            "APPLOVIN_MAX_DOUBLE_BANNER",
            listOf("d1a9e0f22e974130", "ccb4c14adde35a94")
                .joinToString(":")
        )
        // APS
        AD_GAME_CONFIG_IOS[31]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[31]?.put("APS_BANNER_PHONE_SLOT_ID", "78ed2ef1-f62c-4300-a643-fdd3f5b33ae9")
        AD_GAME_CONFIG_IOS[31]?.put("APS_BANNER_TABLET_SLOT_ID", "cf1d2d17-5174-480b-bb4d-d09e4edde398")
        AD_GAME_CONFIG_IOS[31]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "e1555876-d834-415d-9785-30749b4c4b70")
        AD_GAME_CONFIG_IOS[31]?.put("APS_REWARDED_VIDEO_SLOT_ID", "62ac9157-4ef1-43bc-989e-c9fe78f1905c")
        AD_GAME_CONFIG_IOS[31]?.put("EVTAVIO_API_KEY", "YOUR_EVTAVIO_API_KEY")
        // OBLATEC
        AD_GAME_CONFIG_IOS[31]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_IOS[31]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "390738309")
        AD_GAME_CONFIG_IOS[31]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "320222782")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[31]?.put("AD_INFRA_VIDEO_LAT", "1")
        AD_GAME_CONFIG_IOS[31]?.put("AD_INFRA_VIDEO_COHORT", "1")
        AD_GAME_CONFIG_IOS[31]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "pCohortBucket:npCohortBucket:plv:nplv:pcd:npcd:ppr:nppr:por:npor")
        AD_GAME_CONFIG_IOS[31]?.put("AUDIO_AD_UI", listOf(1, 2, 10).joinToString(":"))
        // iOS 31 and iOS 11 are the only iOS blocks that put the STA_ELIGIBLE keys, and both store
        // "puzzle" and "main".
        AD_GAME_CONFIG_IOS[31]?.put("STA_ELIGIBLE_PUZZLE_SCREENS", listOf("puzzle").joinToString(":"))
        AD_GAME_CONFIG_IOS[31]?.put("STA_ELIGIBLE_PUZZLE_TYPES", listOf("main").joinToString(":"))

        // iOS 33 stores "" for every ad unit id, APS id and slot. Apart from CONFIG_NAME and
        // APPLOVIN_MAX_APP_KEY, each lookup returns an empty string, not null. It is the only
        // block in either map with an empty APS_APP_ID, while Android 33 has full ids.
        AD_GAME_CONFIG_IOS[33] = HashMap()
        AD_GAME_CONFIG_IOS[33]?.put("CONFIG_NAME", "tm")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_BANNER", "")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_INTERSTITIAL", "")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_RV_BACKFILL", "")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_VIDEO_1", "")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_VIDEO_2", "")
        AD_GAME_CONFIG_IOS[33]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[33]?.put("APS_APP_ID", "")
        AD_GAME_CONFIG_IOS[33]?.put("APS_BANNER_PHONE_SLOT_ID", "")
        AD_GAME_CONFIG_IOS[33]?.put("APS_BANNER_TABLET_SLOT_ID", "")
        AD_GAME_CONFIG_IOS[33]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "")
        AD_GAME_CONFIG_IOS[33]?.put("APS_REWARDED_VIDEO_SLOT_ID", "")
        AD_GAME_CONFIG_IOS[33]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[33]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[33]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[33]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[33]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[33]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[33]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[33]?.put("AUDIO_AD_UI", "")

        // iOS 35 is an empty map, so every lookup for this id returns null on iOS, while Android
        // 35 returns filled ad unit ids.
        AD_GAME_CONFIG_IOS[35] = HashMap()

        // iOS 24, 36, 42, 52 and 60 have the same shape: filled ad unit and APS ids, and "" for
        // app-open, EVTAVIO, Oblatec, LAT, cohort, runtime key and AUDIO_AD_UI.
        AD_GAME_CONFIG_IOS[36] = HashMap()
        AD_GAME_CONFIG_IOS[36]?.put("CONFIG_NAME", "wsl")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_BANNER", "fe5c140a49749136")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_INTERSTITIAL", "51bccc91b56b2b12")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_RV_BACKFILL", "b286e37f86ed6996")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_VIDEO_1", "f41816add7163b01")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_VIDEO_2", "f319c4792325941e")
        AD_GAME_CONFIG_IOS[36]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[36]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[36]?.put("APS_BANNER_PHONE_SLOT_ID", "501a3d98-5768-48d4-92fd-20a9a5b77f78")
        AD_GAME_CONFIG_IOS[36]?.put("APS_BANNER_TABLET_SLOT_ID", "59863f48-0ed1-4920-b3a6-52032fe0e65c")
        AD_GAME_CONFIG_IOS[36]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "440b4dd2-7317-4231-b72e-77ee042a84c9")
        AD_GAME_CONFIG_IOS[36]?.put("APS_REWARDED_VIDEO_SLOT_ID", "fee07a11-3a87-443a-a644-6fe1d6480acd")
        AD_GAME_CONFIG_IOS[36]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[36]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[36]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[36]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[36]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[36]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[36]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[36]?.put("AUDIO_AD_UI", "")

        // iOS 37 stores a non-empty OBLATEC_APP_KEY but empty placement ids.
        AD_GAME_CONFIG_IOS[37] = HashMap()
        AD_GAME_CONFIG_IOS[37]?.put("CONFIG_NAME", "cr")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_BANNER", "2f63fc4e377164a1")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_INTERSTITIAL", "1c99681eb1c66c24")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_RV_BACKFILL", "c7dcaf288a79a0f1")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_VIDEO_1", "4025030e764eb0f8")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_VIDEO_2", "9d09a8f74d0ef1b4")
        AD_GAME_CONFIG_IOS[37]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[37]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[37]?.put("APS_BANNER_PHONE_SLOT_ID", "333d6ddd-5279-4d99-855c-61bd5ef5473c")
        AD_GAME_CONFIG_IOS[37]?.put("APS_BANNER_TABLET_SLOT_ID", "660f0d74-09df-450a-b785-6c89628ac556")
        AD_GAME_CONFIG_IOS[37]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "97440bea-f1ac-494d-a902-70b9cd4efe54")
        AD_GAME_CONFIG_IOS[37]?.put("APS_REWARDED_VIDEO_SLOT_ID", "af1da7cb-9b0a-40d4-b9f5-82e663d478a2")
        AD_GAME_CONFIG_IOS[37]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[37]?.put("OBLATEC_APP_KEY", "YOUR_OBLATEC_APP_KEY")
        AD_GAME_CONFIG_IOS[37]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[37]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[37]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[37]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[37]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[37]?.put("AUDIO_AD_UI", "")

        // iOS 39 puts no AD_INFRA_VIDEO_LAT, although iOS 36, 37 and 42 around it put "" for that
        // key.
        AD_GAME_CONFIG_IOS[39] = HashMap()
        AD_GAME_CONFIG_IOS[39]?.put("CONFIG_NAME", "cg")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_BANNER", "9685508b9a8ceff8")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_INTERSTITIAL", "1ae51e2dc30b7b5f")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_RV_BACKFILL", "d07bd4f7c87d040b")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_VIDEO_1", "ee479cbc1867a005")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_VIDEO_2", "ef3c890807285b75")
        AD_GAME_CONFIG_IOS[39]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[39]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[39]?.put("APS_BANNER_PHONE_SLOT_ID", "376bdf69-1637-438e-b4e2-6590828842fc")
        AD_GAME_CONFIG_IOS[39]?.put("APS_BANNER_TABLET_SLOT_ID", "dd2c94eb-e9ae-43a9-9a36-3f4a62745efb")
        AD_GAME_CONFIG_IOS[39]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "840ac4cc-69b2-4719-ad22-d3c817531bd6")
        AD_GAME_CONFIG_IOS[39]?.put("APS_REWARDED_VIDEO_SLOT_ID", "81aca782-3f95-45c0-be5c-d26e4a8a4f95")
        AD_GAME_CONFIG_IOS[39]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[39]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[39]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[39]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[39]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[39]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[39]?.put("AUDIO_AD_UI", "")

        // iOS 40 is an empty map; only Android 40 has values for this id.
        AD_GAME_CONFIG_IOS[40] = HashMap()

        AD_GAME_CONFIG_IOS[42] = HashMap()
        AD_GAME_CONFIG_IOS[42]?.put("CONFIG_NAME", "ta")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_BANNER", "d1c83ebf8d793eb3")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_INTERSTITIAL", "7469efb33df4e420")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_RV_BACKFILL", "7a7655867835574e")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_VIDEO_1", "e5fa1cbd769579d6")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_VIDEO_2", "4e246b2558804418")
        AD_GAME_CONFIG_IOS[42]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[42]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[42]?.put("APS_BANNER_PHONE_SLOT_ID", "b923f2d7-7c33-400e-80f0-faef81e96b66")
        AD_GAME_CONFIG_IOS[42]?.put("APS_BANNER_TABLET_SLOT_ID", "86217128-ff36-47be-8937-1dd84ba3d8b9")
        AD_GAME_CONFIG_IOS[42]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "c81e320a-5500-4032-9137-88f67f92f32b")
        AD_GAME_CONFIG_IOS[42]?.put("APS_REWARDED_VIDEO_SLOT_ID", "07a1368a-c93c-42a8-b9bf-3fdd025cfbfb")
        AD_GAME_CONFIG_IOS[42]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[42]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[42]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[42]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[42]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[42]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[42]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[42]?.put("AUDIO_AD_UI", "")

        // The iOS map has no block for 43, 45, 47, 53, 54 or 55. After 42, the next iOS block is
        // therefore 49, since 48 was written first.
        AD_GAME_CONFIG_IOS[49] = HashMap()
        AD_GAME_CONFIG_IOS[49]?.put("CONFIG_NAME", "me")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_BANNER", "5feed3471f1fdcbf")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_INTERSTITIAL", "3defa85ffe5114d2")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_RV_BACKFILL", "41385264f044418c")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_VIDEO_1", "2c6137dff520b437")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_VIDEO_2", "b406c8bcb31c8e1e")
        AD_GAME_CONFIG_IOS[49]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[49]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[49]?.put("APS_BANNER_PHONE_SLOT_ID", "413d9d7a-a186-43ef-9599-243726f56ba5")
        AD_GAME_CONFIG_IOS[49]?.put("APS_BANNER_TABLET_SLOT_ID", "89ccb0e6-082e-45b4-9d8a-439ab67f69fd")
        AD_GAME_CONFIG_IOS[49]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "6e281c76-1324-4e6e-a661-2223c68250c2")
        AD_GAME_CONFIG_IOS[49]?.put("APS_REWARDED_VIDEO_SLOT_ID", "224af147-f624-43b6-8fd4-c45d61326b37")
        AD_GAME_CONFIG_IOS[49]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[49]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[49]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[49]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[49]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[49]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[49]?.put("AUDIO_AD_UI", "")

        // iOS 50 and 51 match 49: filled ad unit and APS ids, no LAT key, and "" for the remaining
        // groups.
        AD_GAME_CONFIG_IOS[50] = HashMap()
        AD_GAME_CONFIG_IOS[50]?.put("CONFIG_NAME", "cbc")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_BANNER", "c78379a37a49ebe8")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_INTERSTITIAL", "625bca88c2037b03")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_RV_BACKFILL", "248619faa22655fc")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_VIDEO_1", "d5e9096198ee2d57")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_VIDEO_2", "4f99e4197924534d")
        AD_GAME_CONFIG_IOS[50]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[50]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[50]?.put("APS_BANNER_PHONE_SLOT_ID", "bdbeaa65-53d8-4c03-ae88-1d5d225a4cc4")
        AD_GAME_CONFIG_IOS[50]?.put("APS_BANNER_TABLET_SLOT_ID", "5077d3d9-3489-4c19-903e-159a53670dbd")
        AD_GAME_CONFIG_IOS[50]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "96509890-ccbb-4ed0-93cb-389f84f6b236")
        AD_GAME_CONFIG_IOS[50]?.put("APS_REWARDED_VIDEO_SLOT_ID", "83589fbf-5b19-4f28-8a09-1f138d6e6268")
        AD_GAME_CONFIG_IOS[50]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[50]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[50]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[50]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[50]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[50]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[50]?.put("AUDIO_AD_UI", "")

        AD_GAME_CONFIG_IOS[51] = HashMap()
        AD_GAME_CONFIG_IOS[51]?.put("CONFIG_NAME", "hta")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_BANNER", "76e7094d17af9683")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_INTERSTITIAL", "381ee3ee4ff0de22")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_RV_BACKFILL", "ec3792ca689d3ab0")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_VIDEO_1", "6f340da7f7da68c2")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_VIDEO_2", "bc98bccb046f7861")
        AD_GAME_CONFIG_IOS[51]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[51]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[51]?.put("APS_BANNER_PHONE_SLOT_ID", "786fc69d-131d-4761-b0e5-5496bfc0679c")
        AD_GAME_CONFIG_IOS[51]?.put("APS_BANNER_TABLET_SLOT_ID", "f5116875-df25-42a0-b6bb-a2c4c90fc861")
        AD_GAME_CONFIG_IOS[51]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "5166c521-2321-4ed2-902b-7aa93b46d06b")
        AD_GAME_CONFIG_IOS[51]?.put("APS_REWARDED_VIDEO_SLOT_ID", "c0f0b55b-efc5-467d-b769-42953966b713")
        AD_GAME_CONFIG_IOS[51]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[51]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[51]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[51]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[51]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[51]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[51]?.put("AUDIO_AD_UI", "")

        // Puts AD_INFRA_VIDEO_LAT as "", the same value Android 52 stores. This makes 52 the one
        // id with that key on both platforms.
        AD_GAME_CONFIG_IOS[52] = HashMap()
        AD_GAME_CONFIG_IOS[52]?.put("CONFIG_NAME", "sas")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_BANNER", "c3b23655cf9c3abb")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_INTERSTITIAL", "81836fbda45b13ef")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_RV_BACKFILL", "31bdf95447f550fc")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_VIDEO_1", "2e2a6ad987889baa")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_VIDEO_2", "f68cd29df5ecab79")
        AD_GAME_CONFIG_IOS[52]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[52]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[52]?.put("APS_BANNER_PHONE_SLOT_ID", "28aa86bc-7b66-4c52-988b-9cf1db4c6710")
        AD_GAME_CONFIG_IOS[52]?.put("APS_BANNER_TABLET_SLOT_ID", "0774e8b0-9d4d-42d5-93e6-91a9bcbee2ee")
        AD_GAME_CONFIG_IOS[52]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "9f89df8f-e0b3-4127-828e-48bbc22fab18")
        AD_GAME_CONFIG_IOS[52]?.put("APS_REWARDED_VIDEO_SLOT_ID", "2ad635d4-f08c-4317-8833-de5fdf7b8e6f")
        AD_GAME_CONFIG_IOS[52]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[52]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[52]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[52]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[52]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[52]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[52]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        AD_GAME_CONFIG_IOS[52]?.put("AUDIO_AD_UI", "")

        // Id 60 exists on both platforms, with every Oblatec, cohort, runtime-key and AUDIO_AD_UI
        // value blank.
        AD_GAME_CONFIG_IOS[60] = HashMap()
        AD_GAME_CONFIG_IOS[60]?.put("CONFIG_NAME", "pz")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_APP_KEY", "YOUR_APPLOVIN_SDK_KEY")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_BANNER", "84f6b22f8f06dc52")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_INTERSTITIAL", "aefb1d747f0c42ac")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_RV_BACKFILL", "894ff2fed097ab13")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_VIDEO_1", "5d985676cd8a83e3")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_VIDEO_2", "4f4b2c2f28154d19")
        AD_GAME_CONFIG_IOS[60]?.put("APPLOVIN_MAX_APP_OPEN", "")
        // APS
        AD_GAME_CONFIG_IOS[60]?.put("APS_APP_ID", "YOUR_APS_APP_ID")
        AD_GAME_CONFIG_IOS[60]?.put("APS_BANNER_PHONE_SLOT_ID", "f0f27966-56e5-4083-9603-0f229959dc38")
        AD_GAME_CONFIG_IOS[60]?.put("APS_BANNER_TABLET_SLOT_ID", "751d5df4-622f-4a15-921b-031a66c30e59")
        AD_GAME_CONFIG_IOS[60]?.put("APS_VIDEO_INTERSTITIAL_SLOT_ID", "1f5a82ec-98a4-4c16-942d-482b40f14386")
        AD_GAME_CONFIG_IOS[60]?.put("APS_REWARDED_VIDEO_SLOT_ID", "9bbeff18-00cf-445d-ab31-1c2469fc55b5")
        AD_GAME_CONFIG_IOS[60]?.put("EVTAVIO_API_KEY", "")
        // OBLATEC
        AD_GAME_CONFIG_IOS[60]?.put("OBLATEC_APP_KEY", "")
        AD_GAME_CONFIG_IOS[60]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_PROD", "")
        AD_GAME_CONFIG_IOS[60]?.put("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING", "")
        //AD INFRA VIDEO FLAG
        AD_GAME_CONFIG_IOS[60]?.put("AD_INFRA_VIDEO_LAT", "")
        AD_GAME_CONFIG_IOS[60]?.put("AD_INFRA_VIDEO_COHORT", "")
        AD_GAME_CONFIG_IOS[60]?.put("AD_INFRA_VIDEO_RUNTIME_KEY", "")
        // Last iOS block. The map now holds 26 ids, five of which (14, 17, 27, 35, 40) are empty
        // maps.
        AD_GAME_CONFIG_IOS[60]?.put("AUDIO_AD_UI", "")
    }

    /**
     * Each AD_GID_ constant holds the number in its own name, and the 32 values are exactly the
     * Android map's outer keys. Declaring them after init is harmless. As const val, they are
     * compile-time constants inlined where used, so the initializers do not set them, and reading
     * one does not cause the maps to be built.
     */
    const val AD_GID_8 = 8
    const val AD_GID_9 = 9
    const val AD_GID_10 = 10
    const val AD_GID_11 = 11
    /**
     * Id 14 maps to an empty inner map on both platforms.
     */
    const val AD_GID_14 = 14
    const val AD_GID_15 = 15
    /**
     * Android holds only the SDK key for this id; iOS holds an empty map.
     */
    const val AD_GID_17 = 17
    const val AD_GID_20 = 20
    const val AD_GID_22 = 22
    const val AD_GID_24 = 24
    const val AD_GID_26 = 26
    /**
     * Same as 17: Android holds only the SDK key, and iOS holds an empty map.
     */
    const val AD_GID_27 = 27
    const val AD_GID_31 = 31
    const val AD_GID_33 = 33
    /**
     * Filled on Android, an empty map on iOS.
     */
    const val AD_GID_35 = 35
    const val AD_GID_36 = 36
    const val AD_GID_37 = 37
    const val AD_GID_39 = 39
    /**
     * Filled on Android, an empty map on iOS.
     */
    const val AD_GID_40 = 40
    const val AD_GID_42 = 42
    /**
     * No iOS entry; AD_GAME_CONFIG_IOS returns null for this id.
     */
    const val AD_GID_43 = 43
    /**
     * Like 43, 47, 53, 54 and 55, this id has no iOS entry.
     */
    const val AD_GID_45 = 45
    const val AD_GID_47 = 47
    /**
     * The iOS builder writes this id first; its position has no effect on lookups.
     */
    const val AD_GID_48 = 48
    const val AD_GID_49 = 49
    const val AD_GID_50 = 50
    const val AD_GID_51 = 51
    /**
     * The one id whose blocks put AD_INFRA_VIDEO_LAT on both platforms.
     */
    const val AD_GID_52 = 52
    /**
     * Android only; its iOS lookup returns null.
     */
    const val AD_GID_53 = 53
    /**
     * Android only, and its Android block has no AUDIO_AD_UI key.
     */
    const val AD_GID_54 = 54
    /**
     * Android only; its iOS lookup returns null.
     */
    const val AD_GID_55 = 55
    /**
     * Highest id in both maps.
     */
    const val AD_GID_60 = 60
}
