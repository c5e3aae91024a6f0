/*
 * Downloads one image url on a background thread, decodes it to a bitmap, stores it in an LruCache
 * keyed by url, and shows it in the given view.
 */
package com.dalvivia.dalvivia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
    protected ImageView imageView;
    private LruCache<String, Bitmap> lruCache;
    String url;
    public ImageDownloader(ImageView imageView) {
        this.imageView = imageView;
        // A default LruCache counts entries, so this cache holds one bitmap.
        lruCache = new LruCache<String, Bitmap>(1);
    }

    public ImageDownloader(ImageView imageView, LruCache<String, Bitmap> lruCache) {
        this.imageView = imageView;
        this.lruCache = lruCache;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Kept in a field so onPostExecute overrides can compare it with the view's tag.
        url = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        addBitmapToMemoryCache(url,bitmap);
        return bitmap;
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap){
        // An existing entry for the url is not replaced.
        if (getBitmapFromMemoryCache(key) == null) {
            try {
                // A failed download leaves bitmap null, and LruCache throws on a null value, so
                // this catch keeps failures out of the cache without stopping the task.
                lruCache.put(key, bitmap);
            } catch(Exception e) {
                ;
            }
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key){
        return lruCache.get(key);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
