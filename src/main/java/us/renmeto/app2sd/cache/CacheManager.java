/*
 * Builds a process-wide list of installed apps in a static field and hands filtered copies of it
 * to the rest of the app. loadApps or addApp must run before getApps, refreshApps, or the enabled,
 * disabled, SD card and phone-only getters, because those read the list without a null check. Each
 * entry gets a location code: 1 when it is installed on external storage, 0 when its manifest
 * allows moving it, and 2 otherwise. Cache sizes come from a SizeCalculator chosen by API level
 * and are summed into totalCacheSize, which the clear-cache dialog reports. Ignored packages are
 * kept as a comma-terminated list under "ignoreall" in the "ignore" preferences file.
 */
package us.renmeto.app2sd.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;
import us.renmeto.model.AppInfo;
import us.renmeto.util.DateFormatter;
import us.renmeto.util.LegacySizeCalculator;
import us.renmeto.util.SizeCalculator;
import us.renmeto.util.StatsSizeCalculator;
import us.renmeto.util.ToastUtil;

public final class CacheManager {

    /**
     * Sum of cache sizes from the last scan. loadApps and loadUserApps reset it, addApp adds to
     * it, and a clearAllCache that completes sets it to zero.
     */
    public static long totalCacheSize;
    /**
     * Keeps the flag passed to the last loadApps call.
     */
    public static boolean loadSystemApps;
    /**
     * The shared list that every getter filters. It is null until loadApps or addApp runs, and
     * each loadApps call replaces it with a new list.
     */
    private static  List<AppInfo> apps;


