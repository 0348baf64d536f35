package in.mellavo.crux;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The crux part's view of the host: the activity Unity runs in and its application context.
 */
public class Crux {
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Context getContext() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
