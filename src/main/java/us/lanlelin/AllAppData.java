/*
 * Plain holder that pairs a list of AppInfo entries with a cache size kept as a long; each setter
 * stores the value it gets and each getter returns it unchanged.
 */
package us.lanlelin;

import java.util.List;

import us.renmeto.model.AppInfo;

public class AllAppData {
    private List<AppInfo> appData;
    private long cacheSize;

    public List<AppInfo> getAppData() {
        return appData;
    }

    public void setAppData(List<AppInfo> appData) {
        this.appData = appData;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

}
