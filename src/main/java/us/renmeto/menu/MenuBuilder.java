package us.renmeto.menu;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Setters return the builder so calls can chain; show() ends the chain and returns nothing.
 */
public interface MenuBuilder {

    MenuBuilder setMenuRes(int menuRes);
    MenuBuilder setTitle(String title);
    MenuBuilder setTitleRes(int titleRes);
    MenuBuilder attachTo(AppCompatActivity activity);
    MenuBuilder attachTo(AppCompatActivity activity, MenuItemListener menuItemListener);

    void show();

    interface MenuItemListener {
        boolean onMenuItemSelected(MenuItem item);
        boolean canDismiss();
    }
}
