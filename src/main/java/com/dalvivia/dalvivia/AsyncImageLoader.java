/*
 * Serves bitmaps from an in-memory cache shared with background downloads: a miss shows a
 * placeholder and starts a download that fills the cache for later calls.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

public class AsyncImageLoader {
    Context context;
    static final int MEM_CACHE_DEFAULT_SIZE = 15 * 1024 * 1024;
    private LruCache<String, Bitmap> memCache;

    public AsyncImageLoader(Context context) {
        this.context = context;
        initMemCache();
    }

    private void initMemCache() {
        // Entries are weighed in bytes, so the limit is 15,728,640 bytes; four 4,000,000-byte
        // bitmaps would exceed it and evict the least recently used.
        memCache = new LruCache<String, Bitmap>(MEM_CACHE_DEFAULT_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * A hit leaves the view untouched for the caller to set; a miss returns null, and the download
     * sets the view only if the view's tag still equals the url.
     */
    public Bitmap loadImage(ImageView imageView, String imageUrl){
        Bitmap bitmap = getBitmapFromMem(imageUrl);
        if ( bitmap == null ) {
            imageView.setImageResource(R.mipmap.placeholder);
            if(!TextUtils.isEmpty(imageUrl)) {
                new ImageDownloader(imageView, memCache) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        if(result != null && imageView.getTag() != null
                                && imageView.getTag().equals(url) ) {
                            imageView.setImageBitmap(result);
                        }
                    }
                }.execute(imageUrl);
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapFromMem(String url){
        return memCache.get(url);
    }
}
