/*
 * Gives an AppCompat edit text the typeface named by the font_name string resource, taken from
 * MyTextView's shared font cache.
 */
package com.dradalin.psd.gui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dradalin.psd.R;

/**
 * An EditText in the app's font.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyTextView.getFont(context, context.getString(R.string.font_name)));
    }
}
