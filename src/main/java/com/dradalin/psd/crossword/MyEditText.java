package com.dradalin.psd.crossword;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * One letter square's edit field. It carries the square's indices in Gridview's viewList, the
 * entry direction (true = horizontal) and the square's answer.
 */
public class MyEditText extends AppCompatEditText {
    public int vertical;
    public int horizontal;
    public boolean direction;
    public String value;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
