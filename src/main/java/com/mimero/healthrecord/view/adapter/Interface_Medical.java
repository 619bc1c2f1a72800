/*
 * Callback that GridViewAdapter_Medical calls with the position of the tapped photo cell.
 */
package com.mimero.healthrecord.view.adapter;

public interface Interface_Medical {

    void takePhoto(int position);
}
