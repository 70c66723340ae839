/*
 * Posts the entered credentials to the "communityLogin" endpoint. When the status is true, it
 * stores the returned member id under LocalDB.MEMBERID, updates the navigation drawer and leaves
 * the screen through the activity's back handling. The server's message is alerted for every
 * response, successful or not. Only emptiness is checked here; no e-mail format test is made,
 * unlike the article download form.
 */
package com.dradalin.psd.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.drawer.FragmentDrawer;
import com.dradalin.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Community login. The e-mail (or screen name) and password are posted to "communityLogin"; on
 * success the member id is stored and the drawer gains My Profile and Logout. Register opens
 * Communityfragment.
 */
public class CommunityLogin extends SuperFragment {

    EditText email, pass;
    Button login, register;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_login, container,
                false);
        email = (EditText) rootView.findViewById(R.id.email);
        pass = (EditText) rootView.findViewById(R.id.pass);
        login = (Button) rootView.findViewById(R.id.login);
        register = (Button) rootView.findViewById(R.id.register);

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String emailstr = email.getText().toString();
                String passstr = pass.getText().toString();

                if (emailstr.equals("") || passstr.equals("")) {
                    PSD.showAlert(getActivity(), "Please fill all fields!");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("Email", emailstr);
                    params.put("Password", passstr);

                    API.post(getActivity(), "communityLogin", params,
                            new API.ResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // The alert comes before the status check, so both outcomes
                                    // show the server's msg. On success the dialog stays up over
                                    // the screen that the back press then reveals.
                                    PSD.showAlert(getActivity(),
                                            response.optString("msg"));
                                    if (response.optBoolean("status")) {
                                        // The drawer has My Profile and Logout while a member is logged in.
                                        boolean loggedIn = !LocalDB.loadStringPreferences(LocalDB.MEMBERID, getActivity()).equals("");
                                        // The old value is read before this save, so loggedIn
                                        // records whether a member was already stored.
                                        // drawer.login() therefore runs only on the change from no
                                        // member to a member; a repeat login just replaces the
                                        // stored id.
                                        LocalDB.saveStringPreferences(LocalDB.MEMBERID,
                                                response.optString("memberid"), getActivity());
                                        // The drawer is found through the activity's support
                                        // fragment manager by its container id, the same lookup
                                        // MainActivity uses.
                                        FragmentDrawer drawer = (FragmentDrawer) getActivity()
                                                .getSupportFragmentManager()
                                                .findFragmentById(R.id.fragment_navigation_drawer);
                                        if (!loggedIn)
                                            drawer.login();
                                        // onBackPressed pops this form off the back stack,
                                        // returning to the screen that pushed it.
                                        getActivity().onBackPressed();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                }
                            });
                }
            }
        });

        // Communityfragment is pushed on top of this form instead of restarting the stack, so Back
        // comes back here.
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new Communityfragment(), false);
            }
        });
        return rootView;
    }
}
