/*
 * Keeps at most one modal, title-less loading dialog for the whole app in static fields;
 * showProgress creates it and hideProgress dismisses it. Overlapping requests share the dialog: a
 * second show while one is up does nothing, and the first hide closes it for all of them.
 */
package com.dradalin.psd.API;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dradalin.psd.R;

public class ProgressBar {

    static Dialog dialog;
    /**
     * Set before show and cleared before dismiss; this flag, not the dialog's own state, decides
     * whether showProgress builds a new dialog.
     */
    static Boolean isShowing = false;

    public static void showProgress(Context context) {
        if (!isShowing) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Neither the back key nor a tap outside closes it, so only hideProgress removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            isShowing = true;
            dialog.show();
        }

    }

    public static void hideProgress() {
        if (dialog != null && isShowing) {
            isShowing = false;
            // A dialog whose activity was destroyed meanwhile has no window left to dismiss.
            if (dialog.getWindow().getDecorView().getWindowToken() != null)
                dialog.dismiss();
            dialog = null;
        }
    }
}
