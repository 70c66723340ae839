/*
 * A registration form shown before an article PDF can be downloaded. Submit checks that all seven
 * fields are filled, that the e-mail is valid and that both passwords match, then posts the data
 * to articleDownloadRegister. A reply with a true status stores the returned memberid as PERSONID,
 * opens the PDF for PSD.pid and pops back to the ArticleDetails entry. The region field is filled
 * from a single-choice dialog that statePicker builds from the regions list.
 */
package com.dradalin.psd.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.SuperFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ArticleDownloadRegister extends SuperFragment {

    EditText fname, lname, pass, cpass, email, org;
    Button submit;

    EditText state;
    /**
     * Choices offered by statePicker, added in onCreateView.
     */
    ArrayList<String> regions = new ArrayList<>();
    /**
     * Reply of the countryList request as a JSON string. It stays null until that request
     * succeeds.
     */
    String countryString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.article_download_register, container, false);

        fname = (EditText) rootView.findViewById(R.id.fname);
        lname = (EditText) rootView.findViewById(R.id.lname);
        pass = (EditText) rootView.findViewById(R.id.pass);
        cpass = (EditText) rootView.findViewById(R.id.cpass);
        email = (EditText) rootView.findViewById(R.id.email);
        org = (EditText) rootView.findViewById(R.id.org);
        state = (EditText) rootView.findViewById(R.id.state);
        submit = (Button) rootView.findViewById(R.id.submit);

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryCodeList(getActivity(),state,countryString);
            }
        });

        regions.add("Europe");
        regions.add("North America");
        regions.add("China");
        regions.add("Rest of Asia");
        regions.add("South America");
        regions.add("Other");

        API.post(getActivity(), "countryList", null, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject output) {

                countryString = output.toString();
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String fnamestr = fname.getText().toString();
                String lnamestr = lname.getText().toString();
                String passstr = pass.getText().toString();
                String cpassstr = cpass.getText().toString();
                String emailstr = email.getText().toString();
                String statestr = state.getText().toString();
                String orgstr = org.getText().toString();

                // Every field must be non-empty. Only then are the e-mail format and the password
                // match checked, in that order, so at most one alert is shown per tap.
                if (!(fnamestr.equals("") || lnamestr.equals("")
                        || passstr.equals("") || cpassstr.equals("")
                        || orgstr.equals("") || emailstr.equals("") || statestr
                        .equals(""))) {

                    if (!PSD.isValidEmail(emailstr)) {
                        PSD.showAlert(getActivity(),
                                "E-mail address is not valid!");
                    } else if (!cpassstr.equals(passstr)) {
                        PSD.showAlert(getActivity(),
                                "Password fields doesn't match!");

                    } else {

                        RequestParams params = new RequestParams();

                        params.put("FirstName", fnamestr);
                        params.put("LastName", lnamestr);
                        params.put("CompanyName", orgstr);
                        params.put("Email", emailstr);
                        params.put("Password", passstr);
                        // The picked region is sent as Region. The confirm password is only
                        // compared locally and is not sent.
                        params.put("Region", statestr);

                        API.post(getActivity(), "articleDownloadRegister", params, new API.ResponseHandler() {

                            @Override
                            public void onSuccess(JSONObject output) {

                                // The server's msg is shown whatever the status.
                                PSD.showAlert(getActivity(),
                                        output.optString("msg"));

                                // optBoolean accepts a JSON true or the string "true".
                                if (output.optBoolean("status")) {

                                    // With PERSONID saved, the PDF menu action in ArticleDetails
                                    // opens the PDF directly next time instead of showing the
                                    // login screen.
                                    LocalDB.saveStringPreferences(LocalDB.PERSONID, output.optString("memberid"), getActivity());

                                    PSD.openPDFLink(getActivity(), PSD.pdfPath + PSD.pid);

                                    // Flag 0 pops every entry above the one named ArticleDetails
                                    // and keeps that entry, so the user lands back on the article.
                                    getFragmentManager().popBackStack("ArticleDetails", 0);


                                }

                            }

                            @Override
                            public void onFailure(Throwable e) {

                            }
                        });

                    }

                } else
                    PSD.showAlert(getActivity(), "Please fill all fields!");

            }
        });


        // The region is picked from the fixed list in regions.
        state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog d = statePicker();
                d.show();

            }
        });

        return rootView;
    }

    /**
     * Parses inputResponse as a JSON array of string maps and lists them in a title-less dialog,
     * using each entry's CountryName. Tapping a row writes that name into editText and dismisses
     * the dialog.
     */
    public static void showCountryCodeList(Activity activity, final EditText editText, String inputResponse) {
        final ArrayList<HashMap<String, String>> items = new Gson()
                .fromJson(
                        inputResponse,
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,
                items,
                com.dradalin.psd.R.layout.new_spinner_layout,
                new String[] { "CountryName" }, new int[] {
                com.dradalin.psd.R.id.spin_text,
                com.dradalin.psd.R.id.countryCode });

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is made as wide as the screen and as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        View rootView = LayoutInflater.from(activity).inflate(
                com.dradalin.psd.R.layout.layout_list, null);

        ListView listView = (ListView) rootView
                .findViewById(com.dradalin.psd.R.id.itemlist);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                editText.setText(items.get(position).get("CountryName"));
                dialog.dismiss();
            }
        });

        dialog.setContentView(rootView);
        dialog.show();

    }


    /**
     * Builds a single-choice dialog over regions with nothing preselected (-1). A tap writes that
     * region into state and closes the dialog, so the region is always one of the listed choices.
     */
    public Dialog statePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence[] cs = regions.toArray(new CharSequence[regions.size()]);
        builder.setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                state.setText(regions.get(which));
                dialog.dismiss();

            }
        });

        return builder.create();
    }


}
