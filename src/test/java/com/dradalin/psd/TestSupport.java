package com.dradalin.psd;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalin.psd.API.ProgressBar;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server and the app as a user would, and waits for the server's answers.
 */
public final class TestSupport {

    static String server() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    public static void startServer() {
        StubServer.start(Uri.parse(server()).getPort());
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static ActivityController<MainActivity> app;

    public static MainActivity startApp() {
        startServer();
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitUntil("Splash to open MainActivity", () -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        app = Robolectric.buildActivity(MainActivity.class, next).setup();
        return app.get();
    }

    /** Recreates the started MainActivity as a configuration change (not one it handles itself) does. */
    public static MainActivity recreate() {
        return app.recreate().get();
    }

    static boolean progressShowing() {
        try {
            Field showing = ProgressBar.class.getDeclaredField("isShowing");
            showing.setAccessible(true);
            return (Boolean) showing.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Run after each test: an answer that came after the test would reach the next test's
     * freshly reset main looper, so wait until the app's requests (which show the progress
     * dialog) have been answered.
     */
    public static void finishRequests() {
        waitUntil("the open requests", () -> !progressShowing());
    }

    public static ListView drawerList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.drawer_list);
    }

    /** Taps the shown drawer row with that title. */
    public static void tapDrawerRow(MainActivity activity, String title) {
        ListView list = drawerList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.lblListHeader)).getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer row " + title);
    }

    public static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Waits for an alert shown after this call. */
    public static String waitForAlert() {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return alertMessage();
    }

    /** Makes the stub server answer the next request to that endpoint with an error. */
    public static void failNext(String endpoint) {
        try (InputStream in = new URL(server() + "stub/fail/" + endpoint).openStream()) {
            in.read();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The parameter maps that the stub server received at that endpoint. */
    public static JSONArray received(String endpoint) {
        try (InputStream in = new URL(server() + "stub/received/" + endpoint).openStream()) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
