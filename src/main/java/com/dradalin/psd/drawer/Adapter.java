/*
 * Builds the drawer's menu as one flat list from a JSON array saved in local preferences. Each
 * top-level entry is followed at once by its second-level entries, and each of those by its
 * third-level entries. The list is therefore in depth-first order, and each item links to the item
 * above it. Every item carries a MenuEntry and an NLevelView callback that inflates its row only
 * when asked. The callback stores the page id as the label's tag, where the click handler in
 * FragmentDrawer reads it.
 */
package com.dradalin.psd.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter {

    /**
     * Parses the saved menu and returns the items built so far. Any exception, such as malformed
     * JSON or a missing required key, is printed and ends parsing. A failure partway through
     * leaves a shorter list, and an unreadable menu gives an empty one. The inflater and ListView
     * are captured by the row callbacks and used each time a row is drawn.
     */
    public static List<NLevelItem> makeList(Context context, final LayoutInflater inflater, final ListView mDrawerList) {
        List<NLevelItem> list = new ArrayList<NLevelItem>();
        try {
            JSONArray ar = new JSONArray(LocalDB.loadStringPreferences(LocalDB.MENU, context));
            for (int i = 0; i < ar.length(); i++) {

                JSONObject jsontemp = ar.getJSONObject(i);
                // getJSONObject throws when "submenus" is absent, so every top-level entry must
                // carry it, even when it has no children.
                JSONObject submenu = jsontemp.getJSONObject("submenus");

                // Top-level items have a null parent. The submenu status string becomes
                // MenuEntry.submenu, which later decides whether the row shows its arrow image.
                final NLevelItem grandParent=  new NLevelItem(new MenuEntry( jsontemp.getString("menutitle"), submenu.getString("status"),jsontemp.getString("pageid"),jsontemp.getString("pagetype")), null, new NLevelView() {
                    @Override
                    public View getView(NLevelItem item) {
                        View view = inflater.inflate(R.layout.list_group, null);
                        TextView tv = (TextView) view.findViewById(R.id.lblListHeader);
                        ImageView im = (ImageView) view.findViewById(R.id.image);
                        HashMap<String, String> entry = item.getWrappedObject().toMap();
                        tv.setText(entry.get("name"));
                        // The page id is kept in the label's tag, and FragmentDrawer's click
                        // handler reads it back to choose what to open.
                        tv.setTag(entry.get("pid"));
                        if (entry.get("submenu").equals("true")) {
                            im.setVisibility(View.VISIBLE);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // A tap on the arrow image is forwarded as a click on the
                                    // image's parent view at that view's list position, so it runs
                                    // the same handler as a tap on the row. The image's id is
                                    // passed as the row id.
                                    mDrawerList.performItemClick(
                                            (View) view.getParent(),
                                            mDrawerList.getPositionForView((View) view.getParent()),
                                            view.getId());
                                }
                            });
                        } else {
                            im.setVisibility(View.GONE);
                        }
                        return view;
                    }
                });

                // hasSubMenu makes the drawer's click handler expand or collapse this item instead
                // of opening a page.
                if (submenu.optString("status").equals("true")) {
                    grandParent.setHasSubMenu(true);
                }
                // The match is case-sensitive, so only the exact string "Custom" marks the item.
                // FragmentDrawer opens such items as an article list when their page id has no
                // fixed branch.
                if (jsontemp.optString("pagetype").equals("Custom")) {
                    grandParent.setIsCustom(true);
                }
                // Adding the parent before its children keeps the children directly after it in
                // the list.
                list.add(grandParent);

                if (submenu.getString("status").equals("true")) {
                    JSONArray submenuarr = submenu.getJSONArray("submenulist");
                    for (int j = 0; j < submenuarr.length(); j++) {
                        JSONObject stemp = submenuarr.getJSONObject(j);
                        JSONObject trmenu = stemp.getJSONObject("tertiarymenu");
                        // Second-level items link to their top-level item. Their view is built
                        // like the top level's, but with a 20-pixel left margin on the label to
                        // show the indent.
                        final NLevelItem parent =  new NLevelItem(new MenuEntry( stemp.getString("menutitle"), trmenu.getString("status"),stemp.getString("pageid"),stemp.getString("pagetype")), grandParent,
                                new NLevelView() {
                                    @Override
                                    public View getView(NLevelItem item) {

                                        HashMap<String, String> entry = item.getWrappedObject().toMap();

                                        View view = inflater.inflate(R.layout.list_group, null);
                                        TextView tv = (TextView) view.findViewById(R.id.lblListHeader);
                                        tv.setTag(entry.get("pid"));
                                        ImageView im = (ImageView) view.findViewById(R.id.image);

                                        tv.setText(entry.get("name"));
                                        ((RelativeLayout.LayoutParams)tv.getLayoutParams()).setMargins(20,0,0,0);

                                        if(entry.get("submenu").equals("true")) {
                                            im.setVisibility(View.VISIBLE);
                                            im.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    mDrawerList.performItemClick(
                                                            (View) view.getParent(),
                                                            mDrawerList.getPositionForView((View) view.getParent()),
                                                            view.getId());
                                                }
                                            });
                                        }else{
                                            im.setVisibility(View.GONE);
                                        }

                                        return view;
                                    }
                                });

                        // As at the top level, a tertiary status of "true" marks this item as
                        // expandable.
                        if (trmenu.optString("status").equals("true")) {
                            parent.setHasSubMenu(true);
                        }
                        if (stemp.optString("pagetype").equals("Custom")) {
                            parent.setIsCustom(true);
                        }
                        list.add(parent);
                        if (trmenu.getString("status").equals("true")) {
                            JSONArray trmenuarr = trmenu.getJSONArray("tertiarymenulist");
                            for (int k = 0; k < trmenuarr.length(); k++) {
                                JSONObject ttemp = trmenuarr.getJSONObject(k);
                                // Third-level items are leaves. Their submenu value is fixed to
                                // "false", they are never marked as having a submenu, and they use
                                // the list_item layout, which has no arrow image.
                                NLevelItem child =  new NLevelItem(new MenuEntry( ttemp.getString("menutitle"), "false",ttemp.getString("pageid"),ttemp.getString("pagetype")), parent,
                                        new NLevelView() {
                                            @Override
                                            public View getView(NLevelItem item) {
                                                View view = inflater.inflate(R.layout.list_item, null);
                                                TextView tv = (TextView) view.findViewById(R.id.lblListHeader);
                                                HashMap<String, String> entry = item.getWrappedObject().toMap();
                                                tv.setText(entry.get("name"));
                                                tv.setTag(entry.get("pid"));
                                                return view;
                                            }
                                        });
                                if (ttemp.optString("pagetype").equals("Custom")) {
                                    child.setIsCustom(true);
                                }
                                list.add(child);
                            }
                        }
                    }
                }
            }
        } catch (Exception e ){
            e.printStackTrace();
        }
        return list;
    }
}
