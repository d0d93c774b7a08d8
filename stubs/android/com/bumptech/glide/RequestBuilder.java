// Stand-in for Glide's com.bumptech.glide.RequestBuilder (the library is on no reachable
// registry): loads an http(s) URL, a file or a resource id into an ImageView, showing the
// placeholder first and the error drawable when the load fails.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "glide-load");
        thread.setDaemon(true);
        return thread;
    });
    // The latest load started for each view (main thread only): a late result of an older load
    // into a reused view is dropped.
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private final RequestOptions options;

    RequestBuilder(Context context, Object model, RequestOptions options) {
        this.context = context;
        this.model = model;
        this.options = options;
    }

    public void into(ImageView view) {
        Object token = new Object();
        CURRENT.put(view, token);
        if (options.getPlaceholderId() != 0) {
            view.setImageResource(options.getPlaceholderId());
        } else {
            view.setImageDrawable(null);
        }
        if (model == null) {
            CURRENT.remove(view);
            showError(view);
            return;
        }
        if (model instanceof Integer) {
            CURRENT.remove(view);
            view.setImageResource((Integer) model);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode();
            main.post(() -> {
                if (CURRENT.get(view) != token) return;
                CURRENT.remove(view);
                if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    showError(view);
                }
            });
        });
    }

    private Bitmap decode() {
        String source = model instanceof File ? ((File) model).getPath() : (String) model;
        try {
            if (!source.startsWith("http://") && !source.startsWith("https://")) {
                try (InputStream in = new FileInputStream(source)) {
                    // Unlike Glide, nothing is cached, and the bitmap is decoded at full size
                    // instead of being scaled to the view.
                    return BitmapFactory.decodeStream(in);
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void showError(ImageView view) {
        if (options.getErrorId() != 0) {
            view.setImageResource(options.getErrorId());
        } else if (options.getPlaceholderId() != 0) {
            view.setImageResource(options.getPlaceholderId());
        }
    }
}
