/*
 * Holds the state of one video upload to a Graph target. At construction it takes the video URI,
 * title, description, ref, parameters and current access token from the share content and caller.
 * It also has mutable fields for the stream, size, offset, session and video ids, cancel flag and
 * queued work item. openStream is what fills videoStream and videoSize from the local URI.
 */
package share.facebook.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.Utility;
import com.facebook.internal.WorkQueue;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class VideoUploadSession {

    /**
     * Refers to the Bundle returned by the video's getParameters; the constructor adds tags, place
     * and ref into that same object.
     */
    public final Bundle params;

    public final FacebookCallback callback;

    public final GraphRequest.OnProgressCallback progressCallback;

    public long videoSize;

    public InputStream videoStream;

    public WorkQueue.WorkItem workItem;

    /**
     * VideoUploadTask.run checks this before sending. Once it is true, a task posts a failure with
     * a null exception instead of making a request.
     */
    public boolean isCanceled;

    public String uploadOffset = "0";

    public String sessionId;

    public String videoId;

    /**
     * Captured when the session is built, so a later change of the current token does not change
     * the token that upload requests use.
     */
    public final AccessToken accessToken = AccessToken.getCurrentAccessToken();

    public final Uri videoUri;

    public final String title;

    public final String description;

    public final String ref;

    public final String targetId;

    public VideoUploadSession(ShareVideoContent shareVideoContent, String targetId, FacebookCallback facebookCallback, GraphRequest.OnProgressCallback onProgressCallback) {
        this.videoUri = shareVideoContent.getVideo().getLocalUrl();
        this.title = shareVideoContent.getContentTitle();
        this.description = shareVideoContent.getContentDescription();
        this.ref = shareVideoContent.getRef();
        this.targetId = targetId;
        this.callback = facebookCallback;
        this.progressCallback = onProgressCallback;
        Bundle parameters = shareVideoContent.getVideo().getParameters();
        this.params = parameters;
        // Each extra parameter is added only when its value is non-null and non-empty. People ids
        // are joined with a comma and space, so [a, b] becomes "a, b".
        if (!Utility.isNullOrEmpty(shareVideoContent.getPeopleIds())) {
            parameters.putString("tags", TextUtils.join(", ", shareVideoContent.getPeopleIds()));
        }
        if (!Utility.isNullOrEmpty(shareVideoContent.getPlaceId())) {
            parameters.putString("place", shareVideoContent.getPlaceId());
        }
        if (!Utility.isNullOrEmpty(shareVideoContent.getRef())) {
            parameters.putString("ref", shareVideoContent.getRef());
        }
    }

    /**
     * Opens the session's local video and records its byte size. It accepts only file and content
     * URIs and leaves the result in videoStream and videoSize.
     */
    public static void openStream(VideoUploadSession videoUploadSession) throws FileNotFoundException {
        Uri uri = videoUploadSession.videoUri;
        try {
            if (Utility.isFileUri(uri)) {
                // For a file URI the size comes from the descriptor's stat, and the stream wraps
                // the descriptor so closing the stream also closes it.
                ParcelFileDescriptor open = ParcelFileDescriptor.open(new File(uri.getPath()), 268435456);
                videoUploadSession.videoSize = open.getStatSize();
                videoUploadSession.videoStream = new ParcelFileDescriptor.AutoCloseInputStream(open);
            } else if (Utility.isContentUri(uri)) {
                // For a content URI the size comes from Utility.getContentSize and the stream from
                // the application context's content resolver.
                videoUploadSession.videoSize = Utility.getContentSize(uri);
                videoUploadSession.videoStream = FacebookSdk.getApplicationContext().getContentResolver().openInputStream(uri);
            } else {
                // Any other scheme throws a FacebookException. It is not a FileNotFoundException,
                // so the catch below lets it pass without closing anything.
                throw new FacebookException("Uri must be a content:// or file:// uri");
            }
        } catch (FileNotFoundException e) {
            // Closes whatever stream the session currently holds, then rethrows the original
            // exception to the caller.
            Utility.closeQuietly(videoUploadSession.videoStream);
            throw e;
        }
    }
}
