/*
 * Wraps the CPC user REST API in static methods. Each method builds a JSON, multipart or plain GET
 * request against BASE_URL, sends it asynchronously with a freshly built OkHttp client, and
 * reports through callBackOnMainThread, which runs the caller's DoneCallback on the main thread.
 * Sign-up, sign-in, token refresh, password change, photo upload and photo removal write the
 * signed-in user JSON into CPCPreferences. getCpcAuthParams later reads that object's token to add
 * a Bearer Authorization header, so authenticated calls carry credentials only after a user has
 * been stored. Each response handler reads the body once as a string, checks the HTTP status and,
 * in most methods, the body's success flag, and turns failures into an Exception for the callback.
 * Many failures are also given to sendErrorMessageToCPC, which posts a re-authentication event on
 * the default EventBus when the server says the token failed to authenticate.
 */
package com.dranovio.cpc.android.networking.api;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.models.Company;
import com.dranovio.cpc.android.models.FileUrlWithType;
import com.dranovio.cpc.android.networking.api.response.FetchCompaniesResponse;
import com.dranovio.cpc.android.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: everything is static. The only state shared between calls is BASE_URL
 * here and the signed-in user kept in CPCPreferences, which several response handlers read and
 * rewrite from OkHttp worker threads.
 */
public class JsonApiClient {
    /**
     * Every endpoint URL is this value plus a relative path, passed to HttpUrl.parse, so it must
     * stay an absolute http or https URL ending in a slash. Otherwise parse returns null and the
     * newBuilder call that each method makes on the result throws. The field is public and not
     * final, and each method reads it once while building its URL, so a change affects only calls
     * started afterwards.
     */
    public static String BASE_URL = "https://user-api.example/v1/";
    private static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
    private static MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private static MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
    private static MediaType MEDIA_TYPE_DOC = MediaType.parse("application/pdf");


    /**
     * Configures the client behind every request. A failed connection is not retried
     * automatically, so it reaches the call's onFailure at once. Connecting and reading each time
     * out after 60 seconds, so a stalled request fails after about a minute in the phase where it
     * stalls.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        // OkHttp hands each log line to this logger, which forwards it under one fixed tag so all
        // network lines can be filtered together in CpcLogger output.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String message) {
                CpcLogger.d("CpcNetworkCallLogger", message);
            }
        });
        // Bodies and headers carry passwords and auth tokens, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder().retryOnConnectionFailure(false).
                connectTimeout(60000, TimeUnit.MILLISECONDS).
                readTimeout(60000, TimeUnit.MILLISECONDS).
                addInterceptor(logging);
    }

    /**
     * A new client is built for each request instead of being shared. Each call therefore gets its
     * own dispatcher and connection pool, and no connection is reused from one call to the next.
     */
    private static OkHttpClient getOkHttpClient() {
        return getOkHttpClientBuilder().build();
    }

