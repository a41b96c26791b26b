/*
 * Decodes image files into Bitmaps sized for display, and reshapes existing Bitmaps into circles
 * or rounded rectangles. Decoding runs in two stages. An options builder first reads only the
 * file's bounds to pick an inSampleSize. After the full decode, a Matrix applies the rotation from
 * getExifRotation and an exact scale to the requested size. Several methods recycle the Bitmap
 * they receive once a new one is produced, so callers must keep only the returned reference. On
 * AppUtils.sdkInt 16 or lower, files typed as webp are read through decodeWebpStream instead of
 * BitmapFactory.
 */
package com.dratatec.basic.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.google.webp.a;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.FileTypeDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * The class has no fields, so a fresh instance can be made per call, as getImageSize does.
 */
public class BitmapUtils {

    static {
        // This runs once when the class is first loaded. If the native library is missing,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("webp");
    }
    
    /**
     * The input is center-cropped horizontally to a square whose side is the shorter edge, then
     * masked to a circle; the input is not recycled. For a 300x200 input the source rect spans x
     * 50..250, the output is 200x200 and the corner radius is 100, so the rounded rect is a full
     * circle.
     */
    public Bitmap makeCircular(Bitmap bmp) {
        if ( bmp == null ) return null;
        
        final Bitmap outputBitmap;
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        
        Rect srcRectBmp,dstRectBmp;
        float srcLeft, srcTop, srcRight, srcBottom;
        float dstRight, dstBottom;
        float dstDrawableRight, dstDrawableBottom;
        float rx,ry;

        // Portrait or square input keeps the top width-by-width block of the source.
        if ( width <= height ) {
            srcLeft = 0; //center crop
            srcRight = srcLeft + width;
            srcTop = 0;
            srcBottom = width;

            dstRight =  width;
            dstBottom = width;
            dstDrawableRight = width;
            dstDrawableBottom = width;
            outputBitmap = Bitmap.createBitmap((int) dstDrawableRight,
                            (int) dstDrawableBottom,
                            Bitmap.Config.ARGB_8888);
            // This is integer division, so an odd side such as 201 gives a radius of 100.
            rx = width/2;
            ry = width/2;
        } else {
            // The same number of columns, (width - height) / 2, is dropped on the left and on the
            // right, so the kept block sits in the middle.
            srcLeft = (width-height) / 2; //center crop
            srcRight = width-srcLeft;
            srcTop = 0;
            srcBottom = height;

            dstRight = height;
            dstBottom = height;
            dstDrawableRight = height;
            dstDrawableBottom = height;
            outputBitmap = Bitmap.createBitmap((int) dstDrawableRight,
                            (int) dstDrawableBottom,
                            Bitmap.Config.ARGB_8888);
            rx = height/2;
            ry = height/2;
        }

        srcRectBmp = new Rect((int) srcLeft, (int) srcTop, (int) srcRight, (int) srcBottom);

        dstRectBmp = new Rect(0,0,(int) dstRight,(int) dstBottom);

        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final RectF rectf = new RectF(dstRectBmp);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so that pixels outside the mask stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);

        // Only this color's opaque alpha matters: it forms the mask, and SRC_IN below replaces the
        // color with the bitmap's pixels.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectf, rx, ry, paint);

