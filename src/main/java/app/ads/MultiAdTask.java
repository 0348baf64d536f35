/*
 * Runs one of thirteen deferred actions from a single Runnable type, each action taking two
 * objects and a boolean. The kind picks the action in run, which casts first and second to the
 * types that action expects. A mismatch therefore surfaces as a ClassCastException only when run
 * executes. The three constructors store the same fields and differ only in parameter order.
 */
package app.ads;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.impl.fc_2;
import com.applovin.impl.x1_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.n0_2;
import com.inmobi.media.A4;
import com.inmobi.media.Y1;
import com.inmobi.media.w6_2;
import com.inmobi.media.y6_2;
import com.ironsource.sdk.controller.v_2;

import in.mellavo.admon.adSources.max.banner.MaxBannerModel;
import in.mellavo.admon.adSources.max.interstitial.MaxInterstitialModel;
import in.mellavo.admon.adSources.max.rewarded.MaxRewardedModel;
import in.mellavo.admon.mediation.max.model.AndroidMaxBanners;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.unity.UnityAdmonMediation;

import net.pubnative.lite.sdk.mraid.MRAIDView;

public final class MultiAdTask implements Runnable {

    public final int kind;
    /**
     * Typed per kind: for example, kind 0 expects a MaxAdView here and layout params in second,
     * while kind 4 expects a Context here and a TaskCompletionSource in second.
     */
    public final Object first;
    public final Object second;
    public final boolean flag;

    public MultiAdTask(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Every branch ends run. Kinds 0 to 11 are matched exactly, and any other value, negatives
        // included, runs the rewarded-ad load.
        switch (kind) {
            case 0:
                AndroidMaxBanners.changePositionOfView((MaxAdView) first,
                        (FrameLayout.LayoutParams) second, flag);
                return;
            case 1:
                fc_2.z(flag, (MaxAdRevenueListener) first, (MaxAd) second);
                return;
            case 2:
                fc_2.k(flag, (MaxAdRequestListener) first, (String) second);
                return;
            case 3:
                x1_2.a((x1_2) first, flag, (Runnable) second);
                return;
            case 4:
                // Kind 4 sets or clears the app's notification delegate and must always complete
                // the task, so that anything waiting on it is released.
                Context context = (Context) first;
                TaskCompletionSource<Void> taskCompletionSource = (TaskCompletionSource<Void>) second;
                try {
                    // The delegate is changed only when the calling UID is this app's own.
                    // Otherwise an error is logged and the method returns, and the finally block
                    // still completes the task.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    // Marks the proxy setup as done in the preferences obtained from n0_2.b.
                    // Because apply writes asynchronously, the value may not yet be on disk when
                    // the delegate changes.
                    SharedPreferences.Editor editor = n0_2.b(context).edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                    // True makes the Google Play services package the delegate. False clears the
                    // delegate only when that package currently holds it, so a delegate set to any
                    // other package is left alone.
                    if (flag) {
                        notificationManager.setNotificationDelegate("com.google.android.gms");
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        notificationManager.setNotificationDelegate(null);
                    }
                    break;
                } finally {
                    // Runs on every path, including the UID mismatch and any exception.
                    // trySetResult does nothing if the task was already completed, so a repeated
                    // run cannot throw here.
                    taskCompletionSource.trySetResult(null);
                }
            case 5:
                v_2.r_2.b((v_2.r_2) first, flag, (String) second);
                return;
            case 6:
                MaxBannerModel.showBannerAdOnUi((MaxBannerModel) first, (Activity) second, flag);
                return;
            case 7:
                UnityAdmonMediation.relayRewardedVideoAdHidden((UnityAdmonMediation) first, flag, (String) second);
                return;
            case 8:
                MRAIDView.g((MRAIDView) first, flag, (String) second);
                return;
            case 9:
                Y1.c((String) first, flag, (A4) second);
                return;
            case 10:
                w6_2.a((w6_2) first, (y6_2) second, flag);
                return;
            case 11:
                MaxInterstitialModel.loadAdOnUiThread((MaxInterstitialModel) first, (AdUnit) second, flag);
                return;
            default:
                MaxRewardedModel.runLoadRewardedAd((MaxRewardedModel) first, (AdUnit) second, flag);
                return;
        }
    }

    /**
     * Same fields as the first constructor, with the boolean in second position.
     */
    public MultiAdTask(Object first, boolean flag, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
    }

    /**
     * Same fields again, with the boolean taking the first position.
     */
    public MultiAdTask(boolean flag, Object first, Object second, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }
}
