/*
 * Tests ImageCompressor.compressToFit on real JPEG files, with Robolectric's native graphics mode
 * encoding and decoding actual pixels. photo writes a random-pixel JPEG into the cache directory.
 * config fills a CompressConfig with the source URI, an output file, a square size bound, a
 * starting quality of 90 and a byte limit. size reads only the output's dimensions. The tests
 * check scaling to fit while keeping the aspect ratio, quality lowered in steps of ten until the
 * file fits, and a false result with no output for a missing source.
 */
package com.lzy.imagepicker.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressorTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A real JPEG file of random pixels (which compress badly). */
    private fun photo(width: Int, height: Int): File {
        // A fixed seed gives the same pixels, and so the same file, on every run.
        val random = Random(1)
        // OR-ing in 0xff shl 24 sets alpha to 255, so every pixel is opaque.
        val pixels = IntArray(width * height) { random.nextInt() or (0xff shl 24) }
        val file = File(context.cacheDir, "${width}x$height.jpg")
        file.outputStream().use { Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /**
     * The default byte limit is 200 * 1024 = 204800 bytes.
     */
    private fun config(source: File, max: Int, maxSize: Int = 200 * 1024) = ImageCompressor.CompressConfig().apply {
        uri = Uri.fromFile(source)
        file = File(context.cacheDir, "out-${source.name}")
        maxWidth = max
        maxHeight = max
        quality = 90
        this.maxSize = maxSize
    }

    /**
     * inJustDecodeBounds fills in only the width and height, without decoding the pixels.
     */
    private fun size(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(file.path, it) }.let { it.outWidth to it.outHeight }

    @Test
    fun compressesALargePhotoToFitKeepingItsShape() {
        val config = config(photo(3000, 2000), 600)

        assertTrue(ImageCompressor.compressToFit(context, config))
        // 3000 by 2000 bounded by 600: the width limits, giving a scale of 600 / 3000 = 0.2, and
        // 2000 * 0.2 = 400.
        assertEquals(600 to 400, size(config.file))
        assertTrue(config.file.length() <= config.maxSize)
    }

    @Test
    fun scaleAndQualityRulesAndAMissingFile() {
        // a tall image: its height becomes the limit
        val tall = config(photo(600, 1200), 300, maxSize = 20 * 1024)
        assertTrue(ImageCompressor.compressToFit(context, tall))
        // 600 by 1200 bounded by 300: the height limits, giving 300 / 1200 = 0.25, so the width is
        // 600 * 0.25 = 150.
        assertEquals(150 to 300, size(tall.file))
        // quality went down by tens until the bytes fitted, and the file was saved with it
        assertTrue(tall.quality < 90 && tall.quality % 10 == 0)
        assertTrue(tall.file.length() <= tall.maxSize)

        val missing = config(File(context.cacheDir, "none.jpg"), 300)
        // A missing source makes compressToFit return false without creating the output file.
        assertFalse(ImageCompressor.compressToFit(context, missing))
        assertFalse(missing.file.exists())
    }
}
