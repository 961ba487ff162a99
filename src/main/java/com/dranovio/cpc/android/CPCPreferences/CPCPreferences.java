/*
 * Stores the signed-in user's JSON and a push token in one private SharedPreferences file, reached
 * through the application context, and reads the user back. Each write uses commit(), so it
 * finishes on the calling thread before returning. Readers turn a missing or unparsable record
 * into an empty object or a null id rather than throwing.
 */
package com.dranovio.cpc.android.CPCPreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dranovio.cpc.android.components.ApplicationLoader;
import com.dranovio.cpc.android.loggers.CpcLogger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ApplySharedPref")
public class CPCPreferences {
    private static String PREFERENCE_NAME = "_cpc_prefs";
    private static String PREFERENCES_KEY_SIGNED_IN_USER_OBJECT = "signed_in_user_object";
    private static String PREFERENCES_KEY_USER_FIREBASE_TOKEN = "user_firebase_token";

    /**
     * The handle is looked up again on every call, and every method here goes through it, so they
     * all share the same file.
     */
    public static SharedPreferences getInstance() {
        return ApplicationLoader.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void persistAuthenticatedUser(JSONObject userProps) {
        if (userProps != null) {
            getInstance().edit().putString(PREFERENCES_KEY_SIGNED_IN_USER_OBJECT, userProps.toString()).commit();
        } else {
            // Putting null removes the key, so later reads see no stored user.
            getInstance().edit().putString(PREFERENCES_KEY_SIGNED_IN_USER_OBJECT, null).commit();
        }
    }

    public static void saveUserFirebaseToken(String token) {
        getInstance().edit().putString(PREFERENCES_KEY_USER_FIREBASE_TOKEN, token).commit();
    }

    public static JSONObject getAuthenticatedUser() {
        JSONObject userObject;
        // A missing key and an empty string both fall through to an empty JSONObject, and so does
        // text that fails to parse.
        String storedString = getInstance().getString(PREFERENCES_KEY_SIGNED_IN_USER_OBJECT, null);
        if (StringUtils.isNotEmpty(storedString)) {
            try {
                userObject = new JSONObject(storedString);
                // Only the user's "data" is logged; the token stays out of the log.
                CpcLogger.d("UserProps", String.valueOf(userObject.optJSONObject("data")));
            } catch (JSONException e) {
                e.printStackTrace();
                userObject = new JSONObject();
                return userObject;
            }
        } else {
            userObject = new JSONObject();
        }
        return userObject;
    }

    public static String getUserId() {
        String userId = null;
        String storedString = getInstance().getString(PREFERENCES_KEY_SIGNED_IN_USER_OBJECT, null);
        if (StringUtils.isNotEmpty(storedString)) {
            try {
                // The id is read from the nested "data" object; a record that is not valid JSON
                // leaves the result null.
                userId = new JSONObject(storedString).optJSONObject("data").optString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userId;
    }
}
