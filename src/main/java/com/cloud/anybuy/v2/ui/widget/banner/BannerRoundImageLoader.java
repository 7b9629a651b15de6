/*
 * Banner image loader that builds rounded, padded, center-cropped image views and fills them with
 * Glide.
 */
package com.cloud.anybuy.v2.ui.widget.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cloud.anybuy.R;
import com.jallalor.arch.ui.widget.RoundImageView;
import com.youth.banner.loader.ImageLoader;

public class BannerRoundImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Glide is scoped to the image view here, so the load follows that view's lifetime.
        Glide.with(imageView).load(path).into(imageView);
    }

    //提供createImageView 方法，如果不用可以不重写这个方法，主要是方便自定义ImageView的创建
    @Override
    public ImageView createImageView(Context context) {
        //圆角ImageView
        RoundImageView imageView = new RoundImageView(context);
        // Corner radius and padding come from dimension resources in pixels. The x values set the
        // radius and the left and right padding, and the y value sets the top and bottom padding.
        imageView.setRadius(context.getResources().getDimensionPixelSize(R.dimen.x16));
        imageView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x15),
                context.getResources().getDimensionPixelSize(R.dimen.y20),
                context.getResources().getDimensionPixelSize(R.dimen.x15),
                context.getResources().getDimensionPixelSize(R.dimen.y20));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
