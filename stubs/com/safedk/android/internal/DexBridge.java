// Stand-in for SafeDK's DexBridge (the SafeDK monitoring SDK is not rebuilt): its application hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
