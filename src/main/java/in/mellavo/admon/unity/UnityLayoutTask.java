/*
 * Runs a two-integer action: selectors 0 and 1 send both ints to the audio toaster start or
 * inactivity toaster relay of a UnityAdmonMediation, and any other selector treats the target as
 * an MraidResize and updates the layout params of its f field through a margin change.
 */
package in.mellavo.admon.unity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.prebid.mobile.rendering.mraid.methods.MraidResize;

public final class UnityLayoutTask implements Runnable {
    // 0 and 1 relay to UnityAdmonMediation, anything else updates an MraidResize view's margins.
    public final int type;
    public final Object target;
    public final int firstValue;
    public final int secondValue;

    public UnityLayoutTask(int firstValue, int secondValue, int type, Object target) {
        this.type = type;
        this.target = target;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                UnityAdmonMediation.relayAudioAdToasterOnStart((UnityAdmonMediation) target, this.firstValue, this.secondValue);
                return;
            case 1:
                UnityAdmonMediation.relayAdOnInactivityToaster((UnityAdmonMediation) target, this.firstValue, this.secondValue);
                return;
            default:
                MraidResize resize = (MraidResize) target;
                ViewGroup.LayoutParams layoutParams = resize.f.getLayoutParams();
                // Params of any other type, or null, leave the layout untouched.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                    // Margins go left, top, right, bottom: firstValue 20 and secondValue 10 give
                    // (0, 20, 10, 0), with left and bottom cleared to zero.
                    frameParams.setMargins(0, this.firstValue, this.secondValue, 0);
                    resize.f.setLayoutParams(frameParams);
                }
                return;
        }
    }
}
