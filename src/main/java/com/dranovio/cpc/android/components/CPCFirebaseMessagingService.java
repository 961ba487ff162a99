package com.dranovio.cpc.android.components;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the device's push token: stores it and, for a signed-in user, sends it to the server.
 */
public class CPCFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CPCPreferences.saveUserFirebaseToken(token);
        String userId = CPCPreferences.getUserId();
        if (userId != null) {
            JsonApiClient.pushFirebaseTokenToServer(token, userId, new DoneCallback<Boolean>() {
                @Override
                public void done(Boolean result, Exception e) {
                    CpcLogger.d("pushFirebaseTokenToServer", e == null ? "token sent" : e.getMessage());
                }
            });
        }
    }
}
