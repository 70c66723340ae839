/*
 * Shows the about screen. The first time its view is created, it POSTs to aboutPSD, and if the
 * reply's status is true it lays the teams array out in a two-column staggered grid. Each team
 * becomes a section headed by its teamtype, with one cell per teammembers entry. A false status
 * shows the reply's msg in an alert, and a network failure leaves the list empty. The first
 * section's heading is hidden and its cells use the ll1 half of the cell layout, while later
 * sections use the ll2 half. Tapping a member's text opens an email chooser, and tapping the photo
 * opens it full size.
 */
package com.dradalin.psd.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.dradalin.psd.API.API;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.util.FullImage;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutPSDfragment extends Fragment {

    /**
     * Kept across onCreateView calls, so returning to this fragment reuses the filled view and
     * does not repeat the request.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);


            final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recyclerView);

            API.post(getActivity(), "aboutPSD", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // optBoolean accepts a boolean true or the string "true", and treats a missing
                    // status as false.
                    if (response.optBoolean("status")) {


                        // Two columns stacked vertically; the layout manager and adapter are
                        // attached only once data has arrived.
                        StaggeredGridLayoutManager recyclerLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        list.setLayoutManager(recyclerLayoutManager);
                        MainAdapter adapter = new MainAdapter(response.optJSONArray("teams"));
                        list.setAdapter(adapter);

                    } else {
                        PSD.showAlert(getActivity(), response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
        return rootView;
    }

    /**
     * Maps the teams array onto the sectioned-list library: each array index is a section and each
     * teammembers entry is an item, and the library derives absolute positions from these counts.
     */
    public class MainAdapter extends SectionedRecyclerViewAdapter<MainAdapter.MainVH> {

        JSONArray jsonArray;

        public MainAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getSectionCount() {
            return jsonArray.length();
        }

        @Override
        public int getItemCount(int section) {

            // For teams [{teammembers:[a,b]},{teammembers:[c]}], section 0 reports two items and
            // section 1 reports one, giving three cells plus two headers.
            return jsonArray.optJSONObject(section).optJSONArray("teammembers").length();
        }


        @Override
        public void onBindHeaderViewHolder(MainVH holder, final int section) {
            // The first team is shown without a heading and every later team with its teamtype;
            // visibility is set on each bind because holders are recycled.
            if (section == 0)
                holder.title.setVisibility(View.GONE);
            else
                holder.title.setVisibility(View.VISIBLE);

            holder.title.setText(jsonArray.optJSONObject(section).optString("teamtype"));
        }

        @Override
        public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {


            // This local shadows the adapter's field with this section's members, so
            // relativePosition indexes within the team.
            final JSONArray jsonArray = this.jsonArray.optJSONObject(section).optJSONArray("teammembers");
            final JSONObject jsonObject = jsonArray.optJSONObject(relativePosition);

            // The cell layout holds two alternative designs. Section 0 shows ll1 with title and
            // image, and every other section shows ll2 with title1 and image1. Both visibilities
            // are reset on each bind because a recycled holder may come from the other kind of
            // section.
            if(section == 0) {
                holder.ll2.setVisibility(View.GONE);
                holder.ll1.setVisibility(View.VISIBLE);
                // The introduction is HTML; Linkify then scans the rendered text so that URLs,
                // email addresses and phone numbers inside it become tappable.
                holder.title.setText(Html.fromHtml(jsonObject.optString("introduction")));

                Linkify.addLinks(holder.title, Linkify.ALL);
                holder.title.setAutoLinkMask(Linkify.ALL);
                holder.title.setLinksClickable(true);


                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A missing email key gives the empty string, so for such members the tap
                        // does nothing.
                        if (!jsonObject.optString("email").equals("")) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{jsonObject.optString("email")});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }

                    }
                });
                if (holder.imageView != null) {
                    // Picasso loads the photo, cropped to fill the view's measured size.
                    Picasso.with(getActivity()).load(jsonObject.optString("imagepath"))
                            .centerCrop().fit().into(holder.imageView);

                    // Opens the same image path in a FullImage fragment through
                    // MainActivity.addFragment; the cast requires the host activity to be
                    // MainActivity.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)getActivity()).addFragment(FullImage.newInstance(jsonObject.optString("imagepath")), false);
                        }
                    });
                }
            }else {

                holder.ll1.setVisibility(View.GONE);
                holder.ll2.setVisibility(View.VISIBLE);
                holder.title1.setText(Html.fromHtml(jsonObject.optString("introduction")));

                Linkify.addLinks(holder.title1, Linkify.ALL);
                holder.title1.setAutoLinkMask(Linkify.ALL);
                holder.title1.setLinksClickable(true);


                holder.title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!jsonObject.optString("email").equals("")) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{jsonObject.optString("email")});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }

                    }
                });
                if (holder.imageView1 != null) {
                    Picasso.with(getActivity()).load(jsonObject.optString("imagepath"))
                            .centerCrop().fit().into(holder.imageView1);


                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)getActivity()).addFragment(FullImage.newInstance(jsonObject.optString("imagepath")), false);
                        }
                    });
                }
            }

        }

        @Override
        public int getItemViewType(int section, int relativePosition, int absolutePosition) {
            // Cells of section 1 report view type 0, and other sections use the library's default
            // type; onCreateViewHolder inflates the same cell layout for every type except
            // VIEW_TYPE_HEADER.
            if (section == 1)
                return 0;
            return super.getItemViewType(section, relativePosition, absolutePosition);
        }


        @Override
        public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout;
            switch (viewType) {
                // Header rows get gridheader; every other type, including the 0 returned above for
                // section 1, gets about_grid.
                case VIEW_TYPE_HEADER:
                    layout = R.layout.gridheader;
                    break;
                default:
                    layout = R.layout.about_grid;
                    break;
            }
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new MainVH(v,viewType);
        }


        /**
         * Serves both headers and cells. Header holders keep only title, with the image fields and
         * title1 null and ll1 and ll2 left unset.
         */
        public class MainVH extends RecyclerView.ViewHolder {

            final TextView title;
            final ImageView imageView;
            final ImageView imageView1;
            final TextView title1;
            LinearLayout ll1;
            LinearLayout ll2;

            public MainVH(View itemView, int viewType) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.title);

                if (viewType != VIEW_TYPE_HEADER) {
                    imageView = (ImageView) itemView.findViewById(R.id.image);
                    imageView1 = (ImageView) itemView.findViewById(R.id.image1);
                    title1 = (TextView) itemView.findViewById(R.id.title1);
                    ll1 = (LinearLayout) itemView.findViewById(R.id.ll1);
                    ll2 = (LinearLayout) itemView.findViewById(R.id.ll2);
                } else {
                    imageView = null;
                    imageView1 = null;
                    title1 = null;
                }

            }
        }

    }
}
