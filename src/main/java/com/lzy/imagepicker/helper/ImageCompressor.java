/*
 * Loads an image named by a Uri, shrinks it in memory and writes it to a file as a CompressConfig
 * directs. compressToFit is the entry point: createSampleBitmap resolves the Uri to a path,
 * decodes with a sample size from calculateInSampleSize, rescales by the mode bits, optionally
 * runs compressQuality, then saveBitmap writes the result. The mode field is a bit set of the
 * three int constants; compress_to_fit takes priority over compress_on_size, and
 * compress_dont_scale adds the quality pass on top of either. compressQuality lowers
 * config.quality in place, so the same config carries the reduced quality into saveBitmap.
 */
package com.lzy.imagepicker.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 根据设置策略压缩图片工具类
 */
public class ImageCompressor {
    /**
     * Mutable settings for one compression; the default mode is 2 | 1 = 3, meaning
     * aspect-preserving resize plus the quality pass. Because compressQuality rewrites quality, a
     * reused instance starts from the lowered value.
     */
    public static class CompressConfig {
        /**
         * 保存文件的压缩格式
         */
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        /**
         * 输入数据
         */
        public Uri uri;
        /**
         * 目标宽度
         */
        public int maxWidth = 1024;
        /**
         * 目标高度
         */
        public int maxHeight = 1024;
        /**
         * 压缩质量
         */
        public int quality = 100;
        /**
         * 最大的文件大小
         */
        public int maxSize = 200 * 1024;
        /**
         * 输出数据文件
         */
        public File file;
        /**
         * 压缩策略模式
         */
        public int mode = compress_on_size | compress_dont_scale;
    }

    /**
     * 按质量压缩
     */
    public static final int compress_dont_scale = 1;
    /**
     * 基于源图片等比缩放
     */
    public static final int compress_on_size = 2;
    /**
     * 基于源图片按指定目标宽高缩放
     */
    public static final int compress_to_fit = 4;

    /**
     * 根据配置大小输出压缩并放缩的图片文件,注意配置大小请设置小于压缩配置大小
     */
    public static boolean compressToFit(Context context, CompressConfig config) {
        // Success only means a bitmap came back. The file was already written inside
        // createSampleBitmap, so the bitmap is just recycled here. Any exception, including one
        // raised after a failed decode, yields false.
        try {
            Bitmap bitmap = null;
            bitmap = createSampleBitmap(context, config);//采用考虑内存优化的方式加载图片
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap createSampleBitmap(Context context, CompressConfig config) {
        // A Uri that yields no file path ends the work with null, and nothing is written.
        String path = getFilePathFromUri(context, config.uri);
        if (path == null) return null;
        int reqWidth = config.maxWidth;
        int reqHeight = config.maxHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 photo with the default 1024x1024 limits gets inSampleSize 3, and
        // the decoder may round this down to a power of two.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);//value为1代表按原尺寸decode图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        System.out.println("###createSampleBitmap:" + bitmap.getHeight() + " " + bitmap.getWidth() + "->" + reqHeight + " " + reqWidth);
        //修改尺寸
        Bitmap cbitmap = bitmap;
        // compress_to_fit stretches to exactly maxWidth by maxHeight and ignores the aspect ratio.
        if ((config.mode & compress_to_fit) > 0) {
            cbitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            // createScaledBitmap can hand back the same object when no scaling is needed, so only
            // a distinct source is recycled.
            if (bitmap != cbitmap) bitmap.recycle();
        } else if ((config.mode & compress_on_size) > 0) {
            // Example: a 4:3 landscape image gives rate 1.333. With both limits at 1024, the width
            // becomes 1024 and the height becomes (int)(1024 / 1.333) = 768. Images smaller than
            // this are scaled up as well.
            double rate = (float) options.outWidth / (float) options.outHeight;
            if (options.outWidth > options.outHeight) {
                reqWidth = Math.max(reqWidth, reqHeight);
                reqHeight = (int) (reqWidth / rate);//保持比例不变
            } else {
                reqHeight = Math.max(reqWidth, reqHeight);
                reqWidth = (int) (reqHeight * rate);//保持比例不变
            }
            cbitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            if (bitmap != cbitmap) bitmap.recycle();
        }
        bitmap = cbitmap;
        //修改质量
        if ((config.mode & compress_dont_scale) > 0) bitmap = compressQuality(bitmap, config);
        //保存文件
        saveBitmap(bitmap, config);
        // The returned bitmap is the same one just written to config.file.
        return bitmap;
    }

    /**
     * Only the longer side decides, using integer division: a wide image uses width/reqWidth, and
     * a tall or square one uses height/reqHeight. Example: 3000x4000 against 1024 gives 4000/1024
     * = 3. An image within both limits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            //计算出实际宽高和目标宽高的比率
            final int widthRatio = width / reqWidth;
            final int heightRatio = height / reqHeight;
            if (width > height) {//宽图
                inSampleSize = widthRatio;//宽优先
            } else { //高图
                inSampleSize = heightRatio;//高优先
            }
        }
        return inSampleSize;
    }

    /**
     * Writes nothing when config.file is null. Otherwise it encodes with config.format and the
     * possibly lowered config.quality. I/O errors are printed and not rethrown, so the caller
     * still sees the bitmap as a success.
     */
    public static void saveBitmap(Bitmap bitmap, CompressConfig config) {
        // 将处理过的图片 bitmap 保存为文件
        try {
            File file = config.file;
            if (file != null) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening the stream truncates any existing content of the file.
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(config.format, config.quality, out);
                out.close();
                System.out.println("####saveFile:" + file.getPath() + " " + file.length() + "->" + bitmap.getHeight() + " " + bitmap.getWidth());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always measures the size as JPEG, whatever config.format is, and drops quality by 10 per
     * round until the byte count is at most maxSize. Example: with maxSize 204800 bytes, a 300 KB
     * result at quality 100 is retried at 90, 80 and so on.
     */
    public static Bitmap compressQuality(Bitmap image, CompressConfig config) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, config.quality, baos);//质量压缩方法，把压缩后的数据存放到baos中
        System.out.println("###compressQualityFirst:" + image.getHeight() + " " + image.getWidth() + " " + config.quality + "->" + baos.toByteArray().length);
        while (baos.toByteArray().length > config.maxSize) {  //循环判断如果压缩后图片是否大于配置大小,大于继续压缩
            baos.reset();//重置baos即清空baos
            config.quality -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, config.quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            System.out.println("###compressQualityCount:" + image.getHeight() + " " + image.getWidth() + " " + config.quality + "->" + baos.toByteArray().length);
        }
        // The input is recycled here, so callers must switch to the returned bitmap.
        if (!image.isRecycled()) image.recycle();
        System.out.println("###compressQuality:" + image.getHeight() + " " + image.getWidth() + " " + config.quality + "->" + baos.toByteArray().length);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is decoded back from the final JPEG bytes, so it carries that compression,
        // and saveBitmap then encodes it a second time.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 获取文件路径
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // The Uri-to-path work is delegated to PathUtils; a null result stops createSampleBitmap
        // early.
        return PathUtils.getPath(context, uri);
    }

}
