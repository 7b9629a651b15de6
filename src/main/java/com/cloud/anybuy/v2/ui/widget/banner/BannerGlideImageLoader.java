/*
 * Banner image loader that has Glide load any path type it accepts into the view, using the
 * application context so the request is not tied to one screen.
 */
package com.cloud.anybuy.v2.ui.widget.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class BannerGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片
        Glide.with(
                context.getApplicationContext()
        ).load(path).into(imageView);
    }
}
