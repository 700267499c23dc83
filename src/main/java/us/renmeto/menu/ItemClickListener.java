/*
 * Callback for a click on a list item, carrying the clicked view, its AppInfo and its position.
 */
package us.renmeto.menu;

import android.view.View;

import us.renmeto.model.AppInfo;

public interface ItemClickListener {

    void onItemClick(final View view, final AppInfo appInfo, int position);
}
