package com.dradalin.psd.application;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;

import org.json.JSONObject;

/**
 * The application: holds the page or article id in use and the helpers that every screen calls.
 */
public class PSD extends Application {

    public static String pid;
    public static String pdfPath;

    static PSD instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The server's address is a setting, so the app talks to the server it names.
        String server = getString(R.string.server_url);
        API.MAIN_URL = server;
        API.BASE_URL = server + "API/nAPI/";
        pdfPath = server + "pdf/";
    }

    /**
     * Parses a response body; a body that is no JSON object gives an empty object.
     */
    public static JSONObject getJson(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void showErrorRequestFailed(byte[] responseBody, Throwable error) {
        String message = "Request failed";
        if (error != null && error.getMessage() != null)
            message += ": " + error.getMessage();
        if (instance != null)
            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The PDF opens like any link: the browser or a PDF viewer takes the URL.
     */
    public static void openPDFLink(Context context, String url) {
        openLink(context, url);
    }
}
