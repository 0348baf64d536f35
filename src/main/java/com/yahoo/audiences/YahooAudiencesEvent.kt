/*
 * Wraps the analytics library's predefined events and parameters behind its own types, so callers
 * never touch `FlurryEvent` directly. Each enum value holds exactly one `FlurryEvent`. The `Param`
 * object holds typed keys, each wrapping one `FlurryEvent.Param`. `Params` collects values into a
 * map keyed either by those wrapped params or by free-form strings, and stores every value as a
 * string. The intended order is to build a `Params` with chained setters, then convert it with the
 * internal `toFlurryEventParams`, which copies the entries as they are at that moment.
 */
package com.yahoo.audiences

import com.flurry.android.FlurryEvent

/**
 * Standard analytics events. Each value wraps the matching [FlurryEvent].
 */
@Suppress("unused")
enum class YahooAudiencesEvent
/**
 * The wrapped event is private, so the internal `toFlurryEvent` below is the only way to read it.
 */
constructor(private val flurryEvent: FlurryEvent) {
    // Advertising Events
    AD_CLICK(FlurryEvent.AD_CLICK),
    AD_IMPRESSION(FlurryEvent.AD_IMPRESSION),
    AD_REWARDED(FlurryEvent.AD_REWARDED),
    AD_SKIPPED(FlurryEvent.AD_SKIPPED),

    // In-Game Currencies
    CREDITS_SPENT(FlurryEvent.CREDITS_SPENT),
    CREDITS_PURCHASED(FlurryEvent.CREDITS_PURCHASED),
    CREDITS_EARNED(FlurryEvent.CREDITS_EARNED),

    // Game Play Events
    ACHIEVEMENT_UNLOCKED(FlurryEvent.ACHIEVEMENT_UNLOCKED),
    LEVEL_COMPLETED(FlurryEvent.LEVEL_COMPLETED),
    LEVEL_FAILED(FlurryEvent.LEVEL_FAILED),
    LEVEL_UP(FlurryEvent.LEVEL_UP),
    LEVEL_STARTED(FlurryEvent.LEVEL_STARTED),
    LEVEL_SKIP(FlurryEvent.LEVEL_SKIP),
    SCORE_POSTED(FlurryEvent.SCORE_POSTED),

    // Content Events
    CONTENT_RATED(FlurryEvent.CONTENT_RATED),
    CONTENT_VIEWED(FlurryEvent.CONTENT_VIEWED),
    CONTENT_SAVED(FlurryEvent.CONTENT_SAVED),
    PRODUCT_CUSTOMIZED(FlurryEvent.PRODUCT_CUSTOMIZED),

    // Lead Generation Events
    APP_ACTIVATED(FlurryEvent.APP_ACTIVATED),
    APPLICATION_SUBMITTED(FlurryEvent.APPLICATION_SUBMITTED),

    // E-commerce & Shopping Events
    ADD_ITEM_TO_CART(FlurryEvent.ADD_ITEM_TO_CART),
    ADD_ITEM_TO_WISH_LIST(FlurryEvent.ADD_ITEM_TO_WISH_LIST),
    COMPLETED_CHECKOUT(FlurryEvent.COMPLETED_CHECKOUT),
    PAYMENT_INFO_ADDED(FlurryEvent.PAYMENT_INFO_ADDED),
    ITEM_VIEWED(FlurryEvent.ITEM_VIEWED),
    ITEM_LIST_VIEWED(FlurryEvent.ITEM_LIST_VIEWED),
    PURCHASED(FlurryEvent.PURCHASED),
    PURCHASE_REFUNDED(FlurryEvent.PURCHASE_REFUNDED),
    REMOVE_ITEM_FROM_CART(FlurryEvent.REMOVE_ITEM_FROM_CART),
    CHECKOUT_INITIATED(FlurryEvent.CHECKOUT_INITIATED),

    // Banking & Finance Events
    FUNDS_DONATED(FlurryEvent.FUNDS_DONATED),
    USER_SCHEDULED(FlurryEvent.USER_SCHEDULED),

    // Subscription Events
    OFFER_PRESENTED(FlurryEvent.OFFER_PRESENTED),
    SUBSCRIPTION_STARTED(FlurryEvent.SUBSCRIPTION_STARTED),
    SUBSCRIPTION_ENDED(FlurryEvent.SUBSCRIPTION_ENDED),

    // Social Events
    GROUP_JOINED(FlurryEvent.GROUP_JOINED),
    GROUP_LEFT(FlurryEvent.GROUP_LEFT),

    // Onboarding Events
    TUTORIAL_STARTED(FlurryEvent.TUTORIAL_STARTED),
    TUTORIAL_COMPLETED(FlurryEvent.TUTORIAL_COMPLETED),
    TUTORIAL_STEP_COMPLETED(FlurryEvent.TUTORIAL_STEP_COMPLETED),
    TUTORIAL_SKIPPED(FlurryEvent.TUTORIAL_SKIPPED),

    // Login & Authentication Events
    LOGIN(FlurryEvent.LOGIN),
    LOGOUT(FlurryEvent.LOGOUT),
    USER_REGISTERED(FlurryEvent.USER_REGISTERED),

    // Search & Navigation
    SEARCH_RESULT_VIEWED(FlurryEvent.SEARCH_RESULT_VIEWED),
    KEYWORD_SEARCHED(FlurryEvent.KEYWORD_SEARCHED),
    LOCATION_SEARCHED(FlurryEvent.LOCATION_SEARCHED),

    // User-to-User Events/ Social Interaction Events
    INVITE(FlurryEvent.INVITE),
    SHARE(FlurryEvent.SHARE),
    LIKE(FlurryEvent.LIKE),
    COMMENT(FlurryEvent.COMMENT),

    // Media Events
    MEDIA_CAPTURED(FlurryEvent.MEDIA_CAPTURED),
    MEDIA_STARTED(FlurryEvent.MEDIA_STARTED),
    MEDIA_STOPPED(FlurryEvent.MEDIA_STOPPED),
    MEDIA_PAUSED(FlurryEvent.MEDIA_PAUSED),

    // Privacy Events
    PRIVACY_PROMPT_DISPLAYED(FlurryEvent.PRIVACY_PROMPT_DISPLAYED),
    PRIVACY_OPT_IN(FlurryEvent.PRIVACY_OPT_IN),
    PRIVACY_OPT_OUT(FlurryEvent.PRIVACY_OPT_OUT);

    // `@JvmSynthetic` hides this accessor from Java callers and `internal` hides it from Kotlin
    // code outside the module, so the library type stays out of the public surface.
    @JvmSynthetic
    internal fun toFlurryEvent(): FlurryEvent = flurryEvent

    // Because these are `@JvmField` properties on an object, Java code reads them as static
    // fields, for example `YahooAudiencesEvent.Param.AD_TYPE`, with no `INSTANCE` hop.
    object Param {
        @JvmField val AD_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.AD_TYPE)

        @JvmField val LEVEL_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.LEVEL_NAME)
        /**
         * An integer-typed key, so only the `putInteger` and `putLong` overloads that take a
         * `YahooIntegerParam` will accept it.
         */
        @JvmField val LEVEL_NUMBER: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.LEVEL_NUMBER)

        @JvmField val CONTENT_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.CONTENT_NAME)
        @JvmField val CONTENT_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.CONTENT_TYPE)
        @JvmField val CONTENT_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.CONTENT_ID)

        @JvmField val CREDIT_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.CREDIT_NAME)
        @JvmField val CREDIT_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.CREDIT_TYPE)
        @JvmField val CREDIT_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.CREDIT_ID)

        /**
         * Boolean-typed key; `putBoolean` stores it as the text "true" or "false".
         */
        @JvmField val IS_CURRENCY_SOFT: YahooBooleanParam = YahooBooleanParam(FlurryEvent.Param.IS_CURRENCY_SOFT)
        @JvmField val CURRENCY_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.CURRENCY_TYPE)
        @JvmField val PAYMENT_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.PAYMENT_TYPE)

        @JvmField val ITEM_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.ITEM_NAME)
        @JvmField val ITEM_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.ITEM_TYPE)
        @JvmField val ITEM_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.ITEM_ID)
        @JvmField val ITEM_COUNT: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.ITEM_COUNT)
        @JvmField val ITEM_CATEGORY: YahooStringParam = YahooStringParam(FlurryEvent.Param.ITEM_CATEGORY)
        @JvmField val ITEM_LIST_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.ITEM_LIST_TYPE)

        /**
         * Double-typed keys; `putDouble` stores `Double.toString`, so 9.99 becomes "9.99" and 5.0
         * becomes "5.0".
         */
        @JvmField val PRICE: YahooDoubleParam = YahooDoubleParam(FlurryEvent.Param.PRICE)
        @JvmField val TOTAL_AMOUNT: YahooDoubleParam = YahooDoubleParam(FlurryEvent.Param.TOTAL_AMOUNT)

        @JvmField val ACHIEVEMENT_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.ACHIEVEMENT_ID)
        @JvmField val SCORE: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.SCORE)
        @JvmField val RATING: YahooStringParam = YahooStringParam(FlurryEvent.Param.RATING)
        @JvmField val TRANSACTION_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.TRANSACTION_ID)

        @JvmField val SUCCESS: YahooBooleanParam = YahooBooleanParam(FlurryEvent.Param.SUCCESS)
        @JvmField val IS_ANNUAL_SUBSCRIPTION: YahooBooleanParam = YahooBooleanParam(FlurryEvent.Param.IS_ANNUAL_SUBSCRIPTION)
        @JvmField val SUBSCRIPTION_COUNTRY: YahooStringParam = YahooStringParam(FlurryEvent.Param.SUBSCRIPTION_COUNTRY)
        @JvmField val TRIAL_DAYS: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.TRIAL_DAYS)
        /**
         * Declared as a string key, so `putDouble` will not compile with it; the caller must pass
         * already-formatted text.
         */
        @JvmField val PREDICTED_LTV: YahooStringParam = YahooStringParam(FlurryEvent.Param.PREDICTED_LTV)

        @JvmField val GROUP_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.GROUP_NAME)

        @JvmField val TUTORIAL_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.TUTORIAL_NAME)
        @JvmField val STEP_NUMBER: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.STEP_NUMBER)

        @JvmField val USER_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.USER_ID)

        @JvmField val METHOD: YahooStringParam = YahooStringParam(FlurryEvent.Param.METHOD)

        @JvmField val QUERY: YahooStringParam = YahooStringParam(FlurryEvent.Param.QUERY)
        @JvmField val SEARCH_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.SEARCH_TYPE)

        @JvmField val SOCIAL_CONTENT_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.SOCIAL_CONTENT_NAME)
        @JvmField val SOCIAL_CONTENT_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.SOCIAL_CONTENT_ID)
        @JvmField val LIKE_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.LIKE_TYPE)

        @JvmField val MEDIA_NAME: YahooStringParam = YahooStringParam(FlurryEvent.Param.MEDIA_NAME)
        @JvmField val MEDIA_TYPE: YahooStringParam = YahooStringParam(FlurryEvent.Param.MEDIA_TYPE)
        @JvmField val MEDIA_ID: YahooStringParam = YahooStringParam(FlurryEvent.Param.MEDIA_ID)
        /**
         * An integer key. The `putLong` overload also accepts `YahooIntegerParam`, so durations
         * beyond the `Int` range can still be stored.
         */
        @JvmField val DURATION: YahooIntegerParam = YahooIntegerParam(FlurryEvent.Param.DURATION)
    }

    // The constructor is internal, so only this module can create keys. `flurryParam` is the
    // object that `Params` actually uses as a map key.
    @Suppress("unused")
    open class YahooParamBase internal constructor(internal val flurryParam: FlurryEvent.ParamBase)
    // These subclasses add no state. They only narrow the wrapped param's type, which decides at
    // compile time which `put` overload a key fits.
    class YahooStringParam internal constructor(flurryParam: FlurryEvent.StringParam) : YahooParamBase(flurryParam)
    class YahooDoubleParam internal constructor(flurryParam: FlurryEvent.DoubleParam) : YahooParamBase(flurryParam)
    class YahooIntegerParam internal constructor(flurryParam: FlurryEvent.IntegerParam) : YahooParamBase(flurryParam)
    class YahooBooleanParam internal constructor(flurryParam: FlurryEvent.BooleanParam) : YahooParamBase(flurryParam)

    /**
     * YahooAudiencesEvent.Params wraps a HashMap of event parameters, keyed either by a
     * predefined parameter or by a custom string key. Every setter returns the params object,
     * so calls can be chained.
     */
    class Params {
        /**
         * Keys are of two kinds: a library `ParamBase` (from the typed overloads) or a raw
         * `String` (from the string-key overloads). Values are always text. The map is public and
         * mutable, so entries can also be changed without going through the setters.
         */
        val params: MutableMap<Any, String> = HashMap()

        constructor()
        /**
         * A null argument yields an empty object. Otherwise the entries are copied into this
         * object's own `HashMap`, so later puts or removes on either object do not affect the
         * other.
         */
        constructor(parameters: Params?) {
            parameters?.let { params.putAll(parameters.params) }
        }

        fun clear(): Params {
            params.clear()
            return this
        }

        /**
         * Looks up by the wrapped library param, the same key the typed setters use; removing a
         * key that is absent changes nothing.
         */
        fun remove(param: YahooParamBase): Params {
            params.remove(param.flurryParam)
            return this
        }

        fun remove(key: String): Params {
            params.remove(key)
            return this
        }

        /**
         * A null argument is ignored. Where a key is present in both, the incoming value replaces
         * the existing one.
         */
        fun putAll(parameters: Params?): Params {
            parameters?.let { params.putAll(parameters.params) }
            return this
        }

        fun putString(param: YahooStringParam, value: String): Params {
            // Assigning to an existing key overwrites its earlier value, so the last put for a
            // given param wins.
            params[param.flurryParam] = value
            return this
        }

        fun putString(key: String, value: String): Params {
            params[key] = value
            return this
        }

        fun putInteger(param: YahooIntegerParam, value: Int): Params {
            params[param.flurryParam] = value.toString()
            return this
        }

        fun putInteger(key: String, value: Int): Params {
            params[key] = value.toString()
            return this
        }

        /**
         * No long-typed key exists, so this overload reuses the integer key. For example,
         * 3000000000L is stored as "3000000000", a value an `Int` could not hold.
         */
        fun putLong(param: YahooIntegerParam, value: Long): Params {
            params[param.flurryParam] = value.toString()
            return this
        }

        /**
         * Same string conversion as above, but under a free-form key.
         */
        fun putLong(key: String, value: Long): Params {
            params[key] = value.toString()
            return this
        }

        fun putDouble(param: YahooDoubleParam, value: Double): Params {
            params[param.flurryParam] = value.toString()
            return this
        }

        fun putDouble(key: String, value: Double): Params {
            params[key] = value.toString()
            return this
        }

        /**
         * Stored as "true" or "false".
         */
        fun putBoolean(param: YahooBooleanParam, value: Boolean): Params {
            params[param.flurryParam] = value.toString()
            return this
        }

        fun putBoolean(key: String, value: Boolean): Params {
            params[key] = value.toString()
            return this
        }

        /**
         * Builds a fresh library params object and copies in every current entry, with both kinds
         * of key kept as they are. Anything put after this call is not reflected in the object it
         * returns.
         */
        @JvmSynthetic
        internal fun toFlurryEventParams(): FlurryEvent.Params {
            val flurryEventParams = FlurryEvent.Params()
            flurryEventParams.params.putAll(params)
            return flurryEventParams
        }
    }
}
