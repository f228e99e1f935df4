/*
 * Loads a local image file into an ImageView on the shared AsyncTask thread pool. It tags the view
 * with the uri, reads only the image bounds to pick a power-of-two sample size, decodes at that
 * size, and sets the bitmap on the UI thread if the tag still matches. The single instance has no
 * fields, so getInstance only hands out one shared object.
 */
package by.soldalio.ideal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes pictures off the UI thread, scaled down to about the requested size. A view that was
 * given another picture meanwhile keeps the newer one.
 */
public class AsyncImageLoader {

    private static AsyncImageLoader instance;

    private AsyncImageLoader() {
    }

    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    public void loadImage(final String uri, final ImageView target, final int width, final int height) {
        // The tag is set before the task starts so a later loadImage on the same view replaces it,
        // and this task's result then fails the check in onPostExecute.
        target.setTag(uri);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds this call fills outWidth and outHeight without
                // allocating pixels.
                BitmapFactory.decodeFile(path, options);
                int sampleSize = 1;
                // Doubles while halving again still meets both requested sizes, e.g. 4000x3000 for
                // 1000x750 goes 1, 2, 4 and stops at 4, decoding 1000x750.
                while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                    sampleSize *= 2;
                }
                // Reset so the second decode returns a bitmap instead of bounds only.
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode gives null and leaves the view's current image as it is.
                if (bitmap != null && uri.equals(target.getTag())) {
                    target.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
