/*
 * Loads icon images into ImageView widgets through one shared Picasso instance that has two extra
 * request handlers, one for "app" URIs and one for "installedApp" URIs. Every request carries the
 * same tag, so pauseRequests and resumeRequests hold back or release all pending loads together.
 */
package us.renmeto.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import us.renmeto.AppResources;
import us.renmeto.loader.AppIconHandler;
import us.renmeto.loader.InstalledAppHandler;

public final class ImageLoader {

    private Picasso picasso;

    private static ImageLoader instance;

    /**
     * Creates the instance lazily on the first call; later calls return that first instance and
     * ignore their context argument, so Picasso and both handlers keep the first context they were
     * given.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    private static final Object requestTag = "picasso_tag";

    public final void pauseRequests() {
        picasso.pauseTag(requestTag);
    }

    public final void resumeRequests() {
        picasso.resumeTag(requestTag);
    }

    private ImageLoader(Context context) {
        picasso = new Picasso.Builder(context).addRequestHandler(new AppIconHandler(context)).addRequestHandler(new InstalledAppHandler(context)).build();
    }

    public final void loadImage(String imgUrl, ImageView iconView) {
        this.picasso.load(imgUrl).placeholder(AppResources.drawable.app_icon_placeholder).tag(requestTag).into(iconView);
    }
}
