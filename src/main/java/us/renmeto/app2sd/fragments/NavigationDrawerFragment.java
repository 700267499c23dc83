/*
 * Customizes the shared navigation drawer: it adds a header tinted with the theme's primary
 * colour, supplies the icons and titles, and chooses and clamps the selected entry. setupListView
 * must run before reload, because reload colours the header view that setupListView looks up.
 */
package us.renmeto.app2sd.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.util.ThemeColors;

public final class NavigationDrawerFragment extends us.renmeto.fragments.NavigationDrawerFragment {
    private View headerBackground;

    @Override
    protected final void setupListView(ListView view) {
        // The header is inflated against the list without being attached, then added as a list
        // header.
        View header = LayoutInflater.from(activity).inflate(R.layout.navigation_view_header, view, false);
        headerBackground = header.findViewById(R.id.background);
        // Applies the current primary colour as soon as the header view is known.
        reload();
        view.addHeaderView(header);
    }

    @Override
    public final void reload() {
        headerBackground.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
    }

    @Override
    protected final int getSelectedPosition() {
        // Starts on position 2 when the "show_appmgr" preference is set, otherwise on position 1;
        // the preference defaults to false.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean showAppManager = preferences.getBoolean("show_appmgr", false);
        return showAppManager ? 2 : 1;
    }

    @Override
    protected final int[] getItemIcons() {
        // Five icons in both themes. Only the settings and help icons change between the dark and
        // light variants.
        return ThemeColors.getInstance().darkTheme ? (new int[]{
                R.drawable.ic_sd_storage_white_24dp, R.drawable.ic_launcher_appmanager_white, R.drawable.ic_ac_unit_white_24dp,
                R.drawable.ic_settings_light, R.drawable.ic_menu_help_white
        }) : (new int[]{
                R.drawable.ic_sd_storage_white_24dp, R.drawable.ic_launcher_appmanager_white, R.drawable.ic_ac_unit_white_24dp,
                R.drawable.ic_menu_settings, R.drawable.ic_menu_help
        });
    }

    @Override
    protected final String[] getItemTitles() {
        return activity.getResources().getStringArray(R.array.drawer_array);
    }

    @Override
    public final void setSelectedPosition(int position) {
        // Positions above 3 are clamped to 3 before the base class handles them.
        if (position > 3) {
            position = 3;
        }
        super.setSelectedPosition(position);
    }
}
