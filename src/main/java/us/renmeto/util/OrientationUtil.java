/*
 * Reports whether the context's current configuration is landscape, read fresh from the resources
 * on every call.
 */
package us.renmeto.util;

import android.content.Context;
import android.content.res.Configuration;

public final class OrientationUtil {
    public static final boolean isLandscape(Context context) {
        // Portrait or undefined gives false.
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
