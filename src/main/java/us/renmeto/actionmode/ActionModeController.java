/*
 * Drives a contextual action bar through the support library's ActionMode while exposing the
 * chained MenuBuilder calls. attachTo(activity, callback) starts the mode and keeps the listener;
 * the inner callback inflates menuRes when the mode is created, passes item clicks to the listener
 * and reports each dismissal. setTitle and finish act only once a mode exists, so such calls made
 * before attaching are dropped.
 */
package us.renmeto.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import us.renmeto.menu.MenuBuilder;

/**
 * A MenuBuilder backed by the support ActionMode. setBackgroundColor and attachTo(activity) do nothing.
 * Call setMenuRes before attachTo(activity, callback), because the menu is inflated when the mode
 * is created.
 */
public final class ActionModeController implements MenuBuilder {
    /**
     * Null until attachTo(activity, callback) starts a mode; setTitle and finish check it, so they
     * do nothing before that.
     */
    private ActionMode actionMode;
    /**
     * Menu resource id; 0 means no menu, and onCreateActionMode then skips inflation.
     */
    private int menuRes;
    private MenuItemListener callback;

    @Override
    public final MenuBuilder setBackgroundColor(int color) {
        return this;
    }

    @Override
    public final MenuBuilder setTitle(String title) {
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
        return this;
    }

    @Override
    public final MenuBuilder setMenuRes(int resId) {
        menuRes = resId;
        return this;
    }

    @Override
    public final void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity) {
        return this;
    }

    @Override
    public final MenuBuilder attachTo(AppCompatActivity activity, MenuItemListener callback) {
        // Each call starts a new mode and replaces the stored one; the menu is inflated from
        // menuRes at creation, so it must already be set.
        actionMode = activity.startSupportActionMode(new ActionModeCallback());
        this.callback = callback;
        return this;
    }

    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // A zero id means setMenuRes was never called, so the mode opens with an empty menu.
            if (menuRes != 0) {
                mode.getMenuInflater().inflate(menuRes, menu);
            }
            // Returning true lets the mode start.
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed here.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Without a listener every click is reported as not handled.
            return callback != null && callback.onMenuItemSelected(item);
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // The listener is told about every dismissal, whether it came from finish() or from the
            // user.
            if (callback != null) {
                callback.onDismissed();
            }
        }
    }

}
