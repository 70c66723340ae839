/*
 * Newsletter signup form. The email is checked with PSD.isValidEmail, then the email and the
 * region chosen from a single-choice dialog are posted to "joinNewsLatter". On a true status both
 * fields are cleared, and the server's msg is shown whatever the status. The view is kept in
 * rootView, so the listeners are attached only once.
 */
package com.dradalin.psd.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class JoinNewsLatter extends SuperFragment{

	EditText email;
	EditText region;
	/**
	 * Labels for the region dialog; statepicker sets the region field from this list by the
	 * clicked index.
	 */
	ArrayList<String> regions = new ArrayList<String>();
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// fill the region list only once, the view may be created again
		if (regions.isEmpty()) {
			regions.add("Europe");
			regions.add("North America");
			regions.add("China");
			regions.add("Rest of Asia");
			regions.add("South America");
			regions.add("Other");
		}
		// A view that already exists is returned as is, keeping typed text and listeners.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.join_latter, container, false);
			email = (EditText) rootView.findViewById(R.id.username);
			region = (EditText) rootView.findViewById(R.id.region);
			region.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statepicker();
				}

			});
			rootView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String emailstr = email.getText().toString();
					String regionStr = region.getText().toString();
					// An invalid email shows an alert and sends nothing.
					boolean valid = PSD.isValidEmail(emailstr);
					if (!valid) {
						PSD.showAlert(getActivity(),
								"E-mail address is not valid!");
					} else {
                        RequestParams params = new RequestParams();
                        params.put("Email", emailstr);
                        params.put("Region", regionStr);
						API.post(getActivity(), "joinNewsLatter", params,
								new API.ResponseHandler() {

									@Override
									public void onSuccess(
											JSONObject response) {
										// Fields are cleared only when status is true, so after a
										// refusal the user can correct them and send again.
										if (response.optBoolean("status")) {
											email.setText("");
                                            region.setText("");
										}
										PSD.showAlert(
												getActivity(),
												response.optString("msg"));
									}

									@Override
									public void onFailure(Throwable t) {
									}
								});
					}
				}
			});
		}
		return rootView;
	}

    public void statepicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] charSequenceItems = regions
                .toArray(new CharSequence[regions.size()]);
        // No row is preselected; which indexes regions, which holds the same order as the labels.
        builder.setSingleChoiceItems(charSequenceItems, -1, new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                region.setText(regions.get(which));
                dialog.dismiss();

            }
        });
        AlertDialog a = builder.create();
        a.show();
    }

}
