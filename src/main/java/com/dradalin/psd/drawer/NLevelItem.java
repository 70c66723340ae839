/*
 * One node of the flattened drawer menu, wrapping a MenuEntry and a link to the node above it,
 * which is null at the top level. getView hands the item to its NLevelView callback, so each level
 * can inflate a different row. The expanded flag starts false and only toggle changes it. The
 * submenu and custom flags also start false and are set by whoever builds the list.
 */
package com.dradalin.psd.drawer;

import android.view.View;

public class NLevelItem implements NLevelListItem {

    private NLevelView nLevelView;
    private NLevelItem parent;
    private MenuEntry wrappedObject;
    private boolean isExpanded = false;
    private boolean hasSubMenu = false;
    private boolean isCustom = false;

    public NLevelItem(MenuEntry wrappedObject, NLevelItem parent, NLevelView nLevelView) {
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.nLevelView = nLevelView;

    }

    public void setHasSubMenu(boolean hasSubMenu) {
        this.hasSubMenu = hasSubMenu;
    }
    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public boolean isCustom(){
        return isCustom;
    }
    public boolean isHasSubMenu() {
        return hasSubMenu;
    }


    public MenuEntry getWrappedObject() {
        return wrappedObject;
    }


    public boolean isExpanded() {
        return isExpanded;
    }


    public NLevelListItem getParent() {
        return parent;
    }


    public View getView() {
        return nLevelView.getView(this);
    }

    /**
     * Toggles the expanded flag
     */

    public void toggle() {
        isExpanded = !isExpanded;
    }
}
