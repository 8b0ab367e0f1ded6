/*
 * Working replacement for the GIF view library, which is not served. It animates a GIF with
 * android.graphics.Movie, or shows its first frame where Movie can't decode it; it moves only
 * while playAnimation was called and GifViewManager is playing.
 */
package com.ywqc.libgif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private Movie movie;
    private Bitmap frame;
    private long start;
    private boolean animate = false;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GifViewManager.views.put(this, Boolean.TRUE);
    }

    public void setGifImage(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();
        movie = Movie.decodeByteArray(data, 0, data.length);
        frame = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    public void playAnimation() {
        animate = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            boolean moving = animate && GifViewManager.sharedManager(getContext()).playing;
            if (moving) {
                int duration = movie.duration() > 0 ? movie.duration() : 1000;
                movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
            }
            canvas.save();
            canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (moving) {
                postInvalidateDelayed(50);
            }
        } else if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
