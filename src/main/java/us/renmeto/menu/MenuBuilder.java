package us.renmeto.menu;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Setters return the builder so calls can chain; finish() ends the action mode.
 */
public interface MenuBuilder {

    MenuBuilder setMenuRes(int menuRes);
    MenuBuilder setTitle(String title);
    MenuBuilder setBackgroundColor(int color);
    MenuBuilder attachTo(AppCompatActivity activity);
    MenuBuilder attachTo(AppCompatActivity activity, MenuItemListener menuItemListener);

    void finish();

    interface MenuItemListener {
        boolean onMenuItemSelected(MenuItem item);
        boolean onDismissed();
    }
}
