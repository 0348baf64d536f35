/*
 * Countdown timer that, once its full duration elapses, forwards the referrer id with the owning
 * receiver's user ps id through ReferrerReceiver.forwardRefCode; onTick does nothing, so only the
 * finish has an effect.
 */
package library;

import android.os.CountDownTimer;

public final class ReferrerTimer extends CountDownTimer {

    public final ReferrerReceiver owner;
    public final String referrerId;

    public ReferrerTimer(
            ReferrerReceiver pReferrerReceiver,
            long pMillisInFuture,
            long pCountDownInterval,
            String pReferredId) {
        super(pMillisInFuture, pCountDownInterval);
        owner = pReferrerReceiver;
        referrerId = pReferredId;
    }

    @Override
    public void onFinish() {
        // The user is read when the timer finishes, not when it was created.
        ReferrerReceiver.forwardRefCode(owner, ReferrerReceiver.getUser(owner).getPsId(), referrerId);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
