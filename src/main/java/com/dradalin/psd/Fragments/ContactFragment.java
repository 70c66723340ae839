/*
 * Builds a contact form, validates it when submit is tapped and posts it through API.post to the
 * setContact endpoint. The state is chosen from a dialog instead of being typed. onCreateView
 * parses a constant JSON string into two parallel lists, sname for display and svalue for the
 * value sent. statepicker writes the chosen name into the state field and the matching value into
 * statevalue. The submit check looks only at the visible state text, while the request sends
 * statevalue. A true status clears the form, and the server's msg is shown either way.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFragment extends SuperFragment {

    EditText fName, lName, org, phone, email, comment, city, state;
    /**
     * Parallel lists: index i of sname is the label shown in the picker and index i of svalue is
     * what gets sent, so both must keep the same length and order.
     */
    ArrayList<String> sname, svalue;
    /**
     * Value of the last picked state; it stays empty until the picker is used, and it is what the
     * State parameter carries.
     */
    String statevalue = "";
    Button submit;
    /**
     * Each entry pairs a display name ending in a space with a value. US states and DC use a
     * two-letter code, such as "Alabama " with "AL", and Canadian provinces use the name without
     * the space, such as "Ontario " with "Ontario".
     */
    String statesJson = "{ \"status\": \"true\", \"state\": [ { \"name\": \"Alabama \", \"value\": \"AL\" }, { \"name\": \"Alaska \", \"value\": \"AK\" }, { \"name\": \"Arizona \", \"value\": \"AZ\" }, { \"name\": \"Arkansas \", \"value\": \"AR\" }, { \"name\": \"California \", \"value\": \"CA\" }, { \"name\": \"Colorado \", \"value\": \"CO\" }, { \"name\": \"Connecticut \", \"value\": \"CT\" }, { \"name\": \"Delaware \", \"value\": \"DE\" }, { \"name\": \"District of Columbia \", \"value\": \"DC\" }, { \"name\": \"Florida \", \"value\": \"FL\" }, { \"name\": \"Georgia \", \"value\": \"GA\" }, { \"name\": \"Hawaii \", \"value\": \"HI\" }, { \"name\": \"Idaho \", \"value\": \"ID\" }, { \"name\": \"Illinois \", \"value\": \"IL\" }, { \"name\": \"Indiana \", \"value\": \"IN\" }, { \"name\": \"Iowa \", \"value\": \"IA\" }, { \"name\": \"Kansas \", \"value\": \"KS\" }, { \"name\": \"Kentucky \", \"value\": \"KY\" }, { \"name\": \"Louisiana \", \"value\": \"LA\" }, { \"name\": \"Maine \", \"value\": \"ME\" }, { \"name\": \"Maryland \", \"value\": \"MD\" }, { \"name\": \"Massachusetts \", \"value\": \"MA\" }, { \"name\": \"Michigan \", \"value\": \"MI\" }, { \"name\": \"Minnesota \", \"value\": \"MN\" }, { \"name\": \"Mississippi \", \"value\": \"MS\" }, { \"name\": \"Missouri \", \"value\": \"MO\" }, { \"name\": \"Montana \", \"value\": \"MT\" }, { \"name\": \"Nebraska \", \"value\": \"NE\" }, { \"name\": \"Nevada \", \"value\": \"NV\" }, { \"name\": \"New Hampshire \", \"value\": \"NH\" }, { \"name\": \"New Jersey \", \"value\": \"NJ\" }, { \"name\": \"New Mexico \", \"value\": \"NM\" }, { \"name\": \"New York \", \"value\": \"NY\" }, { \"name\": \"North Carolina \", \"value\": \"NC\" }, { \"name\": \"North Dakota \", \"value\": \"ND\" }, { \"name\": \"Ohio \", \"value\": \"OH\" }, { \"name\": \"Oklahoma \", \"value\": \"OK\" }, { \"name\": \"Oregon \", \"value\": \"OR\" }, { \"name\": \"Pennsylvania \", \"value\": \"PA\" }, { \"name\": \"Rhode Island \", \"value\": \"RI\" }, { \"name\": \"South Carolina \", \"value\": \"SC\" }, { \"name\": \"South Dakota \", \"value\": \"SD\" }, { \"name\": \"Tennessee \", \"value\": \"TN\" }, { \"name\": \"Texas \", \"value\": \"TX\" }, { \"name\": \"Utah \", \"value\": \"UT\" }, { \"name\": \"Vermont \", \"value\": \"VT\" }, { \"name\": \"Virginia \", \"value\": \"VA\" }, { \"name\": \"Washington \", \"value\": \"WA\" }, { \"name\": \"West Virginia \", \"value\": \"WV\" }, { \"name\": \"Wisconsin \", \"value\": \"WI\" }, { \"name\": \"Wyoming \", \"value\": \"WY\" }, { \"name\": \"Alberta \", \"value\": \"Alberta\" }, { \"name\": \"British Columbia \", \"value\": \"British Columbia\" }, { \"name\": \"Manitoba \", \"value\": \"Manitoba\" }, { \"name\": \"New Brunswick \", \"value\": \"New Brunswick\" }, { \"name\": \"Newfoundland & Labrador \", \"value\": \"Newfoundland & Labrador\" }, { \"name\": \"Northwest Territories \", \"value\": \"Northwest Territories\" }, { \"name\": \"Nova Scotia \", \"value\": \"Nova Scotia\" }, { \"name\": \"Nunavut \", \"value\": \"Nunavut\" }, { \"name\": \"Ontario \", \"value\": \"Ontario\" }, { \"name\": \"Prince Edward Island \", \"value\": \"Prince Edward Island\" }, { \"name\": \"Qu\u00e9bec \", \"value\": \"Qu\u00e9bec\" }, { \"name\": \"Saskatchewan \", \"value\": \"Saskatchewan\" }, { \"name\": \"Yukon \", \"value\": \"Yukon\" } ] }";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contactform, container,
                false);
        fName = (EditText) rootView.findViewById(R.id.fname);
        lName = (EditText) rootView.findViewById(R.id.lname);
        org = (EditText) rootView.findViewById(R.id.org);
        phone = (EditText) rootView.findViewById(R.id.phone);
        email = (EditText) rootView.findViewById(R.id.email);
        comment = (EditText) rootView.findViewById(R.id.cmnt);
        city = (EditText) rootView.findViewById(R.id.city);
        state = (EditText) rootView.findViewById(R.id.state);
        submit = (Button) rootView.findViewById(R.id.submit);


        // Both lists are created anew from the string on every view creation, so returning to this
        // screen does not append duplicates.
        try {
            JSONArray arr = new JSONObject(statesJson).getJSONArray("state");
            sname = new ArrayList<>();
            svalue = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject ob = arr.getJSONObject(i);
                sname.add(ob.getString("name"));
                svalue.add(ob.getString("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes a field of only spaces count as empty in the check below, and
                // strips edge whitespace from what is sent.
                String fnamestr = fName.getText().toString().trim();
                String lnamestr = lName.getText().toString().trim();
                String orgstr = org.getText().toString().trim();
                String phonestr = phone.getText().toString().trim();
                String citystr = city.getText().toString().trim();
                String emailstr = email.getText().toString().trim();
                String statestr = state.getText().toString().trim();
                String cmntstr = comment.getText().toString().trim();

                // The comment is the one field left out of this check, so it may be sent empty;
                // empty fields are reported before a bad e-mail format.
                if (fnamestr.equals("") || lnamestr.equals("")
                        || orgstr.equals("") || phonestr.equals("")
                        || citystr.equals("") || emailstr.equals("")
                        || statestr.equals("")) {
                    PSD.showAlert(getActivity(),
                            "Please fill all mandatory fields!");

                } else if (!PSD.isValidEmail(emailstr)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");

                } else {
                    RequestParams params = new RequestParams();
                    params.put("FirstName", fnamestr);
                    params.put("LastName", lnamestr);
                    params.put("Organization", orgstr);
                    params.put("EmailID", emailstr);
                    params.put("Telephone", phonestr);
                    params.put("Comments", cmntstr);
                    params.put("City", citystr);
                    // State takes statevalue, not the text in the field, so picking "California "
                    // sends "CA".
                    params.put("State", statevalue);

                    API.post(getActivity(), "setContact", params, new API.ResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Only a true status clears the fields, so after a rejected send the
                            // user can correct the form and resend without retyping.
                            if (response.optBoolean("status")) {
                                fName.setText("");
                                lName.setText("");
                                org.setText("");
                                phone.setText("");
                                state.setText("");
                                city.setText("");
                                email.setText("");
                                comment.setText("");
                            }
                            // The server's msg is shown after any clearing, for success and
                            // rejection alike.
                            PSD.showAlert(getActivity(), response.optString("msg"));
                        }

                        // A failed request shows no alert and keeps every typed value.
                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
                }
            }
        });
        // Each tap on the state field builds and shows a new picker dialog.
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
     * Makes a new dialog on each call and relies on sname having been filled in onCreateView; the
     * -1 opens it with no row selected.
     */
    public Dialog statepicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] array = sname.toArray(new CharSequence[sname.size()]);
        builder.setSingleChoiceItems(array, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and the same index picks the value from svalue;
                        // for example, row 0 puts "Alabama " in the field and "AL" in statevalue.
                        state.setText(sname.get(which));
                        statevalue = svalue.get(which);
                        // Dismissing on the tap makes a single tap both choose and close.
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
