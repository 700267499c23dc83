/*
 * Starts an activity and then applies the app's enter and exit animations;
 * overridePendingTransition must follow startActivity to apply to that switch.
 */
package us.renmeto.util;

import android.app.Activity;
import android.content.Intent;

import us.renmeto.AppResources;

public final class ActivityUtil {

    public static void startWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(AppResources.anim.enter, AppResources.anim.exit);
    }
}
