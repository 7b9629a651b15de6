/*
 * Supplies the picker with an Activity and a way to start activities for results.
 */
package com.lzy.imagepicker.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * 为兼容fragment拍照,选择图片使用的接口
 */

public interface ActivityProvider {
    Activity getActivity2();

    void startActivityForResult(Intent intent, int requestCode);
}
