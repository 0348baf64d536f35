/*
 * Builds and positions a popup window for rewarded audio ads that shows a tappable image (a banner
 * or an icon) beside an optional skip button. buildView must run first: it inflates the skip
 * button, loads the image through a lazily resolved PopUpImageController, sizes the PopupWindow
 * and wires the click handlers. show then sets the skip button's visibility and places the window
 * at coordinates computed from the ad position and offsets. dismiss closes the window, reporting a
 * close reason through the dismissed callback only while the window is showing.
 */
package io.oblatec.internal.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import io.oblatec.internal.network.interceptor.PopUpImageController
import io.oblatec.internal.player.PlayerErrorData
import io.oblatec.internal.util.DensityConverter
import io.oblatec.internal.util.DimensionUtils
import io.oblatec.internal.util.PositionCalculator
import io.oblatec.sdk.AdPosition
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.AudioAd
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.R

internal class SkipButtonPopUp {

    /**
     * The controller is taken from OblatecSDK.appComponent on first access, which happens on the
     * first buildView call with a banner or icon popup type.
     */
    private val popUpImageLazy = lazy(PopUpImageControllerProvider)
    private val popUpImageController: PopUpImageController get() = popUpImageLazy.value

    /**
     * Stays a no-op until buildView runs, which sets it to dismiss with VolumeChanged.
     */
    var onClose: () -> Unit = NoOpAction
    internal var dismissed: (AdUnit.CloseReason) -> Unit = NoOpCloseListener

    internal var skipBtn: View? = null
    internal var popUp: PopupWindow? = null

    fun buildView(adView: AdView2<*>, audioAd: AudioAd) {
        val buttonView = FrameLayout(adView.context).apply {
            background = ColorDrawable(Color.TRANSPARENT)
            systemUiVisibility = adView.placementData.windowFlags
            visibility = View.VISIBLE

            val isEnabled = adView.rewardedData.popupType == AdUnit.PopUpType.IconPopUp
            val btnLayout = if (isEnabled) R.layout.skip_reward_btn_icon else R.layout.skip_reward_btn_banner

            // IconPopUp selects the icon button layout, and every other type, including null,
            // selects the banner layout.
            val view = LayoutInflater.from(context).inflate(btnLayout, null, false)
            skipBtn = view
            // The button starts hidden, and show later makes it visible only for non-rewarded ads.
            skipBtn?.visibility = View.GONE
            skipBtn?.setDebounceClickListener {
                dismiss(AdUnit.CloseReason.UserCancel)
                // Skipping dismisses the popup first, so the dismissed callback fires while the
                // window still reports it is showing, and then the ad finishes with an error.
                adView.finishWithError(PlayerErrorData(8012))
            }

            val imageView = ImageView(adView.context)

            // These sizes are kept only when the popup type is neither banner nor icon, because
            // both of those branches overwrite them.
            var width = DensityConverter.densityPixelsToPixels(
                densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                densityPixel = imageView.minimumWidth
            )
            var height = DensityConverter.densityPixelsToPixels(
                densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                densityPixel = imageView.minimumHeight
            )

            when (adView.rewardedData.popupType) {
                AdUnit.PopUpType.BannerPopUp -> {
                    popUpImageController.showImage(
                        imageUrl = OblatecSDK.poParameters.configManager.globalConfig.rewardEndlevelPopup,
                        imgView = imageView,
                        placeholderId = R.drawable.endlevel_popup,
                        lifecycleOwner = audioAd.viewModel.lifecycleOwner,
                        type = adView.rewardedData.popupType!!
                    )

                    // A banner is sized to 320 by 50 density pixels, converted with the adView's
                    // scale.
                    width = DensityConverter.densityPixelsToPixels(
                        densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                        densityPixel = 320
                    )
                    height = DensityConverter.densityPixelsToPixels(
                        densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                        densityPixel = 50
                    )
                    // Zeroing the offsets means that, when rewardedData has its position set,
                    // getXPopupOffset and getYPopupOffset return 0 for banners.
                    adView.rewardedData.xOffset = 0
                    adView.rewardedData.yOffset = 0
                }

                AdUnit.PopUpType.IconPopUp -> {
                    popUpImageController.showImage(
                        imageUrl = OblatecSDK.poParameters.configManager.globalConfig.rewardInlevelPopup,
                        imgView = imageView,
                        placeholderId = R.drawable.icon_popup_bckg,
                        lifecycleOwner = audioAd.viewModel.lifecycleOwner,
                        type = adView.rewardedData.popupType!!
                    )
                    // An icon is a 120 by 120 density pixel square.
                    width = DensityConverter.densityPixelsToPixels(
                        densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                        densityPixel = 120
                    )
                    height = DensityConverter.densityPixelsToPixels(
                        densityPixelsToPixelScale = adView.densityPixelsToPixelScale,
                        densityPixel = 120
                    )
                }

                else -> {
                    // do nothing
                }
            }

            onClose = { dismiss(AdUnit.CloseReason.VolumeChanged) }

            // Tapping the image lowers the reward volume, closes the popup as VolumeChanged, and
            // then resumes both the ad view and the audio player.
            imageView.setDebounceClickListener {
                audioAd.setMinimRewardVolumeLevel()
                dismiss(AdUnit.CloseReason.VolumeChanged)
                adView.resume()
                audioAd.resumePlayer()
                adView.visibility = View.VISIBLE
            }

            addView(imageView)
            // For a banner the skip button fills the frame's height, and for other types it wraps
            // its content. It is always aligned to the right.
            val h = if (adView.rewardedData.popupType == AdUnit.PopUpType.BannerPopUp) {
                FrameLayout.LayoutParams.MATCH_PARENT
            } else {
                FrameLayout.LayoutParams.WRAP_CONTENT
            }
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, h, Gravity.RIGHT)

            addView(skipBtn, layoutParams)

            // The window keeps the pixel size chosen above, not the measured size of its content.
            popUp = PopupWindow(this, width, height).apply {
                contentView?.systemUiVisibility = adView.placementData.windowFlags
            }

            DensityConverter.setPopUpWindowLayoutType(popUp, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
            popUp?.isTouchable = true
        }
    }

