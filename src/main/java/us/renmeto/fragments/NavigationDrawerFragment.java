package us.renmeto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.renmeto.AppResources;
import us.renmeto.adapters.NavigationAdapter;
import us.renmeto.util.ThemeColors;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {
    /**
     * The drawer is shown on launch until the user manually opens it.
     * This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Key under which the selected position is saved in the instance state.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * The drawer layout supplied by the host activity.
     */
    private DrawerLayout drawerLayout;

    private ListView drawerListView;

    /**
     * Current selected position
     */
    private int currentPosition = 0;

    /**
     * Whether or not the user has opened the drawer before.
     */
    private boolean userLearnedDrawer;

    /**
     * Whether or not the activity session has been restarted.
     */
    private boolean fromSavedState;

    public NavigationAdapter adapter;

    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This flag is stored in preferences, so it survives between launches.
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // A restored session never auto-opens the drawer; see setUpDrawer.
            fromSavedState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null activity means onCreateView ran before an activity was available, so the adapter
        // is set up here instead.
        if (activity == null) {
            setUpAdapter();
        }
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ThemeColors.getInstance().darkTheme) {
            drawerListView = (ListView) inflater.inflate(AppResources.layout.drawer_list_dark, container, false);
        } else {
            drawerListView = (ListView) inflater.inflate(AppResources.layout.drawer_list_light, container, false);
        }

        // When there is no activity yet, adapter setup waits for onActivityCreated.
        if (getActivity() != null) {
            setUpAdapter();
        }

        drawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // The position is recorded first so onSaveInstanceState keeps it. The drawer
                // closes before the host is told of the selection.
                currentPosition = position;
                if (drawerListView != null) {
                    drawerListView.setItemChecked(position, true);
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                if (callbacks != null) {
                    callbacks.onNavigationDrawerItemSelected(position);
                }
                setSelectedPosition(position);
            }
        });
        return drawerListView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // setUpDrawer also runs from setUpAdapter, so it can run more than once for one view.
        setUpDrawer();
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The adapter starts empty, and setUpDrawer fills it from getItemTitles and getItemIcons.
     * drawerListView must already be inflated.
     */
    private void setUpAdapter() {
        activity = getActivity();
        adapter = new NavigationAdapter(activity, new String[0], new int[0]);
        setupListView(drawerListView);
        drawerListView.setAdapter(adapter);
        drawerListView.setItemChecked(currentPosition, true);
        setUpDrawer();
    }

    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Requires callbacks from onAttach and an existing adapter, because both are used without
     * checks.
     */
    private void setUpDrawer() {

        drawerLayout = callbacks.getDrawerLayout();
        adapter.setItems(getItemTitles(), getItemIcons());
        adapter.setSelectedPosition(getSelectedPosition());
        adapter.notifyDataSetChanged();

        drawerLayout.setDrawerShadow(AppResources.drawable.black_semi_transparent, GravityCompat.START);

        // The host activity must be an AppCompatActivity, or this cast throws.
        final AppCompatActivity appActivity = (AppCompatActivity) activity;
        ActionBar actionBar;
        if (activity == null) {
            actionBar = null;
        } else {
            actionBar = appActivity.getSupportActionBar();
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(AppResources.drawable.ic_navigation_menu);
        }

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedState) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        // Listen for drawer open/close events, once however often this runs.
        drawerLayout.removeDrawerListener(this);
        drawerLayout.addDrawerListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationDrawerCallbacks fails right here, at attach
        // time.
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + "NavigationDrawerCallbacks" + ".");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer holds the activity after detach.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);
        outInstanceState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button always opens the drawer; it never toggles it.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerSlide(View view, float v) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Drawer events can arrive while the fragment is detached, and getActivity() would be null
        // then.
        if (!isAdded()) {
            return;
        }

        if (!userLearnedDrawer) {
            // The user manually opened the drawer; store this flag to prevent auto-showing
            // the navigation drawer automatically in the future.
            userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // commit() writes synchronously, so the flag is stored before the next launch reads
            // it.
            sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
        }

        // Rebuilds the options menu so the actions follow the drawer's state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        if (!isAdded()) {
            return;
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int i) {
    }


    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    protected abstract void setupListView(ListView listView);

    protected abstract int getSelectedPosition();

    protected abstract int[] getItemIcons();

    protected abstract String[] getItemTitles();

    /**
     * Changes only the adapter's highlight. The parameter shadows the field, so the saved
     * currentPosition stays the same.
     */
    public void setSelectedPosition(int currentPosition) {
        if (adapter != null) {
            adapter.setSelectedPosition(currentPosition);
        }
    }

    public abstract void reload();


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Returns the drawer layout hosting this fragment.
         */
        DrawerLayout getDrawerLayout();

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
