package us.renmeto.model;

/**
 * Mutable holder with no validation: every setter stores its argument as given, nulls included.
 * Fields keep Java defaults (null, 0, false) until set. There is no equals or hashCode, so two
 * instances compare by identity.
 */
public final class AppInfo {

    private String packageName;
    private String appName;
    private String versionName;
    private int versionCode;
    private String dataDir;
    private String apkPath;
    private String sourceDir;
    private long installTime;
    private String iconUrl;
    private long cacheSize;
    private boolean systemApp;
    /**
     * Defaults to 0, so instances never given an index share the same value.
     */
    private int sortIndex;
    private boolean selected;
    private boolean pinned;
    /**
     * Starts false like the other flags, so a new instance is not visible until setVisible(true)
     * is called.
     */
    private boolean visible;
    private boolean checked;
    /**
     * 0 movable, 1 on the SD card, 2 phone only.
     */
    private int location;
    private boolean disabled;
    private boolean stopped;

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(final String appName) {
        this.appName = appName;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public final void setVersionCode(final int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setDataDir(final String dataDir) {
        this.dataDir = dataDir;
    }

    public final String getApkPath() {
        return apkPath;
    }

    public final void setApkPath(final String apkPath) {
        this.apkPath = apkPath;
    }

    public final String getSourceDir() {
        return sourceDir;
    }

    public final void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public final long getInstallTime() {
        return installTime;
    }

    public final void setInstallTime(final long installTime) {
        this.installTime = installTime;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setCacheSize(long size) {
        cacheSize = size;
    }

    public final long getCacheSize() {
        return this.cacheSize;
    }

    public final void setSystemApp(final boolean systemApp) {
        this.systemApp = systemApp;
    }

    public final boolean isSystemApp() {
        return systemApp;
    }

    public final void setSortIndex(int index) {
        this.sortIndex = index;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setChecked(boolean cheked) {
        this.checked = cheked;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setLocation(int location) {
        this.location = location;
    }

    public final int getLocation() {
        return location;
    }

    public final boolean isOnExternalStorage() {
        return location == 1;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final boolean isDisabled() {
        return disabled;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
