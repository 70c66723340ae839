/*
 * Shows the advertising enquiry form, checks it on submit and posts it to the backend's
 * setAdvertising action. A tap on submit reads the six text fields. It rejects the form if any of
 * the five required fields is empty or the address fails PSD.isValidEmail; otherwise it sends the
 * values as request parameters through API.post. The fields are cleared only when the reply
 * reports success, and the reply's message is shown either way.
 */
package com.dradalin.psd.subscribe;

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

import org.json.JSONObject;

public class Advertisefragment extends SuperFragment{
    EditText fname,lname,org,phone,email,cmnt;
    Button submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.advertiseform, container, false);

        // The views are kept in fields so the submit listener and the response handler can read
        // and clear them later.
        fname=(EditText) rootView.findViewById(R.id.fname);
        lname=(EditText) rootView.findViewById(R.id.lname);
        org=(EditText) rootView.findViewById(R.id.org);
        phone=(EditText) rootView.findViewById(R.id.phone);
        email=(EditText) rootView.findViewById(R.id.email);
        cmnt=(EditText) rootView.findViewById(R.id.cmnt);
        submit=(Button) rootView.findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fnamestr=fname.getText().toString();
                String lnamestr=lname.getText().toString();
                String orgstr=org.getText().toString();
                String phonestr=phone.getText().toString();
                String emailstr=email.getText().toString();
                String cmntstr=cmnt.getText().toString();

                // Comments is the only optional field. equals("") catches only truly empty input,
                // so a field holding just spaces passes.
                if(fnamestr.equals("")||lnamestr.equals("")||orgstr.equals("")||phonestr.equals("")||emailstr.equals(""))
                {
                    PSD.showAlert(getActivity(), "Please fill all mandatory fields!");
                }

                else if(!PSD.isValidEmail(emailstr)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");
                }
                else
                {

                    // The keys are the parameter names the server reads, so renaming one changes
                    // what is sent.
                    RequestParams params = new RequestParams();
                    params.put("FirstName", fnamestr);
                    params.put("LastName", lnamestr);
                    params.put("Organization",orgstr);
                    params.put("EmailID", emailstr);
                    params.put("Telephone", phonestr);
                    params.put("Comments", cmntstr);

                    // setAdvertising is the action name given to API.post, and the reply reaches
                    // onSuccess as a JSONObject.
                    API.post(getActivity(), "setAdvertising", params, new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // optBoolean yields false when status is missing or cannot be read as
                            // a boolean, so the form stays filled unless success is reported.
                            if(response.optBoolean("status"))
                            {
                                fname.setText("");
                                lname.setText("");
                                org.setText("");
                                phone.setText("");
                                email.setText("");
                                cmnt.setText("");
                            }
                            PSD.showAlert(getActivity(), response.optString("msg"));
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
                }
            }
        });

        return rootView;
    }


}