        // SRC_IN keeps the drawn bitmap only where the mask already has alpha, which cuts it to
        // the drawn shape. The mask must therefore be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, srcRectBmp, dstRectBmp, paint);
        return outputBitmap;
    }

    /**
     * Returns a same-size copy with corners of radius rx and recycles the input, so the caller
     * must stop using bmp afterwards. Null or already recycled input gives null.
     */
    public Bitmap roundCorners(Bitmap bmp, int rx) {
        if ( bmp == null ) return null;
        if ( bmp.isRecycled() ) return null;

        final Bitmap outputBitmap;
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        Rect srcRectBmp,dstRectBmp;
        float dstRight, dstBottom;

        dstRight =  width;
        dstBottom = height;

        // Source and destination share one full-size rect, so the bitmap is drawn 1:1 without
        // scaling.
        srcRectBmp = dstRectBmp = new Rect(0,0,(int) dstRight,(int) dstBottom);

        outputBitmap = Bitmap.createBitmap((int) dstRight,
                        (int) dstBottom,
                        Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final RectF rectf = new RectF(dstRectBmp);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectf, rx, rx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, srcRectBmp, dstRectBmp, paint);
        // outputBitmap comes from createBitmap(width, height, config), so it differs from bmp and
        // the input gets recycled.
        if ( bmp != outputBitmap && !bmp.isRecycled()){
            bmp.recycle();
        }
        return outputBitmap;
    }

    /**
     * 按照图片文件的EXIF方向旋转并缩放Bitmap，height <= 0 时按宽度比例缩放
     */
    public Bitmap transformBitmap(Bitmap bitmap, String pathname, int width, int height) {
        // Rotation is posted before scale, so the scale factors act on the rotated orientation. tw
        // and th hold the rotated size the factors are computed from.
        Matrix m = new Matrix();
        m.reset();
        int rotation = getExifRotation(pathname);
        int tw = bitmap.getWidth();
        int th = bitmap.getHeight();
        if (rotation != 0) {
            int side = rotation / 90;
            // Only 90 and 270 degrees (side 1 or 3) swap width and height; 180 keeps them.
            if (side % 2 == 1) {
                tw = bitmap.getHeight();
                th = bitmap.getWidth();
            }

            m.postRotate(rotation);
        }

        // Example: a 4000x3000 bitmap with rotation 90, width 600 and height 0 gives tw = 3000, th
        // = 4000 and sx = sy = 0.2, so the result is 600x800. A width of 0 or less leaves sx at 1.
        float sx = width > 0 ? width * 1f / tw : 1f;
        float sy = height > 0 ? height * 1f / th : sx;
        m.postScale(sx, sy);
        // When nothing would change, the input is returned as is. Otherwise the transformed copy
        // replaces the input and the input is recycled.
        if ( !(sx == 1 && sy == 1 && rotation == 0) ){
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if ( bitmap != dst && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = dst;
        }
        return bitmap;
    }

    /**
     * 根据图片路径取得图片的长宽
     *
     * @param filePath
     * @return 宽和高，失败时为 -1
     */
    public static int[] getImageSize(String filePath) {

        // Index 0 holds the width and index 1 the height.
        int[] size = new int[2];
        try {
            // 读取图片信息
            // API 16 及以下的 webp 图片用自带的 libwebp 解码
            if (AppUtils.sdkInt <= 16 && "webp".equals(FileTypeDetector.getFileType(filePath))) {
                FileHelper fileHelper = new FileHelper();
                // decodeWebpStream closes the stream it is given, so a second stream is opened
                // below for the byte copy.
                Bitmap webpBitmap = new BitmapUtils().decodeWebpStream(fileHelper.openInputStream(filePath));
                byte[] byteArray = null;
                final int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                InputStream is = fileHelper.openInputStream(filePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    int n;
                    while ((n = is.read(buffer, 0, buffer.length)) > 0) {
                        bos.write(buffer, 0, n);
                    }
                    is.close();
                    byteArray = bos.toByteArray();
                    int[] w = new int[1];
                    int[] h = new int[1];
                    // w and h are one-element arrays; their first elements are read after the
                    // call.
                    a.a(byteArray, byteArray.length, w, h);
                    size[0] = w[0];
                    size[1] = h[0];
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }

                // These values overwrite the ones taken from w and h above. If decodeWebpStream
                // returned null, this throws NullPointerException, which the outer catch turns
                // into -1, -1.
                size[0] = webpBitmap.getWidth();
                size[1] = webpBitmap.getHeight();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode allocates no pixels; it only fills outWidth and outHeight.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                size[0] = options.outWidth;
                size[1] = options.outHeight;

                // adjust bitmap size by exif orientation tag
                int rotation = getExifRotation(filePath);
                if (rotation != 0) {
                    int side = rotation / 90;
                    if (side % 2 == 1) {
                        // For 90 or 270 degrees the reported size is the upright one. For example,
                        // a 4000x3000 file tagged ROTATE_90 reports 3000x4000.
                        size[0] = options.outHeight;
                        size[1] = options.outWidth;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1 in both slots tells callers the size could not be read.
            size[0] = -1;
            size[1] = -1;
        }
        return size;
    }

    /**
     * 根据系统给出的Orientation值转换为角度值
     *
     * @param filepath
     * @return 旋转的角度
     */
    public static int getExifRotation(String filepath) {
        // Stays 0 when the tag is absent, when the orientation is a mirrored or other non-rotation
        // value, and when the file can't be read, because the IOException is caught here.
        int rotation = 0;
        // get exif orientation tag
        try {
            ExifInterface ei = new ExifInterface(filepath);

            int exif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 从资源文件取得Bitmap
     *
     * @param r
     * @param id
     */
    public static Bitmap getBitmapFromResource(Resources r, int id) {
        Bitmap bitmap = null;
        Drawable draw = r.getDrawable(id);
        // The cast throws ClassCastException when the resource is not a BitmapDrawable; that
        // exception is not caught here.
        BitmapDrawable bDrawable = (BitmapDrawable) draw;
        bitmap = bDrawable.getBitmap();
        return bitmap;
    }


    /**
     * 比例压缩图片，使其占用的字节数不超过 incomeBuffer
     *
     * @param pathname
     * @param incomeBuffer
     * @param config
     */
    public static Bitmap decodeScaledToArea(String pathname, int incomeBuffer,
            Bitmap.Config config) {
        Bitmap bitmap = null;
        // Two stages: a coarse inSampleSize from the pixel count, then an exact Matrix downscale
        // if the decoded bitmap's bytes still exceed incomeBuffer.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(pathname, options);

        // This is the pixel count, not bytes. For 4000x3000 and incomeBuffer 4,000,000: 12,000,000
        // / 4,000,000 = 3, halved by integer division to 1, so no sampling happens and the Matrix
        // step does all the shrinking.
        int sampleSize = options.outWidth * options.outHeight * 1;
        int bufferSize = (int) ((float) sampleSize / incomeBuffer) / 2;
        options.inSampleSize = bufferSize > 0 ? bufferSize : 1;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathname, options);
        if (bitmap == null)
            return null;
        // Bytes per pixel: 2 for the two 16-bit configs and 4 for every other config.
        final int density_factor = bitmap.getConfig() == Bitmap.Config.ARGB_4444
                || bitmap.getConfig() == Bitmap.Config.RGB_565 ? 2 : 4;
        bufferSize = bitmap.getWidth() * bitmap.getHeight() * density_factor;
        if (bufferSize > incomeBuffer) {
            Matrix m = new Matrix();
            m.reset();
            // Area grows with the square of the scale, hence the square root. Continuing the
            // example with ARGB_8888: 48,000,000 bytes gives s = sqrt(1/12), about 0.2887. The
            // 0.001 margin brings it to about 0.2877, which yields roughly 1151x863, just under
            // 4,000,000 bytes.
            float s = (float) (Math.sqrt(incomeBuffer * 1d / bufferSize));
            s -= 0.001f;
            m.postScale(s, s);
            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if ( bitmap != b && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = b;
        }
        return bitmap;
    }
    
    public static BitmapFactory.Options createSampleOptions(String pathname, 
            int width,
            int height) {
        return createSampleOptionsWithConfig(pathname,width,height,Bitmap.Config.ARGB_8888);
    }
    
    public static BitmapFactory.Options createSampleOptionsWithConfig(String pathname, 
            int width,
            int height,
            Bitmap.Config config) {
        // With width 0 or less, the options come back with no bounds read and inSampleSize at its
        // default, which the decoder treats as no sampling.
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (width > 0) {
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeFile(pathname, options);
            options.inPreferredConfig =  config;
            // A matching width gives 1. With a height, the two per-axis ratios are averaged;
            // otherwise the width ratio alone is used. For 4000x3000 toward 1000x750: (4 + 4) / 2
            // = 4. Targets larger than the file give 0, which is clamped to 1 below.
            int sampleSize = width == options.outWidth ? 1 
                    : height > 0 ? (options.outHeight / height + options.outWidth / width) / 2 
                            : options.outWidth / width;
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            // This flag must be cleared, or the caller's decodeFile would again return only bounds
            // and no bitmap.
            options.inJustDecodeBounds = false;
        }
        return options;
    }
    

    public static String saveBitmapToFile(String dir, Bitmap bmp) {
        // Writes bmp as a JPEG at quality 90, named by the current millisecond time, and returns
        // the full path. It returns null when the file can't be opened. Two saves within the same
        // millisecond write to the same name, and the second overwrites the first.
        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            // mkdirs also creates missing parent directories. Its result is not checked, so a
            // failure shows up as FileNotFoundException below.
            dirFile.mkdirs();
        }

        Date date = new Date();
        String filePath = dir + "/" + date.getTime() + ".jpg";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (FileNotFoundException e) {
            filePath = null;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return filePath;
    }


    public static void recycleDrawable(Drawable drawable) {
        // Only a BitmapDrawable's bitmap is recycled. Any other Drawable fails the cast; the
        // exception is caught and nothing happens.
        if (drawable != null) {
            Bitmap bitmap = null;
            try {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 将图片压缩为PNG字节数组
     *
     * @param bitmap
     * @param needRecycled 压缩后是否回收原图
     */
    public static byte[] compressToPng(Bitmap bitmap, boolean needRecycled) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        // Recycling happens after compress has written every byte, so the returned array is
        // complete either way.
        if (needRecycled)
            bitmap.recycle();

        byte[] bytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * This always recycles the input; to keep it, call compressToPng with false.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        return compressToPng(bitmap, true);
    }

    public static BitmapFactory.Options createScaleOptions(String pathname,int maxEdge) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (maxEdge > 0) {

            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeFile(pathname, options);
            // Sampling divides the shorter edge by maxEdge, truncated. For 4000x3000 and maxEdge
            // 750 that is 4, giving about 1000x750. The shorter edge is left near or above maxEdge
            // for decodeFileScaled to finish with its Matrix.
            int sampleSize = (int) ((float)Math.min(options.outWidth, options.outHeight) / maxEdge);
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            options.inJustDecodeBounds = false;
        }
        return options;
    }

    public Bitmap decodeWebpStream(InputStream is) {
        // Reads the whole stream into memory, passes the bytes to a.a, and builds an ARGB_8888
        // bitmap from the returned array. Only IOException is caught (returning null); any other
        // exception reaches the caller.
        Bitmap bitmap = null;
        byte[] byteArray = null;
        final int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int n;
            // The loop ends when read returns 0 or -1.
            while ((n = is.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, n);
            }
            is.close();
            byteArray = bos.toByteArray();
            int[] w = new int[1];
            int[] h = new int[1];
            byte[] rgba = a.a(byteArray, byteArray.length, w, h);
            // Each group of four bytes becomes one int in ByteBuffer's default big-endian order,
            // so the first byte of each group lands in the alpha position of the color int.
            int[] colors = new int[rgba.length / 4];
            ByteBuffer.wrap(rgba).asIntBuffer().get(colors);
            bitmap = Bitmap.createBitmap(colors, w[0], h[0],
                    Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        return bitmap;

    }

    public Bitmap decodeFileScaled(String pathname, int maxEdge) {
        
        Bitmap bitmap = null;
        BitmapFactory.Options options = createScaleOptions(pathname,maxEdge);
        try {
            Bitmap tmp = BitmapFactory.decodeFile(pathname,options); 
            if ( tmp == null ) return null;
            
            int rotation = getExifRotation(pathname);                
            Matrix m = new Matrix();
            m.reset();
            int tw = tmp.getWidth();
            int th = tmp.getHeight();
            if (rotation != 0) {
                int side = rotation / 90;
                if (side % 2 == 1) {
                    tw = tmp.getHeight();
                    th = tmp.getWidth();
                }
                
                m.postRotate(rotation);
            }

            // Example: 4000x3000 with rotation 90 and maxEdge 750 decodes at sample 4 to 1000x750.
            // Then tw = 750, th = 1000 and s = 1.0, so the result is the rotated 750x1000.
            float s = (float) (maxEdge * 1f / Math.min(tw,th));
            m.postScale(s, s);
            bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), m, true);
            if ( tmp != bitmap && !tmp.isRecycled()){
                tmp.recycle();
            }
            
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from the decode or the transform is swallowed, and null is
            // returned.
            e.printStackTrace();
        }
        return bitmap;
    
    }

    public Bitmap decodeFile(String pathname, int width, int height,
            boolean isFix) {
        return decodeFileWithConfig(pathname, width, height, isFix,Bitmap.Config.ARGB_8888);
    }

    /*
     * 先按尺寸采样解码，再按EXIF方向旋转并缩放到指定宽高；height <= 0 时按宽度比例缩放。
     * isFix 用作解码时的 inDither
     */
    public Bitmap decodeFileWithConfig(String pathname, int width, int height,
            boolean isFix,Bitmap.Config config) {
        // When width is 0 or less, decoding uses default options with ARGB_8888, and config is
        // ignored.
        BitmapFactory.Options options = null;

        if (width > 0) {
            options = createSampleOptionsWithConfig(pathname, width, height,config);
        }
        
        if ( options == null ){
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = null;
        Bitmap b = null;
        try {
            options.inDither = isFix;
            bitmap = BitmapFactory.decodeFile(pathname, options);
            // A failed decode is tried once more with the same options; null comes back only if
            // both attempts fail.
            if (bitmap == null) {
                
                bitmap = BitmapFactory.decodeFile(pathname, options);               
                if ( bitmap == null ) return null;
            }
            Matrix m = new Matrix();
            m.reset();
            int rotation = getExifRotation(pathname);
            int tw = bitmap.getWidth();
            int th = bitmap.getHeight();
            if (rotation != 0) {
                int side = rotation / 90;
                if (side % 2 == 1) {
                    tw = bitmap.getHeight();
                    th = bitmap.getWidth();
                }

                m.postRotate(rotation);
            }

            // Example: a 1000x750 decode with no rotation, width 800 and height -1 gives sx = sy =
            // 0.8, so the result is 800x600.
            float sx = width > 0 ? width * 1f / tw : 1f;
            float sy = height > 0 ? height * 1f / th : sx;            
            m.postScale(sx, sy);
            if ( !(sx == 1 && sy == 1 && rotation == 0) ){
                b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if ( bitmap != b && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } else {
                b = bitmap;
            }
            
        } catch (OutOfMemoryError e) {
            // If the error is thrown before b is assigned, null is returned.
            e.printStackTrace();
        }

        return b;
        
    }


    /**
     * 按照指定宽度进行压缩  高度按照图片比例缩放
     * @param pathname
     * @param width
     * @param isFix
     * @param config
     */
    public Bitmap decodeFileToWidth(String pathname, int width,
            boolean isFix,Bitmap.Config config) {
        return decodeFileWithConfig(pathname, width,-1, isFix, config);       
    }
    
    /**
     * 居中剪裁图片
     * 
     * @param pathname
     * @param edge
     */
    public Bitmap decodeCenterCrop(String pathname, int edge) {

        // Scales so the shorter edge equals edge, then cuts an edge-by-edge square centred on the
        // longer axis. For a 667x500 scaled image and edge 500, left = 83 and columns 83..582 are
        // kept.
        Bitmap src = decodeFileScaled(pathname,edge);
        Bitmap dst = null;
        if ( src == null || src.getWidth() == src.getHeight() ){
            dst = src;
        } else {
            int left = 0;
            int top = 0;

            if (src.getWidth() > src.getHeight()) {
                // 裁减左右
                left = (src.getWidth() - src.getHeight()) / 2;
            } else if (src.getWidth() < src.getHeight()) {
                // 裁减上下
                top = (src.getHeight() - src.getWidth()) / 2;
            }
            // This needs src's shorter side to be at least edge. createBitmap throws
            // IllegalArgumentException if the square would reach past src.
            dst = Bitmap.createBitmap(src, left, top, edge, edge);
            if ( src != dst && !src.isRecycled()){
                src.recycle();
            }
        }
        return dst;
    }

    public Bitmap decodeSampledFile(String pathname, int width, int height) {
        // Same sampling, rotation and exact scaling as decodeFileWithConfig, but inDither is never
        // set and nothing is caught, so an OutOfMemoryError reaches the caller.
        BitmapFactory.Options options = null;
        if (width > 0) {
            options = createSampleOptions(pathname, width, height);
        }
        
        if ( options == null ){
            options = new BitmapFactory.Options();
        }

        Bitmap src = BitmapFactory.decodeFile(pathname, options);
        if ( src == null ){
            // The decode is retried once with the same options before giving up with null.
            src = BitmapFactory.decodeFile(pathname, options);
            if ( src == null ) return null;
        }
        Matrix m = new Matrix();
        m.reset();
        int rotation = getExifRotation(pathname);
        int tw = src.getWidth();
        int th = src.getHeight();
        if (rotation != 0) {
            int side = rotation / 90;
            if (side % 2 == 1) {
                tw = src.getHeight();
                th = src.getWidth();
            }

            m.postRotate(rotation);
        }
        
        float sx = width > 0 ? width * 1f / tw : 1f;
        float sy = height > 0 ? height * 1f / th : sx;
        m.postScale(sx, sy);
        if ( !(sx == 1 && sy == 1 && rotation == 0) ){
            Bitmap dst = Bitmap.createBitmap(src,0, 0, src.getWidth(), src.getHeight(), m, true);
            if ( src != dst && !src.isRecycled()){
                src.recycle();
            }
            src = dst;
        }
        return src;
    }

    public Bitmap decodeFileFixed(String pathname, int edge) {
        
        // edge is the target width; the height follows the aspect ratio, and dithering is off.
        return decodeFileWithConfig(pathname, edge,-1,false,Bitmap.Config.ARGB_8888);                        
               
    }
    

    /**
     * The bitmap cut to a circle (see makeCircular).
     */
    public Bitmap getRoundBitmap(Bitmap bmp) {
        return makeCircular(bmp);
    }

    /**
     * Decodes the file scaled to width, the height following the aspect ratio.
     */
    public Bitmap getBitmap(String pathname, int width) {
        return decodeSampledFile(pathname, width, -1);
    }

    public Bitmap getBitmap(String pathname, int width, int height) {
        return decodeSampledFile(pathname, width, height);
    }

    /**
     * getBitmap as a drawable; null when the file can't be decoded.
     */
    public Drawable getDrawable(Resources res, String pathname, int width) {
        return getDrawable(res, pathname, width, -1);
    }

    public Drawable getDrawable(Resources res, String pathname, int width, int height) {
        Bitmap b = getBitmap(pathname, width, height);
        // Returns null when the file can't be decoded, rather than a drawable with no bitmap.
        return b == null ? null : new BitmapDrawable(res, b);
    }

}
