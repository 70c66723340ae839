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

/**
 * Newsletter signup that posts an email and a region.
 */
public class JoinNewsLatter extends SuperFragment{

	EditText email;
	EditText region;
	/**
	 * Same region names and order as regionArray in EditProfile.
	 */
	ArrayList<String> re = new ArrayList<String>();
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// fill the region list only once, the view may be created again
		if (re.isEmpty()) {
			re.add("Europe");
			re.add("North America");
			re.add("China");
			re.add("Rest of Asia");
			re.add("South America");
			re.add("Other");
		}
		// The view is kept across recreation, so listeners are attached and typed text kept only
		// once.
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
					String unamestr = email.getText().toString();
					String regionStr = region.getText().toString();
					// Only the email is validated. An empty region is sent as is.
					boolean valid = PSD.isValidEmail(unamestr);
					if (!valid) {
						PSD.showAlert(getActivity(),
								"E-mail address is not valid!");
					} else {
                        RequestParams params = new RequestParams();
                        params.put("Email", unamestr);
                        params.put("Region", regionStr);
						API.post(getActivity(), "joinNewsLatter", params,
								new API.ResponseHandler() {

									@Override
									public void onSuccess(
											JSONObject response) {
										// Fields are cleared only on success, so a failed attempt
										// can be retried without retyping.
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
        CharSequence[] charSequenceItems = re
                .toArray(new CharSequence[re.size()]);
        // -1 means no region is preselected.
        builder.setSingleChoiceItems(charSequenceItems, -1, new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                region.setText(re.get(which));
                dialog.dismiss();

            }
        });
        AlertDialog a = builder.create();
        a.show();
    }

}
