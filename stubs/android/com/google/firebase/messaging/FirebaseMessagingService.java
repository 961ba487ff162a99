// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
// The push service is provided by Google Play services on a real device and can't be had here, so
// this is a plain, unbindable Service that never receives tokens or messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base class whose callbacks are never invoked.
 */
public class FirebaseMessagingService extends Service {

    /** Called by the real service when a new registration token is issued; never called here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
}
