/*
 * Base screen for app lists that share one button bar: an action button, a delete button and a
 * three-state select-all button, all routed through the single onClick. The adapter, activity and
 * showButtons fields are inherited. getLayoutRes picks the layout from remote config during view
 * creation, and onViewsReady must run before any click, since it finds the buttons and sets their
 * listeners. Each button acts only on the rows the adapter currently shows.
 */
package us.renmeto.app2sd.fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.RemoteConfig;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ToastUtil;

public abstract class AppListFragment extends BaseAppListFragment implements View.OnClickListener {

    protected Button actionButton;
    protected ImageButton deleteButton;
    protected ImageButton selectAllButton;

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    protected final int getLayoutRes() {
        // Setting showButtons is a side effect of this getter. Remote config is read on every
        // call, so showButtons is only current after getLayoutRes has run.
        showButtons = RemoteConfig.isEnabled();
        return (showButtons) ? R.layout.fragment_recyclerview : R.layout.fragment_recyclerview_native;
    }

    @Override
    protected void onViewsReady(final View rootView, final Bundle savedInstanceState) {
        super.onViewsReady(rootView, savedInstanceState);

        // Tag 0 is the "none" state of the select-all cycle; onClick reads the boxed Integer back
        // with equals.
        selectAllButton = (ImageButton) rootView.findViewById(R.id.check1);
        selectAllButton.setTag(0);
        selectAllButton.setOnClickListener(this);
        actionButton = (Button) rootView.findViewById(R.id.bkp);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
        actionButton.setOnClickListener(this);
        // Must come after selectAllButton is found, because tintActionButton takes its context
        // from that button.
        tintActionButton();
        deleteButton.setOnClickListener(this);
        // In the light theme the white outline icon is tinted black; in the dark theme it stays
        // white.
        if (ThemeColors.getInstance().darkTheme) {
            deleteButton.setImageResource(R.drawable.ic_delete_white_24dp);
            selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        } else {
            deleteButton.setImageResource(R.drawable.ic_delete_black_24dp);
            selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
            selectAllButton.setColorFilter(ContextCompat.getColor(selectAllButton.getContext(), R.color.black));
        }
    }

    /**
     * Needs actionButton, which onViewsReady assigns.
     */
    protected final void setActionText(@StringRes int actionRes) {
        actionButton.setText(actionRes);
    }

    /**
     * Accent background and white text; onColorChanged calls this again so the button follows
     * accent changes.
     */
    private void tintActionButton() {
        ViewCompat.setBackgroundTintList(actionButton, ColorStateList.valueOf(ThemeColors.getInstance().getAccentColor()));
        actionButton.setTextColor(ContextCompat.getColor(selectAllButton.getContext(), R.color.white));
    }

    @Override
    public void onClick(View view) {
        if (view == actionButton) {
            // A null adapter counts as zero, and the return below means adapter is non-null in the
            // loop that follows.
            final int count = adapter != null ? adapter.getSelectedCount() : 0;
            if (count == 0) {
                ToastUtil.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
                return;
            }
            // VersionUtils.isMarshmallow picks which hint text is shown.
            if (VersionUtils.isMarshmallow()) {
                ToastUtil.showToast(activity, R.string.move_apps_hint_marshmallow, Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(activity, R.string.move_apps_hint, Toast.LENGTH_LONG);
            }
            // Walks only the rows currently shown. AppActions.showAppDetails is called with the
            // package id of each selected row.
            final int size = adapter.getItemCount();
            for (int i = 0; i < size; ++i) {
                if (adapter.getItem(i).isSelected()) {
                    AppActions.showAppDetails(activity, adapter.getItem(i).getPackageName());
                }
            }
        } else if (view == deleteButton) {
            if (adapter != null) {
                final boolean selectedApps = adapter.hasSelectedApps();
                if (!selectedApps) {
                    ToastUtil.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
                    return;
                }
                // The rows to uninstall are read when Yes is pressed, not when the dialog opens.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                String message = activity.getString(R.string.confirm_uninstall_apps);
                alertDialog.setTitle(activity.getString(R.string.uninstall_apps));
                alertDialog.setMessage(message);
                alertDialog.setCancelable(true);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Makes one uninstall request per selected shown row, so three
                                // selected rows give three calls.
                                final int size = adapter.getItemCount();

                                for (int i = 0; i < size; ++i) {
                                    if (adapter.getItem(i).isSelected()) {
                                        AppActions.uninstallApp(activity, adapter.getItem(i).getPackageName());
                                    }
                                }
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        } else if (view == selectAllButton) {
            if (adapter != null) {
                // tag cycles 0 (none) -> 1 (remaining) -> 2 (all) -> 0
                if (selectAllButton.getTag().equals(0)) {
                    selectAllButton.setTag(1);
                    selectAllButton.setImageResource(R.drawable.ic_indeterminate_check_box_white_24dp);
                    // This accent filter is kept through state 2, which changes only the image.
                    selectAllButton.setColorFilter(ThemeColors.getInstance().getAccentColor());
                    adapter.selectUnignored();
                } else if (selectAllButton.getTag().equals(1)) {
                    selectAllButton.setTag(2);
                    selectAllButton.setImageResource(ThemeColors.getInstance().darkTheme ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_white_24dp);
                    adapter.selectAll();
                } else {
                    // The reset matches the start state set in onViewsReady: the filter is cleared
                    // in the dark theme and tinted black in the light theme.
                    selectAllButton.setTag(0);
                    if (ThemeColors.getInstance().darkTheme) {
                        selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                        selectAllButton.clearColorFilter();
                    } else {
                        selectAllButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                        selectAllButton.setColorFilter(ContextCompat.getColor(selectAllButton.getContext(), R.color.black));
                    }
                    adapter.deselectAll();
                }
            }
        }
    }

    @Override
    protected void onColorChanged() {
        super.onColorChanged();
        tintActionButton();
    }

}
