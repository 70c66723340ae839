/*
 * Sends HTTP POST and GET requests to paths under one base URL with the loopj async client. The
 * shared ProgressBar dialog shows while a request runs and is hidden on either outcome. Response
 * bytes are parsed into a JSONObject by PSD.getJson and handed to the caller's ResponseHandler.
 * Failures are first reported through PSD.showErrorRequestFailed and then forwarded to the
 * handler. post shows the dialog for every request and drops a success whose FragmentActivity is
 * already destroyed, while get skips the dialog when the context is null.
 */
package com.dradalin.psd.API;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.dradalin.psd.application.PSD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class API {
    /**
     * getAbsoluteUrl appends relative paths to this prefix; the field is public and not final, so
     * assigning it redirects every later request.
     */
    public static String BASE_URL = "https://www.magazine-host.example/API/nAPI/";
    public static String MAIN_URL = "https://www.magazine-host.example/";


    public static void post(final Context context,final String relativeUrl, RequestParams params, final ResponseHandler responseHandler) {


        ProgressBar.showProgress(context);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sixty seconds; get does not set this, so it keeps the client's default timeout.
        client.setTimeout(60000);
        client.post(getAbsoluteUrl(relativeUrl), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ProgressBar.hideProgress();
                // new String decodes the body with the platform default charset before it is
                // parsed.
                JSONObject jsonObject = PSD.getJson(new String(responseBody));
                // An answer that comes after its activity was destroyed (recreated by a
                // configuration change, say) has no screen left to fill, so it is dropped.
                if (responseHandler != null && !(context instanceof FragmentActivity
                        && ((FragmentActivity) context).getSupportFragmentManager().isDestroyed()))
                    responseHandler.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                ProgressBar.hideProgress();

                // Runs before the caller's onFailure, so the app-wide error report appears even
                // when no handler is given.
                PSD.showErrorRequestFailed(responseBody, error);

                if (responseHandler != null)
                    responseHandler.onFailure(error);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }
        });


    }

    public static void get(final Context context, final String relativeUrl, RequestParams params, final ResponseHandler responseHandler) {

        // Splash passes null here, so a request made before any screen exists runs without the
        // dialog; the same check guards hiding it.
        if (context != null)
            ProgressBar.showProgress(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getAbsoluteUrl(relativeUrl), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (context != null)
                    ProgressBar.hideProgress();
                JSONObject jsonObject = PSD.getJson(new String(responseBody));
                if (responseHandler != null)
                    responseHandler.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (context != null)
                    ProgressBar.hideProgress();

                PSD.showErrorRequestFailed(responseBody, error);
                if (responseHandler != null)
                    responseHandler.onFailure(error);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }
        });
    }

    /**
     * For example, "getMenu" becomes BASE_URL immediately followed by getMenu with no separator
     * inserted, so BASE_URL has to end in a slash.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * On success callers receive the parsed JSON, and on failure the client's Throwable; both run
     * after any progress dialog has been hidden.
     */
    public interface ResponseHandler {
        public void onSuccess(JSONObject object);
        public void onFailure(Throwable throwable);
    }
}
