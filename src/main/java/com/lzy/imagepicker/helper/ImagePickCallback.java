package com.lzy.imagepicker.helper;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 从相机或者相册选取图片回调
 */
public interface ImagePickCallback {
    /**
     * 选中图片结果
     *
     * @param images 所选图片
     */
    void onImagesSelected(ArrayList<ImageItem> images);

    /**
     * 编辑图片结果
     *
     * @param images 所选图片
     */
    void onImagesChanged(ArrayList<ImageItem> images);
}
