package us.renmeto.image;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.t;

import us.renmeto.AppResources;
import us.renmeto.loader.AppIconHandler;
import us.renmeto.loader.InstalledAppHandler;

public final class ImageLoader {

    private t picasso;

    private static ImageLoader instance;

    /**
     * Only the first context is kept; later calls return the existing instance whatever context
     * they pass.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    private static final Object requestTag = "picasso_tag";

    /**
     * Pause and resume use the same requestTag object, so both act on one tag.
     */
    public final void pauseRequests() {
        picasso.a(requestTag);
    }

    public final void resumeRequests() {
        picasso.b(requestTag);
    }

    /**
     * Registers the handlers for the "app" and "installedApp" URI schemes.
     */
    private ImageLoader(Context context) {
        picasso = new t.a_2(context).a(new AppIconHandler(context)).a(new InstalledAppHandler(context)).a();
    }

    public final void loadImage(String imgUrl, ImageView iconView) {
        this.picasso.a(imgUrl).a(AppResources.drawable.app_icon_placeholder).a(iconView);
    }
}
