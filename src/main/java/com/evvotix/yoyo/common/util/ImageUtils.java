/*
 * Static bitmap helpers with no state of their own except one shared cache. BitmapLoader decodes
 * files and resources at a chosen sample size and pixel config, then crops to a centred square,
 * scales, or rotates by the angle read from EXIF. BlurUtils runs a RenderScript Gaussian blur.
 * DefaultBitmapFactory is a Volley ImageLoader cache backed by a single static LRU map sized in
 * bytes. A photo typically goes through decodeFile or decodeSampled, then getRotationDegree and
 * rotate, then cropToSquare or scale.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;

import java.io.File;
import java.io.IOException;

/**
 * 图片的解码、裁剪、旋转、模糊与内存缓存
 */
public class ImageUtils {

    public static class BitmapLoader {

        public static Bitmap decodeFile(File file) {
            // Full-size decode (sample 1) in ARGB_8888, which costs four bytes per pixel.
            return decodeFile(file, Bitmap.Config.ARGB_8888);
        }

        public static Bitmap decodeFile(File file, Bitmap.Config config) {
            return decodeSampled(file.getPath(), 1, config);
        }

        /** Decodes at 1/sample of each side. */
        public static Bitmap decodeSampled(String path, int sample, Bitmap.Config config) {
            // An inSampleSize of 4 turns a 4000x3000 file into about 1000x750. BitmapFactory
            // rounds values that are not a power of two down to one, and returns null when the
            // file cannot be decoded.
            return BitmapFactory.decodeFile(path, options(sample, config));
        }

        public static Bitmap decodeResource(int resId, int sample, Bitmap.Config config) {
            // Resources come from the application singleton, so no Context is needed. Sampling
            // works as in decodeSampled.
            return BitmapFactory.decodeResource(GlobalApplication.getInstance().getResources(), resId, options(sample, config));
        }

        private static BitmapFactory.Options options(int sample, Bitmap.Config config) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = config;
            return opts;
        }

        /** The centred square of the bitmap. */
        public static Bitmap cropToSquare(Bitmap bitmap) {
            // For a 400x300 bitmap: size is 300, the x offset is (400-300)/2 = 50 and the y offset
            // is 0, so 50 px are cut from each side.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }

        public static Bitmap scale(Bitmap bitmap, int width, int height) {
            // The result has exactly the given width and height, so the source aspect ratio is not
            // kept. Filtering smooths the downscale.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        /** Clockwise degrees from the photo's EXIF orientation, 0 when unknown. */
        public static int getRotationDegree(String path) {
            try {
                // A missing tag reads as ORIENTATION_NORMAL. That value, and any other not listed,
                // including mirrored orientations, falls through to return 0.
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            } catch (IOException e) {
                // An unreadable file is logged and treated as unrotated.
                Logger.logException(e);
            }
            return 0;
        }

        public static Bitmap rotate(Bitmap bitmap, int degree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A 90 or 270 degree turn swaps width and height of the result. createBitmap sizes the
            // output to the rotated bounds, so no translation is needed.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public static class BlurUtils {

        /** Gaussian blur, radius 1..25; reuse writes the result into the given bitmap. */
        public static Bitmap blur(Context context, Bitmap bitmap, int radius, boolean reuse) {
            // Without reuse, a mutable ARGB_8888 copy is blurred and the caller's bitmap is left
            // untouched. With reuse, the input's own pixels are overwritten.
            Bitmap out = reuse ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A new RenderScript context is made on every call and destroyed once the pixels are
            // copied back.
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, out);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // The intrinsic is created for four 8-bit channels, which matches the ARGB_8888
            // layout.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; it throws for other values.
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            // The blurred pixels land back in out, which is why out, not the allocation, is
            // returned.
            output.copyTo(out);
            rs.destroy();
            return out;
        }
    }

    /** Memory cache for Volley's ImageLoader, shared by all instances, and default images. */
    public static class DefaultBitmapFactory implements ImageLoader.ImageCache {

        public static String rootDir = AppSettings.getAppDataDir() + "temp_tmp";
        /**
         * The cache is static, so every DefaultBitmapFactory handed to an ImageLoader shares it.
         * Its limit of 4 * 1024 * 1024 = 4,194,304 is in bytes, because sizeOf counts bytes.
         */
        private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts the bytes of pixel data. A 100x100 ARGB_8888 bitmap has 400 row bytes, so
                // it counts as 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };

        public Bitmap createBitmap(int resId) {
            return BitmapFactory.decodeResource(GlobalApplication.getInstance().getResources(), resId);
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Keys are whatever ImageLoader builds. A null return is a miss, and the image is then
            // fetched.
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Once the byte total passes the limit, the least recently used entries are evicted.
            cache.put(url, bitmap);
        }
    }
}
