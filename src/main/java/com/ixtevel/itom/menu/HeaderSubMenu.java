/*
 * Sub-menu that keeps a header (title, icon or custom view) for a dialog and forwards icon changes
 * to its owning menu item. The header setters only store values; applyHeader copies them onto an
 * AlertDialog.Builder, and close dismisses whatever dialog is held in the dialog field.
 */
package com.ixtevel.itom.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class HeaderSubMenu extends MenuBuilder implements SubMenu
{
	final Context context2;
	final MenuItem menuItem;
	Dialog dialog;

	CharSequence headerTitle;
	Drawable headerIcon;
	View headerView;

	public HeaderSubMenu(Context context2, android.view.MenuItem menuItem)
	{
		super(context2);
		this.context2 = context2;
		this.menuItem = menuItem;
	}

	@Override
	public SubMenu setHeaderTitle(int titleRes)
	{
		// Resolves the string resource through the constructor's context, then stores it the same
		// way as the CharSequence overload.
		return setHeaderTitle(context2.getText(titleRes));
	}

	@Override
	public SubMenu setHeaderTitle(CharSequence title)
	{
		headerTitle = title;
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(int iconRes)
	{
		return setHeaderIcon(context2.getResources().getDrawable(iconRes));
	}

	@Override
	public SubMenu setHeaderIcon(Drawable icon)
	{
		headerIcon = icon;
		return this;
	}

	@Override
	public SubMenu setHeaderView(View view)
	{
		headerView = view;
		return this;
	}

	@Override
	public void clearHeader()
	{
		headerTitle = null;
		headerIcon = null;
		headerView = null;
	}

	@Override
	public SubMenu setIcon(int iconRes)
	{
		// The sub-menu has no icon of its own, so icon changes go to the item that getItem
		// returns.
		menuItem.setIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setIcon(Drawable icon)
	{
		menuItem.setIcon(icon);
		return this;
	}

	@Override
	public MenuItem getItem()
	{
		return menuItem;
	}

	// region Dialog
	@Override
	public void close()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			// Clearing the reference makes a repeated close call do nothing.
			dialog = null;
		}
	}

	public void applyHeader(AlertDialog.Builder builder)
	{
		// A custom header view takes precedence: when it is set, the title and icon are ignored
		// even if present.
		if (headerView != null)
		{
			builder.setCustomTitle(headerView);
		}
		else
		{
			if (headerTitle != null)
				builder.setTitle(headerTitle);
			if (headerIcon != null)
				builder.setIcon(headerIcon);
		}
	}
	// endregion
}
