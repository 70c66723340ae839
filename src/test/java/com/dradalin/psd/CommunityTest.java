/*
 * Robolectric tests for community registration and login, the member profile, logout, the
 * newsletter form and the form screens' background in MainActivity. Helpers register with an
 * e-mail and screen name made unique by System.nanoTime, so every run creates a new member, and
 * loggedIn chains startApp, register and login. Each server step ends on TestSupport.waitForAlert
 * or waitUntil, and checks read both the screen and the last JSON body TestSupport.received
 * recorded for an endpoint. LocalDB keeps the logged-in member both in the static memberID and in
 * preferences, and the tests check the two agree.
 */
package com.dradalin.psd;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.Fragments.CommunityLogin;
import com.dradalin.psd.Fragments.Communityfragment;
import com.dradalin.psd.Fragments.EditProfile;
import com.dradalin.psd.Fragments.HomeFragment;
import com.dradalin.psd.Fragments.JoinNewsLatter;
import com.dradalin.psd.Fragments.ProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the string; null
     * when none matches, which lets action-sheet entries without ids be found.
     */
    static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Requires the content container's background to be a ColorDrawable; any other drawable fails
     * with ClassCastException.
     */
    static int background(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.container_body).getBackground()).getColor();
    }

    /** Registers a new member through Community, Register; returns the register form's root view. */
    static View register(MainActivity activity, String email, String screenName) {
        // Community opens the login form; its register button replaces it with the registration
        // form, so the current fragment is read again.
        TestSupport.tapDrawerRow(activity, "Community");
        TestSupport.current(activity).getView().findViewById(R.id.register).performClick();
        View form = TestSupport.current(activity).getView();
        type(form, R.id.fname, "Ada");
        type(form, R.id.lname, "Lovelace");
        type(form, R.id.sname, screenName);
        type(form, R.id.email, email);
        type(form, R.id.pass, "secret");
        type(form, R.id.cpass, "secret");
        // The state field opens a chooser instead of taking text; item 1 is sent as the Region
        // North America.
        form.findViewById(R.id.state).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.submit).performClick();
        // Registration ends with an alert, after which the login form is current again.
        TestSupport.waitForAlert();
        return form;
    }

    static void login(MainActivity activity, String user, String password) {
        // Requires the login form to be the current fragment.
        View form = TestSupport.current(activity).getView();
        type(form, R.id.email, user);
        type(form, R.id.pass, password);
        form.findViewById(R.id.login).performClick();
        TestSupport.waitForAlert();
    }

    static MainActivity loggedIn() {
        MainActivity activity = TestSupport.startApp();
        // E-mail and screen name each take their own nanoTime value, so neither matches any
        // earlier registration.
        String email = "ada" + System.nanoTime() + "@example.com";
        register(activity, email, "ada" + System.nanoTime());
        login(activity, email, "secret");
        return activity;
    }

    /** Taps the toolbar's action item once it shows that title. */
    static void menuAction(MainActivity activity, String title) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar reuses the action_search item with a title set by the current screen, so the
        // wait is for the expected title.
        TestSupport.waitUntil(title, () -> toolbar.getMenu().findItem(R.id.action_search) != null
                && toolbar.getMenu().findItem(R.id.action_search).getTitle().toString().equals(title));
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        TestSupport.current(activity);
    }

    /**
     * Group-row titles of the drawer, built from the adapter so rows off screen count too.
     */
    static List<String> rows(MainActivity activity) {
        ListView list = TestSupport.drawerList(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.lblListHeader));
        return titles;
    }

    /** Register, then log in by screen name: the member id is stored and the drawer gains My Profile and Logout. */
    @Test
    public void registerAndLogIn() {
        MainActivity activity = TestSupport.startApp();
        String email = "ada" + System.nanoTime() + "@example.com";
        String screenName = "ada" + System.nanoTime();
        register(activity, email, screenName);
        assertTrue(TestSupport.current(activity) instanceof CommunityLogin);
        JSONArray sent = TestSupport.received("registerCommunity");
        JSONObject last = sent.optJSONObject(sent.length() - 1);
        assertEquals(email, last.optString("Email"));
        assertEquals("North America", last.optString("Region"));

        // Logs in by screen name, not e-mail, so the login field accepts either.
        login(activity, screenName, "secret");
        assertFalse(LocalDB.memberID.isEmpty());
        // The static memberID and the stored preference must hold the same id.
        assertEquals(LocalDB.memberID, LocalDB.loadStringPreferences(LocalDB.MEMBERID, activity));
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);
        List<String> rows = rows(activity);
        assertEquals(Arrays.asList("My Profile", "Logout"), rows.subList(rows.size() - 2, rows.size()));
        // Logging in again adds no second pair.
        TestSupport.tapDrawerRow(activity, "Community");
        login(activity, screenName, "secret");
        // The whole list is compared, so a second My Profile and Logout pair would fail.
        assertEquals(rows, rows(activity));
    }

    /**
     * The profile shows the registered data; Edit, Save uploads the avatar; the sheet deletes it.
     * The activity is recreated while the profile loads (the first screen's late answer is
     * dropped) and again on the edit screen, which keeps the profile's data.
     */
    @Test
    public void profileShowsEditsAndDeletesAvatar() throws Exception {
        // shown is assigned inside the block; the profile request starts on first, which the
        // recreation then replaces.
        MainActivity first = loggedIn(), shown;
        synchronized (StubServer.class) { // the stub server answers after the recreation
            TestSupport.tapDrawerRow(first, "My Profile");
            shown = TestSupport.recreate();
        }
        // The recreated activity restores ProfileFragment, which must load the data itself to show
        // Ada Lovelace.
        assertTrue(TestSupport.current(shown) instanceof ProfileFragment);
        TestSupport.waitUntil("the profile", () -> text(TestSupport.current(shown).getView(), R.id.name).equals("Ada Lovelace"));
        View profile = TestSupport.current(shown).getView();
        assertEquals("North America", text(profile, R.id.region));
        assertTrue(text(profile, R.id.email).startsWith("ada"));

        menuAction(shown, "Edit");
        // A second recreation on the edit screen: the restored EditProfile must still hold the
        // profile's fields, checked through lname.
        MainActivity activity = TestSupport.recreate();
        EditProfile edit = (EditProfile) TestSupport.current(activity);
        View form = edit.getView();
        assertEquals("Lovelace", text(form, R.id.lname));
        type(form, R.id.fname, "Grace");
        type(form, R.id.lname, "Hopper");
        String email = text(form, R.id.email);
        // An address the server already has must be refused with an alert before any change is
        // saved.
        type(form, R.id.email, "demo@psd.example");
        menuAction(activity, "Save");
        assertEquals("This e-mail address is already registered!", TestSupport.waitForAlert());
        type(form, R.id.email, email);
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 4, 5});
        // Setting the private imagepath field by reflection gives Save a five-byte file to upload
        // without the image chooser.
        Field imagepath = EditProfile.class.getDeclaredField("imagepath");
        imagepath.setAccessible(true);
        imagepath.set(edit, avatar.getPath());
        menuAction(activity, "Save");
        assertEquals("Profile updated!", TestSupport.waitForAlert());
        assertEquals("Grace Hopper", text(form, R.id.name));
        JSONArray sent = TestSupport.received("updateMemberProfile.php");
        JSONObject last = sent.optJSONObject(sent.length() - 1);
        assertEquals(LocalDB.memberID, last.optString("memberID"));
        // The recorded avatar entry ends with the file's size, 5 bytes from the bytes written
        // above.
        assertTrue(last.optString("avatar").endsWith("(5 bytes)"));

        form.findViewById(R.id.image).performClick();
        // Tapping the image opens an action sheet whose entries have no ids, so they are found by
        // text once the dialog is built.
        TestSupport.waitUntil("the action sheet", () -> ShadowDialog.getLatestDialog() != null
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete Image") != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(viewWithText(sheet.getWindow().getDecorView(), "Choose Image") != null);
        viewWithText(sheet.getWindow().getDecorView(), "Delete Image").performClick();
        TestSupport.waitForAlert();
        sent = TestSupport.received("deleteMemberProfilePic");
        assertEquals(LocalDB.memberID, sent.optJSONObject(sent.length() - 1).optString("memberID"));

        // Back returns to the profile, which must show the saved name Grace Hopper.
        activity.onBackPressed();
        TestSupport.waitUntil("the saved profile", () -> TestSupport.current(activity) instanceof ProfileFragment
                && text(TestSupport.current(activity).getView(), R.id.name).equals("Grace Hopper"));
    }

    /** A wrong password, empty login fields and the registration checks, each with its message. */
    @Test
    public void loginAndRegistrationChecks() {
        MainActivity activity = TestSupport.startApp();
        String email = "ada" + System.nanoTime() + "@example.com";
        register(activity, email, "ada" + System.nanoTime());
        // The account exists, so the login fails only on the password and must store no member id.
        login(activity, email, "wrong");
        assertEquals("Wrong e-mail or password!", TestSupport.alertMessage());
        assertEquals("", LocalDB.loadStringPreferences(LocalDB.MEMBERID, activity));
        assertTrue(TestSupport.current(activity) instanceof CommunityLogin);
        View login = TestSupport.current(activity).getView();
        // Clearing the password leaves one empty field, which is enough for the fill-all alert.
        type(login, R.id.pass, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please fill all fields!", TestSupport.alertMessage());

        login.findViewById(R.id.register).performClick();
        assertTrue(TestSupport.current(activity) instanceof Communityfragment);
        View form = TestSupport.current(activity).getView();
        // The registration form checks emptiness first, with its own mandatory-fields message.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", TestSupport.alertMessage());
        type(form, R.id.fname, "Ada");
        type(form, R.id.lname, "Lovelace");
        type(form, R.id.sname, "ada" + System.nanoTime());
        type(form, R.id.email, "ada.example.com");
        type(form, R.id.pass, "secret");
        type(form, R.id.cpass, "other");
        // Here state is typed instead of chosen; e-mail and confirmation are both wrong, and the
        // e-mail error is reported first.
        type(form, R.id.state, "Europe");
        form.findViewById(R.id.submit).performClick();
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());
        type(form, R.id.email, email);
        form.findViewById(R.id.submit).performClick();
        assertEquals("Password fields doesn't match!", TestSupport.alertMessage());
        type(form, R.id.cpass, "secret");
        // Every check passes, but this e-mail was registered at the start, so the form stays
        // current after the server's alert.
        form.findViewById(R.id.submit).performClick();
        TestSupport.waitForAlert();
        assertTrue(TestSupport.current(activity) instanceof Communityfragment);
    }

    /** Logout removes both rows and the stored member; a new start shows no profile rows. */
    @Test
    public void logoutForgetsTheMember() {
        MainActivity activity = loggedIn();
        // A second activity started while logged in also lists My Profile, so the rows come from
        // stored state rather than from the activity that logged in.
        assertTrue(rows(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("My Profile"));
        TestSupport.tapDrawerRow(activity, "Logout");
        assertFalse(rows(activity).contains("My Profile") || rows(activity).contains("Logout"));
        // Logout clears the static memberID; the fresh activity below shows the stored preference
        // is gone too.
        assertEquals("", LocalDB.memberID);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(rows(next).contains("My Profile"));
    }

    /** Newsletter: an invalid address is refused, a sign-up clears the fields, the same address again is refused. */
    @Test
    public void newsletterSignUp() {
        MainActivity activity = TestSupport.startApp();
        TestSupport.tapDrawerRow(activity, "Newsletter");
        assertTrue(TestSupport.current(activity) instanceof JoinNewsLatter);
        View form = TestSupport.current(activity).getView();
        type(form, R.id.username, "not-an-address");
        form.findViewById(R.id.enter).performClick();
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());

        String email = "news" + System.nanoTime() + "@example.com";
        type(form, R.id.username, email);
        form.findViewById(R.id.region).performClick();
        // Item 0 of the region chooser is Europe, which is written into the region field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Europe", text(form, R.id.region));
        form.findViewById(R.id.enter).performClick();
        TestSupport.waitForAlert();
        assertEquals("", text(form, R.id.username));
        assertEquals("", text(form, R.id.region));

        // The same address again is refused: the fields keep their text and the alert carries a
        // non-empty message.
        type(form, R.id.username, email);
        form.findViewById(R.id.enter).performClick();
        String refusal = TestSupport.waitForAlert();
        assertEquals(email, text(form, R.id.username));
        assertNotEquals("", refusal);
    }

    /** A form screen turns the content red, and leaving it white again. */
    @Test
    public void formScreenBackground() {
        MainActivity activity = TestSupport.startApp();
        int red = ContextCompat.getColor(activity, R.color.red);
        TestSupport.tapDrawerRow(activity, "Community");
        assertEquals(red, background(activity));
        TestSupport.current(activity).getView().findViewById(R.id.register).performClick();
        assertEquals(red, background(activity));
        // Back from registration returns to the community login, still a form screen, so the
        // background stays red.
        activity.onBackPressed();
        TestSupport.current(activity);
        assertEquals(red, background(activity));
        activity.onBackPressed();
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);
        // Only back on the home screen is the background white again.
        assertEquals(ContextCompat.getColor(activity, R.color.white), background(activity));
    }
}
