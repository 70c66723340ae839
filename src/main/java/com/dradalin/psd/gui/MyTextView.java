package com.dradalin.psd.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dradalin.psd.R;

import java.util.HashMap;

/**
 * A TextView in the app's font, the asset that R.string.font_name names.
 */
public class MyTextView extends AppCompatTextView {

    static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont(context, context.getString(R.string.font_name)));
    }

    /**
     * Each font asset is loaded once and then shared.
     */
    public static Typeface getFont(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
