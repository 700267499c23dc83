/*
 * Picasso request handler that turns an "app:" URI into a bitmap: it strips the scheme prefix,
 * passes the rest to IconUtil.loadIcon with 0 as the third argument, and reports the bitmap as
 * loaded from disk.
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

public final class AppIconHandler extends RequestHandler {

    protected Context context;


    public AppIconHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        return "app".equals(data.uri.getScheme());
    }

    @Override
    public final Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.toString();
        Log.e("path", path);
        // Removes every "app:" occurrence from the whole URI string, so "app:com.example" leaves
        // the path "com.example".
        path = path.replace("app:", "");
        IconUtil.init();
        final Bitmap icon = IconUtil.loadIcon(this.context, path, 0);

        return new Result(icon, Picasso.LoadedFrom.DISK);
    }
}
