// Stand-in for AndroidX AppCompat's AppCompatResources (AAR only): loads the drawable through the context.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
