package us.renmeto.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads app icons as bitmaps for the image loader's request handlers. Mode 0 takes an installed
 * package id, mode 1 the path of an APK file. An icon that cannot be read gives the platform's
 * default app icon.
 */
public final class IconUtil {

    private static final int MODE_PACKAGE = 0;

    /**
     * Shared by every call, so loadIcon draws under the class lock.
     */
    private static Canvas canvas;

    private IconUtil() {
    }

    /**
     * Creates the shared canvas once; later calls do nothing.
     */
    public static synchronized void init() {
        if (canvas == null) {
            canvas = new Canvas();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        }
    }

    public static synchronized Bitmap loadIcon(Context context, String path, int mode) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        if (mode == MODE_PACKAGE) {
            try {
                icon = pm.getApplicationIcon(path);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                // An archive's ApplicationInfo has no paths of its own; its resources are read
                // from the file itself.
                ApplicationInfo appInfo = info.applicationInfo;
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                icon = appInfo.loadIcon(pm);
            }
        }
        if (icon == null) {
            icon = pm.getDefaultActivityIcon();
        }
        return toBitmap(icon);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        init();
        // Adaptive and vector icons have no bitmap; they are drawn at their intrinsic size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }
}
