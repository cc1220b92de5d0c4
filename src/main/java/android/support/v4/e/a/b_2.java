/*
 * Declares a menu item interface that extends the platform MenuItem and re-declares its
 * action-view and show-as-action methods. It adds a getter and setter for a support-library
 * ActionProvider and a setter for a MenuItemCompat expand listener, and both setters return b_2 so
 * calls can be chained.
 */
package android.support.v4.e.a;

import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

public interface b_2 extends MenuItem {
    /**
     * Apart from zero, the values 1, 2, 4 and 8 each set a different single bit, so they can be
     * OR-ed together without overlapping.
     */
    public static final int a = 0;
    public static final int b = 1;
    public static final int c = 2;
    public static final int d = 4;
    public static final int e = 8;

    @Override
    boolean collapseActionView();

    @Override
    boolean expandActionView();

    @Override
    View getActionView();

    ActionProvider getSupportActionProvider();

    @Override
    boolean isActionViewExpanded();

    @Override
    MenuItem setActionView(int resId);

    @Override
    MenuItem setActionView(View view);

    @Override
    void setShowAsAction(int actionEnum);

    @Override
    MenuItem setShowAsActionFlags(int actionEnum);

    b_2 setSupportActionProvider(ActionProvider provider);

    b_2 setSupportOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener);
}
