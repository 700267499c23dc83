package com.afollestad.materialcab;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

/**
 * Stand-in for the MaterialCab library (a contextual action bar drawn over the app bar): a
 * Toolbar inflated from the activity's ViewStub, shown by start() and hidden by finish(). Menu
 * item clicks go to the callback and the navigation (close) icon finishes the bar.
 */
public class MaterialCab {

    private final Toolbar toolbar;
    private int menuRes;
    private Callback callback;
    private boolean active;

    /**
     * Inflates the ViewStub with the given id, or reuses the Toolbar an earlier bar inflated
     * there (the inflated view takes the stub's id). The bar stays hidden until start().
     */
    public MaterialCab(AppCompatActivity activity, int stubId) {
        View view = activity.findViewById(stubId);
        if (view instanceof ViewStub) {
            ViewStub stub = (ViewStub) view;
            stub.setInflatedId(stubId);
            view = stub.inflate();
        }
        toolbar = (Toolbar) view;
        toolbar.setVisibility(View.GONE);
    }

    public MaterialCab setPopupMenuTheme(int themeRes) {
        toolbar.setPopupTheme(themeRes);
        return this;
    }

    public MaterialCab setContentInsetStartRes(int dimenRes) {
        toolbar.setContentInsetsRelative(toolbar.getResources().getDimensionPixelSize(dimenRes), toolbar.getContentInsetEnd());
        return this;
    }

    public MaterialCab setBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
        return this;
    }

    public MaterialCab setCloseDrawableRes(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
        return this;
    }

    public MaterialCab setTitle(CharSequence title) {
        toolbar.setTitle(title);
        return this;
    }

    /**
     * Takes effect at start(), or at once while the bar is shown.
     */
    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        if (active) inflateMenu();
        return this;
    }

    /**
     * Shows the bar with its menu unless the callback's onCabCreated returns false.
     */
    public MaterialCab start(Callback callback) {
        this.callback = callback;
        inflateMenu();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return MaterialCab.this.callback != null && MaterialCab.this.callback.onCabItemClicked(item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        active = callback == null || callback.onCabCreated();
        toolbar.setVisibility(active ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Hides the bar unless the callback's onCabFinished returns false. Does nothing when the bar
     * is not shown.
     */
    public void finish() {
        if (!active) return;
        if (callback == null || callback.onCabFinished()) {
            active = false;
            toolbar.setVisibility(View.GONE);
        }
    }

    private void inflateMenu() {
        toolbar.getMenu().clear();
        if (menuRes != 0) toolbar.inflateMenu(menuRes);
    }

    public interface Callback {
        boolean onCabCreated();

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished();
    }
}
