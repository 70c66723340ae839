package adstandin;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the interstitial ad that MainActivity.showAd() shows: no ad network is reached; a
 * plain dialog marks the place where the ad would appear.
 */
public class AdStandIn {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("An ad is shown here.")
                .setPositiveButton("Close", null)
                .show();
    }
}
