/*
 * Shows a Menu as a table of child views, one per item in order, and forwards clicks to the
 * matching item. setMenu rebinds existing children through the adapter, appends views for extra
 * items and removes surplus ones. This keeps child index i matched to menu item i, which onClick
 * depends on.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.component.SimpleTableView;
import com.ixtevel.itom.menu.MenuItemImpl;

public class MenuView extends SimpleTableView implements View.OnClickListener{
    private Menu menu;


    /**
     * The default adapter inflates menuview_default_item when no view is given and marks the text
     * and icon as selected when the item is checked.
     */
    private MenuItemAdapter adapter = new MenuItemAdapter() {
        @Override
        public View getView(MenuItem item, View old) {
            if (old == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(getContext());
                old = inflater.inflate(R.layout.menuview_default_item, null);
            }
            TextView textView = (TextView) old.findViewById(R.id.textview);
            textView.setText(item.getTitle());
            textView.setSelected(item.isChecked());
            old.findViewById(R.id.iconview).setSelected(item.isChecked());
            return old;
        }
    };

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context) {
        super(context);
    }

    /**
     * Does not refresh; on the next setMenu, existing children, possibly built by the previous
     * adapter, are passed to the new one.
     */
    public void setMenuAdapter(MenuItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * menu must be non-null, since refreshItems reads its size at once.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
        refreshItems();
    }

    private void refreshItems() {
        int menuCount = this.menu.size();
        int viewCount = this.getChildCount();
        for (int i = 0; i < Math.min(menuCount, viewCount); i++) {
            MenuItem item = this.menu.getItem(i);
            View view = this.getChildAt(i);
            // The return value is ignored, so an adapter must update a passed-in view in place.
            this.adapter.getView(item, view);
        }
        if (menuCount > viewCount) {
            for (int i = viewCount; i < menuCount; i++) {
                MenuItem item = this.menu.getItem(i);
                View view = adapter.getView(item, null);
                this.addView(view);
                // Only views created here get this layout as their click listener.
                view.setOnClickListener(this);
            }
        } else if (menuCount < viewCount) {
            // Removes from the end, e.g. 3 items and 5 children removes children 3 and 4.
            this.removeViews(menuCount, viewCount - menuCount);
        }
    }

    @Override
    public void onClick(View v) {
        // The child index maps straight to the menu item index.
        int index = indexOfChild(v);
        MenuItem item = menu.getItem(index);
        MenuItemImpl.invokeItem(item);
    }

    public interface MenuItemAdapter {
        View getView(MenuItem item, View old);
    }

}
