/*
 * Base for one Graph request in a video upload. run sends the subclass's parameters as a blocking
 * POST to "<targetId>/videos", then routes the outcome to onSuccess, onFailure, a delayed retry or
 * a posted failure report. Subclasses supply the parameters, the sub-error codes worth retrying,
 * and the success, failure and retry handlers. The last response is kept in a field so
 * FailureRunnable can pass it along.
 */
package share.facebook.video;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.share.internal.VideoUploader;

import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoUploadTask implements Runnable {
    /**
     * Retry counter for this task. A retry is scheduled only while it is below 2, and it also sets
     * the backoff delay.
     */
    public final int attempt;
    public GraphResponse response;
    public final VideoUploadSession uploadSession;

    public VideoUploadTask(VideoUploadSession videoUploadSession, int attempt) {
        this.uploadSession = videoUploadSession;
        this.attempt = attempt;
    }

    public abstract Bundle getParameters();

    public final void postError(FacebookException facebookException, String str) {
        // The failure is not handled on the calling thread. It is posted as a FailureRunnable to
        // VideoUploader.g(), carrying this task so its session and response go along.
        VideoUploader.g().post(new FailureRunnable(this, facebookException, str));
    }

    public abstract void onFailure(FacebookException facebookException);

    public abstract void onSuccess(JSONObject jSONObject) throws JSONException;

    public abstract void retry(int attempt);

    public abstract Set retryErrorCodes();

    @Override
    public void run() {
        if (!CrashShieldHandler.isObjectCrashing(this)) {
            try {
                // A canceled session reports failure with a null exception and a null video id,
                // and no request is sent.
                if (this.uploadSession.isCanceled) {
                    postError((FacebookException) null, (String) null);
                    return;
                }
                try {
                    sendRequest(getParameters());
                } catch (FacebookException e) {
                    postError(e, (String) null);
                } catch (Exception e2) {
                    FacebookException facebookException = new FacebookException("Video upload failed", e2);
                    postError(facebookException, (String) null);
                }
            } catch (Throwable th) {
                CrashShieldHandler.handleThrowable(th, this);
            }
        }
    }

    public final void sendRequest(Bundle bundle) {
        Object obj = GraphRequest.Companion;
        VideoUploadSession videoUploadSession = this.uploadSession;
        // executeAndWait blocks this thread until the response arrives. The result is stored in
        // the field so later failure reports can include it.
        this.response = new GraphRequest(videoUploadSession.accessToken, String.format(Locale.ROOT, "%s/videos", new Object[]{videoUploadSession.targetId}), bundle, HttpMethod.POST, (GraphRequest.Callback) null).executeAndWait();
        GraphResponse graphResponse = this.response;
        if (graphResponse == null) {
            onFailure(new FacebookException("Unexpected error in server response"));
            return;
        }
        FacebookRequestError error = graphResponse.getError();
        JSONObject jSONObject = this.response.getJSONObject();
        // A Graph error takes precedence over any JSON body in the same response.
        if (error != null) {
            int subErrorCode = error.getSubErrorCode();
            // Retries only when attempt is below 2 and the sub-error code is in the subclass's
            // set. The delay is 5000 ms times 3^attempt, so attempt 0 waits 5000 ms, attempt 1
            // waits 15000 ms, and attempt 2 fails outright.
            if (this.attempt >= 2 || !retryErrorCodes().contains(Integer.valueOf(subErrorCode))) {
                GraphResponse graphResponse2 = this.response;
                onFailure(new FacebookGraphResponseException(graphResponse2, "Video upload failed"));
                return;
            }
            VideoUploader.g().postDelayed(new RetryRunnable(this), ((long) Math.pow(3.0d, (double) this.attempt)) * 5000);
        } else if (jSONObject == null) {
            onFailure(new FacebookException("Unexpected error in server response"));
        } else {
            try {
                // A JSONException from the subclass's parsing is posted as a failure report rather
                // than passed to onFailure directly.
                onSuccess(jSONObject);
            } catch (JSONException e) {
                postError(new FacebookException("Unexpected error in server response", (Throwable) e), (String) null);
            }
        }
    }
}
