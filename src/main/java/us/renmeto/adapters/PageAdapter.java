package us.renmeto.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPagerFragment: fragment classes with their tab titles, in the order added.
 * The pages are the host fragment's children and are created when the pager first shows them.
 */
public final class PageAdapter extends FragmentPagerAdapter {

    private final AppCompatActivity activity;
    private final List<Class<?>> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PageAdapter(AppCompatActivity activity, Fragment host) {
        super(host.getChildFragmentManager());
        this.activity = activity;
    }

    public final void addFragment(Class<?> cls, String title) {
        pages.add(cls);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(int position) {
        return Fragment.instantiate(activity, pages.get(position).getName());
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
