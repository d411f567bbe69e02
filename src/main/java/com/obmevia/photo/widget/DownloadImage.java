/*
 * Loads one bitmap off the UI thread and sets it on the given ImageView. It looks in the memory
 * cache first, then the file cache, and then downloads from the network. A file-cache hit is
 * copied into the memory cache. A downloaded bitmap is not written to either cache here.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obmevia.photo.util.ImageFileCache;
import com.obmevia.photo.util.ImageMemoryCache;

import java.io.InputStream;
import java.net.URL;

public class  DownloadImage extends AsyncTask<String,Void,Bitmap> {
    ImageView bmImage;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;
    private Context context;
    public DownloadImage(ImageView bmImage, Context con) {
        this.bmImage = bmImage;
        this.context=con;
        memoryCache=new ImageMemoryCache(context);
        fileCache=new ImageFileCache();
    }

    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; any further arguments are ignored.
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        try {
            mIcon11=memoryCache.getBitmapFromCache(urldisplay);
            if(mIcon11==null)
            {
                mIcon11=fileCache.getImage(urldisplay);
                if(mIcon11==null)
                {
                    InputStream in = new URL(urldisplay).openStream();
                    try {
                        // decodeStream returns null if the bytes are not a decodable image, and
                        // the finally block closes the stream either way.
                        mIcon11 = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                else
                {
                    memoryCache.addBitmapToCache(urldisplay, mIcon11);
                }
            }
        } catch (Exception e) {}
        // Any exception along the way returns whatever was found so far, usually null, and
        // onPostExecute then sets null on the ImageView, which clears its image.
        return mIcon11;
    }
    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }
}
