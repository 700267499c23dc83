package us.renmeto.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.b.a.t;
import com.b.a.w;
import com.b.a.y;

import java.io.IOException;

import us.renmeto.util.IconUtil;

public final class AppIconHandler extends y {

    protected Context context;


    public AppIconHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a(w data) {
        // Accepts only URIs whose scheme is exactly "app"; the comparison is case-sensitive.
        return "app".equals(data.d.getScheme());
    }

    @Override
    public final a_2 b(w request) throws IOException {
        String path = request.d.toString();
        Log.e("path", path);
        // replace removes every "app:" occurrence, not only the leading one; the remainder is the
        // path handed to IconUtil.
        path = path.replace("app:", "");
        IconUtil.init();
        final Bitmap icon = IconUtil.loadIcon(this.context, path, 0);

        return new a_2(icon, t.d.DISK);
    }
}
