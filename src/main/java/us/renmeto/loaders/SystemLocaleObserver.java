package us.renmeto.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;

/**
 * Tells the loader its content changed when the system locale changes, since the app labels and
 * their order follow the locale. It registers itself with the loader's context when created; the
 * loader unregisters it on reset.
 */
public final class SystemLocaleObserver extends BroadcastReceiver {

    private final Loader<?> loader;

    public SystemLocaleObserver(Loader<?> loader) {
        this.loader = loader;
        loader.getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.onContentChanged();
    }
}
