/*
 * Holds the Callback interface, which reports the pressed dialog button as a DialogAction.
 */
package us.renmeto.util;

import com.afollestad.materialdialogs.DialogAction;

public final class DialogCallbacks {

    public interface Callback {
        void onAction(final DialogAction button);
    }
}
