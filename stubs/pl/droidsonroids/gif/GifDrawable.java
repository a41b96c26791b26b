/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), whose decoder is native
 * code: the GIF is decoded with Android's own android.graphics.Movie and its frames are drawn in
 * time while it plays; where Movie cannot read the file, the first frame that BitmapFactory
 * decodes is shown still.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the frame for the time played so far (elapsed time modulo the Movie's duration) into one
 * reused buffer and, while playing, asks for a redraw every 16 ms and loops without end, unlike
 * the library, which times each frame by the GIF's own delays and stops after the GIF's loop
 * count.
 */
public class GifDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY_MS = 16;

    private final Movie movie;
    private final Bitmap buffer;
    private final Canvas bufferCanvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean playing = true;
    private boolean recycled;
    private long startTime = SystemClock.uptimeMillis();
    private int pausedPosition;

    public GifDrawable(String filePath) throws IOException {
        this(read(new FileInputStream(filePath)));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(read(res.openRawResource(id)));
    }

    private GifDrawable(byte[] data) throws IOException {
        Movie decoded = Movie.decodeByteArray(data, 0, data.length);
        if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
            movie = decoded;
            buffer = Bitmap.createBitmap(decoded.width(), decoded.height(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            renderFrame(0);
        } else {
            movie = null;
            buffer = BitmapFactory.decodeByteArray(data, 0, data.length);
            bufferCanvas = null;
            if (buffer == null) {
                throw new IOException("not a readable image");
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void renderFrame(int position) {
        if (movie == null) {
            return;
        }
        buffer.eraseColor(0);
        movie.setTime(position);
        movie.draw(bufferCanvas, 0, 0);
    }

    private int currentPosition() {
        if (movie == null || movie.duration() <= 0) {
            return 0;
        }
        if (!playing) {
            return pausedPosition;
        }
        return (int) ((SystemClock.uptimeMillis() - startTime) % movie.duration());
    }

    /** Renders the frame at the given time in milliseconds and returns the frame buffer. */
    public Bitmap seekToPositionAndGet(int position) {
        if (movie != null) {
            pausedPosition = Math.max(0, position);
            startTime = SystemClock.uptimeMillis() - pausedPosition;
            renderFrame(pausedPosition);
        }
        return buffer;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        renderFrame(currentPosition());
        canvas.drawBitmap(buffer, null, getBounds(), paint);
        if (playing && movie != null && movie.duration() > 0) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!playing && !recycled) {
            playing = true;
            startTime = SystemClock.uptimeMillis() - pausedPosition;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (playing) {
            pausedPosition = currentPosition();
            playing = false;
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void recycle() {
        stop();
        recycled = true;
        buffer.recycle();
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public int getIntrinsicWidth() {
        return buffer.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return buffer.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
