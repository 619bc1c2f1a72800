/*
 * Declares one callback, refreshList, which takes no arguments and returns nothing.
 */
package com.mimero.healthrecord.view.adapter;

public interface Interface_More {

    void refreshList();

}
