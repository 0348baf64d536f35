/*
 * Routes a view's layout-change callback to a handler chosen by kind. Kinds 0, 1 and 2, and any
 * other kind except 3, forward the view and all eight coordinates to a static method that also
 * gets the captured object. Kind 3 instead uses the captured g0_2 and its views to decide whether
 * the available space falls short of what is needed. It stores that result in field A and posts
 * follow-up work when the result changes or the width changes.
 */
package app.dispatch2;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.g0_2;
import com.google.android.exoplayer2.ui.v_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.t_2;
import com.ogury.ad.internal.h_2;
import com.ogury.ad.internal.j4_2;

public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object captured;

    public LayoutChangeDispatcher(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        switch (this.kind) {
            case 0:
                h_2.a((h_2) this.captured, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 1:
                j4_2.a((j4_2) this.captured, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 2:
                StyledPlayerControlView.c((StyledPlayerControlView) this.captured, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 3:
                final g0_2 layoutManager = (g0_2) this.captured;
                // Inner size of view a after its padding: the space compared against below.
                int width = layoutManager.a.getWidth() - layoutManager.a.getPaddingLeft() - layoutManager.a.getPaddingRight();
                int height = (layoutManager.a.getHeight() - layoutManager.a.getPaddingBottom()) - layoutManager.a.getPaddingTop();
                View widthView = layoutManager.c;
                // When c is null, g0_2.b is called with null and no padding is subtracted; the
                // trailing + 0 leaves the value unchanged.
                int contentWidth = (g0_2.b(widthView) - (widthView == null ? 0 : widthView.getPaddingLeft() + widthView.getPaddingRight())) + 0;
                View heightView = layoutManager.c;
                int contentHeight = heightView == null ? 0 : heightView.getHeight();
                View marginView = layoutManager.c;
                if (marginView != null) {
                    ViewGroup.LayoutParams layoutParams = marginView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Vertical margins count toward c's height only when its layout params
                        // carry margins; plain LayoutParams add nothing.
                        contentHeight += margins.topMargin + margins.bottomMargin;
                    }
                }
                View paddingView = layoutManager.c;
                // Padding is then taken back out, so innerHeight is height plus margins minus
                // padding; for a height of 100, margins of 8 and padding of 10 it is 98.
                int innerHeight = contentHeight - (paddingView == null ? 0 : paddingView.getPaddingTop() + paddingView.getPaddingBottom());
                // The needed width is the larger of c's own width figure and the sum of the
                // figures for views i and k.
                int max = Math.max(contentWidth, g0_2.b(layoutManager.i) + g0_2.b(layoutManager.k));
                View otherView = layoutManager.d;
                int otherHeight = otherView == null ? 0 : otherView.getHeight();
                View otherMarginView = layoutManager.d;
                if (otherMarginView != null) {
                    ViewGroup.LayoutParams otherLayoutParams = otherMarginView.getLayoutParams();
                    if (otherLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams otherMargins = (ViewGroup.MarginLayoutParams) otherLayoutParams;
                        otherHeight += otherMargins.topMargin + otherMargins.bottomMargin;
                    }
                }
                // True when either dimension is not strictly larger than what is needed. For
                // example, width 400 against max 320 passes the width test, but height 180 with
                // otherHeight 40 and innerHeight 100 needs 180 and, because of <=, gives true.
                final boolean useMinimal = width <= max || height <= (otherHeight * 2) + innerHeight;
                // Compares the new and old widths of the view that fired the callback, not of view
                // a.
                final boolean widthChanged = right - left != oldRight - oldLeft;
                // A is updated, and work posted, only when the result changes, so repeated layouts
                // with the same result post nothing here.
                if (layoutManager.A != useMinimal) {
                    layoutManager.A = useMinimal;
                    // view.post queues the runnable on the view's message queue, so it runs after
                    // this layout pass rather than inside it.
                    view.post(new v_2(layoutManager, 1));
                }
                // Reads A after the update above, so a call that has just cleared A and also sees
                // a width change posts both runnables, the kind 1 one first.
                if (!layoutManager.A && widthChanged) {
                    view.post(new v_2(layoutManager, 2));
                    return;
                }
                return;
            default:
                t_2.a((t_2) this.captured, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
        }
    }
}
