/*
 * Handles the install referrer broadcast by first passing the intent to Adjust's receiver. It then
 * records an install event, or a react event for a user whose getPsId value is non-empty, with the
 * parsed UTM fields via Track.trackCounterImmediate, and stores those fields in shared
 * preferences. When the referrer carries a referral code, it starts a ReferrerTimer bound to this
 * receiver. tryRefCode, reached through forwardRefCode, records whether that code can be
 * validated.
 */
package library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

import java.util.HashMap;

import velvinix.Util;

public class ReferrerReceiver extends BroadcastReceiver {
    private User user = null;

    public ReferrerReceiver() {
    }

    /**
     * The static accessors take the receiver explicitly to reach its private user field and its
     * tryRefCode method.
     */
    public static User getUser(ReferrerReceiver referrerReceiver) {
        return referrerReceiver.user;
    }

    public static void forwardRefCode(ReferrerReceiver referrerReceiver, String uid, String code) {
        referrerReceiver.tryRefCode(uid, code);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WORDROLL", "New install triggered.");
        try {
            // A failure in the Adjust receiver is logged and does not stop the tracking below.
            AdjustReferrerReceiver adjustTracker = new AdjustReferrerReceiver();
            adjustTracker.onReceive(context, intent);
        } catch (Exception e) {
            Log.i("WORDROLL", "Failed to send install tracking to Adjust");
            Util.LogException(e);
        }
        String trackEvent = "install";
        try {
            Util.setContext(context);
            User.setContext(context);
            Track.setContext(context);

            // If setup or User.get throws, trackEvent stays install and user may remain null.
            user = User.get();
            Track.get();
            if (!user.getPsId().equals("")) {
                trackEvent = "react";
            }
        } catch (Exception e) {
            Util.LogException(e);
        }
        final BaseBundle extras = intent.getExtras();
        if (extras != null) {
            String referrer_str = extras.getString("referrer");
            HashMap<String, String> params;
            String[] pairs;
            String utm_source = "";
            String utm_medium = "";
            String utm_term = "";
            String utm_content = "";
            String utm_campaign = "";
            Log.i("WORDROLL", "referrer data " + referrer_str);
            if (referrer_str == null) {
                Track.trackCounterImmediate(trackEvent, "unknown", "", "", "", "", "", "0", "");
            } else {
                // Only encoded = and & are decoded, so utm_source%3Dads%26utm_term%3Dref becomes
                // utm_source=ads&utm_term=ref; other escapes stay as they are.
                referrer_str = referrer_str.replace("%3D", "=");
                referrer_str = referrer_str.replace("%26", "&");
                pairs = referrer_str.split("&");
                params = new HashMap<>();
                for (int i = 0; i < pairs.length; i++) {
                    String[] temp = pairs[i].split("=");

                    // Parts without exactly one = are dropped, so a=b=c and bare flags are
                    // ignored; a repeated key keeps its last value.
                    if (temp.length == 2) {
                        try {
                            Log.i("WORDROLL", "referrer data contains " + temp[0] + " : " + temp[1]);
                            params.put(temp[0], temp[1]);
                        } catch (Exception ex) {
                            Util.LogException(ex);
                        }
                    }
                }

                // Missing keys give null, and these nulls are passed on to the preferences and to
                // the tracking call.
                utm_source = params.get("utm_source");
                utm_medium = params.get("utm_medium");
                utm_term = params.get("utm_term");
                utm_content = params.get("utm_content");
                utm_campaign = params.get("utm_campaign");
                SharedPreferences sp = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("utm_source", utm_source);
                editor.putString("utm_medium", utm_medium);
                editor.putString("utm_term", utm_term);
                editor.putString("utm_content", utm_content);
                editor.putString("utm_campaign", utm_campaign);
                editor.apply();
                Track.trackCounterImmediate(trackEvent, utm_source, utm_medium, utm_term, utm_content, utm_campaign, "", "0", "");
                Log.i("WORDROLL", "Install info:" + utm_source + ";" + utm_medium + ";" + utm_term + ";" + utm_content + ";" + utm_campaign);
                // A referral needs utm_term equal to ref and a non-empty utm_content, which is
                // handed to the timer as the code.
                if (utm_term != null && utm_term.equals("ref") && utm_content != null && !utm_content.equals("")) {
                    int deleyTime = 10;
                    // A user without a ps ID waits 60000 ms (one minute); otherwise the wait is 10
                    // ms. The same value also serves as the tick interval.
                    if (user.getPsId().equals("")) {
                        deleyTime = 60000;
                    }
                    CountDownTimer cdt = new ReferrerTimer(this, deleyTime, deleyTime, utm_content);
                    cdt.start();
                }
            }
        } else {
            Track.trackCounterImmediate(trackEvent, "unknown", "", "", "", "", "", "0", "");
        }
    }

    private void tryRefCode(String uid, String code) {
        // An empty uid records the code as missing a ref ID; otherwise the code is recorded as
        // being validated by the server, and no request is made here.
        if (uid.equals("")) {
            Track.trackCounterImmediate("install", "code", "missing", "refid", code, "", "", "0", "");
        } else {
            Track.trackCounterImmediate("install", "code", "validating", "server", code, "auto", "", "0", "");
            Log.i("WORDROLL", "Trying refcode:" + code);
        }
    }
}
