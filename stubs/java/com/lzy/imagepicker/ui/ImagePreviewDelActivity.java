// Stand-in for the lzy ImagePicker library (com.lzy.imagepicker), which no registry serves: the
// preview screen. It shows the image at "selected_image_position" of "extra_image_items" through
// the picker's ImageLoader; its delete button (android.R.id.button1, shown with "extra_show_delete")
// drops the shown image, and back, or deleting the last one, returns the images left (RESULT_CODE_BACK,
// "extra_image_items").
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    private ArrayList<ImageItem> images;
    private int current;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        if (images == null) images = new ArrayList<>();
        current = getIntent().getIntExtra("selected_image_position", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button deleteButton = new Button(this);
        deleteButton.setId(android.R.id.button1);
        deleteButton.setText("删除");
        deleteButton.setVisibility(getIntent().getBooleanExtra("extra_show_delete", false) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.remove(current);
                if (images.isEmpty()) onBackPressed();
                else show(Math.min(current, images.size() - 1));
            }
        });
        imageView = new ImageView(this);
        layout.addView(deleteButton);
        layout.addView(imageView, new LinearLayout.LayoutParams(-1, -1));
        setContentView(layout);
        if (images.isEmpty()) onBackPressed();
        else show(Math.min(current, images.size() - 1));
    }

    private void show(int position) {
        current = position;
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) loader.displayImagePreview(this, images.get(position).path, imageView, 0, 0);
    }

    @Override
    public void onBackPressed() {
        setResult(ImagePicker.RESULT_CODE_BACK, new Intent().putExtra("extra_image_items", images));
        finish();
    }
}
