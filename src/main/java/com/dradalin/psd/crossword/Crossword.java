/*
 * Fragment that fetches a crossword by file path from the "getPuzzle" endpoint, builds the
 * playable grid from the nested JSON reply, and counts elapsed play time. onCreateView inflates
 * once and keeps the view. It sends the request only when filePath is set, and on success it hands
 * the clues and cell list to a Gridview and starts a one-second timer. The Show All button reveals
 * the answers through the Gridview and stops the timer, and onDestroy also cancels the timer. The
 * screen is held in portrait between onStart and onStop.
 */
package com.dradalin.psd.crossword;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradalin.psd.API.API;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.crossword.Modal.Puzzle;
import com.dradalin.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class Crossword extends Fragment {
    /**
     * Must be set before onCreateView first runs; when it is null, the layout shows without a
     * puzzle and no request is sent.
     */
    public String filePath;
    View view;
    String jsonString = null;
    Timer timer;
    /**
     * Elapsed seconds, changed on the Timer thread and shown on the UI thread through
     * runOnUiThread.
     */
    int duration;
    MyTextView time;
    /**
     * Null until a successful response builds it, so Show All does nothing before then.
     */
    Gridview gridview;

    @Override
    public void onStart() {
        super.onStart();
        // Portrait is held from here until onStop releases it, again on each return.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so returning to the fragment reuses the
        // built grid and does not fetch the puzzle again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crossword, container, false);
            time = (MyTextView) view.findViewById(R.id.time);
            view.findViewById(R.id.showAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gridview != null) {
                        gridview.showAll();
                        // Stopping the timer freezes the shown time once the answers are revealed;
                        // setting it to null lets onDestroy skip it.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            });
            if (filePath == null) return view;
            final RequestParams params = new RequestParams();
            params.put("file", filePath);
            API.post(getActivity(), "getPuzzle", params,
                    new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // A false status shows the server's "msg" text as an alert instead of
                            // building a grid.
                            if (response.optBoolean("status")) {
                                try {
                                    JSONObject jsonObject = response.optJSONObject("puzzle");
                                    gridview = new Gridview((MainActivity) getActivity());
                                    // The puzzle is nested under crossword-compiler,
                                    // rectangular-puzzle, crossword. A missing level gives null
                                    // and the next call throws, and the catch below only prints
                                    // it.
                                    jsonObject = jsonObject.optJSONObject("crossword-compiler")
                                            .optJSONObject("rectangular-puzzle").optJSONObject("crossword");
                                    JSONArray clues = jsonObject.optJSONArray("clues");
                                    // Clue set 0 becomes the across clues and set 1 the down
                                    // clues; Gridview keys both by clue number.
                                    gridview.setHorizontalClues(clues.optJSONObject(0).optJSONArray("clue"));
                                    gridview.setVerticalClues(clues.optJSONObject(1).optJSONArray("clue"));
                                    JSONArray cells = jsonObject.optJSONObject("grid").optJSONArray("cell");

                                    ObjectMapper mapper = new ObjectMapper();
                                    // Jackson maps each cell object to a Puzzle, keeping the
                                    // reply's order, which Gridview.getView relies on for
                                    // placement.
                                    ArrayList<Puzzle> list = (ArrayList<Puzzle>) mapper.readValue(cells.toString(), new TypeReference<List<Puzzle>>() {
                                    });
                                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                                    // The grid's "-width" is used for both sides, so the board is
                                    // square; a width of 15 needs 225 cells in the list.
                                    int rows = jsonObject.optJSONObject("grid").optInt("-width");
                                    relativeLayout.addView(gridview.getView(rows, list));
                                    // Timing starts only once the grid has been added to the
                                    // screen.
                                    startTimer();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                PSD.showAlert(getActivity(), response.optString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
        }
        return view;
    }

    void startTimer() {
        // Each call restarts the count from zero.
        duration = 0;
        timer = new Timer();
        // Runs on the Timer's own thread with no initial delay, so the first tick shows 00:00:01
        // at once. The text change is posted to the UI thread because views may only be changed
        // there.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                duration += 1;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time.setText(stringifySecondCount(duration));
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the portrait lock set in onStart.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the background ticks, each of which calls getActivity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each shown as two digits. 3725
     * gives 1 h, 2 min, 5 s, shown as "01:02:05"; 65 gives "00:01:05".
     */
    public static String stringifySecondCount(int secondCount) {
        int hours = secondCount / 3600;
        secondCount = secondCount - (hours * 3600);
        int mins = secondCount / 60;
        secondCount = secondCount - (mins * 60);
        int secs = secondCount;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, mins, secs);
        } else if (mins > 0) {
            return String.format("00:%02d:%02d", mins, secs);
        } else {
            return String.format("00:00:%02d", secs);
        }
    }
}
