// Stand-in for Glide's GifDrawable: shows the GIF's first frame; start/stop only flip the running flag.
package com.bumptech.glide.load.resource.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private boolean running;

    public GifDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }

    public void start() { running = true; }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }
}
