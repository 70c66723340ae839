/*
 * Edits a member's profile fields, prefilled from the JSON given to getInstance, and posts them
 * with LocalDB.memberID to "updateMemberProfile.php" when the action_search menu item is chosen.
 * Tapping the image opens an action sheet. Its first button starts a content picker with request
 * code 2, and onActivityResult turns the result into a file path in imagepath, so the next save
 * uploads that file. Its second button posts to "deleteMemberProfilePic". Tapping the region field
 * opens a single-choice list of fixed regions. The inflated view is kept in rootView, so the
 * fields are filled from output only once.
 */
package com.dradalin.psd.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.gui.MyEditText;
import com.dradalin.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

/**
 * Edits the profile passed to getInstance and posts changes, including an optional new avatar file.
 */
public class EditProfile extends Fragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    MyEditText screen_name;
    MyEditText fName;
    MyEditText lName;
    MyEditText region;
    MyTextView name;
    MyEditText email;
    ImageView image;
    /**
     * Profile JSON used only to prefill the fields; edits are read back from the views, not from
     * this object.
     */
    JSONObject output;
    /**
     * Local file path of the picked image; null or empty means no avatar is attached to the next
     * save.
     */
    String imagepath;
    String[] regionArray = {"Europe", "North America", "China", "Rest of Asia", "South America", "Other"};
    /**
     * Kept across onCreateView calls, so text typed before leaving the screen is still there on
     * return.
     */
    View rootView;

    /**
     * output must be set before onCreateView runs, because that method reads it directly. It is
     * kept as an argument too, so that a fragment that the system recreates has it again.
     */
    public static EditProfile getInstance(JSONObject object) {
        EditProfile editProfile = new EditProfile();
        editProfile.output = object;
        Bundle args = new Bundle();
        args.putString("output", object.toString());
        editProfile.setArguments(args);
        return editProfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // After the system recreates the fragment, output is null and is rebuilt from the string
        // stored by getInstance.
        if (output == null)
            output = PSD.getJson(getArguments().getString("output"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // This item saves the form here, though its id is the one named action_search.
            case R.id.action_search:
                submitInfo();
                retVal = false;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;

        }
        return retVal;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and fills the fields; later calls return the same view
        // untouched.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.edit_profile, container, false);
            name = (MyTextView) rootView.findViewById(R.id.name);
            screen_name = (MyEditText) rootView.findViewById(R.id.screen_name);
            fName = (MyEditText) rootView.findViewById(R.id.fname);
            lName = (MyEditText) rootView.findViewById(R.id.lname);
            region = (MyEditText) rootView.findViewById(R.id.region);
            email = (MyEditText) rootView.findViewById(R.id.email);
            image = (ImageView) rootView.findViewById(R.id.image);
            image.setOnClickListener(this);
            // The header shows first and last name joined by one space; submitInfo refreshes it
            // the same way after a successful save.
            name.setText(output.optString("firstname") + " " + output.optString("lastname"));
            fName.setText(output.optString("firstname"));
            lName.setText(output.optString("lastname"));
            screen_name.setText(output.optString("screenname"));
            region.setText(output.optString("region"));
            region.setOnClickListener(this);
            email.setText(output.optString("email"));
            Picasso.with(getActivity()).load(output.optString("avatar")).fit().centerCrop().placeholder(R.drawable.palaceholder).into(image);
        }
        return rootView;
    }

    public void deleteImage() {
        RequestParams params = new RequestParams();
        try {
            // memberID comes from LocalDB, so deletion applies to the signed-in member rather than
            // to the JSON in output.
            params.put("memberID", LocalDB.memberID);
            API.post(getActivity(), "deleteMemberProfilePic", params, new API.ResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {

                    // The server answers with the avatar to show after deletion. A picked image is
                    // no longer sent with the next save.
                    imagepath = null;
                    Picasso.with(getActivity()).load(response.optString("avatar")).fit().centerCrop().placeholder(R.drawable.palaceholder).into(image);
                    PSD.showAlert(getActivity(), response.optString("msg"));
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void submitInfo() {
        RequestParams params = new RequestParams();
        try {
            // Putting a File that does not exist makes RequestParams throw FileNotFoundException,
            // and the catch below then skips the whole request.
            if (imagepath != null && !imagepath.isEmpty()) {
                File myFile = new File(imagepath);
                params.put("avatar", myFile);
            }
            params.put("FirstName", fName.getText().toString());
            params.put("LastName", lName.getText().toString());
            params.put("Email", email.getText().toString());
            params.put("memberID", LocalDB.memberID);
            params.put("ScreenUserName", screen_name.getText().toString());
            params.put("Region", region.getText().toString());
            API.post(getActivity(), "updateMemberProfile.php", params, new API.ResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    // optString turns a boolean true into "true", so both a boolean and a string
                    // status pass this check. The server message is shown either way.
                    if (response.optString("status").equals("true")) {
                        // Only the header text is refreshed; the image keeps what was picked or
                        // loaded.
                        name.setText(fName.getText().toString() + " " + lName.getText().toString());
                    }
                    PSD.showAlert(getActivity(), response.optString("msg"));
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the request code passed by onOtherButtonClick when it starts the picker.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                Uri iuri = data.getData();
                // The picked image is shown right away, before any upload. The path is stored so
                // submitInfo can attach it.
                image.setImageURI(iuri);
                imagepath = getPath(iuri);
            }
        }
    }

    /**
     * Asks the content resolver for the DATA column of the uri and reads the first row. If the
     * provider has no such column, getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    public void statePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No region is preselected; which indexes regionArray.
        builder.setSingleChoiceItems(regionArray, -1, new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                region.setText(regionArray[which]);
                dialog.dismiss();

            }
        });
        AlertDialog a = builder.create();
        a.show();
    }

    @Override
    public void onClick(View v) {
        // Only the image and the region field get this listener, so every other click comes from
        // the region field.
        if (v.getId() == image.getId()) {
            ActionSheet.createBuilder(getActivity(), getChildFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles("Choose Image", "Delete Image")
                    .setCancelableOnTouchOutside(false).setListener(this).show();
        } else {
            statePicker();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indexes follow setOtherButtonTitles: 0 is "Choose Image" and 1 is "Delete Image".
        if (index == 0) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 2);
        } else {
            deleteImage();
        }
    }
}
