/*
 * Mutable record describing one installed app for display: label, package, version, APK path, size
 * and cache figures, install time, and list state such as selection, visibility and storage
 * location. Values are only stored and returned; the size calculators fill sizeText and cacheSize,
 * and nothing is derived except by isOnExternalStorage. Some fields, such as versionCode,
 * description, pinned and stopped, have setters only.
 */
package us.renmeto.model;

public final class AppInfo {

    private String label;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String description;
    private String apkPath;
    /**
     * Already formatted text, not a byte count; the size calculators store
     * Formatter.formatFileSize output here.
     */
    private String sizeText;
    /**
     * installTime is a raw long and installDate separate text; setting one does not update the
     * other.
     */
    private long installTime;
    private String installDate;
    /**
     * Cache bytes as set by the size calculators; LegacySizeCalculator stores 0 when its stats
     * query reports failure.
     */
    private long cacheSize;
    /**
     * Independent of location: isOnSdCard reads this flag while isOnExternalStorage reads
     * location, so the two can disagree if only one is set.
     */
    private boolean onSdCard;
    private int sortIndex;
    private boolean selected;
    private boolean pinned;
    private boolean visible;
    private boolean ignored;
    /**
     * 0 movable, 1 on the SD card, 2 phone only.
     */
    private int location;
    private boolean disabled;
    private boolean stopped;

    public final String getLabel() {
        return label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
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

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final String getApkPath() {
        return apkPath;
    }

    public final void setApkPath(final String apkPath) {
        this.apkPath = apkPath;
    }

    public final String getSizeText() {
        return sizeText;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final long getInstallTime() {
        return installTime;
    }

    public final void setInstallTime(final long installTime) {
        this.installTime = installTime;
    }

    public final String getInstallDate() {
        return installDate;
    }

    public final void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public final void setCacheSize(long size) {
        cacheSize = size;
    }

    public final long getCacheSize() {
        return this.cacheSize;
    }

    public final void setOnSdCard(final boolean onSdCard) {
        this.onSdCard = onSdCard;
    }

    public final boolean isOnSdCard() {
        return onSdCard;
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

    public final void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public final boolean isIgnored() {
        return ignored;
    }

    public final void setLocation(int location) {
        this.location = location;
    }

    public final int getLocation() {
        return location;
    }

    /**
     * True only for location 1; 0, 2 and any other value give false.
     */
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
