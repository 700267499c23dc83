/*
 * Six raw Comparator classes sort AppInfo objects by label (ignoring case), by cache size and by
 * install time, each in an ascending and a descending form. Each one casts both arguments to
 * AppInfo, so a list holding anything else fails with ClassCastException. Each descending variant
 * returns the exact negation of its ascending partner, so the two give mirror orders.
 */
package us.renmeto.app2sd.cache;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

public final class AppComparators {

	public static final class NameAscending implements Comparator {
		@Override
		public final int compare(Object object, Object object2) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object2;
			// Labels are compared ignoring case, so "camera" and "Camera" tie and keep their
			// relative order in a stable sort.
			return ((app1.getLabel())
					.compareToIgnoreCase(app2.getLabel()));
		}
	}

	public static final class NameDescending implements Comparator {
		@Override
		public final int compare(Object object, Object object2) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object2;
			return -((app1.getLabel())
					.compareToIgnoreCase(app2.getLabel()));
		}
	}

	public static final class CacheSizeAscending implements Comparator {
		@Override
		public final int compare(Object object, Object object2) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object2;
			double time = 0;
			// A null on either side is reported as ClassCastException rather than
			// NullPointerException.
			if (app1 != null && app2 != null) {
				double p1 = app1.getCacheSize();
				double p2 = app2.getCacheSize();
				if (p1 > p2) {
					time = -1;
				} else if (p1 == p2) {
					time = 0;
				} else if (p1 < p2) {
					time = 1;
				}

			} else {
				throw new ClassCastException();
			}
			// time is -1 when the first size is larger, so negating it gives ascending order:
			// sizes 500 and 200 give time -1 and a return of 1, which places 200 first.
			return -((int) time);

		}
	}

	public static final class CacheSizeDescending implements Comparator {
		@Override
		public final int compare(Object object, Object object2) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object2;
			double time = 0;
			if (app1 != null && app2 != null) {
				double p1 = app1.getCacheSize();
				double p2 = app2.getCacheSize();
				if (p1 > p2) {
					time = -1;
				} else if (p1 == p2) {
					time = 0;
				} else if (p1 < p2) {
					time = 1;
				}

			} else {
				throw new ClassCastException();
			}
			// Returned without negation, so a larger first size gives -1 and sorts first.
			return (int) time;

		}
	}

	public static final class InstallTimeAscending implements Comparator {
		@Override
		public final int compare(Object object, Object object1) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object1;
			long time = 0;
			// There is no null check here, so a null element fails with NullPointerException at
			// the getter call.
			long p1 = app1.getInstallTime();
			long p2 = app2.getInstallTime();
			if (p1 > p2) {
				time = -1;
			} else if (p1 == app2.getInstallTime()) {
				time = 0;
			} else if (p1 < app2.getInstallTime()) {
				time = 1;
			}

			// Negated in the same way as the cache comparator, so the earlier install time sorts
			// first.
			return -((int) time);

		}
	}

	public static final class InstallTimeDescending implements Comparator {
		@Override
		public final int compare(Object object, Object object1) {
			AppInfo app1 = (AppInfo) object;
			AppInfo app2 = (AppInfo) object1;
			long time = 0;
			long p1 = app1.getInstallTime();
			long p2 = app2.getInstallTime();
			if (p1 > p2) {
				time = -1;
			} else if (p1 == app2.getInstallTime()) {
				time = 0;
			} else if (p1 < app2.getInstallTime()) {
				time = 1;
			}

			// The later install time gives -1 and sorts first.
			return ((int) time);

		}
	}


}
