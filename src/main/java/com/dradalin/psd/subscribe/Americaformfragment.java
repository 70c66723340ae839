/*
 * Shows the North America subscription form, fills its list fields from pop-up pickers and posts
 * the result to setSubscription.php. onCreateView inflates the layout, builds the state name and
 * code lists from the built-in JSON, and routes taps on seven fields to textclick. textclick opens
 * a single-choice listPicker, or a multi-choice dialog for products. listPicker stores the state
 * code in statevalue and product keeps selectedproduct; the submit handler reads both alongside
 * the field texts. Submit checks required fields first, then that the two e-mail entries match,
 * then the address format, and only then sends the request; the server's status decides which
 * message is shown.
 */
package com.dradalin.psd.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Americaformfragment extends SuperFragment {
    /**
     * Business, numemp, jfunction, country, state, month and product are also filled from dialogs
     * opened by textclick; the rest take typed input only.
     */
    EditText fname,lname,org,business,numemp,address1,address2,address3,city,postalcode,country,fax,phone,email,cemail,jfunction,product,state,month;
    CheckBox check;
    Button submit;
    /**
     * sname and svalue are parallel lists built from statesJson, so index i in one matches index i
     * in the other. selectedproduct is replaced each time the product dialog opens.
     */
    ArrayList<String> selectedproduct,sname,svalue;
    /**
     * Holds the code of the state last chosen in the picker, taken from svalue. It stays null
     * until a state is picked and is what the request sends as State.
     */
    String statevalue;

   /**
    * One listener is shared by all picker fields and dispatches on the tapped view's id, so a
    * field given this listener but absent from the switch does nothing.
    */
   View.OnClickListener textclick=new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // Each case builds a new dialog from the given labels and the field it writes into.
           switch(v.getId()){
               case R.id.month :listPicker(montharr, month).show();
                   break;
               // Opening the product dialog discards the current product choice; see product.
               case R.id.product :product(entriesarr).show();
                   break;
               case R.id.business :listPicker(businessarr, business).show();
                   break;
               case R.id.numemp :listPicker(emparr, numemp).show();
                   break;
               case R.id.jfunction :listPicker(jobarr, jfunction).show();
                   break;
               case R.id.country :listPicker(countryarr, country).show();
                   break;
               case R.id.state :

                   // The array is rebuilt from sname on each tap, and the index tapped in this
                   // picker is later used to read svalue. sname must already have been filled by
                   // onCreateView.
                   String [] display=new String[sname.size()];
                    display=sname.toArray(display);

                   listPicker(display, state).show();
                   break;

           }

       }
   };


    /**
     * The chosen label text is written into the field and sent unchanged, so editing a label
     * changes the value the server receives.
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
            "Electronic Components - Materials",
            "Energy Generation", "Government or Military Agencies",
            "Education, Research, Consultants", "Other" };

    /**
     * Product labels for the multi-choice dialog; each chosen label is sent as its own ProductsN
     * parameter.
     */
    String[] entriesarr = { "Power Semiconductors", "Power Modules",
            "Power Conversion ICs", "Power Management ICs",
            "Power Distribution ICs", "Power Minimization ICs",
            "Optoelectronic Devices", "Passive Components",
            "Magnetics & Core Materials", "Thermal Management",
            "Sensors & Transducers", "Assemblies & Subsystems",
            "Servo Technology/Actuators", "Intelligent Motion Products",
            "Power Supplies/Batteries", "Power Quality Products",
            "Test & Measurement", "Development Software", "Other" };

    String[] montharr= { "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December" };

    String[] emparr= { "1 - 49",
            "50 - 99",
            "100 - 249",
            "250 - 499",
            "500 - 999",
            "1000 +" };

    String[] jobarr = { "General/Corporate Management",
            "Design/Development Management",
            "Design/Development Engineering",
            "Engineering Services",
            "Test/Manufacturing/Production Engineering Management",
            "Test/Manufacturing/Production Engineering",
            "Procurement/Purchasing Management",
            "Sales/Marketing",
            "Research Institute/Education/Consulting",
            "Other" };

    /**
     * Only two countries are offered, and the state list below covers both without being filtered
     * by the chosen country.
     */
    String[] countryarr = { "Canada", "United States" };

    /**
     * Only the state array is parsed. Each name ends with a space and is what the field shows.
     * Each value is what is sent: a two-letter code for the US entries, so Texas gives TX, and the
     * full name for the Canadian ones.
     */
    String statesJson="{ \"status\": \"true\", \"state\": [ { \"name\": \"Alabama \", \"value\": \"AL\" }, { \"name\": \"Alaska \", \"value\": \"AK\" }, { \"name\": \"Arizona \", \"value\": \"AZ\" }, { \"name\": \"Arkansas \", \"value\": \"AR\" }, { \"name\": \"California \", \"value\": \"CA\" }, { \"name\": \"Colorado \", \"value\": \"CO\" }, { \"name\": \"Connecticut \", \"value\": \"CT\" }, { \"name\": \"Delaware \", \"value\": \"DE\" }, { \"name\": \"District of Columbia \", \"value\": \"DC\" }, { \"name\": \"Florida \", \"value\": \"FL\" }, { \"name\": \"Georgia \", \"value\": \"GA\" }, { \"name\": \"Hawaii \", \"value\": \"HI\" }, { \"name\": \"Idaho \", \"value\": \"ID\" }, { \"name\": \"Illinois \", \"value\": \"IL\" }, { \"name\": \"Indiana \", \"value\": \"IN\" }, { \"name\": \"Iowa \", \"value\": \"IA\" }, { \"name\": \"Kansas \", \"value\": \"KS\" }, { \"name\": \"Kentucky \", \"value\": \"KY\" }, { \"name\": \"Louisiana \", \"value\": \"LA\" }, { \"name\": \"Maine \", \"value\": \"ME\" }, { \"name\": \"Maryland \", \"value\": \"MD\" }, { \"name\": \"Massachusetts \", \"value\": \"MA\" }, { \"name\": \"Michigan \", \"value\": \"MI\" }, { \"name\": \"Minnesota \", \"value\": \"MN\" }, { \"name\": \"Mississippi \", \"value\": \"MS\" }, { \"name\": \"Missouri \", \"value\": \"MO\" }, { \"name\": \"Montana \", \"value\": \"MT\" }, { \"name\": \"Nebraska \", \"value\": \"NE\" }, { \"name\": \"Nevada \", \"value\": \"NV\" }, { \"name\": \"New Hampshire \", \"value\": \"NH\" }, { \"name\": \"New Jersey \", \"value\": \"NJ\" }, { \"name\": \"New Mexico \", \"value\": \"NM\" }, { \"name\": \"New York \", \"value\": \"NY\" }, { \"name\": \"North Carolina \", \"value\": \"NC\" }, { \"name\": \"North Dakota \", \"value\": \"ND\" }, { \"name\": \"Ohio \", \"value\": \"OH\" }, { \"name\": \"Oklahoma \", \"value\": \"OK\" }, { \"name\": \"Oregon \", \"value\": \"OR\" }, { \"name\": \"Pennsylvania \", \"value\": \"PA\" }, { \"name\": \"Rhode Island \", \"value\": \"RI\" }, { \"name\": \"South Carolina \", \"value\": \"SC\" }, { \"name\": \"South Dakota \", \"value\": \"SD\" }, { \"name\": \"Tennessee \", \"value\": \"TN\" }, { \"name\": \"Texas \", \"value\": \"TX\" }, { \"name\": \"Utah \", \"value\": \"UT\" }, { \"name\": \"Vermont \", \"value\": \"VT\" }, { \"name\": \"Virginia \", \"value\": \"VA\" }, { \"name\": \"Washington \", \"value\": \"WA\" }, { \"name\": \"West Virginia \", \"value\": \"WV\" }, { \"name\": \"Wisconsin \", \"value\": \"WI\" }, { \"name\": \"Wyoming \", \"value\": \"WY\" }, { \"name\": \"Alberta \", \"value\": \"Alberta\" }, { \"name\": \"British Columbia \", \"value\": \"British Columbia\" }, { \"name\": \"Manitoba \", \"value\": \"Manitoba\" }, { \"name\": \"New Brunswick \", \"value\": \"New Brunswick\" }, { \"name\": \"Newfoundland & Labrador \", \"value\": \"Newfoundland & Labrador\" }, { \"name\": \"Northwest Territories \", \"value\": \"Northwest Territories\" }, { \"name\": \"Nova Scotia \", \"value\": \"Nova Scotia\" }, { \"name\": \"Nunavut \", \"value\": \"Nunavut\" }, { \"name\": \"Ontario \", \"value\": \"Ontario\" }, { \"name\": \"Prince Edward Island \", \"value\": \"Prince Edward Island\" }, { \"name\": \"Qu\u00e9bec \", \"value\": \"Qu\u00e9bec\" }, { \"name\": \"Saskatchewan \", \"value\": \"Saskatchewan\" }, { \"name\": \"Yukon \", \"value\": \"Yukon\" } ] }";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.americaform, container, false);

        fname=(EditText) rootView.findViewById(R.id.fname);
        lname=(EditText) rootView.findViewById(R.id.lname);
        org=(EditText) rootView.findViewById(R.id.org);
        address1=(EditText) rootView.findViewById(R.id.address1);
        address2=(EditText) rootView.findViewById(R.id.address2);
        address3=(EditText) rootView.findViewById(R.id.address3);
        city=(EditText) rootView.findViewById(R.id.city);
        postalcode=(EditText) rootView.findViewById(R.id.postalcode);
        country=(EditText) rootView.findViewById(R.id.country);
        fax=(EditText) rootView.findViewById(R.id.fax);
        phone=(EditText) rootView.findViewById(R.id.phone);
        email=(EditText) rootView.findViewById(R.id.email);
        cemail=(EditText) rootView.findViewById(R.id.cemail);
        jfunction=(EditText) rootView.findViewById(R.id.jfunction);
        numemp=(EditText) rootView.findViewById(R.id.numemp);
        business=(EditText) rootView.findViewById(R.id.business);
        product=(EditText) rootView.findViewById(R.id.product);
        month=(EditText) rootView.findViewById(R.id.month);
        check=(CheckBox) rootView.findViewById(R.id.check);
        state=(EditText) rootView.findViewById(R.id.state);
        submit=(Button) rootView.findViewById(R.id.submit);

        // The JSON is parsed on every onCreateView, so sname and svalue are rebuilt with each new
        // view. If parsing throws, the trace is printed and the lists stay null or hold only the
        // entries read before the failure.
        try {
            JSONObject jo= new JSONObject(statesJson);
            JSONArray arr=jo.getJSONArray("state");
            sname=new ArrayList<String>();
            svalue=new ArrayList<String>();
            for(int i=0;i<arr.length();i++)
            {
                JSONObject ob=arr.getJSONObject(i);
                sname.add(ob.getString("name"));
                svalue.add(ob.getString("value"));
            }
        }
        catch(Exception e)
        {
        e.printStackTrace();
        }

        // Tapping any of these seven fields opens a picker; the submit button has its own listener
        // below.
        product.setOnClickListener(textclick);
        state.setOnClickListener(textclick);
        country.setOnClickListener(textclick);
        month.setOnClickListener(textclick);
        jfunction.setOnClickListener(textclick);
        numemp.setOnClickListener(textclick);
        business.setOnClickListener(textclick);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time, so whatever the pickers or the user last left in
                // the fields is what gets checked and sent.
                String fnamestr=fname.getText().toString();
                String lnamestr=lname.getText().toString();
                String orgstr=org.getText().toString();
                String address1str=address1.getText().toString();
                String address2str=address2.getText().toString();
                String address3str=address3.getText().toString();
                String citystr=city.getText().toString();
                String postalstr=postalcode.getText().toString();
                String countrystr=country.getText().toString();
                String faxstr=fax.getText().toString();
                String phonestr=phone.getText().toString();
                String emailstr=email.getText().toString();
                String cemailstr=cemail.getText().toString();
                String jfunctionstr=jfunction.getText().toString();
                String numempstr=numemp.getText().toString();
                String businessstr=business.getText().toString();
                String monthstr=month.getText().toString();
                String productstr=product.getText().toString();
                String statestr=state.getText().toString();

                // Required fields are first and last name, organisation, first address line, city,
                // country, postal code, both e-mail entries, business, product and state. Address
                // lines two and three, fax, phone, job function, employee count and month may be
                // empty.
                if(fnamestr.equals("")||lnamestr.equals("")||orgstr.equals("")||address1str.equals("")||citystr.equals("")||countrystr.equals("")
                        ||postalstr.equals("")||emailstr.equals("")||cemailstr.equals("")||businessstr.equals("")||address1str.equals("")||productstr.equals("")
                ||statestr.equals("")){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please fill all mandatory fields!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                else if(!cemailstr.equals(emailstr))
                {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Email fields doesn't match!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }

                else if(!PSD.isValidEmail(emailstr)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("E-mail address is not valid!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                else
                {
                    // The keys are the names the server reads. The organisation goes under
                    // OrganizationName here, a different key from the advertising form's
                    // Organization.
                    String thirdparty;
                    RequestParams params = new RequestParams();
                        params.put("FirstName", fnamestr);
                        params.put("LastName", lnamestr);
                        params.put("OrganizationName",orgstr);
                        params.put("EmailID", emailstr);
                        params.put("Address1", address1str);
                        params.put("Address2",address2str);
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
                        // A fixed value that marks the subscription region; it is not read from
                        // any field.
                        params.put("SubscribedFor", "North America");
                        // Sends the picker's code rather than the State field's text, for example
                        // AL while the field shows Alabama.
                        params.put("State",statevalue);

                    // ThirdPartyOfferings is sent on every submit: Yes when the box is ticked and
                    // No otherwise.
                    if(!check.isChecked())
                    {
                        thirdparty="No";
                        params.put("ThirdPartyOfferings", thirdparty);
                    }
                    else
                    {
                        thirdparty="Yes";
                        params.put("ThirdPartyOfferings", thirdparty);
                    }

                    // Each chosen product gets its own numbered key in tap order. Choosing Power
                    // Modules then Thermal Management sends Products0=Power Modules and
                    // Products1=Thermal Management. selectedproduct exists only after the product
                    // dialog has been opened at least once.
                    for(int i=0;i<selectedproduct.size();i++)
                    {
                        params.put("Products"+i,selectedproduct.get(i));
                    }

                    // The reply reaches onSuccess as a JSONObject. Unlike the advertising form,
                    // the fields are not cleared on success.
                    API.post(getActivity(), "setSubscription.php", params, new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // optString also turns a boolean true into the text true, so either
                            // form from the server counts as success. Anything else, including a
                            // missing status, takes the error branch.
                            if(response.optString("status").equals("true"))
                            {
                                // Success and failure texts come from different keys,
                                // successmessage and errormessage.
                                PSD.showAlert(getActivity(), response.optString("successmessage"));
                            } else {
                                PSD.showAlert(getActivity(), response.optString("errormessage"));
                            }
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

    /**
     * Single-choice picker that writes the chosen label into field and closes on the first tap. It
     * serves every list field, not only the state.
     */
    public Dialog listPicker(final String[] items,final EditText field)
    {
        // Java arrays are covariant, so a String array can be assigned to CharSequence[] directly.
        final CharSequence[] choices=items;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passing -1 preselects nothing, so reopening the picker does not mark the earlier choice.
        builder.setSingleChoiceItems(choices,-1,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the label itself, so the state field shows the name with its trailing
                // space.
                field.setText(choices[which]);
                // Only the state field needs a second value. The tapped index into display, which
                // was built from sname in order, also picks the matching code from svalue: index 0
                // writes Alabama into the field and AL into statevalue.
                if(field.getId()==R.id.state){
                    statevalue=svalue.get(which);
                    System.out.println(statevalue);
                }
                // Closing on the first tap makes this a pick-one list with no confirm button.
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Builds the multi-choice product dialog. Every call starts a fresh selection and clears the
     * product field, so reopening it and closing without ticking leaves no products chosen.
     */
    public Dialog product(final String[] items)
    {
        // All entries start false, matching the empty selectedproduct created next, so the ticks
        // and the list begin in step.
        boolean[] checked=new boolean[items.length];
        selectedproduct=new ArrayList<String>();
        product.setText("");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] choices=items;
        builder.setMultiChoiceItems(choices, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Toggles by list membership rather than by isChecked. The two agree because ticks
                // and list start empty together and each tap flips both.
                if(selectedproduct.contains(items[which]))
                {
                    selectedproduct.remove(items[which]);
                }
                else
                {
                    selectedproduct.add(items[which]);
                }
                // Rebuilds the whole text after each tap, joining in tap order with " , " and no
                // separator after the last item. Power Modules then Sensors & Transducers gives
                // "Power Modules , Sensors & Transducers".
                String val="";
                for(int i=0;i<selectedproduct.size();i++)
                {
                    if(selectedproduct.size()-1==i)
                    {
                        val+=selectedproduct.get(i);
                    }
                    else {
                        val += selectedproduct.get(i) + " , ";
                    }
                }
                // The field updates on every tap, so the choice is already applied before OK is
                // pressed.
                product.setText(val);
            }
        });

        // OK only prints the list. The selection was already applied by the tap handler, and the
        // dialog closes itself when the button is pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

             System.out.println(selectedproduct);

            }
        });

        return builder.create();
    }

}
