/*
 * Holds one menu row's title, submenu status string, page id and page type. toMap copies them
 * under the keys name, submenu, pid and type, which the row callbacks read.
 */
package com.dradalin.psd.drawer;

import java.util.HashMap;

class MenuEntry {
    public String name;
    public String submenu;
    public String pid;
    public String type;

    public MenuEntry(String name, String submenu, String pid, String type) {
        this.name = name;
        this.submenu = submenu;
        this.pid = pid;
        this.type = type;
    }

    public HashMap<String,String> toMap(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("name", name);
        map.put("submenu", submenu);
        map.put("pid", pid);
        map.put("type", type);
        return map;
    }
}
