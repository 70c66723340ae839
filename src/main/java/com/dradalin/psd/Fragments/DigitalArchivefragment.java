/*
 * Shows a grid of archive files from the "digitalArchive" response, filtered by a chosen country
 * and year. onCreateView sizes the grid and calls getList, which stores the whole response in
 * archive, fills the country names and fills years and the grid from the first country's first
 * year. Tapping the country field opens countryPick, which sets countryPosition and calls getYear
 * to rebuild years and show that country's first year. Tapping the year field opens yearPick,
 * which calls getListFile for the chosen year of the country at countryPosition. getYear and
 * getListFile both read archive, so they need a successful getList first, and tapping a cell opens
 * that row's "path" through PSD.openLink.
 */
package com.dradalin.psd.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("Wakelock")
public class DigitalArchivefragment extends Fragment {

    /**
     * Stays -1 until a response with a true status sets it to 0. countryPick also uses it as the
     * preselected row, so -1 opens that dialog with no row checked.
     */
    int countryPosition = -1;
    GridView gridView;
    /**
     * The whole last successful response; getYear and getListFile read "countries" from it instead
     * of requesting again.
     */
    JSONObject archive;
    DigitalArchiveAdapter adapter;
    /**
     * One map per grid cell with keys title, path and imagePath, in adapter order, so a grid
     * position indexes it directly. Each load replaces the list rather than clearing it.
     */
    List<HashMap<String, String>> archiveList;
    // Empty until the archive arrives, so the pickers open empty before or without it.
    ArrayList<String> country = new ArrayList<String>();
    /**
     * Years of the country currently loaded, in the same order as its "Years" array, so an index
     * into this list is also an index into that array.
     */
    ArrayList<String> years = new ArrayList<String>();
    EditText countryEdit;
    EditText yearEdit;
    public static final int progress_bar_type = 0;
    String filename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.digitalarchive, container, false);
        gridView = (GridView) rootView.findViewById(R.id.homelist);
        // Each column gets at least 160 dp. For example, 1080 px at density 3.0 is 360 dp, and 360
        // / 160 = 2.25 truncates to 2 columns.
        final float scale = 160f;
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int numColumns = (int) (dpWidth / scale);
        gridView.setNumColumns(numColumns);
        countryEdit = (EditText) rootView.findViewById(R.id.name);
        yearEdit = (EditText) rootView.findViewById(R.id.year);
        yearEdit.setOnClickListener(fieldClick);
        countryEdit.setOnClickListener(fieldClick);
        // The request completes later, so the grid stays empty until onSuccess sets an adapter.
        getList();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // position is valid in archiveList because the current adapter was built from that
                // same list.
                PSD.openLink(getActivity(), archiveList.get(position).get("path"));
            }
        });
        return rootView;
    }

    public void getList() {
        API.post(getActivity(), "digitalArchive", null,
                new API.ResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject output) {
                        // The lists are replaced before status is checked, so a response with a
                        // false status leaves both pickers empty.
                        country = new ArrayList<String>();
                        years = new ArrayList<String>();
                        archiveList = new ArrayList<HashMap<String, String>>();
                        if (output.optBoolean("status")) {
                            // Matches the first country, whose name and files are shown below.
                            countryPosition = 0;
                            archive = output;
                            JSONArray arr = output.optJSONArray("countries");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject ob = arr.optJSONObject(i);
                                country.add(ob.optString("countryname"));
                                // Only the first country's years are read here; another country's
                                // years are read by getYear when it is picked.
                                if (i == 0) {
                                    countryEdit.setText(country.get(i));
                                    JSONArray arr1 = ob.optJSONArray("Years");
                                    for (int j = 0; j < arr1.length(); j++) {
                                        JSONObject obj = arr1.optJSONObject(j);
                                        years.add(obj.optString("Year"));
                                        // Only the first year's files fill the grid. optString
                                        // returns an empty string for a missing key, so a file
                                        // without imagePath still gets a row.
                                        if (j == 0 && i == 0) {
                                            yearEdit.setText(years.get(j));
                                            JSONArray arr2 = obj.optJSONArray("files");
                                            for (int k = 0; k < arr2.length(); k++) {
                                                JSONObject obje = arr2.optJSONObject(k);
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("title", obje.optString("title"));
                                                map.put("path", obje.optString("filepath"));
                                                map.put("imagePath", obje.optString("imagePath"));
                                                archiveList.add(map);
                                            }
                                            // The adapter is set only inside this branch, so a
                                            // response whose first country has no years leaves the
                                            // grid without an adapter.
                                            adapter = new DigitalArchiveAdapter(getActivity(), archiveList);
                                            gridView.setAdapter(adapter);
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // On failure the fields, lists and grid keep whatever they held before.
                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    View.OnClickListener fieldClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ids are those of the two fields given this listener in onCreateView.
            switch (v.getId()) {
                case R.id.year:
                    yearPick(years).show();
                    break;

                case R.id.name:
                    countryPick(country).show();
                    break;


            }


        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final float scale = 160f;
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int numColumns = (int) (dpWidth / scale);
        gridView.setNumColumns(numColumns);

    }

    /**
     * Uses strict getters, unlike getList. A missing key throws JSONException, and the catch then
     * stops midway, leaving years and archiveList only partly filled.
     */
    public void getYear(int position) {
        years = new ArrayList<String>();
        archiveList = new ArrayList<HashMap<String, String>>();
        // The country name is set before parsing, so the field changes even if the parsing below
        // fails.
        countryEdit.setText(country.get(position));
        try {
            JSONArray arr = archive.getJSONArray("countries");
            JSONArray arr1 = arr.getJSONObject(position).getJSONArray("Years");

            for (int j = 0; j < arr1.length(); j++) {
                JSONObject obj = arr1.getJSONObject(j);
                years.add(obj.getString("Year"));
                // Only the first year's files are shown, and its label goes into the year field.
                if (j == 0) {
                    yearEdit.setText(years.get(j));
                    JSONArray arr2 = obj.getJSONArray("files");
                    for (int k = 0; k < arr2.length(); k++) {
                        JSONObject obje = arr2.getJSONObject(k);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("title", obje.getString("title"));
                        map.put("path", obje.getString("filepath"));
                        map.put("imagePath", obje.optString("imagePath"));
                        archiveList.add(map);
                    }

                    // A new adapter over the new list replaces the old one, so positions used by
                    // the item click refer to the list built here.
                    adapter = new DigitalArchiveAdapter(getActivity(), archiveList);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes the years of the country at countryPosition.
     */
    public void getListFile(int position) {
        archiveList = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray arr = archive.getJSONArray("countries");
            // countryPick sets countryPosition before calling getYear, so this array and the years
            // list describe the same country.
            JSONArray arr1 = arr.getJSONObject(countryPosition).getJSONArray("Years");

            JSONObject obj = arr1.getJSONObject(position);
            // The label comes from years, which matches the "Years" array index for index.
            yearEdit.setText(years.get(position));
            JSONArray arr2 = obj.getJSONArray("files");
            for (int k = 0; k < arr2.length(); k++) {
                JSONObject obje = arr2.getJSONObject(k);
                HashMap<String, String> map = new HashMap<>();
                map.put("title", obje.getString("title"));
                map.put("path", obje.getString("filepath"));
                map.put("imagePath", obje.optString("imagePath"));
                archiveList.add(map);
            }

            adapter = new DigitalArchiveAdapter(getActivity(), archiveList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No row is preselected. which indexes the list passed in, which is the years list when the
     * dialog opened.
     */
    public Dialog yearPick(final ArrayList<String> list) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        CharSequence[] charSequenceItems = list
                .toArray(new CharSequence[list.size()]);
        ad.setSingleChoiceItems(charSequenceItems, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListFile(which);
                dialog.dismiss();

            }
        });
        return ad.create();
    }

    public Dialog countryPick(final ArrayList<String> list) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        CharSequence[] charSequenceItems = list
                .toArray(new CharSequence[list.size()]);
        // The current country is checked when the dialog opens, or no row while countryPosition is
        // -1.
        ad.setSingleChoiceItems(charSequenceItems, countryPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before getYear so a later getListFile reads this country's years.
                countryPosition = which;
                getYear(which);
                dialog.dismiss();

            }
        });
        return ad.create();
    }


}
