package us.lanlelin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

public class DialogUtils {

    /**
     * Shows a prompt whose confirming choice opens the market search URI below and then dismisses
     * the dialog.
     */
    public static void showMoreAppsDialog(final Context context) {
        f.a_2 itemAdapter = new f.a_2(context);
        itemAdapter.b("Want to see more apps by Examplesoft?")
                .a("More Apps By Examplesoft")
                .b(context.getApplicationInfo().icon)
                .b().c("See").d("No").a(new f.i() {
            @Override
            public final void a(f f, b_2 dialogAction) {
                // The market: scheme is resolved by whichever installed store app handles it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=Examplesoft"));
                context.startActivity(intent);
                f.dismiss();
            }

        });
        itemAdapter.c().show();
    }
}
