package com.ixtevel.itom.main.flow;

/**
 * The listener will be called when an item is selected
 */
public class OnItemSelectedListener {
    /**
     * Called when an item is selected
     * @param item      the item index
     * @param content   the item content
     */
    public void onItemSelected(int item, String content){

    }
}
