/*
 * Shows a subscription form for Europe, checks it, and posts it to the server. onCreateView binds
 * the form's views and gives six selection fields a shared click listener that opens a picker
 * dialog. Single-choice pickers write one label into their field. The product picker keeps a
 * multi-choice list in selectedproduct and shows it joined in the product field. On submit, the
 * fields are checked in order and turned into RequestParams. API.post then sends them to
 * setSubscription.php, and the reply's status picks a success or error alert. Submit reads
 * selectedproduct, so the product picker must have been used first.
 */
package com.dradalin.psd.subscribe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class Europefragment extends Fragment {
	/**
	 * Bound once in onCreateView. Six of these fields get the textclick listener, which fills them
	 * with a label from the arrays below.
	 */
	EditText fname, lname, org, address1, address2, address3, city,
			postalcode, country, fax, phone, email, cemail, jfunction, numemp,
			business, product, month;
	CheckBox check;
	Button submit;
	/**
	 * Stays null until the product picker first opens, and is replaced each time it opens. It
	 * holds the picked product labels in tap order and is read by the submit handler.
	 */
	ArrayList<String> selectedproduct;
	/**
	 * Each label in these arrays is shown in the picker, written into the field and sent to the
	 * server unchanged. Editing a label therefore changes the submitted value as well.
	 */
	String[] businessarr = { "Computers, Computer Systems & Peripherals",
			"Communications Systems & Equipment",
			"Automotive Electronics & Other Ground Vehicles/Transport",
			"Aircraft, Avionics, Marine, Space & Military Electronics",
			"Industrial Control, Motion Control, Robotics, Motors & Drive Control",
			"Power Supplies/Batteries & Power Protection",
			"Medical & Optoelectronic Equipment",
			"Test & Measurement Equipment/Instrumentation",
			"Consumer Electronics & Appliances",
			"Electronic Components - Materials", "Energy Generation",
			"Government or Military Agencies",
			"Education, Research, Consultants", "Other" };
	String[] entriesarr = { "Power Semiconductors", "Power Modules",
			"Power Conversion ICs", "Power Management ICs",
			"Power Distribution ICs", "Power Minimization ICs",
			"Optoelectronic Devices", "Passive Components",
			"Magnetics & Core Materials", "Thermal Management",
			"Sensors & Transducers", "Assemblies & Subsystems",
			"Servo Technology/Actuators", "Intelligent Motion Products",
			"Power Supplies/Batteries", "Power Quality Products",
			"Test & Measurement", "Development Software", "Other" };
	/**
	 * The chosen month is sent under the MonthOfBirth key.
	 */
	String[] montharr = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };

	String[] emparr = { "1 - 49", "50 - 99", "100 - 249", "250 - 499",
			"500 - 999", "1000 +" };
	String[] jobarr = { "General/Corporate Management",
			"Design/Development Management",
			"Design/Development Engineering", "Engineering Services",
			"Test/Manufacturing/Production Engineering Management",
			"Test/Manufacturing/Production Engineering",
			"Procurement/Purchasing Management", "Sales/Marketing",
			"Research Institute/Education/Consulting", "Other"

	};
	String[] countryarr = { "Austria", "Belgium", "Bulgaria", "Croatia",
			"Czech Republic", "Denmark", "Finland", "France", "Germany",
			"Greece", "Hungary", "India", "Ireland", "Italy", "Israel",
			"Luxembourg", "Netherlands", "Norway", "Poland", "Portugal",
			"Romania", "Russian Federation", "Slovakia", "Slovenia", "Spain",
			"Sweden", "Switzerland", "Turkey", "Ukraine", "United Kingdom",
			"Other" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment returns this view and the
		// fragment manager attaches it.
		View rootView = inflater.inflate(R.layout.europeform, container, false);
		fname = (EditText) rootView.findViewById(R.id.fname);
		lname = (EditText) rootView.findViewById(R.id.lname);
		org = (EditText) rootView.findViewById(R.id.org);
		address1 = (EditText) rootView.findViewById(R.id.address1);
		address2 = (EditText) rootView.findViewById(R.id.address2);
		address3 = (EditText) rootView.findViewById(R.id.address3);
		city = (EditText) rootView.findViewById(R.id.city);
		postalcode = (EditText) rootView.findViewById(R.id.postalcode);
		country = (EditText) rootView.findViewById(R.id.country);
		fax = (EditText) rootView.findViewById(R.id.fax);
		phone = (EditText) rootView.findViewById(R.id.phone);
		email = (EditText) rootView.findViewById(R.id.email);
		cemail = (EditText) rootView.findViewById(R.id.cemail);
		jfunction = (EditText) rootView.findViewById(R.id.jfunction);
		numemp = (EditText) rootView.findViewById(R.id.numemp);
		business = (EditText) rootView.findViewById(R.id.business);
		product = (EditText) rootView.findViewById(R.id.product);
		month = (EditText) rootView.findViewById(R.id.month);
		check = (CheckBox) rootView.findViewById(R.id.check);
		submit = (Button) rootView.findViewById(R.id.submit);
		// These listeners are what let the selection fields be filled from fixed lists.
		product.setOnClickListener(textclick);
		country.setOnClickListener(textclick);
		month.setOnClickListener(textclick);
		jfunction.setOnClickListener(textclick);
		numemp.setOnClickListener(textclick);
		business.setOnClickListener(textclick);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every value is read at tap time, so whatever the fields show at that moment is
				// what gets checked and sent.
				String fnamestr = fname.getText().toString();
				String lnamestr = lname.getText().toString();
				String orgstr = org.getText().toString();
				String address1str = address1.getText().toString();
				String address2str = address2.getText().toString();
				String address3str = address3.getText().toString();
				String citystr = city.getText().toString();
				String postalstr = postalcode.getText().toString();
				String countrystr = country.getText().toString();
				String faxstr = fax.getText().toString();
				String phonestr = phone.getText().toString();
				String emailstr = email.getText().toString();
				String cemailstr = cemail.getText().toString();
				String jfunctionstr = jfunction.getText().toString();
				String numempstr = numemp.getText().toString();
				String businessstr = business.getText().toString();
				String productstr = product.getText().toString();
				String monthstr = month.getText().toString();
				// Phone, fax, address2, address3, job function, employee count and month are not
				// checked. Any empty required field shows one alert and stops before the email
				// checks.
				if (fnamestr.equals("") || lnamestr.equals("")
						|| orgstr.equals("") || address1str.equals("")
						|| citystr.equals("") || countrystr.equals("")
						|| postalstr.equals("") || emailstr.equals("")
						|| cemailstr.equals("") || businessstr.equals("")
						|| address1str.equals("") || productstr.equals("")) {
					PSD.showAlert(getActivity(),
							"Please fill all mandatory fields!");
					return;
				}
				// The checks run in this order, and the first one that fails returns, so no
				// request goes out until all of them pass.
				if (!cemailstr.equals(emailstr)) {
					PSD.showAlert(getActivity(), "Email fields doesn't match!");
					return;
				}
				if (!PSD.isValidEmail(emailstr)) {
					PSD.showAlert(getActivity(),
							"E-mail address is not valid!");
					return;
				}

				// The keys are the names the server reads. Values go in as typed, with no
				// trimming, so an entry of spaces passes the empty check above.
				RequestParams params = new RequestParams();
				params.put("FirstName", fnamestr);
				params.put("LastName", lnamestr);
				params.put("OrganizationName", orgstr);
				params.put("EmailID", emailstr);
				params.put("Address1", address1str);
				params.put("Address2", address2str);
				params.put("Address3", address3str);
				params.put("City", citystr);
				params.put("PostalCode", postalstr);
				params.put("Country", countrystr);
				params.put("Telephone", phonestr);
				params.put("Fax", faxstr);
				params.put("JobFunction", jfunctionstr);
				params.put("NumberOfEmployees", numempstr);
				params.put("Business", businessstr);
				params.put("MonthOfBirth", monthstr);
				// This key is fixed, so every submission from this form is marked as Europe.
				params.put("SubscribedFor", "Europe");
				// The checkbox state becomes a "Yes" or "No" string, not a boolean.
				if (check.isChecked()) {
					params.put("ThirdPartyOfferings", "Yes");
				} else {
					params.put("ThirdPartyOfferings", "No");
				}

				// A non-empty product field means the product picker has run, since that picker is
				// the only shown code that writes it (the field saves no state for a recreation)
				// and it also creates selectedproduct. Keys are numbered in tap order, e.g. two
				// picks give Products0 and Products1.
				for (int i = 0; i < selectedproduct.size(); i++) {

					params.put("Products" + i, selectedproduct.get(i));
				}

				API.post(getActivity(), "setSubscription.php", params,
						new API.ResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								// optString returns an empty string for a missing key. A reply
								// with no status therefore takes the else branch and shows
								// errormessage, which is also empty if that key is absent.
								String status = response.optString("status");
								if (status.equals("true")) {
									PSD.showAlert(getActivity(),
											response.optString("successmessage"));
								} else {
									PSD.showAlert(getActivity(),
											response.optString("errormessage"));
								}

							}

							@Override
							public void onFailure(Throwable error) {
							}
						});

			}
		});

		return rootView;
	}

	// Opens the matching picker dialog for the tapped selection field
	View.OnClickListener textclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Chooses the picker by the id of the tapped view, so each field is paired with its
			// own list.
			switch (v.getId()) {
			case R.id.business:

				listPicker(businessarr, business).show();
				break;
			case R.id.numemp:

				listPicker(emparr, numemp).show();
				break;
			case R.id.jfunction:

				listPicker(jobarr, jfunction).show();
				break;
			case R.id.month:

				listPicker(montharr, month).show();
				break;
			case R.id.country:

				listPicker(countryarr, country).show();
				break;
			case R.id.product:

				product(entriesarr).show();
				break;

			}

		}
	};

	/**
	 * Builds a new dialog on every call. The field's current text is not preselected, and whatever
	 * is picked replaces it.
	 */
	public Dialog listPicker(final String[] ar, final EditText tx) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// A checked index of -1 means no item starts selected.
		builder.setSingleChoiceItems(ar, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// which is the tapped item's index into ar. Setting the text and then
						// dismissing makes one tap finish the choice.
						tx.setText(ar[which]);
						dialog.dismiss();

					}
				});

		return builder.create();

	}

	public Dialog product(final String[] ar) {

		// All false, so no product starts checked, which matches the empty list made below.
		boolean[] bl = new boolean[ar.length];
		// Every opening starts a fresh list and an all-false checked array, so reopening the
		// picker clears earlier picks and the field rather than restoring them.
		selectedproduct = new ArrayList<String>();
		product.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMultiChoiceItems(ar, bl,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// The list is toggled by label instead of by isChecked, so the order it
						// keeps is the tap order, not the order in ar.
						if (selectedproduct.contains(ar[which])) {
							selectedproduct.remove(ar[which]);
						} else {
							selectedproduct.add(ar[which]);
						}
						// The labels are joined with " , " between them but not after the last
						// one. For example, tapping "Sensors & Transducers" and then "Power
						// Modules" shows "Sensors & Transducers , Power Modules". Unchecking one
						// leaves only the other, with no separator.
						String val = "";
						for (int i = 0; i < selectedproduct.size(); i++) {
							if ((selectedproduct.size() - 1) == i) {
								val += selectedproduct.get(i);
							} else {
								val += selectedproduct.get(i) + " , ";
							}

						}
						// The field is rewritten on every tap, so it always matches
						// selectedproduct while the dialog is open.
						product.setText(val);

					}
				});

		// Picks are stored as they are tapped, so OK changes no state. It prints the list, and the
		// dialog closes because an AlertDialog button click dismisses it.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println(selectedproduct);
					}
				});

		return builder.create();

	}
}
