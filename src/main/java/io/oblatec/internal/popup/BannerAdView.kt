/*
 * Builds a 320×50 dp banner ad as a frame layout. buildBanner sets up the inherited web view to
 * play the ad, adds a row at the top end holding an optional line-bar visualizer and the action
 * button, and adds a thin progress bar along the banner edge away from the screen edge it is
 * pinned to. mProgressBar stays null until buildBanner runs, so earlier ticks move no bar. Each
 * timerTick scales the tick total onto a 0–10000 bar and passes the tick on to the web view and
 * the base AdView.
 */
package io.oblatec.internal.popup

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tapjoy.internal.a0
import io.oblatec.internal.player.PlayerErrorData
import io.oblatec.internal.utils.DensityConverter
import io.oblatec.internal.utils.dpToPx
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.AdWebView
import io.oblatec.sdk.PlacementData
import io.oblatec.sdk.R
import io.oblatec.sdk.RewardedAdData
import io.oblatec.sdk.advertisement.data.AdInfo

@SuppressLint("ClickableViewAccessibility")
internal class BannerAdView @JvmOverloads constructor(
  context: Activity,
  placementData: PlacementData,
  rewardedAdData: RewardedAdData = RewardedAdData(),
  attrs: AttributeSet? = null
) : AdView<PlacementData>(
  context,
  placementData,
  rewardedAdData,
  attrs
) {

  @SuppressLint("ViewConstructor")
  fun buildBanner(
    ad: AdInfo,
    webViewListener: AdWebView.Listener?,
    bannerAdType: AdUnit.PlacementType,
    isVolumeLow: Boolean,
    placementId: String,
    onPageLoaded: () -> Unit,
  ): FrameLayout? {
    background = ColorDrawable(Color.TRANSPARENT)
    systemUiVisibility = placementData.windowFlags
    // The view is added either way; getAdViewVisibility decides from the placement type and the
    // low-volume flag whether it starts shown.
    visibility = if (getAdViewVisibility(bannerAdType, isVolumeLow)) VISIBLE else GONE

    // An ad without a MIME type is not loaded: the error is reported and the caller gets null
    // instead of a layout.
    if (ad.mimeType == null) {
      finishWithError(PlayerErrorData(8009))
      return null
    } else {
      webView.showAd(
        ad = ad,
        adWidth = AD_WIDTH,
        adHeight = AD_HEIGHT,
        placementType = bannerAdType,
        onPageLoaded = onPageLoaded
      )
      webView.listener = webViewListener
      // The visualizer gets 7 lines, the 24/6/6 size held by audioOnlyVisualizerSize, and a speed
      // of 1.3.
      webView.audioOnlyVisualizer.lines = AUDIO_ONLY_LINE_COUNT
      ServiceLocator.setAudioOnlySize(webView, audioOnlyVisualizerSize)
      webView.audioOnlyVisualizer.speed = AUDIO_ONLY_SPEED
      webView.layoutDirection = View.LAYOUT_DIRECTION_LTR
      // Forcing LTR keeps Gravity.END on the right in RTL locales too, so the button row stays at
      // the right edge with its rounded corners facing into the banner.
      this.layoutDirection = View.LAYOUT_DIRECTION_LTR
      /**
       * [adMarkIcon]
       */

      val adMarkIconLayoutParams =
        FrameLayout.LayoutParams(
          DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, AD_MARK_LAYOUT_SIZE),
          DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, AD_MARK_LAYOUT_SIZE),
          Gravity.BOTTOM or Gravity.END
        )
      adMarkIconLayoutParams.setMargins(
        0,
        0,
        0,
        DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, AD_MARK_LAYOUT_MARGIN)
      )

      addWebView(webView, adMarkIconLayoutParams, false)

      /**
       * [webView]
       */

      val webViewLayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER
      )
      addView(webView, webViewLayoutParams)
      // The 4 dp corner radius is converted to pixels once and used for both the top-left and
      // bottom-left corners.
      val leftCorner = DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, LINEBAR_CORNER_WIDTH).toFloat()

      /**
       * [linearLayoutWrapper]
       */

      val gradientDrawable = GradientDrawable()
      gradientDrawable.apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.BLACK)
        alpha = LINEBAR_CORNER_TRANSPARENCY
        // Only the left corners are rounded; the right side sits flush against the banner edge.
        cornerRadii = floatArrayOf(
          leftCorner, // topLeftX
          leftCorner, // topLeftY
          0.0f, // topRightX
          0.0f, // topRightY
          0.0f, // bottomRightX
          0.0f, // bottomRightY
          leftCorner, // bottomLeftX
          leftCorner  // bottomLeftY
        )
      }
      val linearLayoutWrapper = LinearLayout(webView.context).apply {
        layoutTransition = LayoutTransition()
        orientation = LinearLayout.HORIZONTAL
        background = gradientDrawable
      }

      val transparentDrawableLineBar = GradientDrawable()
      transparentDrawableLineBar.setColor(Color.TRANSPARENT)

      /**
       * [actionButtonAndAdMarkIconDrawable]
       */

      val transparentDrawableActionButton = GradientDrawable()
      transparentDrawableActionButton.setColor(Color.TRANSPARENT)
      val lineBarLayoutParams = LinearLayout.LayoutParams(
        DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, ACTION_BUTTON_SIZE),
        DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, ACTION_BUTTON_SIZE)
      )
      // The line-bar visualizer gets a transparent background, so the row's translucent black
      // shape shows through behind it.
      setLineBarBackground(transparentDrawableLineBar)
      // With the visualizer disabled, the row holds only the action button.
      if (ad.visualiserEnabled) {
        linearLayoutWrapper.addView(lineBarVisualizer, lineBarLayoutParams)
      }
      addActionButton(
        rootView = linearLayoutWrapper,
        actionType = placementData.actionType,
        delayMillis = placementData.actionButtonDelayMillis,
        backgroundDrawable = transparentDrawableActionButton,
        id = placementId
      )

      // [/actionButtonAndAdMarkIconDrawable]
      val parentLayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.TOP or Gravity.END
      ).apply {
        setMargins(
          0,
          DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, LINEBAR_WRAPPER_MARGIN),
          0,
          0
        )
      }
      addView(
        linearLayoutWrapper,
        parentLayoutParams
      )

      // [/linearLayoutWrapper]

      /**
       * [progressBar]
       */

      val displayWidth = AD_WIDTH.dpToPx(context)
      val displayHeight = AD_HEIGHT.dpToPx(context)

      // Stored in the field so timerTick can animate it later.
      mProgressBar = getProgressBar()
      var progressBarLayoutParams = FrameLayout.LayoutParams(
        DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, AD_WIDTH),
        DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, PROGRESS_BAR_HEIGHT),
        Gravity.TOP
      )
      // A non-banner position makes this cast throw ClassCastException. TopCenter moves the bar to
      // the bottom edge, and BottomCenter keeps the default top edge.
      when (placementData.pos as AdPosition.BannerPosition) {
        AdPosition.BannerPosition.TopCenter -> {
          progressBarLayoutParams = FrameLayout.LayoutParams(
            DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, AD_WIDTH),
            DensityConverter.densityPixelsToPixels(densityPixelsToPixelScale, PROGRESS_BAR_HEIGHT),
            Gravity.BOTTOM
          )
        }

        AdPosition.BannerPosition.BottomCenter -> {}
        else -> {
          // Any other banner position ends the build with null. The web view and the button row
          // are already attached to this view by then.
          a0.a()
          return null
        }
      }
      addView(mProgressBar, progressBarLayoutParams)
      val bannerContainerParams = FrameLayout.LayoutParams(
        displayWidth, displayHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL
      )

      // The banner's own size is 320×50 dp, converted with dpToPx rather than with the scale used
      // for the child views.
      layoutParams = bannerContainerParams
      return this
    }
  }

  override val adPosition: AdPosition
    get() {
      return placementData.pos
    }

  /**
   * If the drawable is a LayerDrawable, it needs at least two layers: layer 0 gets the translucent
   * alpha and layer 1 is tinted with the placement colour. Any other drawable is tinted as a
   * whole.
   */
  internal fun getProgressBar(): SmoothProgressBar {
    val progressBar = SmoothProgressBar(context)
    progressBar.progressDrawable =
      ContextCompat.getDrawable(progressBar.context, R.drawable.linear_progress_bar_drawable)

    val progressDrawable = progressBar.progressDrawable
    val drawable = progressDrawable as? LayerDrawable

    if (drawable != null) {
      drawable.getDrawable(0).alpha = LINEBAR_CORNER_TRANSPARENCY
      drawable.getDrawable(1).setColorFilter(placementData.color, PorterDuff.Mode.SRC_IN)
    } else {
      progressBar.progressDrawable?.setColorFilter(placementData.color, PorterDuff.Mode.SRC_IN)
    }

    // A max of 10000 gives the smooth animation fine steps. timerTick multiplies totals by 100, so
    // a total of 100 fills the bar.
    progressBar.max = PROGRESS_BAR_MAX_VALUE

    return progressBar
  }

  internal var mProgressBar: SmoothProgressBar? = null
  internal val audioOnlyVisualizerSize = AudioOnlyVisualizerSize(
    length = 24,
    space = 6,
    width = 6
  )
  /**
   * Starts at -1 so the first tick with any non-negative total always updates the bar.
   */
  internal var lastTick = -1

  /**
   * The bar is animated only when the total changes, so a repeated total does not restart the
   * animation. For example, totals 50, 50, 51 animate to 5000, skip the second tick, then animate
   * to 5100. The web view and super get every tick.
   */
  override fun timerTick(total: Int, duration: Long) {
    if (lastTick != total) {
      mProgressBar?.setSmoothProgress(total * PROGRESS_BAR_MULTIPLICATION_FACTOR, duration)
      lastTick = total
    }
    webView.timerTick()
    super.timerTick(total, duration)
  }

  companion object {
    /**
     * Banner and bar sizes, margins and radius are in dp. They are converted to pixels at each
     * use.
     */
    private const val AD_WIDTH = 320
    private const val AD_HEIGHT = 50
    private const val AUDIO_ONLY_LINE_COUNT = 7
    private const val AUDIO_ONLY_SPEED = 1.3f
    private const val AD_MARK_LAYOUT_MARGIN = 2
    private const val LINEBAR_CORNER_WIDTH = 4
    private const val LINEBAR_WRAPPER_MARGIN = 2
    private const val PROGRESS_BAR_HEIGHT = 2
    /**
     * Together with the factor below, this maps a total of 0–100 onto the bar's 0–10000 range.
     */
    private const val PROGRESS_BAR_MAX_VALUE = 10000
    private const val PROGRESS_BAR_MULTIPLICATION_FACTOR = 100
  }
}
