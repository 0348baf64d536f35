package ads.interstitial

import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.amazon.aps.ads.activity.ApsInterstitialActivity

/**
 * Builds the close icon view for the interstitial activity.
 *
 * @param activity Host activity, also used to load the drawable.
 */
class CloseIconViewFactory(private val activity: ApsInterstitialActivity) : () -> ImageView {
    /**
     * Each call builds a new ImageView. AppCompatResources loads the drawable, so vector drawables
     * also work on older API levels.
     */
    override fun invoke(): ImageView =
        ImageView(activity).apply {
            setImageDrawable(
                AppCompatResources.getDrawable(activity, R.drawable.aps_close_icon_interstitial),
            )
        }
}
