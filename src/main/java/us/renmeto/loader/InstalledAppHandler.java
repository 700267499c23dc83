package us.renmeto.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.b.a.t;
import com.b.a.w;
import com.b.a.y;

import java.io.IOException;

import us.renmeto.util.IconUtil;

public final class InstalledAppHandler extends y {

    protected Context context;


    public InstalledAppHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a(w data) {
        // Accepts only URIs whose scheme is exactly "installedApp"; the comparison is
        // case-sensitive.
        return "installedApp".equals(data.d.getScheme());
    }

    @Override
    public final a_2 b(w request) throws IOException {
        String path = request.d.toString();
        Log.e("path", path);
        // Same stripping as AppIconHandler, but with 1 as the last argument and a different result
        // constant.
        path = path.replace("installedApp:", "");
        IconUtil.init();
        final Bitmap icon = IconUtil.loadIcon(this.context, path, 1);

        return new a_2(icon, t.d.MEMORY);
    }
}
