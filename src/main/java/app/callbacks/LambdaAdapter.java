/*
 * Packs many one-argument callbacks into one class: kind picks the branch, target and arg are
 * captured at construction, and the value given to invoke supplies the last argument. Most
 * branches forward to a static method with target, arg and value and return its result, while
 * kinds 2 and 6 act on target and return Unit.
 */
package app.callbacks;

import app.frames.AdHolder;
import app.lock.AdUnitLock;

import android.app.Activity;
import android.content.Context;

import com.ogury.ad.OguryRewardedAd;
import com.ogury.ad.OguryRewardedAdListener;
import com.ogury.ad.common.a_2;
import com.ogury.ad.internal.d4_2;
import com.ogury.ad.internal.d5_2;
import com.ogury.ad.internal.e_2;
import com.ogury.ad.internal.g8_2;
import com.ogury.ad.internal.s6_2;
import com.ogury.ad.internal.v_2;
import com.ogury.ad.internal.x2_2;
import com.ogury.ad.internal.z7_2;

import in.mellavo.admon.adTypes.AdTypeController;
import in.mellavo.admon.mediation.max.MaxController;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.multiMediation.placementController.adsOnInactivityController.AdsOnInactivityController;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shared callback: kind selects which target/argument pair the value is passed to.
public final class LambdaAdapter implements Function1 {

    /**
     * Any kind other than 0-9, negative values included, reaches the default branch.
     */
    public final int kind;
    /**
     * Target and arg must match the types the chosen kind casts to; a mismatch shows up only when
     * invoke runs, as a ClassCastException.
     */
    public final Object target;
    public final Object arg;

    public LambdaAdapter(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return a_2.a((a_2) target, (Context) arg, (z7_2) value);
            case 1:
                return a_2.a((a_2) target, (v_2) arg, (Throwable) value);
            case 2: {
                AdHolder holder = (AdHolder) target;
                // Ignores value and asks the holder's handler to drop the retry task passed as
                // arg.
                holder.handler.removeCallbacks((AdHolder.RetryTask) arg);
                return Unit.INSTANCE;
            }
            case 3:
                return d4_2.a((d4_2) target, (List) arg, (Throwable) value);
            case 4:
                return s6_2.a((s6_2) target, (Activity) arg, (z7_2.e_2) value);
            case 5:
                return x2_2.a((x2_2) target, (d5_2) arg, (e_2) value);
            case 6:
                ((AdUnitLock) target).unlock(((AdUnitLock.LockParams) arg).owner);
                return Unit.INSTANCE;
            case 7: // AdTypeController.onLoadRetryScheduleFailed
                return AdTypeController.onLoadRetryScheduleFailed((AdTypeController) target, (AdUnit) arg, (Exception) value);
            case 8: // MaxController.isEligibleForAdsOnInactivity
                return MaxController.isEligibleForAdsOnInactivity((MaxController) target, (List) arg, (String) value);
            case 9: // AdsOnInactivityController.isAdUnitEligible
                return AdsOnInactivityController.isAdUnitEligible((AdsOnInactivityController) target, (List) arg, (String) value);
            default:
                // Here arg is passed as the ad and target as the listener, the reverse of their
                // order in the other branches.
                return OguryRewardedAd.a((OguryRewardedAdListener) target, (OguryRewardedAd) arg, (g8_2) value);
        }
    }
}
