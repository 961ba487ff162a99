/*
 * String keys shared across the app: names for intent extras, user fields and stored values such
 * as the signed-in user and its token, plus a preferences name.
 */
package com.dranovio.cpc.android.constants;

public class CPCConstants {

    public final static String WEB_URL = "web_url";

    public final static String USER_EMAIL = "email";

    public final static String USER_ID = "user_id";

    public final static String USER_PHOTO = "user_photo_url";

    public final static String CPC_PREFERENCES = "_cpc_prefs";

    public final static String NOTIFICATION_OBJECT = "notification_object";

    public final static String COMPLAIN_OBJECT = "complain_object";

    /**
     * TestimonialsAdapter stores a testimonial's JSON text under this extra key.
     */
    public final static String TESTIMONIAL_OBJECT = "testimonial_object";

    public final static String RE_AUTHENTICATE_USER = "Re-AuthenticateUser";

    /**
     * JSON field that NotificationsFragment reads as the user's id.
     */
    public final static String ID = "_id";

    public final static String SIGNED_IN_USER_OBJECT = "signed_in_user_object";

    public final static String USER_FIREBASE_TOKEN = "user_firebase_token";

    public final static String CPC_URL = "http://fccpc.gov.ng/";
}
