// Stand-in for the youth banner library (com.youth.banner), which no registry serves: what makes a
// banner page's view and loads an image (a URL, a resource, a drawable...) into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
