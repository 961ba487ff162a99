package com.dranovio.cpc.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.components.ApplicationLoader;
import com.dranovio.cpc.android.loggers.CpcLogger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UiUtils {

    public static void dismissKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Safe from any thread: the toast is shown on the main thread with the application context.
     */
    public static void showSafeToast(final String message) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationLoader.getInstance(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the stored user's profilePicture, fetched off the main thread, or the default avatar
     * when there is none.
     */
    public static void loadSignedInUserPhoto(Context context, final ImageView imageView) {
        JSONObject user = CPCPreferences.getAuthenticatedUser().optJSONObject("data");
        final String photoUrl = user == null ? null : user.optString("profilePicture").trim();
        if (StringUtils.isEmpty(photoUrl)) {
            imageView.setImageResource(R.drawable.default_profile_avatar);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(photoUrl).build()).execute()) {
                    byte[] bytes = response.body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (response.isSuccessful() && bitmap != null) {
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException | IllegalArgumentException e) {
                    CpcLogger.d("loadSignedInUserPhoto", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Groups the whole part by thousands with ","; the decimal part and a trailing "." stay, for
     * example "1250.5" gives "1,250.5".
     */
    public static String getDecimalFormattedString(String value) {
        int dot = value.indexOf('.');
        String wholePart = dot < 0 ? value : value.substring(0, dot);
        String rest = dot < 0 ? "" : value.substring(dot);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < wholePart.length(); i++) {
            if (i > 0 && (wholePart.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(wholePart.charAt(i));
        }
        return grouped.append(rest).toString();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
