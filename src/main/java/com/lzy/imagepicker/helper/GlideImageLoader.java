/*
 * Implements the picker's ImageLoader with Glide, loading each path into the given ImageView; the
 * width and height arguments are not used.
 */
package com.lzy.imagepicker.helper;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Glide图片加载类
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Grid thumbnails show the default image while loading and on failure, and cache both the
        // source and the decoded data on disk.
        Glide
            .with(activity)
            .load(path)
            .apply(new RequestOptions().placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Previews set no placeholder or error image but keep the same full disk caching.
        Glide
            .with(activity)
            .load(path)
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要自己实现
    }
}
