/*
 * Robolectric tests that drive MainActivity through the articles feature as a user would: the page
 * list, opening a card, the month picker, PDF download behind login or registration, sharing,
 * media in an article and push notifications. The static helpers build on one another, so
 * startArticle runs startApp, openList and openArticle in turn, and each waits with
 * TestSupport.waitUntil for asynchronous loads instead of sleeping. Checks cover both the screen
 * and the JSON bodies that TestSupport.received records for each server call, always reading the
 * last entry because the array can hold earlier posts.
 */
package com.dradalin.psd;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.Fragments.ArticleDetails;
import com.dradalin.psd.Fragments.ArticleDownloadLogin;
import com.dradalin.psd.Fragments.ArticleDownloadRegister;
import com.dradalin.psd.Fragments.ArticlesList;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.util.FullImage;
import com.dradalin.psd.util.YoutubePlayer;
import com.facebook.FacebookActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * JUnit calls this after every test, including failed ones, so the request clean-up is never
     * skipped.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Drawer: Articles > Power Management (page 201); returns the loaded list. */
    static ListView openList(MainActivity a) {
        // First the group row, then its child row; the list counts as loaded only once the
        // fragment has set an adapter.
        TestSupport.tapDrawerRow(a, "Articles");
        TestSupport.tapDrawerRow(a, "Power Management");
        ArticlesList fragment = (ArticlesList) TestSupport.current(a);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.homelist);
        TestSupport.waitUntil("the article list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter with a null convertView, so a row can be read
     * whether or not it is on screen.
     */
    static String text(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each adapter item is a Map; the row whose articleid matches is returned, and a missing id
     * fails the test with the id in the message instead of yielding an index.
     */
    static int rowOf(ListView list, String articleID) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (articleID.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("articleid")))
                return i;
        throw new AssertionError("no row for article " + articleID);
    }

    /** Taps the article's card and waits for its details. */
    static ArticleDetails openArticle(MainActivity a, ListView list, String articleID) {
        int row = rowOf(list, articleID);
        // With a null view this still runs the list's item click listener; position and id are
        // both the row index.
        list.performItemClick(null, row, row);
        final ArticleDetails details = (ArticleDetails) TestSupport.current(a);
        // The details fragment becomes current at once but makes its view visible only after the
        // article has loaded, so visibility is the wait condition.
        TestSupport.waitUntil("the article", () -> details.getView().getVisibility() == View.VISIBLE);
        return details;
    }

    static ArticleDetails startArticle(String articleID) {
        MainActivity a = TestSupport.startApp();
        return openArticle(a, openList(a), articleID);
    }

    static String textOf(ArticleDetails details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment f, int id, String value) {
        ((EditText) f.getView().findViewById(id)).setText(value);
    }

    /**
     * Values must follow the ids' order fname, lname, org, email, pass, cpass, state; fewer than
     * seven throws ArrayIndexOutOfBoundsException.
     */
    static void fill(ArticleDownloadRegister f, String... values) {
        int[] ids = {R.id.fname, R.id.lname, R.id.org, R.id.email, R.id.pass, R.id.cpass, R.id.state};
        for (int i = 0; i < ids.length; i++)
            type(f, ids[i], values[i]);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    @Test
    public void pageListOpensArticle() {
        MainActivity a = TestSupport.startApp();
        ListView list = openList(a);
        // The last row is the month chooser that the next test taps, so its date field shows the
        // selected month, Current before any pick.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Power Management", text(list, 0, R.id.title));
        assertEquals("Current", text(list, 0, R.id.subtitle));
        assertEquals("Current", text(list, last, R.id.date));
        int row = rowOf(list, "1001");
        // The card's title is read before opening so the heading can be compared without
        // hard-coding the article text.
        String title = text(list, row, R.id.title);

        ArticleDetails details = openArticle(a, list, "1001");
        // Opening an article first raises an alert with this message.
        assertEquals("An ad is shown here.", TestSupport.alertMessage());
        assertEquals(title, textOf(details, R.id.heading));
        assertFalse(textOf(details, R.id.date).isEmpty());
        // The article body reaches the WebView through loadDataWithBaseURL, and the shadow keeps
        // the last HTML passed, so the checks below inspect the markup the app built.
        String html = shadowOf((WebView) details.getView().findViewById(R.id.info)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("src=\"http://www.youtube.com/embed/dQw4w9WgXcQ\""));
        assertTrue(html, html.contains("width=\"100%\"") && !html.contains("https://www.youtube.com"));
        assertTrue(html, html.contains("color:#1a5276") && html.endsWith("wide-bandgap parts</a>.</p>"));

        // The toolbar's button is the up arrow on an article: it goes back to the list.
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child without an id, so it is found by type;
        // this clicks every ImageButton in the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(TestSupport.current(a) instanceof ArticlesList);
        // The same button must not also have opened the navigation drawer on the way back.
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void monthPickerReloadsWithChosenMonth() {
        MainActivity a = TestSupport.startApp();
        final ListView list = openList(a);
        // The list counts as reloaded once a different adapter object is set, so the old reference
        // is kept for comparison.
        Object before = list.getAdapter();
        // Tapping the last row opens the month picker as an AlertDialog whose items the shadow
        // exposes.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] months = shadowOf(picker).getItems();
        assertEquals("Current", months[0].toString());
        // Item 0 is Current; item 2 is chosen and its label kept to compare with the reloaded
        // list.
        String month = months[2].toString();
        shadowOf(picker).clickOnItem(2);
        TestSupport.waitUntil("the month's list", () -> list.getAdapter() != before);

        // For October 2026 the list has three rows, article 1003 second, and the month label in
        // the first row's subtitle and in the last row's date.
        assertEquals("October 2026", month);
        assertEquals(month, text(list, 0, R.id.subtitle));
        assertEquals(month, text(list, 2, R.id.date));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, rowOf(list, "1003"));
        // The request carries the page id 201 and the month as year-month: October 2026 is sent as
        // 2026-10.
        JSONArray sent = TestSupport.received("getArticlesList");
        assertEquals("201", sent.optJSONObject(sent.length() - 1).optString("pageID"));
        assertEquals("2026-10", sent.optJSONObject(sent.length() - 1).optString("date"));
    }

    @Test
    public void pdfNeedsLoginOrRegistrationThenOpens() throws Exception {
        ArticleDetails details = startArticle("1001");
        MainActivity a = (MainActivity) details.getActivity();
        // The PDF URL is PSD.pdfPath followed by the article id.
        String pdf = PSD.pdfPath + "1001";
        // nanoTime makes the address unique, so registration is not refused for an address used
        // before.
        String email = "pdf" + System.nanoTime() + "@example.com";

        // With no PersonID stored, the PDF action opens the login form, whose register button
        // leads to the registration form.
        shadowOf(a).clickMenuItem(R.id.action_pdf);
        ArticleDownloadLogin login = (ArticleDownloadLogin) TestSupport.current(a);
        click(login, R.id.register);
        ArticleDownloadRegister register = (ArticleDownloadRegister) TestSupport.current(a);
        fill(register, "Ada", "Lovelace", "Engines Ltd", email, "secret1", "secret1", "Europe");
        click(register, R.id.submit);
        // Registration ends with an alert; the PDF is then opened and the screen returns to the
        // article.
        TestSupport.waitForAlert();
        assertPdfOpened(a, pdf);
        // Registration stored the new person's id in preferences under PersonID.
        String person = LocalDB.loadStringPreferences("PersonID", a);
        assertFalse(person.isEmpty());
        // Opens a real connection to check the server serves the file as application/pdf.
        assertEquals("application/pdf", new URL(pdf).openConnection().getContentType());

        // With a PersonID the PDF opens at once.
        shadowOf(a).clickMenuItem(R.id.action_pdf);
        assertPdfOpened(a, pdf);

        // Without a stored PersonID (another device) the login comes first: wrong password, then right.
        LocalDB.removeStringPreference("PersonID", a);
        shadowOf(a).clickMenuItem(R.id.action_pdf);
        login = (ArticleDownloadLogin) TestSupport.current(a);
        type(login, R.id.email, email);
        type(login, R.id.pass, "wrong");
        click(login, R.id.login);
        // A wrong password shows this alert and leaves the login form current, so the same
        // fragment is retyped.
        assertEquals("Wrong e-mail or password!", TestSupport.waitForAlert());
        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        // Polls preferences until the login stores a PersonID, which must equal the one
        // registration stored.
        TestSupport.waitUntil("the login", () -> !LocalDB.loadStringPreferences("PersonID", a).isEmpty());
        assertEquals(person, LocalDB.loadStringPreferences("PersonID", a));
        assertPdfOpened(a, pdf);
    }

    /** The PDF link was opened and the screen is back on the article. */
    static void assertPdfOpened(MainActivity a, String pdf) {
        // getNextStartedActivity removes the intent it returns, so each call checks only the
        // launch that followed the latest PDF action.
        assertEquals(Uri.parse(pdf), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(TestSupport.current(a) instanceof ArticleDetails);
    }

    /**
     * Total requests the two form endpoints have received so far; formChecks compares it before
     * and after the checks to prove none was posted.
     */
    static int posts() {
        return TestSupport.received("articleDownloadLogin").length() + TestSupport.received("articleDownloadRegister").length();
    }

    /** The forms' checks: nothing is posted while a field is empty, the e-mail bad or the passwords differ. */
    @Test
    public void formChecks() {
        ArticleDetails details = startArticle("1001");
        MainActivity a = (MainActivity) details.getActivity();
        shadowOf(a).clickMenuItem(R.id.action_pdf);
        // Counted after the PDF action, so only posts caused by the checks below could change it.
        int posts = posts();
        ArticleDownloadLogin login = (ArticleDownloadLogin) TestSupport.current(a);
        // With both login fields blank, the emptiness alert comes before any e-mail check.
        click(login, R.id.login);
        assertEquals("Please fill all fields!", TestSupport.alertMessage());
        type(login, R.id.email, "not-an-address");
        type(login, R.id.pass, "x");
        click(login, R.id.login);
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());

        click(login, R.id.register);
        ArticleDownloadRegister register = (ArticleDownloadRegister) TestSupport.current(a);
        // Only state is left empty, so the field check fails although every other value is valid.
        fill(register, "Ada", "Lovelace", "Engines Ltd", "ada@example.com", "secret1", "secret1", "");
        click(register, R.id.submit);
        assertEquals("Please fill all fields!", TestSupport.alertMessage());
        type(register, R.id.state, "Europe");
        type(register, R.id.email, "ada@");
        click(register, R.id.submit);
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());
        type(register, R.id.email, "ada@example.com");
        // With a valid e-mail, only the differing confirmation remains to reject the form.
        type(register, R.id.cpass, "secret2");
        click(register, R.id.submit);
        assertEquals("Password fields doesn't match!", TestSupport.alertMessage());
        // Runs queued main-thread work, so a post started by any click above would already be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posts, posts());
    }

    @Test
    public void shareItemReachesShareDialog() {
        ArticleDetails details = startArticle("1001");
        MainActivity a = (MainActivity) details.getActivity();
        // Granted at install on a device.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The share item launches FacebookActivity, the Facebook SDK activity that hosts its
        // dialogs.
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Lets the clock run: Picasso batches its results for 200 ms before showing them. */
    static boolean loaded(ImageView image) {
        // Each call advances the main looper 50 ms and waitUntil repeats it, so Picasso's 200 ms
        // batch arrives after about four polls; the drawable then changes from the placeholder to
        // Picasso's own drawable class, checked by name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void articleMediaFullImageVideoAndAudio() {
        ArticleDetails details = startArticle("1001");
        MainActivity a = (MainActivity) details.getActivity();

        // Tapping the article image opens FullImage; the wait covers Picasso's download and back
        // returns to the article.
        details.getView().findViewById(R.id.image).performClick();
        FullImage full = (FullImage) TestSupport.current(a);
        final ImageView image = (ImageView) full.getView().findViewById(R.id.image);
        TestSupport.waitUntil("the image", () -> loaded(image));
        a.onBackPressed();

        // Link taps: the server's article image opens full screen, any other link the browser.
        WebView info = (WebView) details.getView().findViewById(R.id.info);
        // Collects the href values of the article HTML in order: the first must be the server's
        // article image, the second an ordinary link.
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(info).getLastLoadDataWithBaseURL().data);
        links.find();
        // Calls the WebView client as a link tap would; the image link must open a fragment
        // holding that URL under url in its arguments.
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, links.group(1));
        assertEquals(links.group(1), TestSupport.current(a).getArguments().getString("url"));
        a.onBackPressed();
        links.find();
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, links.group(1));
        // The other link must leave the app through a started activity whose data is the link
        // itself.
        assertEquals(links.group(1), shadowOf(a).getNextStartedActivity().getDataString());

        // The WebView shows a custom view when embedded video goes full screen; the chrome client
        // answers by starting YoutubePlayer with the video id.
        shadowOf(info).getWebChromeClient().onShowCustomView(new View(a), null);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("videoID"));
        // Builds the player activity from that intent; the check expects the player view's first
        // child to be a TextView naming the video.
        YoutubePlayer player = Robolectric.buildActivity(YoutubePlayer.class, video).setup().get();
        TextView screen = (TextView) ((ViewGroup) player.findViewById(R.id.youtube_view)).getChildAt(0);
        assertEquals("YouTube video dQw4w9WgXcQ", screen.getText().toString());

        // An article with an audio file: the player is bound to it after 3 s, its space encoded.
        final DataSource[] audio = new DataSource[1];
        // Robolectric consults this provider for each data source given to a MediaPlayer; it
        // records the source and reports a 65000 ms clip, which the screen shows as 1:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            audio[0] = source;
            return new ShadowMediaPlayer.MediaInfo(65000, 0);
        });
        a.onBackPressed();
        // Back from the article leaves the list fragment current, so its ListView is looked up
        // again.
        ListView list = (ListView) TestSupport.current(a).getView().findViewById(R.id.homelist);
        openArticle(a, list, "1002");
        a.onBackPressed(); // left within the 3 s: no player is bound
        // Letting 3 s pass after leaving proves the delayed bind was cancelled: no data source
        // reached the provider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, audio[0]);
        details = openArticle(a, list, "1002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final TextView total = (TextView) details.getView().findViewById(R.id.total_time);
        TestSupport.waitUntil("the audio", () -> total.getText().toString().equals("1:05"));
        // The file name's space reaches MediaPlayer as %20 under API.MAIN_URL's media folder.
        assertEquals(DataSource.toDataSource(API.MAIN_URL + "media/interview%20one.wav"), audio[0]);
    }

    @Test
    public void pushMessagesPostNotificationsOpeningTheirArticles() {
        TestSupport.startApp();
        // Builds the intent that delivers a Firebase message and runs onStartCommand on a new
        // service instance, so each message is handled as a delivered one.
        for (String id : new String[]{"1001", "1002"}) {
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("from", "/topics/news").putExtra("title", "New article " + id).putExtra("article_id", id);
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        }

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the article id as their number, so both can be found; the
        // first is still there after the second arrived.
        Notification first = shadowOf(manager).getNotification(1001);
        assertEquals("1001", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("article_id"));
        Notification notification = shadowOf(manager).getNotification(1002);
        assertEquals("New article 1002", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("article_id"));

        // Starting MainActivity with the notification's intent must open that article directly,
        // and its detail request must carry the id.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        final ArticleDetails details = (ArticleDetails) TestSupport.current(a);
        TestSupport.waitUntil("the article", () -> !textOf(details, R.id.heading).isEmpty());
        JSONArray sent = TestSupport.received("getArticleDetail1");
        assertEquals("1002", sent.optJSONObject(sent.length() - 1).optString("articleID"));
    }
}
