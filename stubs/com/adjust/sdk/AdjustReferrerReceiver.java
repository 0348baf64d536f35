// Stand-in for Adjust's INSTALL_REFERRER receiver (the Adjust attribution SDK is not rebuilt): logs the referrer it is handed.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Adjust", "Install referrer: " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
