package com.talretra.everydayenglish.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.talretra.everydayenglish.common.AppLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载: downloads an image off the main thread and shows it in an ImageView. A view that
 * is bound to another url before the download ends keeps the newer one (recycled list rows).
 */
public final class ImageLoader {

    /**
     * On the main looper, so setImageBitmap runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The url each view shows last; read and written on the main thread. */
    private static final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    private ImageLoader() {
    }

    /**
     * 加载选项
     */
    public static class ImageOptions {
    }

    /**
     * A load request of one screen: its context and options.
     */
    public static final class Request {
        final Context context;
        final ImageOptions options;

        Request(Context context, ImageOptions options) {
            this.context = context;
            this.options = options;
        }
    }

    public static Request buildRequest(Context context, ImageOptions options) {
        // The application context, so a request does not hold on to an activity.
        return new Request(context.getApplicationContext(), options);
    }

    /**
     * An empty url clears the view. A failed download leaves it empty.
     */
    public static void load(Request request, final ImageView view, final String url) {
        if (view == null) {
            return;
        }
        // Cleared first, so a recycled row never shows the previous row's image while loading.
        view.setImageDrawable(null);
        // Recorded before the empty check, so an empty url also makes an older pending download
        // for this view lose its match.
        boundUrls.put(view, url);
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        // The download runs on the shared AsyncTask pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where boundUrls is written. A view bound to
                        // another url meanwhile keeps the newer one.
                        if (url.equals(boundUrls.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 20 000 ms, 20 seconds for connecting and 20 seconds for reading.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Any non-200 status gives null, which leaves the view empty.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which also leaves the view
                // empty.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
