/*
 * Robolectric tests for the content screens opened from the drawer: the team page, the issue
 * archive, the video lists, the feed, the comic and the crossword. Each test starts the app and
 * opens a screen by its drawer row. It then waits through TestSupport.waitUntil for data from the
 * stub server, reads texts from adapter rows or laid-out views, and checks the fragments or
 * intents that taps lead to. The crossword helpers address squares by column and row and type
 * through an InputConnection, as a keyboard does.
 */
package com.dradalin.psd;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalin.psd.crossword.Crossword;
import com.dradalin.psd.util.FullImage;
import com.dradalin.psd.util.YoutubePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs after every test, even a failed one.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Opens the drawer row's screen and returns its view. */
    static View open(MainActivity a, String row) {
        TestSupport.tapDrawerRow(a, row);
        // The returned view may still be waiting for its data, so callers wait before reading it.
        return TestSupport.current(a).getView();
    }

    /** Waits for the list's adapter and returns the texts of view id in its rows. */
    static List<String> rows(final AdapterView<?> list, int id) {
        // A screen sets its adapter only once its data arrives, so a null adapter means the data
        // has not loaded yet.
        TestSupport.waitUntil("the list", () -> list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    static void tap(AdapterView<?> list, int i) {
        // Unlike the forms' picker helper, this passes the listener a real row view built for that
        // position; the id argument is the position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static void shownTexts(View v, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden headers and
        // everything inside them drop out.
        if (!v.isShown()) return;
        // Empty texts are kept, and buttons and edit fields count as well, since they extend
        // TextView.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shownTexts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void aboutListsTeamSectionsAndImageOpensFullImage() {
        MainActivity a = TestSupport.startApp();
        final RecyclerView list = (RecyclerView) open(a, "About PSD").findViewById(R.id.recyclerView);
        TestSupport.waitUntil("the teams", () -> list.getAdapter() != null);
        // An exact 640 x 3000 measure and layout make the RecyclerView create and place its rows;
        // before a layout pass it has no children to walk.
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 3000);
        List<String> texts = new ArrayList<>();
        shownTexts(list, texts);
        // The first section's header is hidden, the others show their team name.
        assertFalse(texts.contains("Editorial"));
        assertTrue(texts.contains("Sales"));
        // A member row shows the role and the description joined by a newline in one TextView.
        assertTrue(texts.contains("Editor-in-Chief\nLeads the technical coverage of power electronics."));
        assertTrue(texts.contains("Advertising Manager\nMedia data and advertising rates."));

        // findViewById returns the first image in view order, which belongs to the first laid-out
        // row.
        list.findViewById(R.id.image).performClick();
        assertTrue(TestSupport.current(a) instanceof FullImage);
    }

    @Test
    public void archiveShowsFirstYearAndPickersChangeFiles() {
        MainActivity a = TestSupport.startApp();
        // Without the archive (a failed request) the pickers open empty.
        TestSupport.failNext("digitalArchive");
        // Even without data the picker opens, as a dialog with no items.
        open(a, "Digital Archive").findViewById(R.id.year).performClick();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(empty.isShowing() && empty.getListView().getCount() == 0);
        empty.dismiss();

        // Opening the screen again makes a new request, and this one succeeds.
        View root = open(a, "Digital Archive");
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.homelist);
        EditText country = (EditText) root.findViewById(R.id.name);
        EditText year = (EditText) root.findViewById(R.id.year);
        // The defaults are the first region, Europe, and its first year, 2026, with that year's
        // issues listed newest first.
        assertEquals(Arrays.asList("PSD Europe November 2026", "PSD Europe October 2026"), rows(grid, R.id.title));
        assertEquals("Europe", country.getText().toString());
        assertEquals("2026", year.getText().toString());

        year.performClick();
        // Item 1 of the year list is the second year, 2025, which leaves a single issue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("2025", year.getText().toString());
        assertEquals(Arrays.asList("PSD Europe December 2025"), rows(grid, R.id.title));

        country.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("North America", country.getText().toString());
        // Changing the region resets the year to that region's first, 2026, instead of keeping
        // 2025.
        assertEquals("2026", year.getText().toString());
        assertEquals(Arrays.asList("PSD North America November 2026"), rows(grid, R.id.title));

        tap(grid, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The issue's PDF path under the server's base address is opened with an ACTION_VIEW
        // intent.
        assertEquals(TestSupport.server() + "archive/psd-na-2026-11.pdf", view.getDataString());
    }

    @Test
    public void videoTapStartsPlayerAndGermanVideoListsItsOwn() {
        MainActivity a = TestSupport.startApp();
        AdapterView<?> list = (AdapterView<?>) open(a, "Video").findViewById(R.id.list);
        assertEquals(Arrays.asList("Inside a 1 kW Server Power Supply", "Measuring Switching Losses"), rows(list, R.id.title));
        tap(list, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        // Row 1 starts the player activity with that row's id in the videoID extra.
        assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("psdVideo002", play.getStringExtra("videoID"));

        list = (AdapterView<?>) open(a, "German Video").findViewById(R.id.list);
        assertEquals(Arrays.asList("Leistungselektronik im Elektroauto"), rows(list, R.id.title));
    }

    @Test
    public void feedListsItemsAndTapOpensLink() {
        MainActivity a = TestSupport.startApp();
        AdapterView<?> list = (AdapterView<?>) open(a, "RSS Feed").findViewById(R.id.list);
        List<String> titles = rows(list, R.id.title);
        assertEquals(7, titles.size());
        assertEquals("SiC MOSFETs in Traction Inverters", titles.get(0));
        // Dates are read from the date view of the same rows, so index 0 matches the first title.
        assertEquals("Wed, 18 Nov 2026 08:00:00 GMT", rows(list, R.id.date).get(0));
        tap(list, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(TestSupport.server() + "articles/1004", view.getDataString());
    }

    @Test
    public void comicShowsTitleAndServerImage() {
        MainActivity a = TestSupport.startApp();
        View root = open(a, "Dilbert");
        final TextView title = (TextView) root.findViewById(R.id.title);
        final ImageView image = (ImageView) root.findViewById(R.id.image);
        // Time is advanced inside the condition so that each poll moves the app's clock on; the
        // delivery waits on that clock, not on real time.
        TestSupport.waitUntil("the comic", () -> {
            // Picasso delivers its results in batches 200 ms later on the app's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = image.getDrawable();
            // the server's image is 120 x 80, the placeholder 64 x 64
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
        });
        // The title is checked only after the image, by which time the screen has loaded.
        assertEquals("Bench Notes: The Floating Ground", title.getText().toString());
    }

    /** Square (x, y) of the 5 x 5 grid; Gridview adds them x-major. */
    static View square(ViewGroup grid, int x, int y) {
        // Column x holds five consecutive children: (0, 1) is child 1, (1, 0) is child 5 and (4,
        // 4) is child 24.
        return grid.getChildAt(x * 5 + y);
    }

    static EditText edit(ViewGroup grid, int x, int y) {
        // A black square keeps its EditText but hides it.
        return (EditText) square(grid, x, y).findViewById(R.id.edit);
    }

    /** Types as an on-screen keyboard does: capitals where the field asks for them. */
    static void type(EditText edit, String letter) {
        EditorInfo info = new EditorInfo();
        // Creating the connection fills info.inputType from the field, and the caps flag is read
        // from there.
        InputConnection ic = edit.onCreateInputConnection(info);
        boolean caps = (info.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
        // A newCursorPosition of 1 places the cursor after the committed letter.
        ic.commitText(caps ? letter.toUpperCase() : letter, 1);
    }

    @Test
    public void crosswordTypingCluesAndShowAll() throws Exception {
        MainActivity a = TestSupport.startApp();
        AdapterView<?> list = (AdapterView<?>) open(a, "Crossword").findViewById(R.id.list);
        assertEquals(Arrays.asList("Crossword 1: Power Basics", "Crossword 2: Signals"), rows(list, R.id.title));
        tap(list, 0);
        View root = TestSupport.current(a).getView();
        final ViewGroup holder = (ViewGroup) root.findViewById(R.id.relativeLayout);
        // The grid view is added to the holder only after the puzzle has loaded.
        TestSupport.waitUntil("the grid", () -> holder.getChildCount() > 0);
        ViewGroup grid = (ViewGroup) holder.getChildAt(0);
        assertEquals(25, grid.getChildCount());
        assertEquals("1", ((TextView) square(grid, 0, 0).findViewById(R.id.label)).getText().toString());
        // (1, 1) is a black square: character 1 of row "A#U#H" in the solution below is '#'.
        assertEquals(View.GONE, edit(grid, 1, 1).getVisibility());

        // A tap shows the across clue, a second tap on the same square the down clue.
        TextView question = (TextView) a.findViewById(R.id.question);
        View button = square(grid, 0, 0).findViewById(R.id.button);
        button.performClick();
        assertEquals("1 Units of power", question.getText().toString());
        button.performClick();
        assertEquals("1 Thin slice of silicon", question.getText().toString());

        // Down: a letter, small or capital, moves on to the square below, delete there goes back.
        type(edit(grid, 0, 0), "w");
        // The second tap left the down clue selected, so after the letter, focus moves to (0, 1),
        // the square below.
        assertEquals("W", edit(grid, 0, 0).getText().toString());
        assertTrue(edit(grid, 0, 1).isFocused());
        type(edit(grid, 0, 1), "A");
        assertTrue(edit(grid, 0, 2).isFocused());
        // Delete in the empty (0, 2) moves focus back up to (0, 1).
        edit(grid, 0, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(edit(grid, 0, 1).isFocused());

        final TextView time = (TextView) root.findViewById(R.id.time);
        // Waits until the timer shows any text, so the snapshot taken after showAll is of a clock
        // that had been running.
        TestSupport.waitUntil("the clock", () -> time.getText().length() > 0);
        root.findViewById(R.id.showAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String stopped = time.getText().toString();
        // Each string is one row, indexed as solution[y].charAt(x), with '#' marking black
        // squares. Row 0 reads WATTS across and column 0 reads WAFER down, matching the two clues
        // above.
        String[] solution = {"WATTS", "A#U#H", "FORCE", "E#N#E", "RESET"};
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++)
                if (solution[y].charAt(x) != '#')
                    assertEquals(String.valueOf(solution[y].charAt(x)), edit(grid, x, y).getText().toString());
        // After a real 1.5 s pause and a drained main looper, an unchanged time shows that showAll
        // stopped the clock.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, time.getText().toString());
    }

    @Test
    public void unknownPuzzleShowsServerMessage() {
        MainActivity a = TestSupport.startApp();
        Crossword crossword = new Crossword();
        // The path is set before the fragment is added and names a puzzle the server does not
        // have; the server's message comes back as the alert.
        crossword.filePath = "missing.xml";
        a.addFragment(crossword, false);
        assertEquals("Puzzle not found", TestSupport.waitForAlert());
    }
}
