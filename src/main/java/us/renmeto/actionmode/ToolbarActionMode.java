/*
 * Shows a contextual action bar with the MaterialCab library behind the MenuBuilder chain.
 * attachTo(activity) builds the cab in the layout stub with a popup style picked by the dark-theme
 * flag, the stored theme color and a close icon; attachTo(activity, listener) then starts it and
 * routes its callbacks to the listener through the inner adapter. The setters and finish only
 * forward to a cab that already exists.
 */
package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.afollestad.materialcab.MaterialCab;

import us.renmeto.AppResources;
import us.renmeto.menu.MenuBuilder;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

/**
 * A MenuBuilder backed by a MaterialCab. attachTo(activity) must run first; until then cab is
 * null and the setters, as well as finish(), do nothing.
 */
public final class ToolbarActionMode implements MenuBuilder {
    /**
     * attachTo(activity, listener) calls start on this without a null check, so attachTo(activity)
     * must have built it first.
     */
    private MaterialCab cab;
    private MenuItemListener listener;

    @Override
    public final MenuBuilder setBackgroundColor(int color) {
        if (cab != null) {
            cab.setBackgroundColor(color);
        }
        return this;
    }

    @Override
    public final MenuBuilder setTitle(String title) {
        if (cab != null) {
            cab.setTitle(title);
        }
        return this;
    }

    @Override
    public final MenuBuilder setMenuRes(int resId) {
        if (cab != null) {
            cab.setMenu(resId);
        }
        return this;
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity) {
        final boolean darkTheme = ThemeColors.getInstance().darkTheme;
        // The theme flag picks the popup style, for example darkTheme true gives cab_popup_dark.
        final int themeRes = darkTheme ? AppResources.style.cab_popup_dark : AppResources.style.cab_popup_light;
        // The bar starts in the stored theme color; setBackgroundColor can replace it afterwards.
        int menuColor = ThemePrefs.getInstance(activity).getThemeColor();
        cab = new MaterialCab(activity, AppResources.id.cab_stub).setPopupMenuTheme(themeRes)
                .setContentInsetStartRes(AppResources.dimen.cab_content_inset).setBackgroundColor(menuColor)
                .setCloseDrawableRes(AppResources.drawable.ic_cab_close);
        return this;
    }

    @Override
    public final void finish() {
        if (cab != null) {
            cab.finish();
        }
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity, MenuItemListener listener) {
        // The listener is stored before start so the adapter's callbacks already see it.
        this.listener = listener;
        cab.start(new CallbackAdapter());
        return this;
    }

    private final class CallbackAdapter implements MaterialCab.Callback {
        @Override
        public final boolean onCabFinished() {
            if (listener != null) {
                listener.onDismissed();
                // Returns true only when a listener was told about the dismissal.
                return true;
            }
            return false;
        }

        @Override
        public final boolean onCabCreated() {
            // Creation is reported as successful only when a listener is set.
            return listener != null;
        }

        @Override
        public final boolean onCabItemClicked(MenuItem menuItem) {
            // Without a listener every click returns false.
            return listener != null && listener.onMenuItemSelected(menuItem);
        }
    }

}
