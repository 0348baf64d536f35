/*
 * Reads banner settings from a view's XML attributes and launches activities from intent URI
 * strings. Both attribute parsers resolve the same BannerStyleable.attrs set against the context
 * theme, read one index, recycle the array and log when the value is absent. The bare getClass()
 * calls throughout act as null checks that throw NullPointerException before any work. URI parse
 * errors escape unchecked through rethrow, while a missing target activity yields false.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.draratix.android.sdk.banner.DraraTixBannerSize;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.safedk.android.utils.Logger;

import java.net.URISyntaxException;

import res.BannerStyleable;

public abstract class AdViewUtils {
    public static final DraraTixBannerSize parseBannerSize(Context context, AttributeSet attributeSet) {
        String str;
        context.getClass();
        attributeSet.getClass();
        // Index 0 of the styled set holds the size code; Integer.MIN_VALUE is the default, so an
        // absent attribute is told apart from any real code.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, BannerStyleable.attrs, 0, 0);
        obtainStyledAttributes.getClass();
        int integer = obtainStyledAttributes.getInteger(0, Integer.MIN_VALUE);
        // The array is recycled right after the read and before the branches, so it is released on
        // every return path.
        obtainStyledAttributes.recycle();
        // Codes 0 to 4 map to fixed size singletons and 5 to a new custom size of 0 by 0; for
        // example code 2 returns the medium rectangle, while 7 logs and returns null.
        if (integer == Integer.MIN_VALUE) {
            str = "DraraTixAdSize not defined in XML";
        } else if (integer == 0) {
            return DraraTixBannerSize.DraraTixAdSizeShort.INSTANCE;
        } else {
            if (integer == 1) {
                return DraraTixBannerSize.DraraTixAdSizeBanner.INSTANCE;
            }
            if (integer == 2) {
                return DraraTixBannerSize.DraraTixAdSizeMediumRectangle.INSTANCE;
            }
            if (integer == 3) {
                return DraraTixBannerSize.DraraTixAdSizeLeaderboard.INSTANCE;
            }
            if (integer == 4) {
                return DraraTixBannerSize.DraraTixAdSizeSkyScraper.INSTANCE;
            }
            if (integer == 5) {
                return new DraraTixBannerSize.DraraTixAdSizeCustom(0, 0);
            }
            str = "Could not determine DraraTixAdSize from attributes";
        }
        DraraTixLog.d(str);
        return null;
    }

    public static final String parsePlacementName(Context context, AttributeSet attributeSet) {
        context.getClass();
        attributeSet.getClass();
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, BannerStyleable.attrs, 0, 0);
        obtainStyledAttributes.getClass();
        // Index 1 holds the placement name; a missing attribute gives null, which is logged and
        // still returned, so callers must handle null.
        String string = obtainStyledAttributes.getString(1);
        obtainStyledAttributes.recycle();
        if (string == null) {
            DraraTixLog.d("DraraTixPlacementName not defined in XML");
        }
        return string;
    }

    /**
     * Returns false on every call, without consulting any state.
     */
    public static final boolean isEnabled() {
        return false;
    }

    public static final boolean openIntentUri(Context context, String str) {
        StringBuilder sb;
        context.getClass();
        str.getClass();
        try {
            // Flags 3 accept both intent: and android-app: URI forms, and the new-task flag lets a
            // non-activity context start the activity.
            Intent addFlags = Intent.parseUri(str, 3).addFlags(0x10000000);
            addFlags.getClass();
            // Adding the browsable category and clearing component and selector means only
            // activities that declare themselves browsable can receive it, not a component named
            // inside the URI.
            addFlags.addCategory(Intent.CATEGORY_BROWSABLE);
            addFlags.setComponent(null);
            addFlags.setSelector(null);
            context.getClass();
            addFlags.getClass();
            try {
                sb = new StringBuilder("Starting Activity for intent ");
                sb.append(addFlags);
                DraraTixLog.d(sb.toString());
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (addFlags != null) {
                    context.startActivity(addFlags);
                }
                // True means startActivity returned without throwing, not that any activity was
                // confirmed visible.
                return true;
            } catch (ActivityNotFoundException unused) {
                DraraTixLog.d("Unable to start activity for intent " + addFlags);
                return false;
            }
        } catch (URISyntaxException e) {
            // Passed on unchecked, since the method declares no checked exceptions
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so the checked exception is thrown unchanged; the
     * RuntimeException return type only lets callers write throw rethrow(e) to end the branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
