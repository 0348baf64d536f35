/*
 * Works out where a network's icon ad sits on screen and how large it is, then applies the result
 * to an SDK ad unit. updateLogoPosition picks an anchor, an x offset and a y offset from the game
 * id, the ui variant, whether the device is a tablet and, on some phones, the display cutout. The
 * results are kept in this object's fields, and setLogoPosition reads them right after computing
 * them. Every call recomputes all four values, so nothing from an earlier call carries over.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec

import android.content.res.Resources
import android.view.DisplayCutout
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger
import io.oblatec.sdk.AdPosition.IconPosition
import io.oblatec.sdk.AdUnit

object OblatecCachingGamePosition {

    /**
     * Stays null until updateLogoPosition first runs. Every branch of that method assigns it.
     */
    private var position: IconPosition? = null
    private var xOffset = 0
    private var yOffset = 0
    private var size = 0

    /**
     * The game id picks a block of layout rules, and within some blocks the ui variant picks the
     * anchor. Tablets get fixed offsets, while phones may be adjusted for the aspect ratio or the
     * cutout inset.
     */
    private fun updateLogoPosition(gameId: Int, uiVariant: Int) {
        val isTablet = AndroidDeviceUtil.isTablet()
        val screenHeight = AndroidDeviceUtil.getScreenHeight()
        val screenWidth = AndroidDeviceUtil.getScreenWidth()
        // Height divided by width, used only for the phone offsets in game 17, variant 1.
        val aspectRatio = screenHeight.toDouble() / screenWidth

        when (gameId) {
            9, 14 -> {
                position = IconPosition.CenterRight
                xOffset = 0
                yOffset = if (AndroidDeviceUtil.isTablet()) -60 else -20
            }

            17 -> {
                if (uiVariant == 1) {
                    position = IconPosition.CenterLeft
                    if (isTablet) {
                        xOffset = 5
                        yOffset = 210
                    } else {
                        xOffset = 2
                        yOffset = 140
                        // taller screens keep more of the offset
                        if (aspectRatio <= 1.7777777777777777) {
                            yOffset -= 30
                        } else if (aspectRatio <= 1.8888888888888888) {
                            yOffset -= 15
                        }
                    }
                } else {
                    position = IconPosition.TopRight
                    if (isTablet) {
                        xOffset = 5
                        yOffset = 5
                    } else {
                        xOffset = 0
                        yOffset = 0
                    }
                }
            }

            22 -> {
                when (uiVariant) {
                    7 -> {
                        position = IconPosition.TopCenter
                        xOffset = 0
                        if(isTablet) {
                            yOffset = 70
                        } else {
                            // The safe top inset comes from the activity's display cutout. If
                            // there is no cutout, or if any step throws, including a missing
                            // activity on the !!, the inset stays 0 and the error is logged.
                            var cutout: DisplayCutout? = null
                            var inset = 0

                            try {
                                cutout = AdmonMediationSettings.instance.activity!!.windowManager.defaultDisplay.cutout
                                val metrics = Resources.getSystem().displayMetrics
                                if (cutout != null) {
                                    // Divides the pixel inset by the screen density to get
                                    // density-independent units. For example, 96 px at density 3.0
                                    // gives 32.
                                    inset = Math.round(cutout.safeInsetTop / metrics.density)
                                }
                            } catch (e: Exception) {
                                Logger.e("Audio:","Oblatec: exception while updating Oblatec logo ad position",e)
                            }
                            // With the 32 from that example, yOffset is 32. With no cutout it is
                            // the floor of 25.
                            yOffset = Math.max(inset, 25)
                        }
                    }

                    10 -> {
                        position = IconPosition.BottomRight
                        xOffset = 0
                        if(isTablet) {
                            yOffset = 10
                        } else {

                            var cutout: DisplayCutout? = null
                            var inset = 0

                            try {
                                cutout = AdmonMediationSettings.instance.activity!!.windowManager.defaultDisplay.cutout
                                val metrics = Resources.getSystem().displayMetrics
                                if (cutout != null) {
                                    // Uses the bottom inset because this variant is anchored to
                                    // the bottom of the screen.
                                    inset = Math.round(cutout.safeInsetBottom / metrics.density)
                                }
                            } catch (e: Exception) {
                                Logger.e("Audio:","Oblatec: exception while updating Oblatec logo ad position",e)
                            }
                            // With no cutout the offset is the floor of 15. A bottom inset of 24
                            // gives 34.
                            yOffset = Math.max(inset + 10, 15)
                        }
                    }

                    else -> {
                        position = IconPosition.TopRight
                        xOffset = 0
                        if(isTablet) {
                            yOffset = 135
                        } else {
                            var cutout: DisplayCutout? = null
                            var inset = 0
                            try {
                                cutout = AdmonMediationSettings.instance.activity!!.windowManager.defaultDisplay.cutout
                                val metrics = Resources.getSystem().displayMetrics
                                if (cutout != null) {
                                    inset = Math.round(cutout.safeInsetTop / metrics.density)
                                }
                            } catch (e: Exception) {
                                Logger.e("Audio:","Oblatec: exception while updating Oblatec logo ad position",e)
                            }
                            // An inset of 32 gives 72, while no cutout gives the floor of 70.
                            yOffset = Math.max(inset + 40, 70)
                        }
                    }
                }
            }

            11, 15, 31 -> {
                when (uiVariant) {
                    10 -> {
                        position = IconPosition.BottomRight
                        if (AndroidDeviceUtil.isTablet()) {
                            yOffset = 10
                        } else {
                            var inset = 0
                            var cutout: DisplayCutout? = null
                            try {
                                cutout = AdmonMediationSettings.instance.activity!!.windowManager.defaultDisplay.cutout
                                val metrics = Resources.getSystem().displayMetrics
                                if (cutout != null) {
                                    inset =
                                        Math.round(cutout.safeInsetBottom / metrics.density)
                                }
                            } catch (e: Exception) {
                                Logger.e("Audio:", "Error in setting oblatec audio ads UI", e)
                            }
                            // Works through Double but gives the same result as max(inset + 10,
                            // 15). For example, an inset of 0 gives 15.
                            yOffset =
                                Math.max(
                                    ((inset + 10).toDouble()),
                                    15.0
                                ).toInt()
                        }
                        xOffset = 0
                    }

                    2 -> {
                        // Variant 2 mirrors the default rule below on the left side, with the same
                        // offsets.
                        position = IconPosition.CenterLeft
                        xOffset = 0
                        if (AndroidDeviceUtil.isTablet()) yOffset = -60
                        else yOffset = -20
                    }

                    else -> {
                        position = IconPosition.CenterRight
                        xOffset = 0
                        if (AndroidDeviceUtil.isTablet()) yOffset = -60
                        else yOffset = -20
                    }
                }
            }

            else -> {
                // Game ids not listed above fall back to the top left corner with no offset.
                position = IconPosition.TopLeft
                xOffset = 0
                yOffset = 0
            }
        }
        // The icon size does not depend on the game: 90 on tablets and 70 elsewhere.
        size = 70
        size = if (isTablet) 90 else size
    }

    /**
     * Computes the fields first, then applies them, so position is never null at the !!. The
     * anchor, offsets and size are all passed straight to the SDK ad unit.
     */
    fun setLogoPosition(adUnit: AdUnit, gameId: Int, uiVariant: Int) {
        updateLogoPosition(gameId, uiVariant)
        adUnit.setIconPosition(position!!, xOffset, yOffset)
        adUnit.setIconSize(size)
    }
}
