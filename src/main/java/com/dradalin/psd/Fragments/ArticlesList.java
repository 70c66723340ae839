/*
 * Lists the articles of one page, chosen by pageID, with a header row and an archive month picker.
 * getlist posts pageID and the chosen archive value to getArticlesList. It then puts a header map
 * with the page title and month label in front, rebuilds the month label and value lists from
 * archiveslist, and sets a new ArticlesCardAdapter. A tap on an article stores its id in the
 * shared PSD.pid and pushes ArticleDetails with the same pageID. Picking a month in monthpick
 * stores the choice and calls getlist again.
 */
package com.dradalin.psd.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.adapter.ArticlesCardAdapter;
import com.dradalin.psd.application.PSD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesList extends Fragment {

    ListView homelist;
    View rootView;
    /**
     * Header map at index 0, followed by one string map per article from the reply.
     */
    List<HashMap<String, String>> articlelist;
    /**
     * Labels and request values of the archive choices, kept index-aligned. Index 0 is Current
     * with the empty value.
     */
    List<String> monthlist;
    List<String> monthvalue;
    String pageID;
    /**
     * Label of the chosen month, shown as the header subtitle and passed to the adapter.
     */
    String date = "Current";
    /**
     * Value sent as date; "" asks for the current articles.
     */
    String dateval = "";
    /**
     * Index of the chosen month, preselected when monthpick opens again.
     */
    int monthposition = 0;

    /**
     * Creates the fragment for one page. pageID has to be set before the view is created, because
     * getlist sends it.
     */
    public static ArticlesList getInstance(String pageID) {
        ArticlesList articlelist = new ArticlesList();
        articlelist.pageID = pageID;
        return articlelist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and list are built once and reused, so coming back to this fragment does not
        // reload them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home, container, false);

            homelist = (ListView) rootView.findViewById(R.id.homelist);

            getlist();

            homelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The first row is the page header
                    if (position == 0) {
                        return;
                    }

                    // The row at index size() - 1 opens the month picker instead of an article.
                    if (position == articlelist.size() - 1) {
                        Dialog d = monthpick();
                        d.show();
                        return;
                    }

                    // ArticleDetails reads PSD.pid when it loads, so the id must be set before
                    // that fragment is added.
                    PSD.pid = articlelist.get(position).get("articleid");

                    ArticleDetails ad = new ArticleDetails();
                    ad.pageID = pageID;
                    ((MainActivity)getActivity()).addFragment(ad,false);
                    ((MainActivity)getActivity()).showAd();

                }
            });

        }
        return rootView;
    }


    public void getlist() {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("date",dateval);

        API.post(getActivity(), "getArticlesList", params, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject output) {
                if (output.optString("status").equals("true")) {

                    articlelist = new ArrayList<HashMap<String, String>>();

                    JSONArray arr = output.optJSONArray("articles");

                    // Gson turns each article object into a HashMap<String, String>.
                    articlelist = new Gson()
                            .fromJson(
                                    arr.toString(),
                                    new TypeToken<ArrayList<HashMap<String, String>>>() {
                                    }.getType());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("title",output.optString("pagetitle"));

                    // An empty month label is shown as Current.
                    if (date.equals("")) {
                        map.put("subtitle","Current");
                    }else {
                        map.put("subtitle",date);
                    }

                    articlelist.add(0, map);


                    monthlist = new ArrayList<>();
                    monthvalue = new ArrayList<>();

                    // Index 0 of both lists stands for the current articles, so picking it sends
                    // an empty date.
                    monthvalue.add("");
                    monthlist.add("Current");

                    arr = output.optJSONArray("archiveslist");

                    for(int i = 0;i<arr.length();i++){
                        JSONObject object = arr.optJSONObject(i);

                        monthlist.add(object.optString("itemtext"));
                        monthvalue.add(object.optString("itemvalue"));

                    }


                    // A new adapter is built on every load and also receives the month label.
                    final ArticlesCardAdapter adapter = new ArticlesCardAdapter(
                            getActivity(), getActivity()
                            .getApplicationContext(), articlelist, date);

                    homelist.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                } else
                    PSD.showAlert(getActivity(), output.optString("msg"));

            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    public Dialog monthpick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence[] cs = monthlist.toArray(new CharSequence[monthlist
                .size()]);

        // Preselects the last chosen month. A pick records its index, label and value, then
        // reloads the list. For example, picking index 2 sends monthvalue[2] as date and shows
        // monthlist[2] as the subtitle.
        builder.setSingleChoiceItems(cs, monthposition,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        monthposition = which;
                        date = monthlist.get(which);
                        dateval = monthvalue.get(which);

                        dialog.dismiss();

                        getlist();

                    }
                });

        return builder.create();
    }
}
