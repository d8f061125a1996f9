// Stand-in for Firebase Cloud Messaging: a plain service base class with only the members the app
// uses, not the real com.google.firebase.messaging package. Nothing delivers messages to it by
// itself; a test calls onMessageReceived or onNewToken directly.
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
