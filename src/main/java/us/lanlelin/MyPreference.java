/*
 * Turns a tap on this settings entry into a CSV export of user-installed apps. onClick reads every
 * installed package from PackageManager and skips those flagged as system. For each remaining app
 * it copies the label, package name, version, APK path, a readable APK size and the
 * external-storage flag into an AppInfo. It sorts the list by label with the inner comparator and
 * writes the rows to a file named by date in an Apps2SD folder on external storage. A toast
 * reports either the file path or the IOException message.
 */
package us.lanlelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import us.renmeto.model.AppInfo;

/**
 * Preference that, when clicked, exports the list of installed non-system
 * apps to a CSV file in the "Apps2SD" folder on external storage.
 */
public class MyPreference extends Preference {
    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

    }

    @Override
    protected void onClick() {
        final Context context = getContext();
        // With no context nothing is collected or written, but notifyChanged at the end still
        // runs.
        if (context != null) {
            final AppNameComparator comparator = new AppNameComparator();
            final PackageManager pm = context.getPackageManager();
            final List<AppInfo> appList = new ArrayList<>();
            // Flags 0 asks for no extra package data; only applicationInfo, packageName and the
            // version fields are read below.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo packageInfo = packs.get(i);
                {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    //check if system app
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        //do nothing
                        continue;
                    } else {
                        AppInfo appPackageInfo = new AppInfo();
                        appPackageInfo.setLabel(packageInfo.applicationInfo.loadLabel(pm).toString());
                        appPackageInfo.setPackageName(packageInfo.packageName);
                        appPackageInfo.setVersionName(packageInfo.versionName);
                        appPackageInfo.setVersionCode(packageInfo.versionCode);
                        appPackageInfo.setApkPath(packageInfo.applicationInfo.publicSourceDir);
                        File apkFile = new File(appPackageInfo.getApkPath());
                        double sizeValue = 0.0;
                        String sizeUnit = "Bytes";
                        // The size is divided once, by the largest unit it strictly exceeds:
                        // 5,242,880 bytes becomes 5 MB and 1,536 bytes becomes 1.5 KB, while
                        // exactly 1,024 bytes stays 1024 Bytes. A missing APK file leaves 0 Bytes.
                        if (apkFile.exists()) {
                            sizeValue = apkFile.length();
                            if (sizeValue > 1024 * 1024 * 1024) {
                                sizeValue = sizeValue / (1024 * 1024 * 1024);
                                sizeUnit = "GB";
                            } else if (sizeValue > 1024 * 1024) {
                                sizeValue = sizeValue / (1024 * 1024);
                                sizeUnit = "MB";
                            } else if (sizeValue > 1024) {
                                sizeValue = sizeValue / 1024;
                                sizeUnit = "KB";
                            }
                        }
                        // The pattern keeps at most two decimals and drops trailing zeros, so 1.5
                        // prints as "1.5" and 5.0 prints as "5".
                        final DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        appPackageInfo.setSizeText(decimalFormat.format(sizeValue) + " " + sizeUnit);
                        CharSequence description = packageInfo.applicationInfo.loadDescription(pm);
                        // True when the app sits on external storage; it feeds the on_ext column.
                        if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                            appPackageInfo.setOnSdCard(true);
                        } else {
                            appPackageInfo.setOnSdCard(false);
                        }
                        // loadDescription can return null when the app declares no description, so
                        // an empty string is stored instead.
                        appPackageInfo.setDescription(description != null ? description.toString() : "");
                        //add to list
                        appList.add(appPackageInfo);
                    }
                }
            }

            //sort the list
            Collections.sort(appList, comparator);
            try {
                // The folder is created on the first export. If it cannot be made, the FileWriter
                // below throws and the catch reports the failure.
                File root = new File(Environment.getExternalStorageDirectory(), "Apps2SD");
                if (!root.exists()) {
                    root.mkdirs();
                }
                final Calendar now = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                // For example, 3:45 in the afternoon gives "03:45pm" after lowercasing.
                String formattedTime = timeFormat.format(now.getTime()).toLowerCase(Locale.US);
                String formattedDate = dateFormat.format(now.getTime());
                String exportTitle = "Created by Apps2SD on "
                        + formattedTime + " " + formattedDate + "\n";
                // The name holds only the day, month and year. A second export on the same day
                // therefore replaces the earlier file, because a FileWriter opened this way
                // truncates it.
                final String fileName = formattedDate + ".csv";
                File csvFile = new File(root, fileName);
                FileWriter csvWrite = new FileWriter(csvFile);
                // One title line, then the header, then one line per app in header order: label,
                // package name, formatted size, and Y or N for external storage. The label and the
                // size are quoted, since either may hold a comma.
                String exportData = exportTitle.concat("App_name,pkg_name,apk_size,on_ext\n");
                int size = appList.size();
                for (int j = 0; j < size; j++) {
                    // Embedded double quotes are doubled, so a label My "Best" App is written as
                    // "My ""Best"" App"; package names are written without quotes.
                    final String appName = String.format("\"%s\"", appList.get(j).getLabel().replace("\"", "\"\""));
                    final String pkgName = appList.get(j).getPackageName();
                    final String apkSize = "\"" + appList.get(j).getSizeText() + "\"";
                    final String onSdcard = appList.get(j).isOnSdCard() ? "Y" : "N";
                    exportData = exportData.concat(appName + ',' + pkgName + ',' + apkSize + ',' +
                            onSdcard + '\n');
                }
                // The whole text is built in memory first and written in one append. The finally
                // closes the writer even if the write throws, and that IOException still reaches
                // the outer catch.
                try {
                    csvWrite.append(exportData);
                    csvWrite.flush();
                } finally {
                    csvWrite.close();
                }
                //inform user file export successful
                String exportedDirectory = Environment.getExternalStorageDirectory() + "/Apps2SD";
                String message = String.format("File Successfully exported to %s", exportedDirectory + "/" + fileName);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
                        .show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every click, whether the export succeeded, failed or was skipped for lack of
        // a context.
        notifyChanged();
    }

    /**
     * Orders by the label, ignoring case, so "camera" sorts after "Calendar".
     */
    private final class AppNameComparator implements Comparator {
        /**
         * Uses the raw Comparator type, so compare casts both arguments to AppInfo; the sorted
         * list must hold only AppInfo objects whose labels are non-null.
         */
        @Override
        public final int compare(Object obj, Object obj1) {
            final AppInfo a = (AppInfo) obj;
            final AppInfo b = (AppInfo) obj1;
            return a.getLabel().compareToIgnoreCase(b.getLabel());
        }

    }

}
