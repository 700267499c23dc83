package us.renmeto.util;

import android.content.Context;

public final class OrientationUtil {
    public static final boolean isLandscape(Context context) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE; portrait or undefined gives false.
        return (context.getResources().getConfiguration().orientation == 2);
    }
}
