/*
 * Asynchronous thumbnail loader for list rows, with no caching. Each call shows the placeholder,
 * tags the view with its path, decodes on the shared pool and hands the result back through the
 * main looper. Still images are subsampled by decodeScaled, videos use the platform's mini
 * thumbnail, and any exception becomes a null bitmap that shows the error image. The view tag is
 * the only state the two threads share, and a load must start on the main thread because the
 * placeholder is set at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture, or a video's frame, scaled down with rounded corners: the placeholder at once,
 * then the decoded bitmap (decoded on ThreadHelper, set on the main looper), or the error image
 * when it can't be decoded.
 */
public class ImageLoader {
    /**
     * The smallest side length the subsampling may reach; sampling stops before either side would
     * fall below it.
     */
    private static final int TARGET_PX = 300;

    public static void loadImage(Context context, String path, ImageView imageView, int radiusDp,
                                 int placeholderRes, int errorRes) {
        load(context, path, imageView, radiusDp, placeholderRes, errorRes, false);
    }

    public static void loadVideoThumbnail(Context context, String path, ImageView imageView, int radiusDp,
                                          int placeholderRes, int errorRes) {
        load(context, path, imageView, radiusDp, placeholderRes, errorRes, true);
    }

    private static void load(Context context, String path, ImageView imageView, int radiusDp,
                             int placeholderRes, int errorRes, boolean video) {
        // Set before decoding starts, so a reused row never keeps the previous row's picture while
        // it waits.
        imageView.setImageResource(placeholderRes);
        // The tag marks the path this view waits for, so a recycled row never gets an older result.
        imageView.setTag(path);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // createVideoThumbnail returns null for a file it cannot read, which takes the
                    // same error path as an exception.
                    bitmap = video ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                            : decodeScaled(path);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                // Posting back keeps every view change on the main thread. The bitmap is passed
                // through a final local because the anonymous class can only capture final values.
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A view whose tag was cleared to null also drops the result, since
                        // equals(null) is false.
                        if (!path.equals(imageView.getTag())) {
                            return;
                        }
                        if (result == null) {
                            imageView.setImageResource(errorRes);
                            return;
                        }
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), result);
                        // The radius is in dp and is converted with density, so 8 dp on a density
                        // 3 screen rounds the corners by 24 px.
                        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at TARGET_PX or more.
     */
    private static Bitmap decodeScaled(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels, so the
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Example: for a 4000x3000 photo, halving gives 2000x1500, 1000x750 and 500x375, all at
        // 300 or more; 250x187 is too small, so sample ends at 8. If the bounds cannot be read,
        // outWidth is -1 and sample stays 1.
        while (options.outWidth / (sample * 2) >= TARGET_PX && options.outHeight / (sample * 2) >= TARGET_PX) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    /**
     * Reads through a stream closed here; a plain FileInputStream is wrapped so the decoder reads
     * it as a stream.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        // Each pass opens its own stream because a consumed stream cannot be rewound;
        // try-with-resources closes it even when decoding throws.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
