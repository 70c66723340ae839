/*
 * Callback that builds the row view for a given menu item.
 */
package com.dradalin.psd.drawer;

import android.view.View;

public interface NLevelView {

    View getView(NLevelItem item);
}
