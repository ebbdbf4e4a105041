package com.dorrobex.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.deepe.core.image.ImageRequest;
import com.dorrobex.engine.callback.DrawableCallback;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads an image (a file path, file:, content: or http(s): URL) off the main thread for a callback
 * on the main thread; one it cannot read gets no call.
 */
public class ImageLoader {

    private final Context context;

    ImageLoader(Context context) {
        this.context = context;
    }

    public void load(final ImageRequest request, final DrawableCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(request.getUrl());
                String scheme = String.valueOf(uri.getScheme());
                try (InputStream in = scheme.startsWith("http") ? new URL(request.getUrl()).openStream()
                        : scheme.equals("content") ? context.getContentResolver().openInputStream(uri)
                        : new FileInputStream(uri.getPath())) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) return;
                    context.getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    });
                } catch (Exception e) {
                    // Not read: no call.
                }
            }
        }).start();
    }
}
