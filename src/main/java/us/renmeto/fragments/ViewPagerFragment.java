/*
 * Hosts tabbed pages in a ViewPager whose tab strip and header are colored from ThemeColors.
 * setUpViewPager runs once both the root view and the activity exist, from onCreateView or else
 * from onActivityCreated; it finds the views, applies the colors, builds the PageAdapter, lets the
 * subclass add pages through populatePages and addPage, then wires the tab and page listeners.
 * currentTab follows both tab and page events.
 */
package us.renmeto.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renmeto.AppResources;
import us.renmeto.adapters.PageAdapter;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

public abstract class ViewPagerFragment extends Fragment implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private AppCompatActivity activity;
    /**
     * Last position reported by a tab or page event; it is not saved in the instance state.
     */
    private int currentTab;

    private View headerView;

    private PageAdapter pagerAdapter;

    protected abstract void populatePages();

    public final void applyThemeColors() {
        // Does nothing until setUpViewPager has found the tab layout; the header view is found in
        // the same step.
        if (tabLayout != null) {
            ThemePrefs.getInstance(activity);
            ThemePrefs.isFeatureEnabled();
            tabLayout.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
            tabLayout.setTabTextColors(ContextCompat.getColorStateList(activity, AppResources.color.tab_text));
            headerView.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
            setIndicatorColor(ThemeColors.getInstance().getAccentColor());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.fragment_view_pager, container, false);

        // The background follows the dark or light theme flag.
        if (ThemeColors.getInstance().darkTheme) {
            rootView.setBackgroundResource(AppResources.color.background_dark);
        } else {
            rootView.setBackgroundResource(AppResources.color.background_light);
        }

        // With the activity already available the pager is built here; otherwise onActivityCreated
        // builds it.
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setUpViewPager();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null activity here means setup already ran in onCreateView, so it is not repeated.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setUpViewPager();
        }
        setHasOptionsMenu(true);
    }

    public final void addPage(Class<?> cls, String title) {
        // pagerAdapter is created just before populatePages, so calls from there work; a call
        // before setup throws on null.
        pagerAdapter.addFragment(cls, title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        this.currentTab = tab.getPosition();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public final void onPageSelected(int position) {
        currentTab = position;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    public final void setIndicatorColor(int color) {
        // Requires tabLayout to exist; applyThemeColors passes the accent color here.
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    private void setUpViewPager() {
        viewPager = (ViewPager) rootView.findViewById(AppResources.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(AppResources.id.tab_layout);

        tabLayout.setTabMode(getTabMode());
        tabLayout.setTabGravity(getTabGravity());

        headerView = rootView.findViewById(AppResources.id.tab_header);

        applyThemeColors();

        // The adapter must exist before populatePages fills it and before it is attached to the
        // pager.
        pagerAdapter = new PageAdapter(activity, this);
        populatePages();
        viewPager.setAdapter(pagerAdapter);
        // Every page is kept alive: a list page registers for its refreshes once per instance, so
        // a page whose view the pager destroyed would stay empty when shown again.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        if (pagerAdapter.getCount() > 0) {
            // Opens on the last page, e.g. 3 pages select index 2; an empty adapter skips this,
            // since it would give -1.
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // Builds the tabs from the adapter's page titles and keeps tabs and pages in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Subclasses may override these; the defaults give fixed tabs that fill the width.
     */
    public int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    public int getTabGravity() {
        return TabLayout.GRAVITY_FILL;
    }
}
