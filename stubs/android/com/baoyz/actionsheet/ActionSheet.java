// Stand-in for the action-sheet library's com.baoyz.actionsheet.ActionSheet, which is not served
// here. It is a support DialogFragment listing the other buttons and the cancel button one under
// the other; a tap closes the sheet and reports the button's index to the listener.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Unlike the library's ActionSheet, a plain Fragment that slides its button panel up from the
 * screen's bottom, this stub is a DialogFragment showing plain buttons in an untitled Dialog,
 * unanimated.
 */
public class ActionSheet extends DialogFragment {

    String cancelButtonTitle;
    String[] otherButtonTitles = new String[0];
    boolean cancelableOnTouchOutside = true;
    ActionSheetListener listener;
    boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < otherButtonTitles.length; i++) {
            final int index = i;
            layout.addView(button(otherButtonTitles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    dismiss();
                    if (listener != null)
                        listener.onOtherButtonClick(ActionSheet.this, index);
                }
            }));
        }
        layout.addView(button(cancelButtonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    private Button button(String title, View.OnClickListener onClick) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setOnClickListener(onClick);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDismiss(this, cancelled);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        /**
         * The context is ignored here, whereas the library's builder keeps it to instantiate the
         * sheet.
         */
        Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
