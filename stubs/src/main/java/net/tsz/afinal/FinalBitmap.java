// Stand-in for the afinal library's FinalBitmap image loader: shows the placeholder (colour or
// resource) at once, then fetches the picture (http(s) via HttpURLConnection, or file://) off the
// main thread, decodes it with BitmapFactory and shows it on the main thread. A View kept in the
// target's tag (a spinner) is hidden once the picture is shown. Failures leave the placeholder.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Instances from create are separate, but the cache, the three-thread daemon pool and the pending
 * map are static and shared. The cache holds up to the smaller of an eighth of the heap or 32 MiB,
 * counted in bitmap bytes. load records the URL per view first, even a null or empty one, so show
 * drops any result for a URL the view no longer waits for; a cache hit is shown at once on the
 * calling thread. fetch doubles inSampleSize until the longer side fits 2048: a 5000x3000 picture
 * gets 4 and decodes to 1250x750. Non-2xx responses, other schemes and errors give null.
 */
public class FinalBitmap {

    /** Largest side of a decoded picture; bigger ones are sampled down. */
    private static final int MAX_SIDE = 2048;

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getRowBytes() * value.getHeight());
                }
            };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap");
            t.setDaemon(true);
            return t;
        }
    });
    /** The URL each view waits for, so a recycled view keeps only its latest picture. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String url) {
        load(view, url);
    }

    public void display(View view, String url, String loadingColor) {
        try {
            int color = Color.parseColor(loadingColor);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(new ColorDrawable(color));
            } else {
                view.setBackgroundColor(color);
            }
        } catch (RuntimeException e) {
            // null or malformed colour: no placeholder
        }
        load(view, url);
    }

    public void display(View view, String url, int loadingResId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(loadingResId);
        } else {
            view.setBackgroundResource(loadingResId);
        }
        load(view, url);
    }

    private void load(final View view, final String url) {
        if (view == null) {
            return;
        }
        synchronized (PENDING) {
            PENDING.put(view, url);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            show(view, url, cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(view, url, bitmap);
                    }
                });
            }
        });
    }

    private void show(View view, String url, Bitmap bitmap) {
        synchronized (PENDING) {
            if (!url.equals(PENDING.get(view))) {
                return; // the view was given another picture meanwhile
            }
            PENDING.remove(view);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
        Object tag = view.getTag();
        if (tag instanceof View) {
            ((View) tag).setVisibility(View.GONE);
        }
    }

    /** Reads and decodes the picture; null on any failure. */
    static Bitmap fetch(String url) {
        try {
            byte[] data = read(url);
            if (data == null || data.length == 0) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else if (url.startsWith("file://")) {
            in = new FileInputStream(url.substring("file://".length()));
        } else {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
