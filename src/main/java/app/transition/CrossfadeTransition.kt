/*
 * Builds a CrossfadeDrawable from the target's current drawable and the result's drawable, then
 * hands it to the target's success or error callback according to the result type. The nested
 * Factory picks, per result, whether to crossfade at all, delegating to TransitionFactory.NONE
 * otherwise. Both the transition and its factory reject a non-positive duration when constructed.
 */
package app.transition

import app.drawable.CrossfadeDrawable
import app.image.ErrorResult
import app.image.ImageResult
import app.image.SuccessResult
import app.source.DataSourceType

/**
 * A [Transition] that crossfades from the target's current drawable to the result's drawable.
 *
 * @see Factory
 */
class CrossfadeTransition @JvmOverloads constructor(
    private val target: Target,
    private val result: ImageResult,
    val durationMillis: Int = 100,
    val preferExactIntrinsicSize: Boolean = false
) : Transition {

    init {
        // A durationMillis of 0 or less throws IllegalArgumentException here, so no instance ever
        // holds one.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // The fifth argument is true for any non-success result, and for a success only when
        // isPlaceholderCached is false; a SuccessResult with a cached placeholder passes false.
        val drawable = CrossfadeDrawable(
            target.drawable,
            result.drawable,
            result.request.scale,
            durationMillis,
            result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize
        )
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }

    class Factory @JvmOverloads constructor(
        val durationMillis: Int = 100,
        val preferExactIntrinsicSize: Boolean = false
    ) : TransitionFactory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: Target, result: ImageResult): Transition {
            // An ErrorResult, or a SuccessResult served from MEMORY_CACHE, gets the NONE
            // transition; a SuccessResult from any other source gets a crossfade.
            if (result !is SuccessResult || result.dataSource == DataSourceType.MEMORY_CACHE) {
                return TransitionFactory.NONE.create(target, result)
            }
            return CrossfadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Factory &&
                durationMillis == other.durationMillis &&
                preferExactIntrinsicSize == other.preferExactIntrinsicSize
        }

        /**
         * Mixes both fields so equal factories hash equally; with 100 and false this is 31 * 100 +
         * 1237 = 4337.
         */
        override fun hashCode() = 31 * durationMillis + preferExactIntrinsicSize.hashCode()
    }
}
