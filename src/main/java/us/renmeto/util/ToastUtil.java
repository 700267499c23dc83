/*
 * Shows toasts with their background set to the current accent color from ThemeColors, taking the
 * text either as a string or as a resource id.
 */
package us.renmeto.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        // The accent color is read when each toast is made, so later changes to ThemeColors affect
        // only later toasts.
        toast.getView().setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        toast.show();
    }

    public static void showToast(Context context, int messageId, int duration) {
        final Toast toast = Toast.makeText(context, messageId, duration);
        toast.getView().setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        toast.show();
    }
}
