/*
 * Shows a single confirmation dialog that, when the user taps "See", opens an app-store search and
 * then closes itself.
 */
package us.lanlelin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    /**
     * The title, message and button texts are fixed English strings, and the dialog icon is the
     * calling app's own launcher icon taken from its ApplicationInfo.
     */
    public static void showMoreAppsDialog(final Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content("Want to see more apps by Examplesoft?")
                .title("More Apps By Examplesoft")
                .iconRes(context.getApplicationInfo().icon)
                .positiveText("See").negativeText("No").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                // The market: scheme is handled only when a store app is installed; if none is,
                // startActivity throws ActivityNotFoundException, which is printed and ignored so
                // the dialog is still dismissed below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Examplesoft"));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

        });
        builder.build().show();
    }
}