    /**
     * Scans the installed packages, builds one AppInfo per listed app, and stores the result as
     * the shared list, which it also returns as the same object rather than a copy. System apps
     * are skipped unless includeSystemApps is true, and skipped apps add nothing to
     * totalCacheSize.
     */
    @SuppressLint("NewApi") 
    public static List<AppInfo> loadApps(boolean includeSystemApps, Context cntx) {
         
    	loadSystemApps = includeSystemApps;
        apps =new ArrayList<AppInfo>();
        Log.e("check","check list "+apps.isEmpty());
        PackageManager pm = cntx.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		packs.size();
		int curApiVersion = Build.VERSION.SDK_INT;
		// Reset so that the total covers only this scan.
		totalCacheSize = 0;
		Iterator<PackageInfo> it = packs.iterator();
	   SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        final boolean hideIgnored =defaultPrefs.getBoolean("ignore", false);
        SharedPreferences pref = cntx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        String ignoreList = pref.getString("ignoreall", null);
	    boolean ignoredByDefault =false ;
        long start = new Date().getTime();
       
        System.out.println("Start: "+start);
        // One calculator, initialised once, serves the whole loop.
        SizeCalculator manager = createSizeScanner(cntx);
		while(it.hasNext()) {
			PackageInfo pkg = it.next();
			ApplicationInfo sourceApp = pkg.applicationInfo;
			if(!includeSystemApps) {
			if ((sourceApp.flags & (ApplicationInfo.FLAG_SYSTEM)) == ApplicationInfo.FLAG_SYSTEM) {

				continue;
			}
			}
			AppInfo ai = new AppInfo();
			ai.setPackageName(pkg.packageName);
            ai.setApkPath(pkg.applicationInfo.publicSourceDir);
            // Starts at zero; the value that calculateSize returns is what goes into the running
            // total.
            ai.setCacheSize(0L);
            ai.setDisabled((!sourceApp.enabled));
			// The stopped flag is read only where the platform supports it; elsewhere every app
			// counts as not stopped.
			if (VersionUtils.supportsStoppedFlag() ) {
			ai.setStopped((sourceApp.flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED);
			} else {
				ai.setStopped(false);
			}
            totalCacheSize = totalCacheSize + manager.calculateSize(cntx, pm, ai);


            ai.setLabel(pkg.applicationInfo.loadLabel(pm).toString());
            ai.setVersionName(pkg.versionName);
            ai.setVersionCode(pkg.versionCode);
            // PackageInfo.lastUpdateTime exists from API 9; older devices use the APK file's
            // modification time instead.
            if (curApiVersion > Build.VERSION_CODES.FROYO) {
                ai.setInstallTime(pkg.lastUpdateTime);
            } else {

                ai.setInstallTime(new File(ai.getApkPath()).lastModified());

            }
            ai.setInstallDate(DateFormatter.formatDate(ai.getInstallTime()));
            Log.e("new", "app loaded " +ai.getPackageName());
            // Every app starts out not ignored; only the movable branch below can mark it as
            // ignored.
            ai.setIgnored(ignoredByDefault);
			// Apps already on external storage get code 1 without the manifest setting being read.
			if ((sourceApp.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
					ai.setLocation(1);
				} else {

                    // Example: a manifest that prefers external storage gives
                    // INSTALL_LOCATION_PREFER_EXTERNAL and code 0, while an internal-only app
                    // gives code 2.
                    int installLocation = getInstallLocation(PackageInfo.class, pkg, "installLocation");
					if (installLocation == PackageInfo.INSTALL_LOCATION_AUTO || installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)
						{

					
					
									// An exact entry of the stored list (each is followed by a comma).
									// Only movable apps are checked, so ignored apps elsewhere stay
									// listed.
									if(ignoreList!=null&&(","+ignoreList).contains(","+ai.getPackageName()+","))
									{
										// Example: a stored list "b.c,a.b," becomes ",b.c,a.b,".
										// That contains ",a.b," but not ",a.bc,", so only a.b is
										// marked.
										ai.setIgnored(true);
									}
			
								
							
						
						ai.setLocation(0);
						}
					else
					{
						ai.setLocation(2);
					}}
			
			apps.add(ai);
			
		}
		
		
      
      
       
            return apps;
        
    }

    /**
     * Same as loadApps with system apps excluded, into a list of its own: the loaded list stays as
     * it is.
     */
    @SuppressLint("NewApi") 
    public static List<AppInfo> loadUserApps(Context cntx) {
         
        List<AppInfo> apps =new ArrayList<AppInfo>();

        Log.e("check","check list "+apps.isEmpty());
        PackageManager pm = cntx.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		packs.size();
		int curApiVersion = Build.VERSION.SDK_INT;
		// Resets the same shared total that loadApps uses. Afterwards totalCacheSize reflects this
		// scan (user apps plus the cache of system apps), whatever list is loaded.
		totalCacheSize = 0;
		Iterator<PackageInfo> it = packs.iterator();
	   SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        final boolean hideIgnored =defaultPrefs.getBoolean("ignore", false);
        SharedPreferences pref = cntx.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        String ignoreList = pref.getString("ignoreall", null);
	    boolean ignoredByDefault =false ;	
        
        long start = new Date().getTime();
       
        System.out.println("Start: "+start);
        SizeCalculator manager = createSizeScanner(cntx);
		while(it.hasNext()) {
			PackageInfo pkg = it.next();
			ApplicationInfo sourceApp = pkg.applicationInfo;
			if ((sourceApp.flags & (ApplicationInfo.FLAG_SYSTEM)) == ApplicationInfo.FLAG_SYSTEM) {
               // System apps are not listed, but their cache still counts
               totalCacheSize = totalCacheSize + manager.calculateCacheSize(pm, sourceApp.packageName);
				continue;
				}
			
			AppInfo ai = new AppInfo();
			ai.setPackageName(pkg.packageName);
            ai.setApkPath(pkg.applicationInfo.publicSourceDir);
            ai.setCacheSize(0L);
            ai.setDisabled((!sourceApp.enabled));
			if (VersionUtils.supportsStoppedFlag() ) {
			ai.setStopped((sourceApp.flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED);
			} else {
				ai.setStopped(false);
			}
           totalCacheSize = totalCacheSize + manager.calculateSize(cntx, pm, ai);
			


            ai.setLabel(pkg.applicationInfo.loadLabel(pm).toString());
             ai.setVersionName(pkg.versionName);
            ai.setVersionCode(pkg.versionCode);
            if (curApiVersion > Build.VERSION_CODES.FROYO) {
                ai.setInstallTime(pkg.lastUpdateTime);
            } else {
     
                ai.setInstallTime(new File(ai.getApkPath()).lastModified());
                
            }
            ai.setInstallDate(DateFormatter.formatDate(ai.getInstallTime()));
            Log.e("new", "app loaded " +ai.getPackageName());
            ai.setIgnored(ignoredByDefault);
			if ((sourceApp.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
					ai.setLocation(1);
				} else {
		
                    int installLocation = getInstallLocation(PackageInfo.class, pkg, "installLocation");
					if (installLocation == PackageInfo.INSTALL_LOCATION_AUTO || installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)
						{
					
								
									if(ignoreList!=null&&(","+ignoreList).contains(","+ai.getPackageName()+","))
									{
										ai.setIgnored(true);
									}
			
								
							
						
						ai.setLocation(0);
						}
					else
					{
						ai.setLocation(2);
					}}

			
			apps.add(ai);
			
		}
      
      
       
        return apps;
        
    }

	/**
	 * Returns a new list over the same AppInfo objects and leaves out ignored apps only when the
	 * "ignore" setting is on. Because the loaders mark only movable apps as ignored, the hiding
	 * affects only entries with code 0.
	 */
	public static List<AppInfo> getApps(Context cntx){
		List<AppInfo> result = new ArrayList<AppInfo>();

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        final boolean hideIgnored = defaultPrefs.getBoolean("ignore", false);
		for (int i = 0; i < apps.size(); i++) {
            if(hideIgnored){
               if(apps.get(i).isIgnored())
               {
                   continue;
               }
            }
			result.add(apps.get(i));
		}
		return result;
	}
	public static List<AppInfo> getMovableApps(Context cntx){
		List<AppInfo> result = new ArrayList<AppInfo>();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        final boolean hideIgnored = defaultPrefs.getBoolean("ignore", false);
        // This is the only getter that accepts an unloaded list; it returns an empty result.
        if (apps == null) {
            return result;
        }
        for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getLocation() == 0) {
                if(hideIgnored){
                    if(apps.get(i).isIgnored())
                    {
                        continue;
                    }
                }
				result.add(apps.get(i));
			}
		}
		return result;
	}
	/**
	 * The enabled, disabled, SD card and phone-only views don't check the "ignore" setting, so
	 * they list ignored apps too.
	 */
	public static List<AppInfo> getEnabledApps(){
		List<AppInfo> result = new ArrayList<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			if(!apps.get(i).isDisabled()){
			result.add(apps.get(i));}
		}
		return result;
	}
	public static List<AppInfo> getDisabledApps(){
		List<AppInfo> result = new ArrayList<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			if(apps.get(i).isDisabled()){
				result.add(apps.get(i));}
		}
		return result;
	}
	public static List<AppInfo> getSdCardApps() {
		List<AppInfo> result = new ArrayList<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getLocation() == 1) {
				result.add(apps.get(i));
			}
		}
		return result;
	}
	public static List<AppInfo> getPhoneOnlyApps(){
		List<AppInfo> result = new ArrayList<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getLocation() == 2) {
				result.add(apps.get(i));
			}
		}
		return result;
	}


    /**
     * Reads the public int field named field from target by reflection and unboxes it. Each of the
     * four caught exceptions is printed and mapped to INSTALL_LOCATION_INTERNAL_ONLY, so callers
     * classify a failed read as phone-only.
     */
    private static int getInstallLocation(Class<PackageInfo> cls, Object target,String field) {
        try {
            Field mfield = cls.getField(field);
            return (Integer) mfield.get(target);

        } catch (SecurityException e) {
            e.printStackTrace();
            return PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
        }

    }


    /**
     * Picks StatsSizeCalculator on Lollipop and later and LegacySizeCalculator before that. It
     * calls init before returning, so callers receive a ready calculator. A new calculator is
     * built and initialised on every call.
     */
    private static SizeCalculator createSizeScanner(Context cntx)
    {
        SizeCalculator manager = null;
        if(VersionUtils.isAtLeastLollipop()){
               manager =new StatsSizeCalculator();	
           
        }else{
        manager =new LegacySizeCalculator();
        }
        manager.init(cntx);
        return manager;

        }
    /**
     * Re-reads only the stopped flag for one app and clears its selection. If the package can't be
     * found, the stored flag is kept but the selection is still cleared.
     */
    public static void refreshState(AppInfo appInfo, Context cntx) {
        if (appInfo == null) return;
        PackageManager pm = cntx.getPackageManager();
        ApplicationInfo sourceApp = null;
        try {
            sourceApp = pm.getApplicationInfo(appInfo.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (sourceApp != null) {
            if (VersionUtils.supportsStoppedFlag() ) {
            appInfo.setStopped((sourceApp.flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED);
            } else {
                appInfo.setStopped(false);
            }  

        }
        appInfo.setSelected(false);}

    /**
     * Package names are matched ignoring case. totalCacheSize is not reduced for a removed entry.
     */
    public static void removeApp(String packageName){
    	if (apps == null) return;
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getPackageName().equalsIgnoreCase(packageName)) {
				apps.remove(i);
				
			}
			
		}
		

    }

	/**
	 * Calls PackageManager.freeStorage through reflection. Any Throwable, such as a missing method
	 * or a refused call, is printed and swallowed; in that case the total stays as it is and no
	 * toast appears.
	 */
	public static void clearAllCache(Context context) {
		try {
		    PackageManager pm = context.getPackageManager();
		    Method m = PackageManager.class.getMethod(
		            "freeStorage", Long.TYPE, IntentSender.class);
		    StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		  
		    	 
		    	    // Asking to free the size of the whole data partition makes the system drop every app's cache
		    	    long partitionSize = (long) fs.getBlockCount() * fs.getBlockSize();  
		    	    m.invoke(pm, partitionSize, null);
		    
		    // Set to zero once invoke returns, so the next dialog shows 0 Bytes until a rescan or
		    // addApp adds to the total.
		    totalCacheSize=0;
			ToastUtil.showToast(context, "All Apps Cache Cleared Successfully", Toast.LENGTH_SHORT);
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Shows the current totalCacheSize in the largest unit it exceeds. On Yes it clears all caches
	 * and then refreshes the loaded list, so the list must already be loaded.
	 */
	public static void showClearCacheDialog(final Context context) {
		String msg = "At the moment, There is ";
		double s = CacheManager.totalCacheSize;
		String unit = "Bytes";  
    	// The tests are strict: 3,500,000 bytes exceeds 1,048,576 and shows as 3.34 MB, while
    	// exactly 1024 stays 1024 Bytes.
    	if (s > 1024 * 1024 * 1024) {  
            s /= (1024 * 1024 * 1024);  
           unit= "GB";  
        } else if (s > 1024 * 1024) {  
           s /= (1024 * 1024);  
           unit= "MB";  
        } else if (s > 1024) {  
           s /= 1024;  
           unit= "KB";  
        }  
        // Prints up to two decimals and drops trailing zeros, so 2.50 shows as 2.5.
        DecimalFormat n = new DecimalFormat("###.##");  
 	   String message= msg+n.format(s)+" "+unit +" cache size used by all your apps.\nDo you want to clear cache to get more space?";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setTitle("Clear App Cache").setCancelable(true)
				.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										clearAllCache(context);
                                        // Runs after the clear so that every listed app's size is
                                        // scanned again.
                                        refreshApps(context);


									}
								})
				.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
		AlertDialog alert1 = builder.create();
		alert1.show();
	}
	
	/**
	 * Re-reads location and rescans cache size for each listed app. Uninstalled packages keep
	 * their location; their selection is still cleared and their size rescanned.
	 */
	public static void refreshApps(Context cntx) {
		for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            ApplicationInfo sourceApp = null;
            PackageManager pm = cntx.getPackageManager();
            if (appInfo != null) {
                try {
                    sourceApp = pm.getApplicationInfo(appInfo.getPackageName(),
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                
                if (sourceApp != null) {
                	
                	  // Only apps that were movable or on the SD card are checked again, so
                	  // phone-only apps keep code 2. The check looks only at the external-storage
                	  // flag, so an app moved back to the phone returns to code 0.
                	  if ((appInfo.getLocation() == 0 || appInfo.getLocation() == 1)) {
                		  if ((sourceApp.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                          	System.out.println("ON_SDCARD");
                          	appInfo.setLocation(1);
                          } else {
                              	System.out.println("MOVABLE");
                              	appInfo.setLocation(0);
                              }
                    }}
                    appInfo.setSelected(false);
                    // The returned size is discarded, so totalCacheSize is not updated here. A new
                    // calculator is built for each app.
                    createSizeScanner(cntx).calculateSize(cntx,pm,appInfo);

                }
        }
		}

    /**
     * Puts the package, followed by a comma, in front of the stored list and writes it with
     * commit, which finishes before returning. Example: an empty list becomes "a.b,", and ignoring
     * c.d next gives "c.d,a.b,". There is no duplicate check, and the AppInfo's own ignored flag
     * is not changed here.
     */
    @SuppressLint("CommitPrefEdits") public static void ignoreApp(AppInfo appInfo, Context context) {
        SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        String ignoreList = pref.getString("ignoreall", "");
        System.out.println(ignoreList);
        // Every entry ends with a comma; the matching in the loaders and in unignoreApp depends on
        // that.
        ignoreList = String.format("%s,%s", appInfo.getPackageName(),ignoreList);
        System.out.println(ignoreList);
        SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
        editor.putString("ignoreall", ignoreList);
        editor.commit();


    }
    /**
     * Removes the package from the stored list; a list that was never written is left alone.
     * Example: "c.d,a.b," becomes ",c.d,a.b,", the match ",a.b" is dropped to leave ",c.d,", and
     * substring(1) gives "c.d,". Pattern.quote makes the dots in the name match only dots.
     */
    @SuppressLint("CommitPrefEdits") public static void unignoreApp(AppInfo appInfo, Context context) {
        SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        String ignoreList = pref.getString("ignoreall", null);
        if (ignoreList != null) {
            // Each entry is stored followed by a comma, so with a comma put in front, ",pkg"
            // before a comma is a whole entry. replaceAll drops every copy, including duplicates.
            ignoreList = (","+ignoreList).replaceAll(","+Pattern.quote(appInfo.getPackageName())+"(?=,)","").substring(1);
            System.out.println(ignoreList);
            SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
            editor.putString("ignoreall", ignoreList);
            editor.commit();
        }

    }

    /**
     * Adds one installed package to the shared list, creating the list if needed, and adds its
     * cache size to totalCacheSize. It works like one pass of the loadApps loop, but the ignore
     * list is not read, the entry starts not ignored, disabled and stopped states are not set, and
     * a package already in the list is added again. An unknown package is logged and nothing is
     * added.
     */
    public static void addApp(String pkgName, Context context) {
        if (apps == null) apps = new ArrayList<AppInfo>();
        ApplicationInfo sourceApp = null;
        PackageManager pm = context.getPackageManager();
        try {
            sourceApp = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (sourceApp != null) {
            AppInfo ai = new AppInfo();
            PackageInfo pkg = null;
            try {
                pkg = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(pkg!=null) {
                ApplicationInfo pkgapp = pkg.applicationInfo;
                ai.setPackageName(pkg.packageName);
                ai.setApkPath(pkg.applicationInfo.publicSourceDir);
                ai.setCacheSize(0L);
                SizeCalculator scanner = createSizeScanner(context);
                totalCacheSize = totalCacheSize + scanner.calculateSize(context, pm, ai);


                ai.setLabel(pkg.applicationInfo.loadLabel(pm).toString());
                ai.setVersionName(pkg.versionName);
                ai.setVersionCode(pkg.versionCode);
                int curApiVersion = Build.VERSION.SDK_INT;
                if (curApiVersion > Build.VERSION_CODES.FROYO) {
                    ai.setInstallTime(pkg.lastUpdateTime);
                } else {

                    ai.setInstallTime(new File(ai.getApkPath()).lastModified());

                }
                ai.setInstallDate(DateFormatter.formatDate(ai.getInstallTime()));
                Log.e("new", "app loaded " + ai.getPackageName());
                ai.setIgnored(false);
                if ((pkgapp.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    ai.setLocation(1);
                } else {

                    int installLocation = getInstallLocation(PackageInfo.class, pkg, "installLocation");
                    if (installLocation == PackageInfo.INSTALL_LOCATION_AUTO || installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
                        ai.setLocation(0);
                    } else {
                        ai.setLocation(2);
                    }
                }
                apps.add(ai);
            }

        }


    }
}
