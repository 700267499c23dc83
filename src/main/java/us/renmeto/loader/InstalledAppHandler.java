/*
 * Picasso request handler for "installedApp:" URIs: it strips the scheme prefix, loads the icon
 * through IconUtil.loadIcon with 1 as the third argument instead of AppIconHandler's 0, and
 * reports the bitmap as coming from memory.
 */
package us.renmeto.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import us.renmeto.util.IconUtil;

public final class InstalledAppHandler extends RequestHandler {

    protected Context context;


    public InstalledAppHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        // The comparison is case-sensitive, so a URI with the scheme "InstalledApp" is not claimed
        // by this handler.
        return "installedApp".equals(data.uri.getScheme());
    }

    @Override
    public final Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.toString();
        Log.e("path", path);
        // For "installedApp:com.example" the remaining path is "com.example".
        path = path.replace("installedApp:", "");
        IconUtil.init();
        final Bitmap icon = IconUtil.loadIcon(this.context, path, 1);

        return new Result(icon, Picasso.LoadedFrom.MEMORY);
    }
}
