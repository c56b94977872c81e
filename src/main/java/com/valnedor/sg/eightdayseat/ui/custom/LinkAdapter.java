/*
 * Callback that receives the id, word and action of a tapped link.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

public interface LinkAdapter {


    public void onLinkClicked(long id, String word, int action);

}
