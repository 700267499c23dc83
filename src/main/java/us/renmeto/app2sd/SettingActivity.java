/*
 * Shows the settings screen. onCreate themes the window, places SettingsFragment in R.id.container
 * and, unless "proversion" is set, loads a banner ad whose pause, resume and destroy follow the
 * activity lifecycle. SettingsFragment wires click listeners for keys in R.xml.preferences and
 * dispatches by identity: a theme fragment on the back stack, a share text, feedback mail, the
 * store listing, the privacy policy in a Custom Tab, a "REFRESH" broadcast or a CSV export. The
 * export first checks storage permission; onRequestPermissionsResult re-requests it on denial and
 * stores "permission_denied", which the next export passes along.
 */
package us.renmeto.app2sd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import us.renmeto.AppResources;
import us.renmeto.activities.BaseActivity;
import us.renmeto.activities.SettingsActivity;
import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.fragments.BasePreferenceFragment;
import us.renmeto.model.AppInfo;
import us.renmeto.sorting.ItemSorting;
import us.renmeto.util.AppActions;
import us.renmeto.util.PermissionHelper;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

public class SettingActivity extends SettingsActivity implements BaseActivity.BaseActivityCallback {

    /**
     * Stays null when the pro flag is set, so each lifecycle method checks it before use.
     */
    private com.common.admobadlib.BannerAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        reapplyAccentColor();
        setupToolbar();
        tintSystemBars(ThemeColors.getInstance().getPrimaryColor());
        // replace with no back stack entry means the base settings list leaves the back stack
        // count at 0, which onBackPressed relies on.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The flag defaults to false, so the ad is loaded unless "proversion" has been stored as
        // true.
        if (!AppSettings.getInstance(this).getBoolean("proversion", false)) {
            adView = (com.common.admobadlib.BannerAdView) findViewById(R.id.ad);
            adView.loadAd(this, "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", ThemeColors.getInstance().darkTheme, ThemeColors.getInstance().getAccentColor());
        }
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume(this, "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", ThemeColors.getInstance().darkTheme, ThemeColors.getInstance().getAccentColor());
        super.onResume();
    }

    /**
     * Opens the store page of the pro package when the picker is cancelled.
     */
    @Override
    protected final void onPickerCancelled() {
        AppActions.openPlayStore(this, "us.renmeto.materialapp2sdpro");
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // A count of 0 means only the base list is shown, so back leaves the activity. Otherwise
        // the top fragment is popped; when the count was 1, as after opening the theme fragment,
        // the base list returns and gets its title back.
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            super.onBackPressed();
            return;
        }
        fm.popBackStack();
        if (count == 1)
            setTitle(R.string.menu_setting);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 with an empty result or a first result not granted counts as denial. The
        // permission is asked again with the denied flag true, and the flag is also persisted for
        // later export attempts.
        if (requestCode == 2 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            new PermissionHelper().requestStoragePermission(this, ThemePrefs.getInstance(this).getBaseThemeId(), true, this);
            AppSettings.getInstance(this).putBoolean("permission_denied", true);
        }
    }

    public static final class SettingsFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceClickListener {

        /**
         * Kept as fields so onPreferenceClick can match the clicked preference by reference.
         */
        private CheckBoxPreference ignorePref;
        private CheckBoxPreference notifyPref;
        private Preference themePref;
        private Preference recommendPref;
        private Preference exportPref;
        private Preference playStorePref;
        private Preference feedbackPref;
        private Preference privacyPref;
        private AppCompatActivity activity;

        @Override
        protected final int getPreferencesXml() {
            return R.xml.preferences;
        }

        @Override
        protected final void setupPreferences(PreferenceScreen preferenceScreen) {
            // Cached for the share, feedback, store, privacy and export branches; the theme branch
            // uses its own local activity instead.
            activity = (AppCompatActivity) getActivity();

            // Each key must exist in R.xml.preferences, since the results are used without null
            // checks.
            ignorePref = (CheckBoxPreference) preferenceScreen.findPreference("ignore");
            recommendPref = preferenceScreen.findPreference("rec");
            recommendPref.setOnPreferenceClickListener(this);
            exportPref = preferenceScreen.findPreference("export");
            exportPref.setOnPreferenceClickListener(this);
            playStorePref = preferenceScreen.findPreference("view_on_play_store");
            playStorePref.setOnPreferenceClickListener(this);
            privacyPref = preferenceScreen.findPreference("privacy_policy");
            privacyPref.setOnPreferenceClickListener(this);
            feedbackPref = preferenceScreen.findPreference("free");
            feedbackPref.setOnPreferenceClickListener(this);
            notifyPref = (CheckBoxPreference) preferenceScreen.findPreference("notify");
            notifyPref.setOnPreferenceClickListener(this);
            ignorePref.setOnPreferenceClickListener(this);
            themePref = preferenceScreen.findPreference("theme");
            themePref.setOnPreferenceClickListener(this);
        }

        @Override
        protected final int getTitleRes() {
            return R.string.menu_setting;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            if (preference == themePref) {
                FragmentActivity activity = getActivity();
                us.renmeto.fragments.SettingsFragment themeFragment = new us.renmeto.fragments.SettingsFragment();
                int resId = AppResources.id.container;
                // commit can throw once the activity's state is saved; the retry with
                // commitAllowingStateLoss still applies the change, at the cost that it may be
                // lost if the state is later restored.
                if (!activity.isFinishing()) {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().replace(resId, themeFragment)
                                .addToBackStack(null).commit();
                    } catch (Exception ex) {
                        try {
                            activity.getSupportFragmentManager().beginTransaction().replace(resId, themeFragment)
                                    .addToBackStack(null).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (preference == recommendPref) {

                String pkgName = activity.getPackageName();
                String title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                // The share text names the app by its label and gives both a web link and a market
                // link built from the package name.
                String text = String.format("Recommend you download this app named " + title + " from link:https://play.google.com/store/apps/details?id=" + pkgName + " or Google play link:market://details?id=" + pkgName);

                final Intent recIntent = new Intent(Intent.ACTION_SEND);
                recIntent.setType("text/plain");
                // The chooser wraps this intent, so the flag applies to the target that the user
                // picks.
                recIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                recIntent.putExtra(Intent.EXTRA_TEXT, text);

                activity.startActivity(Intent.createChooser(recIntent,
                        activity.getString(AppResources.string.share_via)));

            } else if (preference == feedbackPref) {
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                // The app label becomes the subject, as in MainActivity's feedback path.
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
                mailIntent.setType("text/html");
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent mailActivity = Intent.createChooser(mailIntent,
                        "Send mail");
                activity.startActivity(mailActivity);

            } else if (preference == playStorePref) {
                AppActions.openPlayStore(activity, activity.getPackageName());
            } else if (preference == privacyPref) {

                String link = getActivity().getString(R.string.privacy_policy_link);
                // The tab's toolbars take the theme's primary colour, its close button uses the
                // ic_close drawable, and a default share item is added.
                CustomTabsIntent cti = new CustomTabsIntent.Builder().setToolbarColor(ThemeColors.getInstance().getPrimaryColor()).setSecondaryToolbarColor(ThemeColors.getInstance().getPrimaryColor()).enableUrlBarHiding().setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), AppResources.drawable.ic_close)).addDefaultShareMenuItem().build();
                Uri uri = Uri.parse(link);
                cti.intent.setData(uri);
                // Passing startAnimationBundle lets the Custom Tab apply its start animation.
                ContextCompat.startActivity(activity, cti.intent, cti.startAnimationBundle);

            } else if (preference == ignorePref) {
                // Toggling "ignore" triggers a list refresh so the lists pick up the new value.
                Intent intent = new Intent("REFRESH");
                getActivity().sendBroadcast(intent);
            } else if (preference == exportPref) {
                exportCsv();
            }
            // Returning false lets the fragment's own click handling run too; checkbox
            // preferences have already toggled and persisted before this listener ran.
            return false;

        }

        private void exportCsv() {
            // A detached fragment has no context for permissions, files or toasts, so the export
            // is skipped.
            if (getActivity() == null || getContext() == null)
                return;

            PermissionHelper permissionHelper = new PermissionHelper();

            // Without permission the method requests it and returns; the user must tap export
            // again after granting. The stored denied flag is passed on to the helper.
            if (!permissionHelper.hasStoragePermission(getActivity())) {
                permissionHelper.requestStoragePermission(getActivity(), ThemePrefs.getInstance(getContext()).getBaseThemeId(), AppSettings.getInstance(getContext()).getBoolean("permission_denied", false), (SettingActivity) getActivity());
                return;
            }
            ItemSorting.NameComparator comp = new ItemSorting.NameComparator();
            // User apps are sorted by name with NameComparator before writing.
            List<AppInfo> appList = CacheManager.loadUserApps(getContext());

            Collections.sort(appList, comp);

            String csv;

            try {
                // Files go into an "Apps2SD" folder at the external storage root, created first if
                // absent.
                File folder = new File(Environment.getExternalStorageDirectory(), "Apps2SD");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Calendar now = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String time = timeFormat.format(now.getTime());
                String formattedDate = dateFormat.format(now.getTime());
                String header = "Created by Apps2SD on " + time.toLowerCase(Locale.US) + " " + formattedDate + "\n";
                // The name holds only the day, so a second export on the same day reuses the file,
                // and FileWriter without append mode truncates it.
                String fileName = formattedDate + ".csv";
                File csvFile = new File(folder, fileName);
                FileWriter fileWriter = new FileWriter(csvFile);
                // The file starts with a one-line header giving time and date, then the column
                // names.
                csv = header.concat("App_name,pkg_name,apk_size,on_ext\n");
                for (int i = 0; i < appList.size(); i++) {
                    // The label and the size text are quoted, since either may hold a comma.
                    String label = String.format("\"%s\"",
                            appList.get(i).getLabel().replace("\"", "\"\""));
                    String packageName = appList.get(i).getPackageName();
                    // A null size text is written as the quoted string "null".
                    String size = "\"" + appList.get(i).getSizeText() + "\"";
                    // Y or N marks whether the app is on external storage.
                    String onExternal = appList.get(i).isOnExternalStorage() ? "Y" : "N";

                    // Fields are joined with commas, one app per line.
                    csv = csv.concat(label + "," + packageName
                            + "," + size + "," + onExternal
                            + "\n");
                }
                // finally closes the writer even if appending fails; the IOException then reaches
                // the outer catch and its toast.
                try {
                    fileWriter.append(csv);
                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }
                // The variable is reused for the success message, built from the same folder and
                // file name as the written file.
                csv = String.format("File Successfully exported to %s", Environment.getExternalStorageDirectory() + "/Apps2SD" + "/" + fileName);
                Toast.makeText(getContext(), csv, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }


    }
}
