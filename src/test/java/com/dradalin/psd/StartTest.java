/*
 * Robolectric tests for starting the app and getting around in it. They cover the menu stored in
 * LocalDB at start, the drawer's expandable rows, the screens that drawer rows and home tiles
 * open, and a start whose menu request fails. The drawer is read by inflating each adapter row and
 * taking its header label. Home tiles are found among the RecyclerView's laid-out children. One
 * test also renders the whole window into a PNG file.
 */
package com.dradalin.psd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.Fragments.AboutPSDfragment;
import com.dradalin.psd.Fragments.ArticlesList;
import com.dradalin.psd.Fragments.HomeFragment;
import com.dradalin.psd.subscribe.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /**
     * Gives one label per adapter position, with the rows of collapsed groups absent, so indexOf
     * gives positions as the drawer shows them.
     */
    static List<String> rows(MainActivity activity) {
        ListView list = TestSupport.drawerList(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblListHeader)).getText().toString());
        return titles;
    }

    static void visibleTexts(View view, List<String> out) {
        if (!view.isShown()) return;
        // Unlike the screens' helper, this skips empty TextViews, so only readable texts are
        // collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
    }

    /** The start as a user sees it; also prints the screen's texts and saves target/home.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startStoresMenuAndShowsHome() throws Exception {
        MainActivity activity = TestSupport.startApp();
        // The stored menu includes a submenu entry that the collapsed drawer does not list.
        assertTrue(LocalDB.loadStringPreferences(LocalDB.MENU, activity).contains("Power Management"));
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);
        List<String> rows = rows(activity);
        assertEquals("Home", rows.get(0));
        assertTrue(rows.contains("Articles") && rows.contains("Subscribe") && !rows.contains("Power Management"));

        // Runs pending main-looper work so the tiles' adapter is filled before its items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(decor, texts);
        System.out.println("Visible texts: " + texts);
        // Power Management is visible even though the drawer hides it, so the text comes from a
        // home tile.
        assertTrue(texts.contains("Power Management"));
        // Native graphics mode makes draw render real pixels. The decor view must already have a
        // non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory; try-with-resources
        // closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void submenuRowsExpandAndCollapse() {
        MainActivity activity = TestSupport.startApp();
        TestSupport.tapDrawerRow(activity, "Articles");
        List<String> rows = rows(activity);
        // Expanding Articles puts its first child directly after it.
        assertEquals(rows.indexOf("Articles") + 1, rows.indexOf("Power Management"));
        assertFalse(rows.contains("Semiconductors"));
        TestSupport.tapDrawerRow(activity, "Technology");
        assertTrue(rows(activity).contains("Semiconductors"));
        // Tapping Articles again collapses it together with the nested Technology group.
        TestSupport.tapDrawerRow(activity, "Articles");
        assertFalse(rows(activity).contains("Power Management") || rows(activity).contains("Semiconductors"));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity activity = TestSupport.startApp();
        TestSupport.tapDrawerRow(activity, "About PSD");
        assertTrue(TestSupport.current(activity) instanceof AboutPSDfragment);
        // Also called in the middle of the test, between screens.
        TestSupport.finishRequests();

        TestSupport.tapDrawerRow(activity, "Articles");
        TestSupport.tapDrawerRow(activity, "Power Management");
        assertTrue(TestSupport.current(activity) instanceof ArticlesList);
        // A submenu screen is pushed onto the back stack, and Home pops it back down to zero.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        TestSupport.finishRequests();
        TestSupport.tapDrawerRow(activity, "Home");
        assertTrue(TestSupport.current(activity) instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        TestSupport.tapDrawerRow(activity, "Events");
        // Events opens no screen; it only shows this alert.
        assertEquals("We are working on this page!", TestSupport.alertMessage());

        TestSupport.tapDrawerRow(activity, "Privacy Policy");
        // Privacy Policy leaves the app by starting an activity for its page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("privacy-policy"));
    }

    @Test
    public void tileOpensItsPage() {
        MainActivity activity = TestSupport.startApp();
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // An exact measure and layout give the RecyclerView its tile children, and clickTile only
        // searches laid-out children.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        clickTile(tiles, "Subscribe");
        assertTrue(TestSupport.current(activity) instanceof Subscribe);
        // Back returns to the home screen, and the list is looked up again instead of reusing the
        // earlier reference.
        activity.onBackPressed();
        clickTile((RecyclerView) activity.findViewById(R.id.recyclerView), "Power Management");
        assertTrue(TestSupport.current(activity) instanceof ArticlesList);
    }

    static void clickTile(RecyclerView tiles, String name) {
        // Runs pending looper work first so that tiles bound after layout already show their
        // titles.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.text_title)).getText().toString().equals(name)) {
                tile.performClick();
                return;
            }
        }
        // Reached when no laid-out tile carries that title.
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void failedMenuStillOpensMain() {
        // The server is started directly rather than through startApp, so the failure can be armed
        // before Splash runs.
        TestSupport.startServer();
        TestSupport.failNext("getMenu");
        // setup takes Splash through create, start and resume.
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash still finishes and moves on after a failed menu request.
        TestSupport.waitUntil("MainActivity", () -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The failed request leaves the stored menu empty.
        assertEquals("", LocalDB.loadStringPreferences(LocalDB.MENU, splash));
    }
}
