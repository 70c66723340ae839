/*
 * Builds and drives the crossword board. getView lays out a square grid of GridItem squares in a
 * RelativeLayout as wide as the screen and keeps them in viewList. As every square's HandleDelete
 * listener, it moves focus between squares and highlights the current word. Clue maps from
 * setHorizontalClues and setVerticalClues are keyed by clue number and supply the question shown
 * through MainActivity when a word is selected. Both clue setters and getView must run before any
 * square is tapped.
 */
package com.dradalin.psd.crossword;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.crossword.Modal.Puzzle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gridview implements GridItem.HandleDelete {
    Context context;
    /**
     * Side length of the square grid; getView replaces this default.
     */
    int rows = 15;
    LayoutInflater inflater;
    /**
     * Indexed [i][j], where i counts squares across (x) and j counts down (y); each GridItem's
     * text keeps i as vertical and j as horizontal.
     */
    GridItem[][] viewList;
    MainActivity activity;
    HashMap<String, String> horizontalClues, verticalClues;

    public Gridview(MainActivity context) {
        this.context = context;
        activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setHorizontalClues(JSONArray array) {
        horizontalClues = getClue(array);
    }

    public void setVerticalClues(JSONArray array) {
        verticalClues = getClue(array);
    }

    /**
     * Maps each clue's "-number" to its "#text", and a repeated number keeps the later text.
     * Lookups use a square's label text, so these strings must match the cell numbers.
     */
    HashMap<String, String> getClue(JSONArray array) {
        HashMap<String, String> clues = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject tempObject = array.optJSONObject(i);
            clues.put(tempObject.optString("-number"), tempObject.optString("#text"));
        }
        return clues;
    }

    public View getView(int rows, ArrayList<Puzzle> cells) {
        this.rows = rows;
        // The array is created before the null check, so a null list still leaves an empty
        // rows-by-rows array behind.
        viewList = new GridItem[rows][rows];

        if (cells == null) return null;

        int width = getScreenWidth();
        int margin = 10;
        width = width - margin;

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, width);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(layoutParams);
        int startX = 0;
        int startY = 0;
        // Integer division: a width of 1070 px with 15 rows gives 71 px squares, leaving 5 px
        // unused at the right and bottom.
        int cellWidth = width / rows;
        int track = 0;
        // The outer loop steps across in x and the inner loop steps down in y, so the cell list
        // must give each column top to bottom before the next. In a 15 grid, list index 15 is x 1,
        // y 0. A list shorter than rows * rows throws IndexOutOfBoundsException.
        for (int i = 0; i < rows; i++) {
            startY = 0;
            for (int j = 0; j < rows; j++) {
                Puzzle cell = cells.get(track);
                track += 1;
                GridItem gridItem = new GridItem(context, relativeLayout, cell, i, j);
                gridItem.setDeleteListener(this);
                gridItem.setSize(startX, startY, cellWidth);
                relativeLayout.addView(gridItem.gridView);
                startY += cellWidth;

                viewList[i][j] = gridItem;
            }
            startX += cellWidth;
        }

        return relativeLayout;
    }

    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * back true steps to the previous square and false to the next, along the edited square's
     * current direction.
     */
    @Override
    public void userPressedDelete(MyEditText myEditText, Boolean back) {
        if (back) {
            goToPrevious(myEditText);
        } else {
            goToNext(myEditText);
        }
        Log.e("you clicked delete", myEditText.getText().toString() + " : this");
    }

    @Override
    public void editGetFocus(MyEditText myEditText) {
        // Each tap flips the square's direction and then highlights the word through it, so
        // tapping again switches between across and down.
        GridItem gridItem = viewList[myEditText.vertical][myEditText.horizontal];
        gridItem.text.direction = !gridItem.text.direction;
        setColorForPosition(myEditText.vertical, myEditText.horizontal, myEditText.direction);
    }

    void setColorForView(GridItem gridItem, Boolean selected) {
        if (selected) {
            gridItem.gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.darkblue));
        } else {
            gridItem.gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.lightblue));
        }
    }

    /**
     * Prefers the requested direction but falls back when that word is one square long. true tries
     * the across run, and false or a failed across try uses the down run. If the down run is also
     * one square, it settles on across. The run is painted light blue with the tapped square dark
     * blue, and the tapped square keeps the settled direction.
     */
    void setColorForPosition(int vertical, int horizontal, Boolean direction) {
        setDefaultColor();
        ArrayList<GridItem> horizontalArray = getDirectionalArray(vertical, horizontal, true);
        ArrayList<GridItem> verticalArray = getDirectionalArray(vertical, horizontal, false);
        ArrayList<GridItem> selectedArray = null;
        if (direction) {
            if (horizontalArray.size() > 1) {
                selectedArray = horizontalArray;
            } else {
                direction = false;
            }
        }
        if (!direction) {
            if (verticalArray.size() > 1) {
                selectedArray = verticalArray;
            } else {
                direction = true;
                selectedArray = horizontalArray;
            }
        }

        for (int i = 0; i < selectedArray.size(); i++) {
            GridItem gridItem = selectedArray.get(i);
            if (gridItem.text.vertical == vertical && gridItem.text.horizontal == horizontal) {
                gridItem.text.direction = direction;
                setColorForView(gridItem, true);
            } else {
                setColorForView(gridItem, false);
            }

            // The clue comes from the last square in the run, which is the word's first square,
            // because getDirectionalArray adds the squares from the tapped one backwards last.
            if (i == selectedArray.size() - 1) {
                String question;
                if (direction) {
                    question = horizontalClues.get(gridItem.label.getText().toString());
                } else {
                    question = verticalClues.get(gridItem.label.getText().toString());
                }
                question = gridItem.label.getText().toString() + " " + question;
                showQuestion(question);
                Log.e("Question", question);
            }
        }
    }

    /**
     * Collects the letter squares in line with the given one: along the first index when
     * isHorizontal, otherwise along the second, stopping at a black square or the edge. The order
     * is the squares after it ascending, then the square itself and those before it descending.
     * For a tap at 3 in a word spanning 1 to 5, this gives 4, 5, 3, 2, 1.
     */
    ArrayList<GridItem> getDirectionalArray(int vertical, int horizontal, Boolean isHorizontal) {
        ArrayList<GridItem> newArray = new ArrayList<GridItem>();
        if (isHorizontal) {

            for (int i = vertical + 1; i < rows; i++) {
                GridItem gridItem = viewList[i][horizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    newArray.add(gridItem);
                } else {
                    break;
                }
            }
            for (int i = vertical; i >= 0; i--) {
                GridItem gridItem = viewList[i][horizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    newArray.add(gridItem);
                } else {
                    break;
                }
            }
        } else {
            for (int i = horizontal + 1; i < rows; i++) {
                GridItem gridItem = viewList[vertical][i];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    newArray.add(gridItem);
                } else {
                    break;
                }
            }
            for (int i = horizontal; i >= 0; i--) {
                GridItem gridItem = viewList[vertical][i];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    newArray.add(gridItem);
                } else {
                    break;
                }
            }
        }

        return newArray;
    }

    /**
     * Returns every letter square to its bordered background, clearing earlier highlights; black
     * squares are left alone.
     */
    void setDefaultColor() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < rows; j++) {
                GridItem gridItem = viewList[i][j];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.setColorForView(false);
                }
            }
        }
    }

    /**
     * Moves focus one square back along the current direction and carries the direction over. If
     * that square is black, the current square is highlighted again. At index 0 nothing is
     * highlighted.
     */
    void goToPrevious(MyEditText editText) {
        GridItem mItem = viewList[editText.vertical][editText.horizontal];
        setColorForView(mItem, false);
        if (editText.direction) {
            int newVertical = editText.vertical - 1;
            if (newVertical >= 0) {
                GridItem gridItem = viewList[newVertical][editText.horizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.text.direction = editText.direction;
                    gridItem.text.requestFocus();
                    setColorForView(gridItem, true);
                } else {
                    GridItem newItem = viewList[editText.vertical][editText.horizontal];
                    setColorForView(newItem, true);
                }
            }
        } else {
            int newHorizontal = editText.horizontal - 1;
            if (newHorizontal >= 0) {
                GridItem gridItem = viewList[editText.vertical][newHorizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.text.direction = editText.direction;
                    gridItem.text.requestFocus();
                    setColorForView(gridItem, true);
                } else {
                    gridItem = viewList[editText.vertical][editText.horizontal];
                    setColorForView(gridItem, true);
                }
            }
        }
    }

    /**
     * Moves focus one square forward. Unlike goToPrevious, a black square or the edge ahead leaves
     * no square highlighted and focus is not moved here.
     */
    void goToNext(MyEditText editText) {
        GridItem mItem = viewList[editText.vertical][editText.horizontal];
        setColorForView(mItem, false);
        if (editText.direction) {

            int newVertical = editText.vertical + 1;
            if (newVertical < rows) {
                GridItem gridItem = viewList[newVertical][editText.horizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.text.direction = editText.direction;
                    gridItem.text.requestFocus();
                    setColorForView(gridItem, true);
                }
            }
        } else {
            int newHorizontal = editText.horizontal + 1;
            if (newHorizontal < rows) {
                GridItem gridItem = viewList[editText.vertical][newHorizontal];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.text.direction = editText.direction;
                    gridItem.text.requestFocus();
                    setColorForView(gridItem, true);
                }
            }
        }
    }

    void showQuestion(String question) {
        activity.showQuestion(question);
    }

    /**
     * Writes each letter square's stored answer and removes the highlights. Each setText passes
     * through the square's text watcher just as typing does.
     */
    public void showAll() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < rows; j++) {
                GridItem gridItem = viewList[i][j];
                if (gridItem.text.getVisibility() == View.VISIBLE) {
                    gridItem.setColorForView(false);
                    gridItem.text.setText(gridItem.text.value);
                }
            }
        }
    }
}
