/*
 * Refreshes the fragment for its selected date, resetting the page offset to zero and flagging a
 * refresh so the response replaces rows.
 */
package com.ixtevel.itom.main.guiji;

import com.ixtevel.itom.widget.listview.OnRefreshListener;

class GuijiRefreshListener implements OnRefreshListener {
    final GuijiFragment fragment;

    GuijiRefreshListener(GuijiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadOffset = 0;
        fragment.isRefreshing = true;
        fragment.loadTracks(fragment.selectedDate);

    }
}
