/*
 * Shows the splash layout while it fetches the menu with a dialog-free GET. It then opens
 * MainActivity and finishes, whether the request succeeds, returns a false status or fails. A true
 * status stores menulist under the MENU key and home_menu under banners through LocalDB, for later
 * screens to read.
 */
package com.dradalin.psd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadMenu();
    }

    void loadMenu() {


        API.get(null, "getMenu", null, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Compares as a string, so both a boolean true and the text "true" pass; with any
                // other status the previously stored menu stays in place.
                if (response.optString("status").equals("true")) {

                    LocalDB.saveStringPreferences(LocalDB.MENU, response.optJSONArray("menulist").toString(), Splash.this);
                    LocalDB.saveStringPreferences("banners", response.optJSONArray("home_menu").toString(), Splash.this);


                }
                goToHome();
            }

            @Override
            public void onFailure(Throwable error) {
                goToHome();
            }
        });
    }

    void goToHome() {

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        // finish removes the splash, so pressing back in MainActivity does not return here.
        finish();
    }


    /**
     * Copies every element except the one at index into a new array; for example, removing 1 from
     * [a,b,c] yields [a,c], and an index out of range returns a full copy.
     */
    public JSONArray remove(int index, JSONArray jsonArray) {
        JSONArray output = new JSONArray();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            if (i != index) {
                try {
                    output.put(jsonArray.get(i));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return output;
    }
}
