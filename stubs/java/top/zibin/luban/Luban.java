// Stand-in for Luban (1.1.x) image compression, written from the app's calls:
// with(ctx).load(path|List).ignoreBy(kb).setTargetDir(dir).setCompressListener(l).launch().
// Each picture is decoded with BitmapFactory (inSampleSize so its longer side is at most 1280 px) and written
// as a JPEG into the target directory on a background thread; files up to ignoreBy kB are passed through.
// The listener hears onStart / onSuccess(file) / onError on the main thread, once per picture.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private int ignoreKb = 100;
    private String targetDir;
    private OnCompressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    public Luban ignoreBy(int size) {
        this.ignoreKb = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        for (final String path : paths) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(0, null, null);
                    try {
                        post(1, compress(new File(path)), null);
                    } catch (Throwable e) {
                        post(2, null, e);
                    }
                }
            }, "luban").start();
        }
    }

    private void post(final int what, final File file, final Throwable e) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) listener.onStart();
                else if (what == 1) listener.onSuccess(file);
                else listener.onError(e);
            }
        });
    }

    private File compress(File source) throws IOException {
        if (!source.isFile()) throw new IOException("no such picture: " + source);
        if (source.length() <= ignoreKb * 1024L) return source;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / sample > MAX_SIDE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) throw new IOException("not a picture: " + source);
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }
}
