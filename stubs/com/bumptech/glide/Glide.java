// Stand-in for Glide: fetches the URL with HttpURLConnection on a background thread, decodes it with
// BitmapFactory, and answers the target on the main looper (onLoadFailed when fetching or decoding fails).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static final class RequestManager {
        private final Context context;

        RequestManager(Context context) { this.context = context; }

        public RequestBuilder<GifDrawable> asGif() { return new RequestBuilder<>(context, true); }

        public RequestBuilder<Drawable> load(String url) { return new RequestBuilder<Drawable>(context, false).load(url); }

        /**
         * Does nothing here, while Glide's clear cancels the view's pending load and frees its
         * resources.
         */
        public void clear(View view) {}
    }

    public static final class RequestBuilder<T> {
        private final Context context;
        private final boolean gif;
        private String url;

        RequestBuilder(Context context, boolean gif) { this.context = context; this.gif = gif; }

        public RequestBuilder<T> load(String url) { this.url = url; return this; }

        @SuppressWarnings("unchecked")
        public <Y extends CustomTarget<T>> Y into(Y target) {
            Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10_000);
                    connection.setReadTimeout(10_000);
                    try (InputStream in = connection.getInputStream()) {
                        // BitmapFactory yields one still frame, so an asGif request gets no
                        // animation. Nothing is cached, so each call to into fetches the URL
                        // again, unlike Glide's memory and disk caches.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ignored) {
                }
                Bitmap loaded = bitmap;
                main.post(() -> {
                    if (loaded == null) {
                        target.onLoadFailed(null);
                    } else {
                        Drawable d = gif ? new GifDrawable(context.getResources(), loaded) : new BitmapDrawable(context.getResources(), loaded);
                        target.onResourceReady((T) d, null);
                    }
                });
            });
            return target;
        }
    }
}
