/*
 * One crossword square. It inflates grid_item with a clue-number label, a one-letter MyEditText
 * and a button, and shows itself as a black block or a letter square according to its Puzzle cell.
 * The edit text records the indexes the square was built with, so the owning HandleDelete listener
 * can find it in its array. setDeleteListener wires the input: the button focuses the square and
 * opens the keyboard. Text changes keep one uppercase letter and tell the listener to move
 * forward, or to move back when the square is emptied.
 */
package com.dradalin.psd.crossword;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalin.psd.R;
import com.dradalin.psd.crossword.Modal.Puzzle;

public class GridItem {
    public Puzzle cell;
    Context context;
    public RelativeLayout gridView;
    public TextView label;
    public MyEditText text;
    public Button button;
    HandleDelete deleteListener;

    /**
     * row and col are indexes into the owning grid's array, and the edit text keeps them as
     * vertical and horizontal.
     */
    public GridItem(Context context, ViewGroup root, Puzzle cell, int row, int col) {
        this.context = context;
        this.cell = cell;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridView = (RelativeLayout) inflater.inflate(R.layout.grid_item, root, false);
        label = (TextView) gridView.findViewById(R.id.label);

        text = (MyEditText) gridView.findViewById(R.id.edit);
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        button = (Button) gridView.findViewById(R.id.button);
        text.vertical = row;
        text.horizontal = col;
        setInfo();
    }

    /**
     * Gives the square a fixed w by w size, x pixels from the left and y from the top of its
     * RelativeLayout parent. With w = 70, x = 140 and y = 0, it is the third square along the top.
     */
    public void setSize(int x, int y, int w) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                w, w);
        lp.height = w;
        lp.width = w;
        lp.setMargins(x, y, 0, 0);
        gridView.setLayoutParams(lp);
    }

    /**
     * Any non-null cell type marks a black square and hides its edit text; Gridview treats that
     * hidden state as "block" everywhere. Letter squares store their answer in value for Show All
     * and show the clue number when there is one.
     */
    public void setInfo() {
        if (cell.type != null) { //black
            setColorForView(true);
            text.setVisibility(View.GONE);

        } else {
            setColorForView(false);
            text.value = cell.answer;
            if (cell.number != null) {
                label.setText(cell.number);
            }
        }
    }

    public void setColorForView(boolean black) {
        if (black) {
            gridView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        } else {
            gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.border));
        }
    }

    /**
     * Must be called before the square takes input, because the handlers below call deleteListener
     * directly.
     */
    public void setDeleteListener(HandleDelete deleteListener) {
        this.deleteListener = deleteListener;
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete clears the whole square and consumes the key. setText("") fires the
                // watcher even on an already empty square, so onTextChanged then asks to step
                // back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            text.setText("");
                            return true;

                    }
                }
                return false;
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            // The text being changed. Typing edits it in place; setText puts a new one instead.
            CharSequence edited;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edited = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text after any change, whether from Delete or from setText(""), asks the
                // listener to move to the previous square.
                if (s.toString().equals("")) {
                    deleteListener.userPressedDelete(text, true);
                }
            }

            @Override
            public void afterTextChanged(Editable et) {
                Log.e("et", et.toString());
                // Keeps only the first typed character, uppercased, so "ab" becomes "A". The
                // setText call re-enters this watcher once, and the equality check then stops it.
                // A capital typed into an empty square needs no change and moves on at once;
                // text that setText puts in (as Show All does) does not move on.
                if (et.toString().length() > 0) {
                    String character = String.valueOf(et.toString().charAt(0)).toUpperCase();
                    if (!character.equals(text.getText().toString())) {
                        text.setText(character);
                        if (text.getText().toString().length() > 0) {
                            text.clearFocus();
                            deleteListener.userPressedDelete(text, false);
                        }
                    } else if (et == edited) {
                        text.clearFocus();
                        deleteListener.userPressedDelete(text, false);
                    }
                }
            }
        });

        // A tap focuses this square, raises the keyboard and lets the grid flip the word direction
        // and highlight the word.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboard();
                deleteListener.editGetFocus(text);
            }
        });
    }

    /**
     * Focus is requested first so that showSoftInput has a focused view to serve.
     */
    void openKeyboard() {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Implemented by the grid that owns the squares; isBack true means move to the previous
     * square, and false means move to the next.
     */
    interface HandleDelete {
        void userPressedDelete(MyEditText editText, Boolean isBack);

        void editGetFocus(MyEditText editText);
    }
}
