// Stand-in for AndroidX Core's PackageInfoCompat (AAR only): the long version code of a PackageInfo.
package androidx.core.content.pm;

import android.content.pm.PackageInfo;

public final class PackageInfoCompat {
    public static long getLongVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }
}
