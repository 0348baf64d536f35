/*
 * Watches for changes of the current access token and calls VideoUploader.a() when a previously
 * set token is cleared or replaced by one with a different user id. A first login, or a new token
 * for the same user, triggers nothing.
 */
package share.facebook.video;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.internal.Utility;
import com.facebook.share.internal.VideoUploader;

public final class AccessTokenChangeTracker extends AccessTokenTracker {

    @Override
    public final void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
        if (oldToken != null && (newToken == null || !Utility.areObjectsEqual(newToken.getUserId(), oldToken.getUserId()))) {
            VideoUploader.a();
        }
    }
}
