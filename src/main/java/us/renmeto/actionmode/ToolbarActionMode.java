package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.afollestad.materialcab.MaterialCab;

import us.renmeto.AppResources;
import us.renmeto.menu.MenuBuilder;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

/**
 * A MenuBuilder backed by a MaterialCab. attachTo(activity) must run first; until then builder is
 * null and the setters, as well as show(), do nothing.
 */
public final class ToolbarActionMode implements MenuBuilder {
    private MaterialCab builder;
    private MenuItemListener listener;

    @Override
    public final MenuBuilder setTitleRes(int resId) {
        if (builder != null) {
            builder.setBackgroundColor(resId);
        }
        return this;
    }

    @Override
    public final MenuBuilder setTitle(String title) {
        if (builder != null) {
            builder.setTitle(title);
        }
        return this;
    }

    @Override
    public final MenuBuilder setMenuRes(int resId) {
        if (builder != null) {
            builder.setMenu(resId);
        }
        return this;
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity) {
        final boolean darkTheme = ThemeColors.getInstance().darkTheme;
        final int themeRes = darkTheme ? AppResources.style.cab_popup_dark : AppResources.style.cab_popup_light;
        int menuColor = ThemePrefs.getInstance(activity).getThemeColor();
        builder = new MaterialCab(activity, AppResources.id.cab_stub).setPopupMenuTheme(themeRes)
                .setContentInsetStartRes(AppResources.dimen.cab_content_inset).setBackgroundColor(menuColor)
                .setCloseDrawableRes(AppResources.drawable.ic_cab_close);
        return this;
    }

    @Override
    public final void show() {
        if (builder != null) {
            builder.finish();
        }
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity, MenuItemListener listener) {
        this.listener = listener;
        builder.start(new CallbackAdapter());
        return this;
    }

    private final class CallbackAdapter implements MaterialCab.Callback {
        @Override
        public final boolean onCabFinished() {
            if (listener != null) {
                listener.canDismiss();
                return true;
            }
            return false;
        }

        @Override
        public final boolean onCabCreated() {
            // Creation counts as handled only once a listener is set.
            return listener != null;
        }

        @Override
        public final boolean onCabItemClicked(MenuItem menuItem) {
            return listener != null && listener.onMenuItemSelected(menuItem);
        }
    }

}