    fun dismiss(closeReason: AdUnit.CloseReason) {
        // If popUp is null, isShowing yields null and no callback fires. Calling dismiss again
        // after the window has closed also skips the callback.
        if (isShowing() == true) dismissed(closeReason)
        popUp?.dismiss()
    }

    fun isShowing() = popUp?.isShowing

    internal fun getXPopupOffset(adView: AdView2<*>, context: Context): Int {
        // rewardedData's offsets take priority over placementData only when isPositionSet returns
        // true, and the dp value is converted to pixels.
        val x = if (adView.rewardedData?.isPositionSet() == true) {
            adView.rewardedData?.xOffset
        } else {
            adView.placementData.x
        }

        return DimensionUtils.dpToPx(x, context)
    }

    internal fun getYPopupOffset(adView: AdView2<*>, context: Context): Int {
        val y = if (adView.rewardedData?.isPositionSet() == true) {
            adView.rewardedData?.yOffset
        } else {
            adView.placementData.y
        }
        return DimensionUtils.dpToPx(y, context)
    }

    /**
     * Shows popup or banner if it is configured
     * */
    fun show(isRewarded: Boolean, adView: AdView2<*>, rootView: View, adPosition: AdPosition) {
        // If buildView has not run, skipBtn and popUp are null and show displays nothing.
        skipBtn?.apply {
            visibility = if (isRewarded) View.GONE else View.VISIBLE
        }

        // These fall back to the adView's dimensions only when popUp is null.
        val width = popUp?.width ?: adView.width
        val height = popUp?.height ?: adView.height

        with(
            PositionCalculator.positionByAdPosition(
                rootView = rootView,
                popupWidthPx = width,
                popupHeightPx = height,
                position = adPosition,
                xOffsetDp = getXPopupOffset(adView, rootView.context),
                yOffsetDp = getYPopupOffset(adView, rootView.context)
            )
        ) {
            // The calculated pair supplies the window's x coordinate as first and its y coordinate
            // as second, relative to rootView's window.
            popUp?.showAtLocation(rootView, Gravity.NO_GRAVITY, first, second)
        }
    }

    private object PopUpImageControllerProvider : Function0<PopUpImageController> {
        override fun invoke(): PopUpImageController {
            return OblatecSDK.appComponent.popUpImageController
        }
    }

    private object NoOpAction : Function0<Unit> {
        override fun invoke() {
            // no-op
        }
    }

    private object NoOpCloseListener : Function1<AdUnit.CloseReason, Unit> {
        override fun invoke(reason: AdUnit.CloseReason) {
            // no-op
        }
    }
}
