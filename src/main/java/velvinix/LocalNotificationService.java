package velvinix;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the activity and context that the host hands over for local notifications.
 */
public class LocalNotificationService {
    private static Activity activity;
    private static Context context;

    public static void setActivity(Activity pActivity) {
        activity = pActivity;
    }

    public static void setContext(Context pContext) {
        context = pContext;
    }
}
