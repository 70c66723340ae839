/*
 * Shows the signed-in member's profile, fetched from "getMemberProfile" with LocalDB.memberID each
 * time the view is created. On a true status the response fills the name, screen name, region,
 * email and avatar and is stored in object; otherwise the server's msg is shown. The action_search
 * menu item opens EditProfile with that stored object, so editing starts from the last profile
 * fetched here.
 */
package com.dradalin.psd.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.MyEditText;
import com.dradalin.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    MyTextView name;
    MyEditText screen_name;
    MyEditText region;
    MyEditText email;
    ImageView image;
    /**
     * Last successful getMemberProfile response; it stays null until one arrives.
     */
    JSONObject object;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {

            case R.id.action_search:
                ((MainActivity) getActivity()).addFragment(EditProfile.getInstance(object), false);
                retVal = false;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;

        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated anew on each call, unlike EditProfile, so each return to this screen shows
        // empty fields until the fetch completes.
        View rootView = inflater.inflate(R.layout.profilefragment, container,
                false);
        name = (MyTextView) rootView.findViewById(R.id.name);
        screen_name = (MyEditText) rootView.findViewById(R.id.screen_name);
        region = (MyEditText) rootView.findViewById(R.id.region);
        email = (MyEditText) rootView.findViewById(R.id.email);
        image = (ImageView) rootView.findViewById(R.id.image);
        RequestParams params = new RequestParams();
        // The member comes from LocalDB, not from arguments, so this screen only shows the
        // signed-in member.
        params.put("memberID", LocalDB.memberID);
        API.post(getActivity(), "getMemberProfile", params, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject output) {
                if (output.optBoolean("status")) {
                    System.out.println(output);
                    object = output;
                    // The header joins first and last name with one space, the same way
                    // EditProfile builds it.
                    name.setText(output.optString("firstname") + " " + output.optString("lastname"));
                    screen_name.setText(output.optString("screenname"));
                    region.setText(output.optString("region"));
                    email.setText(output.optString("email"));
                    // fit scales the avatar into the view without centerCrop, unlike EditProfile.
                    Picasso.with(getActivity()).load(output.optString("avatar")).fit().placeholder(R.drawable.palaceholder).into(image);
                } else {
                    PSD.showAlert(getActivity(), output.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        return rootView;
    }

}
