/*
 * Serves the strings of a list to a wheel in their list order, returning null for an index outside
 * the list.
 */
package com.ixtevel.itom.main.flow;

import com.ixtevel.itom.widget.WheelAdapter;

import java.util.List;

/**
 * The simple list wheel adapter
 */
public class StringListAdapter implements WheelAdapter {
    private List<String> items;

    public StringListAdapter(List<String> items){
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i=0;i<items.size();i++){
            if(items.get(i).length()>max){
                max = items.get(i).length();
            }
        }
        // The longest string length plus 4; for the items 500M and 1G the result is 8.
        return max+4;
    }
}
