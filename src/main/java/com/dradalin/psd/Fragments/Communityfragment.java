/*
 * Builds a community sign-up form, checks its fields when submit is tapped and posts them through
 * API.post to the registerCommunity endpoint. The region field is filled from a single-choice
 * dialog rather than typed. onCreateView binds the views, refills regions and wires both
 * listeners. statepicker reads regions and writes the chosen label into the state field, which the
 * submit check then requires to be non-empty. The server's msg is shown for every reply, and a
 * true status also leaves the screen through the activity's back action.
 */
package com.dradalin.psd.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class Communityfragment extends SuperFragment {

    /**
     * These view references are reassigned on every onCreateView, so the listeners always act on
     * the fields of the current layout.
     */
    EditText fname, lname, pass, cpass, email, scname, state;
    Button submit;
    /**
     * Region labels offered by statepicker; the picked label itself, not an index or code, is what
     * gets sent as Region.
     */
    ArrayList<String> regions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.communityform, container,
                false);
        fname = (EditText) rootView.findViewById(R.id.fname);
        lname = (EditText) rootView.findViewById(R.id.lname);
        pass = (EditText) rootView.findViewById(R.id.pass);
        cpass = (EditText) rootView.findViewById(R.id.cpass);
        email = (EditText) rootView.findViewById(R.id.email);
        scname = (EditText) rootView.findViewById(R.id.sname);
        state = (EditText) rootView.findViewById(R.id.state);
        submit = (Button) rootView.findViewById(R.id.submit);
        // The order here is the order shown in the picker, and statepicker maps the tapped index
        // straight back into this list. A view built again (back from the back stack) refills it.
        regions.clear();
        regions.add("Europe");
        regions.add("North America");
        regions.add("China");
        regions.add("Rest of Asia");
        regions.add("South America");
        regions.add("Other");
       
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are read untrimmed, so a field holding only spaces passes the empty check
                // below and is sent as typed.
                String fnamestr = fname.getText().toString();
                String lnamestr = lname.getText().toString();
                String passstr = pass.getText().toString();
                String cpassstr = cpass.getText().toString();
                String emailstr = email.getText().toString();
                String statestr = state.getText().toString();
                String scnamestr = scname.getText().toString();

                // Checks run in order and stop at the first failure: empty fields, then e-mail
                // format, then password match, so one tap shows at most one alert.
                if (fnamestr.equals("") || lnamestr.equals("")
                        || passstr.equals("") || cpassstr.equals("")
                        || scnamestr.equals("") || emailstr.equals("")
                        || statestr.equals("")) {
                    PSD.showAlert(getActivity(),
                            "Please fill all mandatory fields!");

                } else if (!PSD.isValidEmail(emailstr)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");

                } else if (!cpassstr.equals(passstr)) {
                    PSD.showAlert(getActivity(),
                            "Password fields doesn't match!");
                } else {
                    // The keys are the server's field names; Region carries the label picked in
                    // the dialog, for example "North America".
                    RequestParams params = new RequestParams();
                    params.put("FirstName", fnamestr);
                    params.put("LastName", lnamestr);
                    params.put("ScreenUserName", scnamestr);
                    params.put("Email", emailstr);
                    params.put("Password", passstr);
                    params.put("Region", statestr);

                    API.post(getActivity(), "registerCommunity", params,
                            new API.ResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    PSD.showAlert(getActivity(),
                                            response.optString("msg"));
                                    // The message is shown whatever the status, and only a true
                                    // status pops this screen.
                                    if (response.optBoolean("status"))
                                        getActivity().onBackPressed();
                                }

                                // A failed request shows nothing and leaves the form filled, so
                                // the user can tap submit again.
                                @Override
                                public void onFailure(Throwable error) {
                                }
                            });
                }

            }
        });
        state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog d = statepicker();
                d.show();
            }
        });
        return rootView;
    }

    /**
     * Builds a new dialog on each call and leaves showing it to the caller; it reads regions, so
     * it must run after onCreateView has filled that list.
     */
    public Dialog statepicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] array = regions.toArray(new CharSequence[regions.size()]);
        // -1 starts with nothing selected. `which` indexes regions, and a tap closes the dialog at
        // once.
        builder.setSingleChoiceItems(array, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        state.setText(regions.get(which));
                        dialog.dismiss();
                    }
                });
        return builder.create();

    }
}
