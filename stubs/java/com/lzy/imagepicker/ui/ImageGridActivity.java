// Stand-in for the lzy ImagePicker library (com.lzy.imagepicker), which no registry serves: the album
// and camera screen. The album and the camera are a device, so the images they hold are the ones
// handed in the Intent ("IMAGES") or, without them, the ones set in ALBUM; the screen returns them
// at once as the picker's result (RESULT_CODE_ITEMS, "extra_result_items"): one image for the camera ("TAKE")
// or in single mode, up to the select limit otherwise, and a cancel when there are none.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final ArrayList<ImageItem> ALBUM = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ImageItem> given = (ArrayList<ImageItem>) getIntent().getSerializableExtra("IMAGES");
        ArrayList<ImageItem> picked = new ArrayList<>(given != null ? given : ALBUM);
        ImagePicker picker = ImagePicker.getInstance();
        boolean one = getIntent().getBooleanExtra("TAKE", false) || !picker.isMultiMode();
        int limit = one ? 1 : picker.getSelectLimit();
        while (picked.size() > limit) picked.remove(picked.size() - 1);
        if (picked.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", picked));
        finish();
    }
}
