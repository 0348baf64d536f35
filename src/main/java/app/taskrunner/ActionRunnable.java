/*
 * Runs one of twelve actions chosen by an integer kind, applying each to three stored arguments
 * cast to the types that action expects. Kind 0 opens an HTTPS connection to a URL, lets
 * EventExecutor prepare it, writes a body and logs the response. Kinds 1 to 10 forward the
 * arguments to static methods of other classes. Any other kind reports an ad preparation error to
 * the loader of an ads media source. Because the arguments are untyped, a wrong pairing of kind
 * and arguments fails only at run time, with a ClassCastException.
 */
package app.taskrunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.Ac;
import com.inmobi.media.C9;
import com.inmobi.media.D7;
import com.inmobi.media.Kb;
import com.inmobi.media.N1;
import com.inmobi.media.Nb;
import com.inmobi.media.S5;
import com.inmobi.media.S9;
import com.inmobi.media.T1;
import com.inmobi.media.eb_2;
import com.inmobi.media.i5_2;
import com.inmobi.media.jb_2;
import com.inmobi.media.w0_2;
import com.inmobi.media.x7_2;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.pubnative.lite.sdk.UserAgentProvider;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions, chosen by {@link #kind}, on its three arguments.
 * Kind 0 posts event data over HTTPS.
 */
public final class ActionRunnable
        implements Runnable {

    /**
     * Selects the branch in run; any value outside 0 to 10 goes to the default branch.
     */
    public final int kind;

    /**
     * Their required types depend on kind, and run casts them without checking.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Builds a kind 0 action: first is the URL, second goes to EventExecutor.prepareConnection,
     * third is the body to send; the executor argument is not stored.
     */
    public ActionRunnable(EventExecutor executor, String url, String connectionParam, String body) {
        kind = 0;
        this.first = url;
        this.second = connectionParam;
        this.third = body;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                String args0 = (String) first;
                String args1 = (String) second;
                String args2 = (String) third;
                HttpsURLConnection urlConnection = null;
                BufferedOutputStream out = null;
                BufferedInputStream in = null;
                try {
                    // A malformed URL throws an IOException and a URL that is not HTTPS fails the
                    // cast with a RuntimeException; both end in the catch below.
                    URL u = new URL(args0);
                    urlConnection = (HttpsURLConnection) u.openConnection();

                    // Nothing is sent unless preparation returns true; the finally block still
                    // runs.
                    if (EventExecutor.prepareConnection(urlConnection, args1)) {
                        OutputStream os = urlConnection.getOutputStream();

                        out = new BufferedOutputStream(os);

                        final String str = args2;
                        // getBytes encodes with the platform default charset.
                        out.write(str.getBytes());
                        out.flush();

                        Log.d("c", "Sending the event data: " + str);

                        // Blocks until the server answers; only status 200 leads to reading the
                        // body.
                        int responseCode = urlConnection.getResponseCode();
                        Log.d("c", "Response code received : " + responseCode);
                        if (responseCode == 200) {
                            // A single read of up to 1024 bytes is logged, so a longer response
                            // appears only in part.
                            byte[] contents = new byte[1024];
                            InputStream is = urlConnection.getInputStream();
                            in = new BufferedInputStream(is);
                            in.read(contents);
                            Log.d("c", "Response received: " + new String(contents));
                        }
                    }
                } catch (RuntimeException | IOException e) {
                    // Failures are only logged; run never rethrows them.
                    Log.e("c", "Error in sendData: ", e);
                } finally {
                    // Runs whether or not sending succeeded, so any of the three may still be null
                    // here.
                    EventExecutor.closeQuietly(in, out, urlConnection);
                }
            }
            // These branches only cast and forward; the order of first, second and third must
            // match each target's parameters.
            case 1 -> UserAgentProvider.a((UserAgentProvider) first, (Context) second, (SharedPreferences) third);
            case 2 -> Ac.a((AdConfig.WebAssetCacheConfig) first, (Ac) second, (Context) third);
            case 3 -> C9.a((C9) first, (S5) second, (JSONObject) third);
            case 4 -> Kb.a((w0_2) first, (Kb) second, (InMobiAdRequestStatus) third);
            case 5 -> Nb.b((InMobiUnifiedIdInterface) first, (JSONObject) second, (Error) third);
            case 6 -> T1.a((N1) first, (T1) second, (Handler) third);
            case 7 -> eb_2.c((String) first, (Map) second, (jb_2) third);
            case 8 -> i5_2.a((i5_2) first, (S9) second, (Context) third);
            case 9 -> w0_2.a((w0_2) first, (Function0) second, (Function1) third);
            case 10 -> x7_2.a((x7_2) first, (D7) second, (ViewGroup) third);
            default -> {
                // Here first is a listener whose enclosing source is used, second is the media
                // period whose ad failed, and third is the error; the period's ad group and ad
                // index go to the loader.
                AdsMediaSource.b_2 listener = (AdsMediaSource.b_2) first;
                MediaPeriodId id = (MediaSource.MediaPeriodId) second;
                IOException e = (IOException) third;
                AdsMediaSource source = listener.this$0;
                source.adsLoader.handlePrepareError(source, id.adGroupIndex, id.adIndexInAdGroup, e);
            }
        }
    }

    /**
     * Note the argument order: first, then kind, then second and third.
     */
    public ActionRunnable(Object first, int kind, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
