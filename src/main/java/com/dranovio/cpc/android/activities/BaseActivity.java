package com.dranovio.cpc.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.constants.CPCConstants;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.networking.api.JsonApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * From creation to destruction, listens for the re-authentication event that JsonApiClient posts
 * when the server refuses the stored token, and refreshes the token for the stored user's email.
 * MainActivity extends it and stays created under every signed-in screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Registers before the fragments start, so that the replies to their first requests find it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (!CPCConstants.RE_AUTHENTICATE_USER.equals(event)) {
            return;
        }
        JSONObject user = CPCPreferences.getAuthenticatedUser().optJSONObject("data");
        if (user != null) {
            JsonApiClient.refreshUserCPCToken(user.optString(CPCConstants.USER_EMAIL), new DoneCallback<Boolean>() {
                @Override
                public void done(Boolean result, Exception e) {
                    CpcLogger.d("refreshUserCPCToken", e == null ? "token refreshed" : e.getMessage());
                }
            });
        }
    }
}
