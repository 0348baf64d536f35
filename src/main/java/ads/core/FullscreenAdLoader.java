/*
 * Ad loader for full-screen ads that adds a show step taking the host Activity.
 */
package ads.core;

import android.app.Activity;

public interface FullscreenAdLoader extends AdLoader {
    @Override
    void loadAd(AdLoadListener adLoadListener);

    void show(Activity activity);
}