    /**
     * Copies each header pair onto a new builder; null means no headers at all, which is what the
     * sign-up, sign-in, forgot-password and device-token calls pass. addHeader appends rather than
     * replaces, but HashMap keys are unique, so each header name appears once.
     */
    private static Request.Builder getRequestBuilder(HashMap<String, String> headers) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        return requestBuilder;

    }

    /**
     * This method takes in the various parameters for a user signup and submits same and returns the created CPCObject as the response
     *
     * @param firstName          The first name of the particular user signing up.
     * @param lastName           The last name of the particular user signing up.
     * @param gender             The gender of the particular user signing up.
     * @param password           The password to be used to secure the  user's account
     * @param email              The email address of the particular user signing up.
     * @param phone              The phone number of the particular user signing up.
     * @param signUpDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as CPCObject
     */


    public static void signUpUser(String firstName, String lastName, String gender, String password, String email, String phone, final DoneCallback<CPCObject> signUpDoneCallBack) {

        // Resolves to the auth/signup path under BASE_URL; the request is a JSON POST with no
        // Authorization header, since no user is signed in yet.
        HttpUrl.Builder signUpUrlBuilder = HttpUrl.parse(BASE_URL + "auth/signup").newBuilder();
        JSONObject signUpBody = new JSONObject();

        // org.json removes a key whose value is null, so a null name, gender, password or email is
        // left out of the body rather than sent as null. put throws only for a null key or a
        // non-finite number, which these literal keys and string values never are.
        try {
            signUpBody.put("firstName", firstName);
            signUpBody.put("lastName", lastName);
            signUpBody.put("gender", gender);
            signUpBody.put("password", password);
            signUpBody.put("email", email);
            // phone must not be null, because isEmpty is called on it. An empty string keeps the
            // phone key out of the body, while any other value, even whitespace, is sent as given.
            if (!phone.isEmpty()) {
                signUpBody.put("phone", phone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), signUpBody.toString());
        Request signUpRequest = getRequestBuilder(null).
                post(requestBody).
                url(signUpUrlBuilder.build().toString()).
                build();
        // enqueue returns at once and the callback below runs later on an OkHttp worker thread,
        // which is why each result goes through callBackOnMainThread instead of calling the
        // DoneCallback directly.
        getOkHttpClient().newCall(signUpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // onFailure covers transport errors only, such as DNS, connection, TLS or timeout
                // problems, where no HTTP response exists. The raw IOException goes to the caller,
                // where callBackOnMainThread may swap it for the network message, and its text is
                // also screened for a token failure.
                logResponse("signUpUser", "Error", 0);
                callBackOnMainThread(signUpDoneCallBack, null, e);
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("signUpUser", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A response body can be read only once, so it is read here into a string that
                // every branch below reuses for parsing and for the error report.
                String responseString = getResponseString(response);
                logResponse("SignUpUser", response.message(), response.code());
                // isSuccessful means a 2xx status. Within it, the body's own success flag decides
                // the outcome, and a missing flag reads as false through optBoolean.
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        boolean success = responseObject.optBoolean("success");
                        if (success) {
                            // The whole reply is stored before the callback runs. getCpcAuthParams
                            // reads a top-level token from it and deleteUserPhoto reads a data
                            // object from it, so code inside the callback can already make
                            // authenticated calls.
                            CPCPreferences.persistAuthenticatedUser(responseObject);
                            callBackOnMainThread(signUpDoneCallBack, new CPCObject(responseObject), null);
                        } else {
                            // A 2xx reply with success false carries its reason in message, which
                            // becomes the Exception text. If that field is absent the message is
                            // empty, and callBackOnMainThread passes the empty message on
                            // unchanged.
                            String message = responseObject.optString("message");
                            callBackOnMainThread(signUpDoneCallBack, null, new Exception(message));
                            sendErrorMessageToCPC("signUpNumber", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    } catch (JSONException e) {
                        // A 2xx body that is not a JSON object ends here with the parser's
                        // exception. An example is the empty string getResponseString returns when
                        // the body can't be read. This path is not reported to
                        // sendErrorMessageToCPC.
                        callBackOnMainThread(signUpDoneCallBack, null, e);
                    }
                } else {
                    // Non-2xx replies are still parsed, because the server's reason is read from
                    // an error field on this path rather than from message. For example, a 400
                    // body of {success:false, error:Bad input} hands the callback an Exception
                    // reading Bad input.
                    try{
                        JSONObject responseObject = new JSONObject(responseString);
                        boolean isSuccess = responseObject.optBoolean("success");
                        if(!isSuccess){
                            // The callback text comes from error, while sendErrorMessageToCPC
                            // below looks at the message field of the same body. Only a body that
                            // also has message can trigger re-authentication.
                            String err = responseObject.optString("error");
                            callBackOnMainThread(signUpDoneCallBack,null, spitException(err));
                            sendErrorMessageToCPC("signUpNumber", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    }catch (JSONException e){
                        // A non-2xx body that is not JSON, such as an HTML error page, gets a
                        // fixed retry message. getErrorMessageObject then yields an empty object,
                        // so the report has no message and posts nothing.
                        e.printStackTrace();
                        callBackOnMainThread(signUpDoneCallBack,null,
                                spitException("Error Completing operation. Please try again."));
                        sendErrorMessageToCPC("signUpNumber", JsonApiClient.getErrorMessageObject(responseString));
                    }
                }
            }
        });
    }


    /**
     * This method takes in the various parameters for a user signin and submits same and returns the user's details as the response for persistence in the phone
     *
     * @param userEmail              The email address of the particular user signing in.
     * @param userPhone              The phone number used when no email address is given.
     * @param userPassword           The password to be used for authentication of a particular user
     * @param userSignInDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as CPCObject
     */
    public static void signInUser(String userEmail, String userPhone, String userPassword, final DoneCallback<CPCObject> userSignInDoneCallBack) {

        // The credentials go in a JSON POST to auth/login with no Authorization header, since
        // sign-in is how a token is obtained.
        HttpUrl.Builder loginBuilder = HttpUrl.parse(BASE_URL + "auth/login").newBuilder();
        JSONObject loginBody = new JSONObject();

        try {
            // The identifier is chosen by null alone. A null email sends the phone key with
            // userPhone, while a non-null email, even an empty one, sends the email key and
            // ignores userPhone. For example, null, 0801 and pw give a body holding phone 0801 and
            // password pw.
            loginBody.put((userEmail != null) ? "email" : "phone", (userEmail != null) ? userEmail : userPhone);
            loginBody.put("password", userPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), loginBody.toString());
        Request request = getRequestBuilder(null)
                .url(loginBuilder.build().toString())
                .post(requestBody).
                        build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // Same failure path as sign-up: the IOException reaches the caller as is,
                        // and its message is screened for the token-failure text.
                        logResponse("signInUser", "Error", 0);
                        callBackOnMainThread(userSignInDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("signInUser", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("SignIn", response.message(), response.code());
                        // Handling mirrors signUpUser branch for branch. On success the reply is
                        // stored as the signed-in user, and getCpcAuthParams reads it for every
                        // later authenticated call.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean success = responseObject.optBoolean("success");
                                if (success) {
                                    CPCPreferences.persistAuthenticatedUser(responseObject);
                                    callBackOnMainThread(userSignInDoneCallBack, new CPCObject(responseObject), null);
                                } else {
                                    String message = responseObject.optString("message");
                                    callBackOnMainThread(userSignInDoneCallBack, null, new Exception(message));
                                    sendErrorMessageToCPC("signInNumber", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                callBackOnMainThread(userSignInDoneCallBack, null, e);
                            }
                        } else {
                            // For non-2xx statuses the error field, not message, supplies the text
                            // shown to the caller; an absent field gives an empty message.
                            try{
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean isSuccess = responseObject.optBoolean("success");
                                if(!isSuccess){
                                    String err = responseObject.optString("error");
                                    callBackOnMainThread(userSignInDoneCallBack,null, spitException(err));
                                    sendErrorMessageToCPC("signInNumber", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                callBackOnMainThread(userSignInDoneCallBack,null,
                                        spitException("Error Completing operation. Please try again."));
                                sendErrorMessageToCPC("signInNumber", JsonApiClient.getErrorMessageObject(responseString));
                            }
                        }
                    }
                });
    }


    /**
     * Matching is by file-name suffix only, after lower-casing, so clip.MP4 counts as video while
     * an .mov file or a name without the dot does not. A null name throws.
     */
    private static boolean isVideo(String fileName) {
        return fileName.toLowerCase().endsWith(".mp4");
    }

    /**
     * Two suffixes are accepted, .mp3 and .ogg, compared after lower-casing, so Song.OGG matches
     * and song.wav does not.
     */
    private static boolean isAudio(String fileName) {
        return fileName.toLowerCase().endsWith(".mp3") || fileName.toLowerCase().endsWith(".ogg");
    }

    /**
     * Only .pdf and .docx endings are accepted; notes.doc does not match because the test is on
     * the exact ending.
     */
    private static boolean isDoc(String fileName) {
        return fileName.toLowerCase().endsWith(".pdf") || fileName.toLowerCase().endsWith(".docx");
    }


    /**
     * This method submits a new complain depending on if theres an attachment or not
     *
     * @param fileAttached       Returns a Boolean value to indicate if the complaint will contain an attachment
     * @param attachments        Returns a list of attachments added to the complaint
     * @param title              The title of the complain
     * @param complaint          contents of the complain
     * @param companyName        name of the company the complain is to be sent to
     * @param company            the company the complain is to be sent to
     * @param category           category of the complain
     * @param location           The location sent with the complain
     * @param amount             The amount of money involved in the complain
     * @param submitDoneCallback Callback to be executed after the server call has been completed that expects the contents of the response as CPCObject
     */
    public static void submitComplain(Boolean fileAttached, List<FileUrlWithType> attachments, String title, String complaint, String companyName, Company company, String category, String location, String amount, final DoneCallback<CPCObject> submitDoneCallback) {

        // Complaints are created by a POST to cases, the same path fetchComplains reads with GET,
        // and the request carries the signed-in user's Bearer header when a token is stored.
        HttpUrl.Builder submitComplaintBuilder = HttpUrl.parse(BASE_URL + "cases").newBuilder();
        JSONObject submitBody = new JSONObject();


        try {
            submitBody.put("title", title);
            submitBody.put("complaint", complaint);
            submitBody.put("company", companyName);
            // company may be null. Then only the companyName text identifies the company, and no
            // companyID key is sent.
            if (company != null) {
                submitBody.put("companyID", company.id);
            }
            submitBody.put("location", location);
            // amount must be non-null. An empty amount is sent as the string 0, and any other
            // text, such as 1500 or abc, is sent unchanged, always as a JSON string and never as a
            // number.
            submitBody.put("amount", (amount.isEmpty() ? "0" : amount));
            // The channel value is the same fixed text for every complaint sent from this client.
            submitBody.put("channel", "android");
            submitBody.put("category", category);
            // fileAttached is unboxed here, so null throws. When it is false the attachments list
            // is never touched and may be null. The file key is present either way, as an empty
            // array in that case.
            if (fileAttached) {
                JSONArray attachment = new JSONArray();
                // Each attachment becomes an object holding url and type, in list order. Two
                // attachments give an array of two objects, and an empty list with fileAttached
                // true gives the same empty array as false.
                for (FileUrlWithType fileUrlWithType : attachments) {
                    JSONObject file = new JSONObject();
                    file.put("url", fileUrlWithType.getUrl());
                    file.put("type", fileUrlWithType.getType());
                    attachment.put(file);
                }
                submitBody.put("file", attachment);
            } else {
                submitBody.put("file", new JSONArray());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), submitBody.toString());
        Request request = getRequestBuilder(getCpcAuthParams())
                .url(submitComplaintBuilder.build().toString())
                .post(requestBody)
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("submitComplain", "Error", 0);
                        callBackOnMainThread(submitDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("submitComplain", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        // The full response body is logged here, unlike the sign-in and sign-up
                        // calls.
                        logResponse("submitComplain", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                Boolean success = responseObject.optBoolean("success");
                                // Success yields only the reply's data object, unlike sign-up,
                                // which wraps the whole reply. If data is missing, optJSONObject
                                // gives null, and that null is what reaches the CPCObject
                                // constructor.
                                if (success) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    callBackOnMainThread(submitDoneCallback, new CPCObject(data), null);
                                } else {
                                    // A 2xx reply with success false gets a fixed message. Any
                                    // server message in the body is used only for the
                                    // re-authentication check.
                                    callBackOnMainThread(submitDoneCallback, null, new Exception("Error Completing operation. Please try again"));
                                    sendErrorMessageToCPC("submitComplain", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                callBackOnMainThread(submitDoneCallback, null, e);
                            }
                        } else {
                            try{
                                // Same non-2xx handling as the auth calls: the body's error field
                                // becomes the Exception message, and a non-JSON body gets the
                                // fixed retry text.
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean isSuccess = responseObject.optBoolean("success");
                                if(!isSuccess){
                                    String err = responseObject.optString("error");
                                    callBackOnMainThread(submitDoneCallback,null, spitException(err));
                                    sendErrorMessageToCPC("submitComplain", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                callBackOnMainThread(submitDoneCallback,null,
                                        spitException("Error Completing operation. Please try again."));
                                sendErrorMessageToCPC("submitComplain", JsonApiClient.getErrorMessageObject(responseString));
                            }
                        }
                    }
                });
    }


    /**
     * This method fetches a list of industries to be used by the CPC app.
     *
     * @param industriesFetchDoneCallback Callback to be executed after the server call has been completed that expects the contents of the response as A List of CPCObject
     */
    public static void fetchIndustries(final DoneCallback<List<CPCObject>> industriesFetchDoneCallback) {

        // A plain authenticated GET with no parameters. With no stored token getCpcAuthParams
        // returns an empty map, so the request goes out without an Authorization header rather
        // than failing before it is sent.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "industries").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("fetchIndustries", "Error", 0);
                        callBackOnMainThread(industriesFetchDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchIndustries", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("FetchIndustries", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean success = responseObject.optBoolean("success");
                                // A 2xx reply has three outcomes. success true with a data array
                                // yields a list; success true without an array and success false
                                // both give Failed to fetch industries. An empty array is a valid
                                // empty list here, unlike in fetchTestimonials and
                                // fetchCategories, which treat it as a failure.
                                if (success) {
                                    JSONArray data = responseObject.optJSONArray("data");
                                    if (data != null) {
                                        List<CPCObject> industriesList = new ArrayList<>();
                                        // Items keep the server's order, one CPCObject per index.
                                        // An element that is not a JSON object comes back from
                                        // optJSONObject as null and is passed on as null.
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject industry = data.optJSONObject(i);
                                            industriesList.add(new CPCObject(industry));
                                        }
                                        // The list is complete before the hand-off, so the
                                        // main-thread callback never sees it being filled.
                                        callBackOnMainThread(industriesFetchDoneCallback, industriesList, null);
                                    } else {
                                        callBackOnMainThread(industriesFetchDoneCallback, null, new Exception("Failed to fetch industries"));
                                        sendErrorMessageToCPC("fetchIndustries", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(industriesFetchDoneCallback, null, new Exception("Failed to fetch industries"));
                                    sendErrorMessageToCPC("fetchIndustries", JsonApiClient.getErrorMessageObject(responseString));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(industriesFetchDoneCallback, null, e);
                            }
                        } else {
                            // Any non-2xx status, a 401 or a 500 alike, gets the same fixed
                            // message. The body still goes to the error report, so a token failure
                            // there can trigger re-authentication.
                            callBackOnMainThread(industriesFetchDoneCallback, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchIndustries", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    }
                });
    }


    /**
     * This method fetches the list of companies in a given industry
     *
     * @param industryId                   The id of the particular industry for which we want to fetch companies
     * @param companiesFetchDoneCallback Callback to be executed after the server call has been completed that expects the contents of the response as A List of Company
     */
    public static void fetchCompanies(String industryId, final DoneCallback<List<Company>> companiesFetchDoneCallback) {

        // The industry id becomes the value of an industry query parameter, so an id of 12
        // produces companies/?industry=12, and a null id becomes the literal text null.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "companies/?industry=" + industryId).newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        callBackOnMainThread(companiesFetchDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchCompanies", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        // Unlike the org.json-based fetches, this reply is mapped by Gson straight
                        // onto FetchCompaniesResponse, so the Company list arrives already typed
                        // and is handed over without wrapping.
                        if (response.isSuccessful()) {
                            FetchCompaniesResponse fetchCompaniesResponse = null;
                            try {
                                // Gson returns null for an empty body, such as the empty string
                                // getResponseString gives when the body can't be read. The check
                                // below handles that null exactly like a parse error.
                                fetchCompaniesResponse = new Gson().fromJson(responseString, FetchCompaniesResponse.class);
                            } catch (JsonParseException e) {
                                // An unreadable body is reported below as a failed fetch.
                            }
                            // A reply counts only when it parsed and its success field is true. A
                            // parse failure, an empty body and success false all lead to the same
                            // Failed to fetch companies message.
                            if (fetchCompaniesResponse != null && fetchCompaniesResponse.success) {
                                List<Company> data = fetchCompaniesResponse.data;
                                // Gson leaves data null when the key is absent or null, which is
                                // reported as a failure, whereas an empty list is delivered as a
                                // valid result.
                                if (data != null) {
                                    callBackOnMainThread(companiesFetchDoneCallback, data, null);
                                } else {
                                    callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Failed to fetch companies"));
                                    sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } else {
                                callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Failed to fetch companies"));
                                sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));
                            }
                        } else {
                            // Non-2xx statuses get the fixed retry text regardless of the body,
                            // which is still used for the re-authentication check.
                            callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });
    }


    /**
     * This method fetches a list of companies to be used by the CPC app to allow users complain about these companies
     *
     * @param companiesFetchDoneCallback Callback to be executed after the server call has been completed that expects the contents of the response as A List of Company
     */
    public static void fetchCompanies(final DoneCallback<List<Company>> companiesFetchDoneCallback) {

        // Same request and handling as the industry-filtered overload, but with no query, so the
        // plain companies path is requested.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "companies").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        callBackOnMainThread(companiesFetchDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchCompanies", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        if (response.isSuccessful()) {
                            FetchCompaniesResponse fetchCompaniesResponse = null;
                            try {
                                fetchCompaniesResponse = new Gson().fromJson(responseString, FetchCompaniesResponse.class);
                            } catch (JsonParseException e) {
                                // An unreadable body is reported below as a failed fetch.
                            }
                            if (fetchCompaniesResponse != null && fetchCompaniesResponse.success) {
                                List<Company> data = fetchCompaniesResponse.data;
                                if (data != null) {
                                    callBackOnMainThread(companiesFetchDoneCallback, data, null);
                                } else {
                                    callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Failed to fetch companies"));
                                    sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } else {
                                callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Failed to fetch companies"));
                                sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));
                            }
                        } else {
                            callBackOnMainThread(companiesFetchDoneCallback, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchCompanies", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });
    }


    /**
     * This method fetches a list of states/locations to be used by the CPC app.
     *
     * @param statesFetchDoneCallback Callback to be executed after the server call has been completed that expects the contents of the response as A List of CPCObject
     */
    public static void fetchStates(final DoneCallback<List<CPCObject>> statesFetchDoneCallback) {

        // Reads the locations path and returns one generic CPCObject per array element, in server
        // order.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "locations").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();
        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();

        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("fetchStates", "Error", 0);
                        callBackOnMainThread(statesFetchDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchStates", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchStates", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean success = responseObject.optBoolean("success");
                                if (success) {
                                    JSONArray data = responseObject.optJSONArray("data");
                                    if (data != null) {
                                        List<CPCObject> statesList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject state = data.optJSONObject(i);
                                            statesList.add(new CPCObject(state));
                                        }
                                        callBackOnMainThread(statesFetchDoneCallback, statesList, null);
                                    } else {
                                        callBackOnMainThread(statesFetchDoneCallback, null, new Exception("Failed to fetch states"));
                                        sendErrorMessageToCPC("fetchStates", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    // When success is false the generic retry text is used, while
                                    // success true with no data array gets Failed to fetch states.
                                    callBackOnMainThread(statesFetchDoneCallback, null, new Exception("Error completing operation. Please try again."));
                                    sendErrorMessageToCPC("fetchStates", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(statesFetchDoneCallback, null, e);
                            }
                        } else {
                            callBackOnMainThread(statesFetchDoneCallback, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchStates", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    }
                });
    }


    /**
     * This method fetches a list of all user related complaints from the server to be displayed by the CPC app
     *
     * @param complainsFetchDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as A List of CPCObject
     */
    public static void fetchComplains(final DoneCallback<List<CPCObject>> complainsFetchDoneCallBack) {

        // Uses the same cases path that submitComplain posts to, here with GET. No user id is
        // sent, so the Bearer header is the only thing identifying the user.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "cases").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("fetchComplains", "Error", 0);
                        callBackOnMainThread(complainsFetchDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchComplains", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchComplains", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseBody = new JSONObject(responseString);
                                Boolean success = responseBody.optBoolean("success");
                                if (success) {
                                    JSONArray data = responseBody.optJSONArray("data");
                                    if (data != null) {
                                        // Logs only the array length before conversion, for
                                        // example 3 when the reply holds three complaints.
                                        CpcLogger.d("<<<<<<THIS IS THE ARRAY SIZE>>>>>>", String.valueOf(data.length()));
                                        List<CPCObject> complainsList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject complain = data.optJSONObject(i);
                                            complainsList.add(new CPCObject(complain));
                                        }
                                        callBackOnMainThread(complainsFetchDoneCallBack, complainsList, null);
                                    } else {
                                        callBackOnMainThread(complainsFetchDoneCallBack, null, new Exception("Failed to fetch complains"));
                                        sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(complainsFetchDoneCallBack, null, new Exception("Failed to fetch complains"));
                                    sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(complainsFetchDoneCallBack, null, e);
                            }
                        } else {
                            callBackOnMainThread(complainsFetchDoneCallBack, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    }
                });
    }


    /**
     * This method fetches a list of all unread Notifications of particular user from the server to be displayed by the CPC app
     *
     * @param notificationsDoneCallback Callback to be executed after the server call has been completed that expects the contents of the Response as A List of CPCObject
     */
    public static void fetchNotifications(String count, String userId, final DoneCallback<List<CPCObject>> notificationsDoneCallback) {

        // The user id forms the last path segment after notifications/unread/; an empty id leaves
        // the URL ending in the slash, and a null one becomes the text null.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "notifications/unread/" + userId).newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams()).url(getUrl).get().build();

        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        logResponse("fetchNotifications", "Error", 0);
                        callBackOnMainThread(notificationsDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchNotifications", errorConstruct);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchNotifications", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                // The body is parsed twice, once for the flag and once for data.
                                // Both parses read the same string, so if the first succeeds the
                                // second does too.
                                Boolean success = new JSONObject(responseString).optBoolean("success");
                                if (success) {
                                    JSONArray data = new JSONObject(responseString).optJSONArray("data");
                                    if (data != null) {
                                        List<CPCObject> notificationsList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject notification = data.optJSONObject(i);
                                            notificationsList.add(new CPCObject(notification));
                                        }
                                        callBackOnMainThread(notificationsDoneCallback, notificationsList, null);
                                    } else {
                                        callBackOnMainThread(notificationsDoneCallback, null, spitException("Failed to fetch Notifications"));
                                        sendErrorMessageToCPC("fetchNotifications", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(notificationsDoneCallback, null, spitException("Failed to fetch Notifications"));
                                    sendErrorMessageToCPC("fetchNotifications", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(notificationsDoneCallback, null, e);
                            }
                        } else {
                            // Non-2xx statuses get a fixed notifications message, and the body
                            // still goes to the error report.
                            callBackOnMainThread(notificationsDoneCallback, null, spitException("Error fetching notifications, please try again"));
                            sendErrorMessageToCPC("fetchNotifications", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });

    }


    /**
     * This method submits the user's device token to the server
     *
     * @param token                     The Firebase Token associated with the user's device
     * @param id                        The id of the user for whom the firebase token is to be pushed to
     * @param firebasetokenDoneCallback Callback to be executed after the server call has been completed that expects the contents of the Response as A Boolean value
     */
    public static void pushFirebaseTokenToServer(String token, String id, final DoneCallback<Boolean> firebasetokenDoneCallback) {

        // The token is sent with PUT to a path ending in the user id. Unlike most calls here, the
        // request has no Authorization header.
        HttpUrl.Builder postUrlBuilder = HttpUrl.parse(BASE_URL + "users/firbasetoken/" + id).newBuilder();
        String postUrl = postUrlBuilder.build().toString();
        JSONObject requestBodyJSON = new JSONObject();
        try {
            requestBodyJSON.put("firebase_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged text is the full request body, device token included.
        CpcLogger.d("TokenProps", requestBodyJSON.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJSON.toString());
        Request request = getRequestBuilder(null).
                url(postUrl).
                put(requestBody).
                build();
        // The Boolean alone tells the outcome: true only for a 2xx body with success true, and
        // false with an Exception on every other path. None of these failures are sent to
        // sendErrorMessageToCPC.
        getOkHttpClient().
                newCall(request).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("pushFirebaseTokenToServer", e.getMessage(), 0);
                        callBackOnMainThread(firebasetokenDoneCallback, false, e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                        String responseString = getResponseString(response);
                        logResponse("pushFirebaseTokenToServer", responseString, 0);
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean success = responseObject.optBoolean("success");
                                if (success) {
                                    callBackOnMainThread(firebasetokenDoneCallback, true, null);
                                } else {
                                    String message = responseObject.optString("message");
                                    callBackOnMainThread(firebasetokenDoneCallback, false, new Exception(message));
                                }
                            } catch (JSONException e) {
                                callBackOnMainThread(firebasetokenDoneCallback, false, e);
                            }
                        } else {
                            callBackOnMainThread(firebasetokenDoneCallback, false, new Exception("Error Completing operation. Please try again"));
                        }
                    }
                });
    }


    /**
     * This method submits a forgotten password request for the given email address
     *
     * @param email                    The email address of the particular user who has forgotten the password
     * @param forgotPasswordDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the Response as A Boolean value
     */
    public static void forgotPassword(String email, final DoneCallback<Boolean> forgotPasswordDoneCallBack) {

        // Sends only the email, with no Authorization header; the callback gets true only for a
        // 2xx reply whose success flag is true.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "auth/forgot-password").newBuilder();

        String postUrl = httpUrlBuilder.build().toString();

        JSONObject requestBodyJson = new JSONObject();
        try {
            requestBodyJson.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJson.toString());
        Request request = getRequestBuilder(null)
                .url(postUrl)
                .post(requestBody).
                        build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                logResponse("forgotPassword", "Error", 0);
                callBackOnMainThread(forgotPasswordDoneCallBack, false, e);
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("forgotPassword", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseString = getResponseString(response);
                logResponse("forgotPassword", responseString, response.code());
                if (response.isSuccessful()) {
                    try {
                        JSONObject data = new JSONObject(responseString);
                        Boolean report = data.optBoolean("success");
                        if (report) {
                            callBackOnMainThread(forgotPasswordDoneCallBack, true, null);
                        } else {
                            // The server's message field becomes the Exception text; if that field
                            // is missing, the text is an empty string.
                            String errmessage = data.optString("message");
                            callBackOnMainThread(forgotPasswordDoneCallBack, false, new Exception(errmessage));
                            sendErrorMessageToCPC("forgotPassword", JsonApiClient.getErrorMessageObject(responseString));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackOnMainThread(forgotPasswordDoneCallBack, false, e);
                    }
                } else {
                    callBackOnMainThread(forgotPasswordDoneCallBack, false, new Exception("Error completing operation. Please try again."));
                    sendErrorMessageToCPC("forgotPassword", JsonApiClient.getErrorMessageObject(responseString));

                }
            }
        });

    }


    /**
     * This method generate a reply from the user and submits same to the server.
     *
     * @param complainId       The id of the particular complain to which the reply is being drafted to
     * @param message          The contents of the reply to be submitted
     * @param attachments      Returns a list of attachments added to the complaint
     * @param fileAttached     Returns a Boolean value to indicate if the complaint will contain an attachment
     * @param replyDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the Response as A CPCObject
     */
    public static void createReply(String complainId, String message, List<FileUrlWithType> attachments, Boolean fileAttached, final DoneCallback<CPCObject> replyDoneCallBack) {
        // Replies are posted to conversations, the collection fetchConversations later reads by
        // case id.
        HttpUrl.Builder replyUrlBuilder = HttpUrl.parse(BASE_URL + "conversations").newBuilder();

        String postUrl = replyUrlBuilder.build().toString();

        JSONObject replyBodyJSON = new JSONObject();

        try {
            // caseID ties the reply to a complaint, senderType is always User, and sender comes
            // from CPCPreferences.getUserId(), so the user must be stored before calling. If that
            // returns null, the sender key is left out.
            replyBodyJSON.put("caseID", complainId);
            replyBodyJSON.put("senderType", "User");
            replyBodyJSON.put("sender", CPCPreferences.getUserId());
            replyBodyJSON.put("text", message);
            // Attachments follow the same rule as in submitComplain: null fileAttached throws, and
            // false sends an empty file array without reading the list.
            if (fileAttached) {
                JSONArray attachment = new JSONArray();
                for (FileUrlWithType fileUrlWithType : attachments) {
                    JSONObject file = new JSONObject();
                    file.put("url", fileUrlWithType.getUrl());
                    file.put("type", fileUrlWithType.getType());
                    attachment.put(file);
                }
                replyBodyJSON.put("file", attachment);
            } else {
                replyBodyJSON.put("file", new JSONArray());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), replyBodyJSON.toString());
        Request conversationRequest = getRequestBuilder(getCpcAuthParams())
                .url(postUrl)
                .post(requestBody).
                        build();
        getOkHttpClient().newCall(conversationRequest).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                logResponse("createReply", "Error", 0);
                callBackOnMainThread(replyDoneCallBack, null, e);
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("createReply", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseString = getResponseString(response);
                logResponse("createReply", responseString, response.code());
                // Any 2xx reply whose body parses as a JSON object is wrapped whole and treated as
                // success, without reading its success flag. Only non-JSON bodies and non-2xx
                // statuses reach the error paths.
                if (response.isSuccessful()) {

                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        callBackOnMainThread(replyDoneCallBack, new CPCObject(responseObject), null);
                    } catch (JSONException e) {
                        callBackOnMainThread(replyDoneCallBack, null, e);

                    }
                } else {
                    callBackOnMainThread(replyDoneCallBack, null, new Exception("Error Completing operation. Please try again"));
                    sendErrorMessageToCPC("createReply", JsonApiClient.getErrorMessageObject(responseString));
                }
            }
        });
    }



    /**
     * This method submits a user's updated details to the server.
     *
     * @param signedInUserId      The user id of the particular user.
     * @param firstName           The new first name of the particular user.
     * @param lastName            The new last name of the particular user.
     * @param gender              The new gender of the particular user.
     * @param phone               The new phone number of the particular user.
     * @param updateDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as a CPCObject
     */

    public static void updateUserProfile(String signedInUserId,String firstName, String lastName, String gender, String phone, final DoneCallback<CPCObject> updateDoneCallBack) {

        // The target user id comes from the caller, not from preferences, and follows
        // users/update/, the same path the photo upload and photo removal use.
        HttpUrl.Builder updateUrlBuilder = HttpUrl.parse(BASE_URL + "users/update/" + signedInUserId).newBuilder();
        JSONObject updateBody = new JSONObject();

        // The four fields are always sent when non-null; a null value drops its key from the body.
        try {
            updateBody.put("firstName", firstName);
            updateBody.put("lastName", lastName);
            updateBody.put("gender", gender);
            updateBody.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), updateBody.toString());
        Request updateRequest = getRequestBuilder(getCpcAuthParams())
                .post(requestBody)
                .url(updateUrlBuilder.build().toString())
                .build();


        getOkHttpClient().newCall(updateRequest).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                logResponse("updateUserProfile", "Error", 0);
                callBackOnMainThread(updateDoneCallBack, null, e);
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("updateUserProfile", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseString = getResponseString(response);
                logResponse("updateUserProfile", responseString, response.code());
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        Boolean success = responseObject.optBoolean("success");
                        // On success the reply's data object is wrapped for the caller. Unlike
                        // uploadProfilePhoto, this method does not write it into CPCPreferences.
                        if (success) {
                            JSONObject data = responseObject.optJSONObject("data");
                            callBackOnMainThread(updateDoneCallBack, new CPCObject(data), null);
                        } else {
                            callBackOnMainThread(updateDoneCallBack, null, new Exception("Error Completing operation. Please try again"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackOnMainThread(updateDoneCallBack, null, e);
                    }
                } else {
                    callBackOnMainThread(updateDoneCallBack, null, new Exception("Error Completing operation. Please try again"));
                    sendErrorMessageToCPC("updateUserProfile", JsonApiClient.getErrorMessageObject(responseString));
                }
            }
        });
    }


    /**
     * This method submits a user's updated password to the server.
     *
     * @param newpassword        The new password the user wants to set.
     * @param oldpassword        The old password of the particular user.
     * @param updateDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as a Boolean
     */

    public static void updatePassword(String newpassword, String oldpassword, final DoneCallback<Boolean> updateDoneCallBack) {

        // The user id is read from CPCPreferences while the URL is built, so a signed-in user must
        // be stored before this is called.
        HttpUrl.Builder updateUrlBuilder = HttpUrl.parse(BASE_URL + "users/update-password/" + CPCPreferences.getUserId()).newBuilder();
        JSONObject updateBody = new JSONObject();

        try {
            updateBody.put("oldPassword", oldpassword);
            updateBody.put("newPassword", newpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), updateBody.toString());
        Request updateRequest = getRequestBuilder(getCpcAuthParams())
                .post(requestBody)
                .url(updateUrlBuilder.build().toString())
                .build();


        getOkHttpClient().newCall(updateRequest).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("updatePassword", "Error", 0);
                        callBackOnMainThread(updateDoneCallBack, false, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("updatePassword", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("updatePassword", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                Boolean success = responseObject.optBoolean("success");
                                // On success only the data entry of the stored user is replaced,
                                // and the token and other top-level keys stay as they were: a
                                // stored {token:T, data:old} becomes {token:T, data:new}. If the
                                // reply has no data object, optJSONObject yields null and the put
                                // removes data from the stored user.
                                if (success) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    JSONObject currentObj = CPCPreferences.getAuthenticatedUser();
                                    currentObj.put("data", data);
                                    CPCPreferences.persistAuthenticatedUser(currentObj);
                                    callBackOnMainThread(updateDoneCallBack, true, null);
                                } else {
                                    // success false passes false with a null error.
                                    // callBackOnMainThread rewrites only non-null exceptions, so
                                    // the caller gets a failure result with no Exception.
                                    callBackOnMainThread(updateDoneCallBack, false, null);
                                    sendErrorMessageToCPC("updatePassword", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(updateDoneCallBack, false, e);
                            }
                        } else {
                            callBackOnMainThread(updateDoneCallBack, false, new Exception("Error Completing operation. Please try again"));
                            sendErrorMessageToCPC("updateUserProfile", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });
    }


    /**
     * This method submits a new review to the server.
     *
     * @param title              The title of the particular review.
     * @param body             The message contents to be submitted.
     * @param publish            The Boolean value to indicate if the review should be publicly available or not.
     * @param reviewDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as a CPCObject.
     */
    public static void review(String title, String body,Boolean publish, final DoneCallback<CPCObject> reviewDoneCallBack) {

        // Reviews go to testimonials, the collection fetchTestimonials reads per user, and the
        // author is the stored user id.
        HttpUrl.Builder reviewUrlBuilder = HttpUrl.parse(BASE_URL + "testimonials").newBuilder();
        JSONObject reviewBody = new JSONObject();

        try {
            reviewBody.put("userID", CPCPreferences.getUserId());
            reviewBody.put("title", title);
            reviewBody.put("message", body);
            // publish is sent as the string true or false rather than a JSON boolean, and a null
            // publish throws when toString is called.
            reviewBody.put("publish",publish.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), reviewBody.toString());
        Request reviewRequest = getRequestBuilder(getCpcAuthParams())
                .post(requestBody)
                .url(reviewUrlBuilder.build().toString())
                .build();
        getOkHttpClient().newCall(reviewRequest).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("review", "Error", 0);
                        callBackOnMainThread(reviewDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("review", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = JsonApiClient.getResponseString(response);
                        logResponse("review", responseString, response.code());
                        // As in createReply, any 2xx reply that parses as JSON is wrapped whole
                        // without reading a success flag.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                callBackOnMainThread(reviewDoneCallBack, new CPCObject(responseObject), null);
                            } catch (JSONException e) {
                                callBackOnMainThread(reviewDoneCallBack, null, e);
                            }
                        } else {
                            callBackOnMainThread(reviewDoneCallBack, null, new Exception("Error Completing operation. Please try again"));
                            sendErrorMessageToCPC("review", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    }
                });
    }


    /**
     * This method submits the profile picture value of a user to the server.
     *
     * @param photoUrl          The profile picture value to be submitted.
     * @param signedinUserID       The user id of the particular user.
     * @param photoUploadDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as a JSONObject.
     */

    public static void uploadProfilePhoto(String photoUrl,String signedinUserID, final DoneCallback<JSONObject> photoUploadDoneCallBack) {

        // Shares the users/update/ path with updateUserProfile, sending only profilePicture in the
        // JSON body.
        HttpUrl.Builder uploadUrlBuilder = HttpUrl.parse(BASE_URL + "users/update/" + signedinUserID).newBuilder();

        JSONObject uploadBody = new JSONObject();
        try {
            // photoUrl is sent as a plain JSON string value, not as file content, so it must
            // already be what the server stores, for example a URL from submitFileForUrl.
            uploadBody.put("profilePicture",photoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), uploadBody.toString());
        Request uploadRequest = getRequestBuilder(getCpcAuthParams())
                .url(uploadUrlBuilder.build().toString())
                .post(requestBody)
                .build();
        getOkHttpClient().newCall(uploadRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("uploadProfilePhoto", "Error", 0);
                        callBackOnMainThread(photoUploadDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("uploadProfilePhoto", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                        String responseString = getResponseString(response);
                        logResponse("uploadProfilePhoto", responseString, response.code());

                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                boolean success = responseObject.optBoolean("success");
                                // The user in data replaces the stored user's data entry, keeping
                                // its token. The caller gets the whole reply, whereas
                                // deleteUserPhoto hands back the stored object instead.
                                if (success) {
                                    JSONObject data = responseObject.optJSONObject("data");
                                    JSONObject currentObj = CPCPreferences.getAuthenticatedUser();
                                    currentObj.put("data", data);
                                    CPCPreferences.persistAuthenticatedUser(currentObj);
                                    callBackOnMainThread(photoUploadDoneCallBack, responseObject, null);
                                } else {
                                    callBackOnMainThread(photoUploadDoneCallBack, null, new Exception("Error Completing upload. Please try again"));
                                    sendErrorMessageToCPC("uploadProfilePhoto", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(photoUploadDoneCallBack, null, e);
                            }
                        } else {
                            callBackOnMainThread(photoUploadDoneCallBack, null, new Exception("Error Uploading photo. Please try again."));
                            sendErrorMessageToCPC("uploadProfilePhoto", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                }
        );
    }


    /**
     * This method refreshes the users CPC token
     *
     * @param doneCallback Callback to be executed after the server call has been completed that expects the contents of the response as a Boolean.
     */

    public static void refreshUserCPCToken(String userEmail, final DoneCallback<Boolean> doneCallback) {
        // Asks for a new token for the given email. The current Bearer header, if a token is
        // stored, is sent along with the body.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "auth/refresh-token").newBuilder();
        String postUrl = httpUrlBuilder.build().toString();
        JSONObject postRequest = new JSONObject();

        try {
            postRequest.put("email", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), postRequest.toString());

        Request request = getRequestBuilder(getCpcAuthParams())
                .post(requestBody)
                .url(postUrl).build();

        // The logged text is OkHttp's Request.toString, which shows at least the method and URL.
        CpcLogger.d("NEW REQUEST!!!!", request.toString());

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                logResponse("refreshUserCPCToken", "Error", 0);
                // The IOException is replaced by a fixed message, so the host and SSL rewriting in
                // callBackOnMainThread never applies to this call's transport failures. The
                // original exception is still used for the error report.
                callBackOnMainThread(doneCallback, false, spitException("Error finishing up check. Please try again."));
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("refreshUserCPCToken", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String responseBody = getResponseString(response);
                logResponse("refreshUserAppToken", response.message(), getResponseCode(response));
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultObject = new JSONObject(responseBody);
                        boolean success = resultObject.optBoolean("success");
                        // The new token is read from the top level of the reply and written into
                        // the stored user, leaving data untouched. A reply without token stores an
                        // empty string, which getCpcAuthParams treats as no token, so later
                        // requests carry no header.
                        if (success) {
                            JSONObject UserObject = CPCPreferences.getAuthenticatedUser();
                            String token = resultObject.optString("token");
                            UserObject.put("token", token);
                            CPCPreferences.persistAuthenticatedUser(UserObject);
                            callBackOnMainThread(doneCallback, true, null);
                        } else {
                            String errMessage = resultObject.optString("message");
                            callBackOnMainThread(doneCallback, false, spitException(errMessage));
                            sendErrorMessageToCPC("refreshUserAppToken", JsonApiClient.getErrorMessageObject(responseBody));
                        }
                    } catch (JSONException e1) {
                        callBackOnMainThread(doneCallback, false, e1);
                    }
                } else {
                    callBackOnMainThread(doneCallback, false, spitException("Error finishing up check. Please try again."));
                    sendErrorMessageToCPC("refreshUserAppToken", JsonApiClient.getErrorMessageObject(responseBody));

                }
            }
        });
    }


    /**
     * This method clears a user's profile photo on the server and stores the updated user locally.
     *
     * @param deleteDoneCallBack Callback to be executed after the server call has been completed that expects the contents of the response as a JSONObject.
     */

    public static void deleteUserPhoto(final DoneCallback<JSONObject> deleteDoneCallBack) {

        // Reads the user id and current picture from the stored user's data object, so a stored
        // user with data is required. The request is built only when profilePicture is non-empty.
        JSONObject userObject = CPCPreferences.getAuthenticatedUser().optJSONObject("data");
        String signedInUserId = userObject.optString("_id");
        String userPhotoId = userObject.optString("profilePicture");
        if (StringUtils.isNotEmpty(userPhotoId)) {
            HttpUrl.Builder deleteUrlBuilder = HttpUrl.parse(BASE_URL + "users/update/" + signedInUserId).newBuilder();
            // Unlike the JSON updates to the same path, this sends a multipart form with
            // profilePicture set to a single space character.
            MultipartBody.Builder deleteBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            deleteBody.addFormDataPart("profilePicture", " ");
            Request deleteRequest = getRequestBuilder(getCpcAuthParams())
                    .url(deleteUrlBuilder.build().toString())
                    .post(deleteBody.build())
                    .build();
            getOkHttpClient().newCall(deleteRequest).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    logResponse("deleteUserPhoto", "Error", 0);
                    callBackOnMainThread(deleteDoneCallBack, null, e);
                    JSONObject errorConstruct = generateErrorFromException(e);
                    sendErrorMessageToCPC("deleteUserPhoto", errorConstruct);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String responseBodyString = getResponseString(response);
                    logResponse("deleteUserPhoto", responseBodyString, response.code());
                    if (response.isSuccessful()) {
                        try {
                            JSONObject responseObject = new JSONObject(responseBodyString);
                            boolean success = responseObject.optBoolean("success");
                            // On success the stored user's data is replaced from the reply, and
                            // the callback receives that whole stored object, token included.
                            if (success) {
                                JSONObject data = responseObject.optJSONObject("data");
                                JSONObject currentObj = CPCPreferences.getAuthenticatedUser();
                                currentObj.put("data", data);
                                CPCPreferences.persistAuthenticatedUser(currentObj);
                                callBackOnMainThread(deleteDoneCallBack, currentObj, null);
                            } else {
                                callBackOnMainThread(deleteDoneCallBack, null, new Exception("Error Completing upload. Please try again"));
                                sendErrorMessageToCPC("uploadProfilePhoto", JsonApiClient.getErrorMessageObject(responseBodyString));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBackOnMainThread(deleteDoneCallBack, null, e);
                        }
                    } else {
                        callBackOnMainThread(deleteDoneCallBack, null, new Exception("Error Deleting Photo"));
                        sendErrorMessageToCPC("deleteUserPhoto", JsonApiClient.getErrorMessageObject(responseBodyString));
                    }
                }
            });
        }
    }

    /**
     * Lists the replies for one case by a GET on conversations/case/ plus the id. An empty array
     * yields an empty list, and the failure messages are the same ones fetchComplains uses.
     */
    public static void fetchConversations(String CaseID, final DoneCallback<List<CPCObject>> conversationsFetchDoneCallBack) {
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "conversations/case/" + CaseID).newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("fetchConversations", "Error", 0);
                        callBackOnMainThread(conversationsFetchDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchConversations", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchConversations", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseBody = new JSONObject(responseString);
                                Boolean success = responseBody.optBoolean("success");
                                if (success) {
                                    JSONArray data = responseBody.optJSONArray("data");
                                    // Each element becomes one CPCObject in server order; an
                                    // element that is not an object is passed on as null.
                                    if (data != null) {
                                        List<CPCObject> conversationsList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject conversation = data.optJSONObject(i);
                                            conversationsList.add(new CPCObject(conversation));
                                        }
                                        callBackOnMainThread(conversationsFetchDoneCallBack, conversationsList, null);
                                    } else {
                                        callBackOnMainThread(conversationsFetchDoneCallBack, null, new Exception("Failed to fetch complains"));
                                        sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(conversationsFetchDoneCallBack, null, new Exception("Failed to fetch complains"));
                                    sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(conversationsFetchDoneCallBack, null, e);
                            }
                        } else {
                            callBackOnMainThread(conversationsFetchDoneCallBack, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchComplains", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });

    }

    /**
     * Fetches one case by id and hands the caller the raw data JSONObject without wrapping it in
     * CPCObject.
     */
    public static void fetchSingleCase(String CaseID, final DoneCallback<JSONObject> singleCaseFetchDoneCallBack) {
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "cases/" + CaseID).newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .get()
                .build();
        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        logResponse("fetchSingleComplain", "Error", 0);
                        callBackOnMainThread(singleCaseFetchDoneCallBack, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchSingleComplain", errorConstruct);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchSingleComplain", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                JSONObject responseBody = new JSONObject(responseString);
                                Boolean success = responseBody.optBoolean("success");
                                // success true alone is not enough: a reply without a data object
                                // is also reported as Failed to fetch complaint.
                                if (success) {
                                    JSONObject data = responseBody.optJSONObject("data");
                                    if (data != null) {
                                        callBackOnMainThread(singleCaseFetchDoneCallBack, data, null);
                                    } else {
                                        callBackOnMainThread(singleCaseFetchDoneCallBack, null, new Exception("Failed to fetch complaint"));
                                        sendErrorMessageToCPC("fetchSingleComplain", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(singleCaseFetchDoneCallBack, null, new Exception("Failed to fetch complaint"));
                                    sendErrorMessageToCPC("fetchSingleComplain", JsonApiClient.getErrorMessageObject(responseString));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(singleCaseFetchDoneCallBack, null, e);
                            }
                        } else {
                            callBackOnMainThread(singleCaseFetchDoneCallBack, null, new Exception("Error completing operation. Please try again."));
                            sendErrorMessageToCPC("fetchSingleComplain", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });

    }

    /**
     * The notification and its recipient travel in the JSON body, not the path, so the URL is
     * always notifications/mark-read/. The callback gets true only when the 2xx body has success
     * true.
     */
    public static void markNotificationRead(String notifID,String recipientID,final DoneCallback<Boolean> doneCallback) {
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "notifications/mark-read/").newBuilder();
        String postUrl = httpUrlBuilder.build().toString();
        JSONObject postRequest = new JSONObject();

        try {
            postRequest.put("id", notifID);
            postRequest.put("recipient",recipientID);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), postRequest.toString());

        Request request = getRequestBuilder(getCpcAuthParams())
                .post(requestBody)
                .url(postUrl).build();

        CpcLogger.d("NEW REQUEST!!!!", request.toString());

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                logResponse("markNotificationsRead", "Error", 0);
                // As in refreshUserCPCToken, transport failures reach the caller as a fixed
                // message rather than the IOException.
                callBackOnMainThread(doneCallback, false, spitException("Error finishing up check. Please try again."));
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("markNotificationsRead", errorConstruct);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String responseBody = getResponseString(response);
                logResponse("markNotificationsRead", responseBody, getResponseCode(response));
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultObject = new JSONObject(responseBody);
                        boolean success = resultObject.optBoolean("success");
                        if (success) {

                            callBackOnMainThread(doneCallback, true, null);
                        } else {
                            String errMessage = resultObject.optString("message");
                            callBackOnMainThread(doneCallback, false, spitException(errMessage));
                            sendErrorMessageToCPC("markNotificationsRead", JsonApiClient.getErrorMessageObject(responseBody));
                        }
                    } catch (JSONException e1) {
                        callBackOnMainThread(doneCallback, false, e1);
                    }
                } else {
                    callBackOnMainThread(doneCallback, false, spitException("Error finishing up check. Please try again."));
                    sendErrorMessageToCPC("markNotificationsRead", JsonApiClient.getErrorMessageObject(responseBody));

                }
            }
        });
    }

    /**
     * A GET on testimonials/user/ plus the user id. Here an empty data array counts as failure, so
     * a user with no reviews gets Failed to fetch Testimonials rather than an empty list.
     */
    public static void fetchTestimonials(String userId, final DoneCallback<List<CPCObject>> testimonialsDoneCallback) {

        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "testimonials/user/" + userId).newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams()).url(getUrl).get().build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logResponse("fetchTestimonials", "Error", 0);
                callBackOnMainThread(testimonialsDoneCallback, null, e);
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("fetchTestimonials", errorConstruct);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = getResponseString(response);
                logResponse("fetchTestimonials", responseString, response.code());
                if (response.isSuccessful()) {
                    try {
                        Boolean success = new JSONObject(responseString).optBoolean("success");
                        if (success) {
                            JSONArray data = new JSONObject(responseString).optJSONArray("data");
                            // data.length() != 0 is what makes an empty list an error: an empty
                            // array fails, while an array with one object yields a list of one.
                            if (data != null && data.length() != 0) {
                                List<CPCObject> testimonialsList = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject testimonial = data.optJSONObject(i);
                                    testimonialsList.add(new CPCObject(testimonial));
                                }
                                callBackOnMainThread(testimonialsDoneCallback, testimonialsList, null);
                            } else {
                                callBackOnMainThread(testimonialsDoneCallback, null, spitException("Failed to fetch Testimonials"));
                                sendErrorMessageToCPC("fetchTestimonials", JsonApiClient.getErrorMessageObject(responseString));
                            }
                        } else {
                            callBackOnMainThread(testimonialsDoneCallback, null, spitException("Failed to fetch Testimonials"));
                            sendErrorMessageToCPC("fetchTestimonials", JsonApiClient.getErrorMessageObject(responseString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackOnMainThread(testimonialsDoneCallback, null, e);
                    }
                } else {
                    callBackOnMainThread(testimonialsDoneCallback, null, spitException("Error fetching testimonials, please try again"));
                    sendErrorMessageToCPC("fetchTestimonials", JsonApiClient.getErrorMessageObject(responseString));

                }
            }
        });
    }

    /**
     * Uploads a file's bytes as a multipart part named file, under the file's own name, and
     * returns the server's whole JSON reply. The media type argument is null, so the part carries
     * no content type.
     */
    public static void submitFileForUrl(File file,final DoneCallback<JSONObject> doneCallback) {
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "files/upload").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        // The file is read when OkHttp writes the request on its worker thread, not here, so it
        // must still exist until the call runs. A file that can't be opened then surfaces through
        // onFailure as an IOException.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(null, file))
                .build();

        Request request = getRequestBuilder(getCpcAuthParams())
                .url(getUrl)
                .post(requestBody)
                .build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logResponse("submitFileForUrl", "Error", 0);

                // Transport failures reach the caller as a fixed message; the IOException text is
                // kept only for the error report.
                callBackOnMainThread(doneCallback, null, spitException("Error submitting file. Please try again."));
                JSONObject errorConstruct = generateErrorFromException(e);
                sendErrorMessageToCPC("submitFileForUrl", errorConstruct);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = getResponseString(response);
                logResponse("submitFileForUrl", responseBody, getResponseCode(response));
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultObject = new JSONObject(responseBody);
                        boolean success = resultObject.optBoolean("success");
                        if (success) {
                            // The whole reply is returned, and the caller reads whatever fields it
                            // needs from it.
                            callBackOnMainThread(doneCallback, resultObject, null);
                        } else {
                            String errMessage = resultObject.optString("message");
                            callBackOnMainThread(doneCallback, null, spitException(errMessage));
                            sendErrorMessageToCPC("submitFileForUrl", JsonApiClient.getErrorMessageObject(responseBody));
                        }
                    } catch (JSONException e1) {
                        callBackOnMainThread(doneCallback, null, e1);
                    }
                } else {
                    callBackOnMainThread(doneCallback, null, spitException("Error submitting file. Please try again."));
                    sendErrorMessageToCPC("submitFileForUrl", JsonApiClient.getErrorMessageObject(responseBody));

                }
            }
        });
    }


    /**
     * A GET on casecategories with the same rules as fetchTestimonials: an empty or missing data
     * array is a failure, and each element becomes one CPCObject in order.
     */
    public static void fetchCategories(final DoneCallback<List<CPCObject>> categoriesDoneCallback) {
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(BASE_URL + "casecategories").newBuilder();

        String getUrl = httpUrlBuilder.build().toString();

        Request request = getRequestBuilder(getCpcAuthParams()).url(getUrl).get().build();

        getOkHttpClient().newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        logResponse("fetchCategories", "Error", 0);
                        callBackOnMainThread(categoriesDoneCallback, null, e);
                        JSONObject errorConstruct = generateErrorFromException(e);
                        sendErrorMessageToCPC("fetchCategories", errorConstruct);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseString = getResponseString(response);
                        logResponse("fetchCategories", responseString, response.code());
                        if (response.isSuccessful()) {
                            try {
                                Boolean success = new JSONObject(responseString).optBoolean("success");
                                if (success) {
                                    JSONArray data = new JSONObject(responseString).optJSONArray("data");
                                    // An empty array is rejected here just as a missing one is, so
                                    // callers never receive an empty category list.
                                    if (data != null && data.length() != 0) {
                                        List<CPCObject> categoryList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject category = data.optJSONObject(i);
                                            categoryList.add(new CPCObject(category));
                                        }
                                        callBackOnMainThread(categoriesDoneCallback, categoryList, null);
                                    } else {
                                        callBackOnMainThread(categoriesDoneCallback, null, spitException("Failed to fetch Categories"));
                                        sendErrorMessageToCPC("fetchCategories", JsonApiClient.getErrorMessageObject(responseString));
                                    }
                                } else {
                                    callBackOnMainThread(categoriesDoneCallback, null, spitException("Failed to fetch Categories"));
                                    sendErrorMessageToCPC("fetchCategories", JsonApiClient.getErrorMessageObject(responseString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBackOnMainThread(categoriesDoneCallback, null, e);
                            }
                        } else {
                            callBackOnMainThread(categoriesDoneCallback, null, spitException("Error fetching categories, please try again"));
                            sendErrorMessageToCPC("fetchCategories", JsonApiClient.getErrorMessageObject(responseString));

                        }
                    }
                });
    }
    /**
     * This method executes the callback passed to it on the main thread since the server calls are executed on background threads
     */

    private static void callBackOnMainThread(final DoneCallback doneCallback, final Object result, final Exception e) {
        // Every network result passes through here, so DoneCallback.done runs on the main thread.
        // The result is passed along unchanged even with an error, so Boolean callbacks get false
        // together with the Exception.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    if (e.getMessage() != null) {
                        // The match is a case-insensitive substring test. A message such as Unable
                        // to resolve host is replaced by the single network message, and so is any
                        // other message that contains host or ssl anywhere, for example one
                        // mentioning localhost.
                        if (StringUtils.containsIgnoreCase(e.getMessage(), "host") || StringUtils.containsIgnoreCase(e.getMessage(), "ssl")) {
                            doneCallback.done(result, new Exception("Network Error! Please review your data connection and try again"));
                        } else {
                            // Other messages are logged and passed through unchanged, including
                            // empty ones built from server replies that had no message field.
                            CpcLogger.d("MajorException", e.getMessage());
                            doneCallback.done(result, e);
                        }
                    } else {
                        // An exception whose message is null gets a generic text, so no Exception
                        // with a null getMessage reaches the callback from here.
                        doneCallback.done(result, new Exception("Error in operation!"));
                    }
                } else {
                    doneCallback.done(result, null);
                }
            }
        });
    }


    /**
     * This method returns the contents of the response as a string
     */
    private static String getResponseString(@NonNull Response response) throws IOException {
        // string() consumes and closes the body, so it can be done once per response. An
        // IllegalStateException while reading leaves the empty string, which new JSONObject
        // rejects and Gson turns into null. Other IOExceptions are thrown on to onResponse.
        String s = "";
        try {
            ResponseBody responseBody = response.body();
            s = responseBody.string();
        } catch (IllegalStateException e) {
        }

        return s;
    }

    private static int getResponseCode(@NonNull Response response) {
        return response.code();
    }

    /**
     * This method builds the authorization header for requests from the signed in user's token
     */
    private static HashMap<String, String> getCpcAuthParams() {
        // Always returns a map, never null. The map is empty when no user is stored or the stored
        // token is empty, and otherwise holds one Authorization entry: a stored token abc becomes
        // Bearer abc.
        JSONObject signedInUser = CPCPreferences.getAuthenticatedUser();
        HashMap<String, String> cpcParams = new HashMap<>();

        if (signedInUser != null) {
            String userToken = signedInUser.optString("token");
            if (StringUtils.isNotEmpty(userToken)) {
                cpcParams.put("Authorization", "Bearer " + userToken);
            }

        }
        return cpcParams;
    }

    /**
     * Wraps a message in a plain Exception. An empty message, as optString gives for a missing
     * field, yields an Exception with an empty message that callBackOnMainThread passes through.
     */
    private static Exception spitException(String errorMessage) {
        return new Exception(errorMessage);
    }


    /**
     * The given text, the full response body for most calls, goes to CpcLogger together with the
     * status code. Replies that carry an auth token pass their status message instead. Network
     * failures use code 0 because no response exists.
     */
    private static void logResponse(String tag, String responseBodyString, int code) {

        CpcLogger.d(tag, responseBodyString + ", Response Code =" + code);
    }


    /**
     * Builds the same shape as a server error body, a message field, so sendErrorMessageToCPC
     * screens transport errors and server replies the same way. A null or empty exception message
     * yields an empty object.
     */
    @NonNull
    private static JSONObject generateErrorFromException(@NonNull IOException e) {
        JSONObject errorConstruct = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(e.getMessage())) {
                errorConstruct.put("message", e.getMessage());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return errorConstruct;
    }

    /**
     * Never throws and never returns null. Non-JSON text, an empty body, an HTML page and a JSON
     * array all fail the parse and become an empty object, so error reporting can't fail on a bad
     * body.
     */
    @NonNull
    private static JSONObject getErrorMessageObject(String responseBody) {
        JSONObject object;
        try {
            object = new JSONObject(responseBody);
        } catch (JSONException e) {
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Runs on the OkHttp worker thread that called it and acts only while a user is stored. When
     * the message field contains the token-failure text, the plain string Re-AuthenticateUser is
     * posted on the default EventBus for subscribers to String events. Other errors, and all
     * errors while signed out, are dropped here.
     */
    private static void sendErrorMessageToCPC(String tag, JSONObject errorMessageObject) {

        JSONObject authenticatedUser = CPCPreferences.getAuthenticatedUser();
        if (authenticatedUser != null) {

            String errorMessage = errorMessageObject.optString("message");
            if (StringUtils.isNotEmpty(errorMessage)) {
                // contains is case-sensitive, so the same words in lower case do not trigger the
                // event; an empty message was already ruled out by the check above.
                if (errorMessage.contains("Failed to authenticate token")) {
                    EventBus.getDefault().post("Re-AuthenticateUser");
                }
            }


        }
    }
}
