/*
 * Shows a subscription form, lets five fields be filled from pop-up lists, checks the input and
 * posts it to the server as a "China" subscription. onCreateView binds every view and sets the
 * listeners. The shared textclick listener opens either a single-choice list through listPicker or
 * the multi-choice product list. The product dialog rebuilds the selectedproduct list, and the
 * submit handler later reads that list into numbered request parameters. The server's reply comes
 * back through API.ResponseHandler and is shown with PSD.showAlert.
 */
package com.dradalin.psd.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Fragment that holds one subscription form; all of its state lives in the view fields and in
 * selectedproduct.
 */
public class Chinaformfragment extends Fragment {
    /**
     * Bound in onCreateView. jfunction, numemp, business, product and month are set by picker
     * dialogs when clicked, and the rest are filled by typing.
     */
    EditText fname, lname, org, address1, address2, address3, city, postalcode,
            fax, phone, email, cemail, jfunction, numemp, business, product,
            month;

    CheckBox check;
    Button submit;

    /**
     * Product names picked in the product dialog, in click order. Only product() creates this
     * list, and the submit handler iterates it.
     */
    ArrayList<String> selectedproduct;

    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.chinaform, container, false);

        fname = (EditText) rootView.findViewById(R.id.fname);
        lname = (EditText) rootView.findViewById(R.id.lname);
        org = (EditText) rootView.findViewById(R.id.org);
        address1 = (EditText) rootView.findViewById(R.id.address1);
        address2 = (EditText) rootView.findViewById(R.id.address2);
        address3 = (EditText) rootView.findViewById(R.id.address3);
        city = (EditText) rootView.findViewById(R.id.city);
        postalcode = (EditText) rootView.findViewById(R.id.postalcode);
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

        // These five fields open a dialog on click instead of taking typed text. A single shared
        // listener tells them apart by view id.
        product.setOnClickListener(textclick);
        month.setOnClickListener(textclick);
        jfunction.setOnClickListener(textclick);
        numemp.setOnClickListener(textclick);
        business.setOnClickListener(textclick);

submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads every field when submit is pressed, so the values reflect any text set by
                // the pickers.
                String fnamestr = fname.getText().toString();
                String lnamestr = lname.getText().toString();
                String orgstr = org.getText().toString();
                String address1str = address1.getText().toString();
                String address2str = address2.getText().toString();
                String address3str = address3.getText().toString();
                String citystr = city.getText().toString();
                String postalstr = postalcode.getText().toString();
                String faxstr = fax.getText().toString();
                String phonestr = phone.getText().toString();
                String emailstr = email.getText().toString();
                String cemailstr = cemail.getText().toString();
                String jfunctionstr = jfunction.getText().toString();
                String numempstr = numemp.getText().toString();
                String businessstr = business.getText().toString();

                String monthstr = month.getText().toString();
                String productstr = product.getText().toString();

                // Mandatory fields are name, organisation, first address line, city, postal code,
                // both email fields, business and product. Phone, fax, address lines two and
                // three, job function, employee count and month may be empty.
                if (fnamestr.equals("") || lnamestr.equals("")
                        || orgstr.equals("") || address1str.equals("")
                        || citystr.equals("") || postalstr.equals("")
                        || emailstr.equals("") || cemailstr.equals("")
                        || businessstr.equals("") || address1str.equals("")
                        || productstr.equals("")) {
                    PSD.showAlert(getActivity(), "Please fill all mandatory fields!");
                } else if (!cemailstr.equals(emailstr)) {
                    PSD.showAlert(getActivity(), "Email fields doesn't match!");
                } else if (!PSD.isValidEmail(emailstr)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");
                } else {
                    // Each key below is a form field name on the server. Optional fields are sent
                    // even when empty.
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
                    params.put("Telephone", phonestr);
                    params.put("Fax", faxstr);
                    params.put("JobFunction", jfunctionstr);
                    params.put("NumberOfEmployees", numempstr);
                    params.put("Business", businessstr);
                    params.put("MonthOfBirth", monthstr);
                    // Fixed value that marks the subscription as coming from this form.
                    params.put("SubscribedFor", "China");
                    
                    // Maps the checkbox to the strings the server expects. For example, an
                    // unchecked box sends ThirdPartyOfferings=No.
                    if(!check.isChecked()){
						params.put("ThirdPartyOfferings", "No");
					}else{
						params.put("ThirdPartyOfferings", "Yes");
					}

                    // One key per picked product, numbered from zero. For example, picks [A, B]
                    // send Products0=A and Products1=B.
                    for (int i = 0; i < selectedproduct.size(); i++) {
                        params.put("Products" + i, selectedproduct.get(i));
                    }

                    // Sent to the endpoint setSubscription.php. The result arrives asynchronously
                    // in one of the handler callbacks.
                    API.post(getActivity(), "setSubscription.php",
                            params, new API.ResponseHandler() {

                                @Override
                                public void onFailure(Throwable error) {

                                }

                                @Override
                                public void onSuccess(JSONObject response) {

                                    // optString returns an empty string for a missing key, so a
                                    // reply without status counts as failure and shows
                                    // errormessage, which may itself be empty.
                                    if (response.optString("status").equals(
                                            "true")) {
                                        PSD.showAlert(getActivity(),
                                              response.optString("successmessage"));
                                    } else {
                                        PSD.showAlert(getActivity(),
                                                response.optString("errormessage"));
                                    }
                                }
                            });
                }
            }
        });
        return rootView;
    }

    /**
     * Dispatches on the id of the clicked view. Each click builds and shows a new dialog.
     */
    View.OnClickListener textclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.product:
                    // Products allow several choices. The other four fields each take one value.
                    product(entriesarr).show();
                    break;
                case R.id.month:
                    listPicker(montharr, month).show();
                    break;
                case R.id.business:
                    listPicker(businessarr, business).show();
                    break;
                case R.id.jfunction:
                    listPicker(jobarr, jfunction).show();
                    break;
                case R.id.numemp:
                    listPicker(emparr, numemp).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Option lists shown by the pickers. The chosen label is copied into the field as is and sent
     * unchanged to the server.
     */
    String[] businessarr = new String[]{
            "计算机、计算机系统及外围设备",
            "通讯系统及设备",
            "汽车电子产品及其他地面车辆/运输业",
            "飞机、航空、航海、航天及军用电子设备",
            "工业控制、运动控制、机器人、电动机及驱动控制",
            "电源/电池及电源保护",
            "医疗设备及光电设备",
            "测试设备及制造设备/仪器仪表",
            "消费类电子产品及家用电器",
            "电子元件 \ufffd 材料", "能源", "政府部门或者军事部门", "教育、研究、谘询", "其他"
    };

    String[] entriesarr = new String[]{
            "功率半导体器件", "功率模块", "功率转换集成电路", "功率管理集成电路", "功率配送集成电路",
            "降低功率损耗的集成电路", "光电器件", "无源元件", "磁性材料及磁芯材料", "热管理",
            "传感器及换能器", "总成及子系统", "伺服技术/执行机构", "智能运动产品", "电源/电池",
            "提高供电源质量的产品", "测试及测量", "开发软件", "其他产品"
    };

    String[] montharr = new String[]{"一月", "二月", "三月",
            "四月", "五月", "六月", "七月",
            "八月", "九月", "十月", "十一月", "十二月"
    };

    /**
     * Employee-count ranges sent as the literal label text.
     */
    String[] emparr = new String[]{"1 - 49",
            "50 - 99", "100 - 249", "250 - 499", "500 - 999",
            "1000 +"
    };

    String[] jobarr = new String[]{
            "全面管理/公司管理",
            "设计管理/开发管理",
            "设计工作/开发工作",
            "工程服务",
            "测试/制造/生产技术管理",
            "测试/制造/生产技术工作",
            "采购/采购管理",
            "销售/市场推广",
            "研究/教育/谘询",
            "其他"
    };

    /**
     * Builds a single-choice dialog over ar that writes the chosen label into tx. It is called
     * fresh on every click, so no earlier choice stays marked.
     */
    public Dialog listPicker(final String[] ar, final EditText tx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // -1 means no item starts checked.
        builder.setSingleChoiceItems(ar, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        // which is the index of the tapped item in ar. Closing right after the tap
                        // makes one tap both choose and confirm.
                        tx.setText(ar[which]);
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Builds the multi-choice product dialog. It resets selectedproduct and the product field,
     * then keeps both updated on each tick.
     */
    public Dialog product(final String[] ar) {

        final boolean[] bl = new boolean[ar.length];
        // Each call starts a fresh list and an all-false checked array, so reopening the dialog
        // drops earlier picks, empties the field and shows every box unchecked. Submit reads this
        // list, so it is filled only through this dialog.
        selectedproduct = new ArrayList<String>();
        product.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMultiChoiceItems(ar, bl,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked) {
                        // Toggles by membership instead of using isChecked. Since the list and the
                        // boxes start empty together, each tap flips both in step.
                        if (selectedproduct.contains(ar[which])) {
                            selectedproduct.remove(ar[which]);
                        } else {
                            selectedproduct.add(ar[which]);
                        }
                        // Show the current selection as a comma-separated list
                        String val = "";
                        // Joins the picks with " , " and leaves no separator after the last one.
                        // For example, [A, B, C] gives "A , B , C", and an empty list gives "".
                        for (int i = 0; i < selectedproduct
                                .size(); i++) {

                            if ((selectedproduct
                                    .size() - 1) == i) {
                                val = val
                                        + selectedproduct
                                        .get(i);
                            } else {
                                val = val
                                        + selectedproduct
                                        .get(i)
                                        + " , ";
                            }
                        }
                        product.setText(val);
                    }
                });

        // Picks are already stored as each box is tapped, so OK only closes the dialog and logs
        // the list. Dismissing the dialog any other way keeps the picks too.
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        System.out.println(selectedproduct);
                    }
                });

        return builder.create();
    }

}
