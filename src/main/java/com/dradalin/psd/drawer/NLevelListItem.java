/*
 * Contract that the drawer's adapter and click handler use for menu nodes; NLevelItem implements
 * it.
 */
package com.dradalin.psd.drawer;

import android.view.View;

public interface NLevelListItem {

    public NLevelListItem getParent();

    public MenuEntry getWrappedObject();

    public boolean isExpanded();

    public View getView();


    public void toggle();

    public boolean isHasSubMenu();

    public boolean isCustom();

}
