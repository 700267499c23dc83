package us.renmeto.sorting;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

public final class ItemSorting {

    /**
     * Sorts AppInfo objects by label, ignoring case. The comparator is raw, so any other
     * element type throws ClassCastException.
     */
    public static final class NameComparator implements Comparator {

        @Override
        public final int compare(Object object1, Object object2) {
            AppInfo app1 = (AppInfo) object1;
            AppInfo app2 = (AppInfo) object2;
            return app1.getLabel().compareToIgnoreCase(app2.getLabel());
        }
    }
}
