package us.renmeto.app2sd;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toasts as the platform gives them to an app targeting API 28: Toast.makeText builds
 * the toast's view (text toasts lose it only from target API 30). Robolectric's makeText builds
 * none, so getView() gives a plain text view here for the app to colour, as the platform's
 * layout would.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

    @Implementation
    @Override
    protected View getView() {
        if (super.getView() == null) {
            setView(new TextView(RuntimeEnvironment.getApplication()));
        }
        return super.getView();
    }
}
