/*
 * Wraps a list of Ceramah items as the play queue that PlayerService reads by position.
 */
package com.veltano.childrentqori.helper;

import com.veltano.childrentqori.model.Ceramah;

import java.util.ArrayList;

/**
 * Class dari object holder untuk nyimpan ArrayList
 */
public class CeramahList {

    public ArrayList<Ceramah> ceramah_list = new ArrayList<Ceramah>();

    public CeramahList(ArrayList<Ceramah> ceramah_list) {
        // Keeps the caller's list itself, not a copy, so emptyList() also clears the caller's
        // list.
        this.ceramah_list = ceramah_list;
    }

    public void emptyList() {
        ceramah_list.clear();
    }

    public Ceramah getPosition(int i) {
        return ceramah_list.get(i);
    }

    public int getSize() {
        return ceramah_list.size();
    }
}
