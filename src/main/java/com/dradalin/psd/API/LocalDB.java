/*
 * Stores string settings in the app's private SharedPreferences file, which is named after the
 * app_name string resource. The member and person IDs are also mirrored in static fields, so other
 * code can read them without a Context. Each save, load or remove under MEMBERID or PERSONID
 * updates the matching field, while other keys such as MENU go only to the file.
 */
package com.dradalin.psd.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalin.psd.R;

public class LocalDB {

    public static final String MEMBERID = "memberid";
    public static final String MENU = "menu";
    public static final String PERSONID = "PersonID";

    /**
     * Holds the last value saved or loaded under MEMBERID, or the empty string after a removal; it
     * is null until one of those calls runs.
     */
    public static String memberID;
    public static String menu;

    public static String personID;

    public static void saveStringPreferences(String KEY, String value, Context context) {

        if (KEY.equals(MEMBERID))
            memberID = value;

        if (KEY.equals(PERSONID))
            personID= value;

        SharedPreferences sharedpreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(KEY, value);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    public static String loadStringPreferences(String KEY, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing key yields the empty string, never null, and that empty value is still copied
        // into the mirrored field.
        String restoredText = prefs.getString(KEY, "");
        if (KEY.equals(MEMBERID))
            memberID = restoredText;
        if (KEY.equals(PERSONID))
            personID= restoredText;

        return restoredText;
    }

    public static void removeStringPreference(String KEY, Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.remove(KEY);
        editor.commit();
        if (KEY.equals(MEMBERID))
            memberID = "";

        if (KEY.equals(PERSONID))
            personID= "";

    }
}
