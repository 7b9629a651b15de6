/*
 * Drives single-image picking from a host that implements ActivityProvider. pickImageInto
 * configures the shared ImagePicker singleton, opens either the camera/album choice dialog
 * (request 100) or a deletable preview (request 101), and registers a callback. The host must
 * forward its onActivityResult here, which hands the returned items to the one static listener and
 * then drops it. showImage keeps the picked ImageItem as a view tag keyed by the view's id, so a
 * later tap previews it instead of picking anew.
 */
package com.lzy.imagepicker.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选取
 */
public class PickerLauncher {

    /**
     * Mutates the global ImagePicker, so these settings (camera tile, no crop, single mode, limit
     * 1) replace whatever any other caller set before.
     */
    public static ImagePicker configure(Context context) {

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);

        return imagePicker;
    }

    /**
     * 选择dialog
     */
    public static SelectDialog open(final ActivityProvider activityProvider) {
        configure(activityProvider.getActivity2());

        return showSelectDialog(activityProvider);
    }

    public static SelectDialog showSelectDialog(final ActivityProvider activityProvider) {
        List<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("相册");
        // Position 0 is the camera entry and position 1 the album entry, in the list's order. Both
        // launch ImageGridActivity with request 100, the code onActivityResult expects for
        // selections.
        SelectDialog dialog = new SelectDialog(activityProvider.getActivity2(), R.style.transparentFrameWindowStyle,
            new SelectDialog.OnDialogItemClickListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    switch (pos) {
                        case 0:
                            //直接调起相机
                            Intent intent = new Intent(activityProvider.getActivity2(), ImageGridActivity.class);
                            // This TAKE flag is the only difference between the camera path and
                            // the album path.
                            intent.putExtra("TAKE", true);
                            activityProvider.startActivityForResult(intent, 100);
                            break;
                        case 1:
                            //打开选择
                            Intent albumIntent = new Intent(activityProvider.getActivity2(), ImageGridActivity.class);
                            activityProvider.startActivityForResult(albumIntent, 100);
                            break;
                    }
                }
            }, list);
        // A finishing activity gets no shown dialog, but the dialog is still returned.
        if (!activityProvider.getActivity2().isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void previewImages(final ActivityProvider activityProvider, ArrayList<ImageItem> images, int current) {
        previewImagesWithDelete(activityProvider, images, current, true);
    }

    /**
     * Request 101 pairs with the RESULT_CODE_BACK branch of onActivityResult, which reports the
     * possibly edited list through onImagesChanged.
     */
    public static void previewImagesWithDelete(final ActivityProvider activityProvider, ArrayList<ImageItem> images, int current, boolean delete) {
        Intent intent = new Intent(activityProvider.getActivity2(), ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", images);
        intent.putExtra("selected_image_position", current);
        intent.putExtra("extra_from_items", true);
        intent.putExtra("extra_show_delete", delete);
        activityProvider.startActivityForResult(intent, 101);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick answers once: the listener is let go here, so it no longer holds its views.
        ImagePickCallback listener = PickerLauncher.listener;
        PickerLauncher.listener = null;
        // The listener is already cleared whatever the codes are, so an unmatched or cancelled
        // result also drops it. Only the pairs 100 with RESULT_CODE_ITEMS and 101 with
        // RESULT_CODE_BACK, with non-null data, reach it.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (listener != null) {
                    listener.onImagesSelected(images);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == 101) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (listener != null) {
                    listener.onImagesChanged(images);
                }
            }
        }
    }

    /**
     * One static listener serves all callers, and each setListener replaces the previous one; a
     * result handed on lets it go.
     */
    private static ImagePickCallback listener;

    public static void setListener(ImagePickCallback listener) {
        PickerLauncher.listener = listener;
    }

    public static void pickImageInto(final ActivityProvider activityProvider, final ImageView view, @DrawableRes final int drawableRes) {
        // showImage writes this tag. It is keyed by the view's own id, and a non-null value marks
        // a view that already shows a pick.
        ImageItem item = (ImageItem) view.getTag(view.getId());
        if (item != null) {
            ArrayList<ImageItem> images = new ArrayList<>();
            images.add(item);
            // Configures here because this branch skips open, which would otherwise do it.
            configure(activityProvider.getActivity2());
            previewImages(activityProvider, images, 0);
        } else {
            open(activityProvider);
        }
        // The listener is set after launching, since the result only comes back later through
        // onActivityResult. Both callbacks show the first item. A list emptied by deletion in the
        // preview gives a null item and resets the view.
        setListener(new ImagePickCallback() {
            @Override
            public void onImagesSelected(ArrayList<ImageItem> images) {
                ImageItem item = null;
                if (images != null && images.size() > 0) {
                    item = images.get(0);
                }
                showImage(view, item, drawableRes);
            }

            @Override
            public void onImagesChanged(ArrayList<ImageItem> images) {
                ImageItem item = null;
                if (images != null && images.size() > 0) {
                    item = images.get(0);
                }
                showImage(view, item, drawableRes);
            }
        });
    }

    /**
     * A null item clears both tags, so the next pickImageInto opens the picker again. With only a
     * placeholder set, Glide ends on drawableRes when the path is null.
     */
    public static void showImage(ImageView view, ImageItem item, @DrawableRes int drawableRes) {
        view.setTag(view.getId(), item);
        String path;
        if (item != null) {
            path = item.path;
        } else {
            path = null;
        }
        view.setTag(R.id.picpath, path);
        Glide.with(view)
            .load(path)
            .apply(new RequestOptions().placeholder(drawableRes))
            .into(view);
    }
}
