/*
 * Checks the entered e-mail and password locally, then posts them to the "articleDownloadLogin"
 * endpoint through API.post. Only a response whose status is true stores the returned id, opens
 * the PDF and pops back. The PDF URL is built from PSD.pdfPath and PSD.pid, so PSD.pid must still
 * name the article that led to this form. Local check failures and server refusals both end in an
 * alert and leave the form on screen.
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
import com.dradalin.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Login for PDF downloads. On success it stores the PersonID that ArticleDetails checks before
 * opening a PDF, opens the article's PDF and goes back to the article. Register leads to
 * ArticleDownloadRegister.
 */
public class ArticleDownloadLogin extends SuperFragment {

    EditText email, pass;
    Button login, register;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.article_download_login, container, false);

        email = (EditText) rootView.findViewById(R.id.email);
        pass = (EditText) rootView.findViewById(R.id.pass);
        login = (Button) rootView.findViewById(R.id.login);
        register = (Button) rootView.findViewById(R.id.register);

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String emailstr = email.getText().toString();
                String passstr = pass.getText().toString();

                // Emptiness is tested before the format, so a blank e-mail gets the
                // fill-all-fields alert rather than the invalid-address one.
                if (emailstr.equals("") || passstr.equals("")) {
                    PSD.showAlert(getActivity(), "Please fill all fields!");
                } else if (!PSD.isValidEmail(emailstr)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");
                } else {

                    RequestParams params = new RequestParams();
                    params.put("Email", emailstr);
                    params.put("Password", passstr);

                    API.post(getActivity(), "articleDownloadLogin", params, new API.ResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject output) {

                            if (output.optBoolean("status")) {

                                // The id goes under LocalDB.PERSONID, not MEMBERID, so this login
                                // leaves the community key and the drawer as they are.
                                LocalDB.saveStringPreferences(LocalDB.PERSONID, output.optString("memberid"), getActivity());

                                // With pdfPath set to the server address plus "pdf/" in
                                // PSD.onCreate, a pid of 42 gives that address followed by
                                // "pdf/42".
                                PSD.openPDFLink(getActivity(), PSD.pdfPath + PSD.pid);

                                // Popping to the entry named "ArticleDetails" with flag 0 keeps
                                // that entry and removes everything above it, including this form
                                // and any register screen. The name matches because
                                // MainActivity.addFragment names each entry by the fragment's
                                // simple class name.
                                getFragmentManager().popBackStack("ArticleDetails", 0);

                            } else
                                PSD.showAlert(getActivity(), output.optString("msg"));
                        }

                        @Override
                        public void onFailure(Throwable e) {

                        }
                    });
                }
            }
        });

        // The register screen is pushed rather than added as top-level, so Back from it returns to
        // this form.
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new ArticleDownloadRegister(), false);
            }
        });

        return rootView;
    }
}
