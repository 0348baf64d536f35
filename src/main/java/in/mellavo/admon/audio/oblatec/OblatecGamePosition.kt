/*
 * Computes where the Oblatec logo icon sits and how large it is, from the game id, the UI variant
 * and whether the device is a tablet. setLogoPosition first runs updateLogoPosition, which writes
 * an anchor, x and y offsets and an icon size into the object's fields. It then hands those fields
 * to the AdUnit, and every call overwrites them. Many phone layouts add the display cutout's safe
 * inset, converted from pixels to dp, with a fixed minimum used when there is no cutout. Game 20
 * also scales its offsets by the screen's physical size in inches.
 */
package `in`.mellavo.admon.audio.oblatec

import android.app.Activity
import android.content.res.Resources
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger
import io.oblatec.sdk.AdPosition.IconPosition
import io.oblatec.sdk.AdUnit
import kotlin.math.max

/**
 * An instance holds the placement from its latest setLogoPosition call; the fields are only read
 * after updateLogoPosition has filled them.
 */
class OblatecGamePosition
{

    // Null on a fresh instance. Every branch of the when in updateLogoPosition assigns it, so it
    // is non-null once that method has run.
    private var position: IconPosition? = null
    private var xOffset = 0
    private var yOffset = 0
    // Always reassigned at the end of updateLogoPosition, so the value set inside the game 20
    // branch is replaced by the final assignment, which also gives 120 on tablets.
    private var size = 0
    // Chooses values first by game id, then by uiVariant within each game case; game ids not
    // listed fall through to top-left with zero offsets.
    private fun updateLogoPosition(gameId: Int, uiVariant: Int)
    {
        // Declared per call and starting at 0, so a cutout measured during an earlier call never
        // carries over into a later one.
        var inset = 0
        val isTablet = AndroidDeviceUtil.isTablet
        val heightPixel = AndroidDeviceUtil.screenHeight
        val widthPixel = AndroidDeviceUtil.screenWidth
        // Height divided by width as a Double; only game 17's phone layout reads it.
        val aspectRatio = heightPixel.toDouble() / widthPixel
        when (gameId)
        {
            // Variant 2 anchors center-left, variant 10 bottom-right, and any other variant
            // center-right; only the variant 10 phone path reads the cutout.
            9, 11, 15, 31 ->
            {
                xOffset = 0
                if (uiVariant == 2)
                {
                    position = IconPosition.CenterLeft
                    // Tablets get -50 and phones 20; the final else branch uses the same pair for
                    // center-right.
                    yOffset = if (AndroidDeviceUtil.isTablet) -50 else 20
                } else if (uiVariant == 10)
                {
                    position = IconPosition.BottomRight
                    yOffset = if (AndroidDeviceUtil.isTablet)
                    {
                        45
                    } else
                    {
                        try
                        {
                            // A missing activity throws here and is caught. inset then stays
                            // 0, so the minimum offsets apply.
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            // Display.getCutout returns null on displays without a cutout, which
                            // leaves inset at 0.
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                // safeInsetBottom is in pixels; dividing by density and rounding
                                // gives dp, e.g. 90 px at density 3.0 becomes 30.
                                inset =
                                    Math.round(cutout.safeInsetBottom / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Error in setting oblatec audio ads UI",
                                e
                            )
                        }
                        // The floor of 15 is applied before adding 20: with no inset, max(10, 15)
                        // = 15 gives 35; a 30 dp inset gives 40 + 20 = 60.
                        max((inset + 10).toDouble(), 15.0)
                            .toInt() + 20
                    }
                } else
                {
                    position = IconPosition.CenterRight
                    yOffset = if (AndroidDeviceUtil.isTablet) -50 else 20
                }
            }

            17 ->
            {
                // Only variant 1 uses center-left and the aspect-ratio adjustment; every other
                // variant goes top-right.
                if (uiVariant == 1)
                {
                    position = IconPosition.CenterLeft
                    if (isTablet)
                    {
                        xOffset = 5
                        yOffset = 210
                    } else
                    {
                        xOffset = 2
                        yOffset = 140
                        // Examples: 1600 by 1080 gives 1.48, so yOffset is 140 − 30 = 110; 2000 by
                        // 1080 gives 1.85, so 125; 2400 by 1080 gives 2.22, so it stays 140.
                        if (aspectRatio <= 1.7777777777777777)
                        {
                            yOffset -= 30
                        } else if (aspectRatio <= 1.8888888888888888)
                        {
                            yOffset -= 15
                        }
                    }
                } else
                {
                    position = IconPosition.TopRight
                    if (isTablet)
                    {
                        xOffset = 5
                        yOffset = 5
                    } else
                    {
                        xOffset = 0
                        yOffset = 0
                    }
                }
            }
            14 ->
            {
                // Fixed offsets for both device types, with no cutout lookup.
                position = IconPosition.CenterRight
                if (AndroidDeviceUtil.isTablet)
                {
                    xOffset = 0
                    yOffset = -60
                } else
                {
                    xOffset = 0
                    yOffset = -20
                }
            }

            20 ->
            {
                // Offsets scale with the physical screen size
                val displayMetrics = Resources.getSystem().displayMetrics
                val densityDpi = displayMetrics.densityDpi
                // widthPixel / densityDpi is the width in inches. For example, 1080 px at 420 dpi
                // is 2.571 in, and dividing by 2.57 gives about 1.0, so xOffset becomes (6 ×
                // 1.0).toInt() = 6.
                val widthScale = widthPixel.toFloat() / densityDpi / 2.57f
                // For example, 2340 px at 420 dpi is 5.571 in, and dividing by 5.55 gives about
                // 1.004, so the phone yOffset for non-11 variants is (65 × 1.004).toInt() = 65
                // plus the top inset.
                val heightScale = heightPixel.toFloat() / densityDpi / 5.55f
                // Variant 11 keeps yOffset at 0 and never reads the cutout; other variants push
                // the icon down by the scaled amount plus the top inset.
                if (uiVariant == 11)
                {
                    position = IconPosition.TopCenter
                    xOffset = (6 * widthScale).toInt()
                    yOffset = 0
                    if (isTablet)
                    {
                        xOffset = (4 * widthScale).toInt()
                        size = 120
                    }
                } else
                {
                    position = IconPosition.TopCenter
                    xOffset = (6 * widthScale).toInt()
                    try
                    {
                        val activity: Activity? = AdmonMediationSettings.instance.activity
                        val cutout =
                            activity!!.getWindowManager().getDefaultDisplay().cutout
                        if (cutout != null)
                        {
                            inset =
                                Math.round(cutout.safeInsetTop / displayMetrics.density)
                        }
                    } catch (e: Exception)
                    {
                        Logger.e(
                            "Audio:",
                            "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    yOffset = (65 * heightScale).toInt() + inset
                    if (isTablet)
                    {
                        xOffset = (4 * widthScale).toInt()
                        // Tablets recompute from 69 instead of 65 and still add the top inset.
                        yOffset = (69 * heightScale).toInt() + inset
                        size = 120
                    }
                }
            }

            22, 43 ->
            {
                // Variant 7 anchors top-center, variant 10 bottom-right, and any other variant
                // top-right; only phones read the cutout.
                if (uiVariant == 7)
                {
                    position = IconPosition.TopCenter
                    xOffset = 0
                    if (isTablet)
                    {
                        yOffset = 70
                    } else
                    {
                        try
                        {
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                inset =
                                    Math.round(cutout.safeInsetTop / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Oblatec: exception while updating Oblatec logo ad position",
                                e
                            )
                        }
                        // The top inset itself becomes the offset unless it is below 25, e.g.
                        // inset 30 gives 30, and no cutout gives 25.
                        yOffset = max(inset, 25)
                    }
                } else if (uiVariant == 10)
                {
                    position = IconPosition.BottomRight
                    xOffset = 0
                    if (isTablet)
                    {
                        yOffset = 10
                    } else
                    {
                        try
                        {
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                inset =
                                    Math.round(cutout.safeInsetBottom / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Oblatec: exception while updating Oblatec logo ad position",
                                e
                            )
                        }
                        // Inset 0 gives max(10, 15) = 15; an inset of 20 gives 30.
                        yOffset = max(inset + 10, 15)
                    }
                } else
                {
                    position = IconPosition.TopRight
                    xOffset = 0
                    if (isTablet)
                    {
                        yOffset = 135
                    } else
                    {
                        try
                        {
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                inset =
                                    Math.round(cutout.safeInsetTop / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Oblatec: exception while updating Oblatec logo ad position",
                                e
                            )
                        }
                        // The 40 is added before the floor, so inset 0 gives max(40, 70) = 70, and
                        // an inset of 35 gives 75.
                        inset += 40
                        yOffset = max(inset, 70)
                    }
                }
            }

            26, 53 ->
            {
                // Stays 0 on phones; tablets move the icon 20 in from the left.
                position = IconPosition.BottomLeft
                xOffset = 0
                if (isTablet)
                {
                    xOffset = 20
                    yOffset = 60
                } else
                {
                    try
                    {
                        val activity: Activity? = AdmonMediationSettings.instance.activity
                        val cutout =
                            activity!!.getWindowManager().getDefaultDisplay().cutout
                        val displayMetrics = Resources.getSystem().displayMetrics
                        if (cutout != null)
                        {
                            inset =
                                Math.round(cutout.safeInsetBottom / displayMetrics.density)
                        }
                    } catch (e: Exception)
                    {
                        Logger.e(
                            "Audio:",
                            "Oblatec: exception while updating Oblatec logo ad position",
                            e
                        )
                    }
                    // Inset 0 gives max(10, 35) = 35; an inset of 30 gives 40.
                    yOffset = max(inset + 10, 35)
                }
            }

            10 ->
            {
                xOffset = 0
                // Variants 0 and 7 anchor top-center with xOffset 13; every other variant anchors
                // bottom-left with xOffset 0.
                if (uiVariant != 0 && uiVariant != 7)
                {
                    position = IconPosition.BottomLeft
                    if (AndroidDeviceUtil.isTablet)
                    {
                        yOffset = 10
                    } else
                    {
                        try
                        {
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                inset =
                                    Math.round(cutout.safeInsetBottom / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Error in setting oblatec audio ads UI",
                                e
                            )
                        }
                        // Same floor as the game 9 bottom-right case but without the extra 20:
                        // inset 0 gives 15, and an inset of 12 gives 22.
                        yOffset = max((inset + 10).toDouble(), 15.0)
                            .toInt()
                    }
                } else
                {
                    position = IconPosition.TopCenter
                    xOffset = 13
                    if (isTablet)
                    {
                        yOffset = 70
                    } else
                    {
                        try
                        {
                            val activity: Activity? = AdmonMediationSettings.instance.activity
                            val cutout =
                                activity!!.getWindowManager().getDefaultDisplay().cutout
                            val displayMetrics = Resources.getSystem().displayMetrics
                            if (cutout != null)
                            {
                                inset =
                                    Math.round(cutout.safeInsetTop / displayMetrics.density)
                            }
                        } catch (e: Exception)
                        {
                            Logger.e(
                                "Audio:",
                                "Oblatec: exception while updating Oblatec logo ad position",
                                e
                            )
                        }
                        // With a floor of 85, any top inset up to 85 dp leaves the offset at 85.
                        yOffset = max(inset, 85)
                    }
                }
            }

            else ->
            {
                // Fallback for every game id not matched above, on all devices and variants.
                position = IconPosition.TopLeft
                xOffset = 0
                yOffset = 0
            }
        }

        /* Icon Size */size = 70
        // Applied after all game-specific branches: tablets get 90 (120 for game 20), phones 70.
        if (isTablet)
        {
            size = if (gameId == 20) 120 else 90
        }
    }

    // updateLogoPosition has to run first, because position is null on a fresh instance and the !!
    // below would throw; offsets are sent in one call and the size in a second.
    fun setLogoPosition(adUnit: AdUnit, gameId: Int, uiVariant: Int)
    {
        updateLogoPosition(gameId, uiVariant)
        adUnit.setIconPosition(
            position!!,
            xOffset,
            yOffset
        )
        adUnit.setIconSize(size)
    }
}
