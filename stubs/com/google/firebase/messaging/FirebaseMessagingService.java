// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (AAR only): a Service that receives
// data messages through onMessageReceived (there is no FCM connection here; a caller hands the message in).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
