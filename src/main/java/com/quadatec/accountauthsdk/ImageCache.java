package com.quadatec.accountauthsdk;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageCache {

    /**
     * Downloads and decodes an image; null when it cannot be fetched or decoded.
     */
    public static Drawable loadImageFromUrl(String url, String srcName) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // srcName only names the drawable; nothing is read from it.
            return Drawable.createFromStream(in, srcName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; a failure to close is only logged.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bitmap behind a decoded image, or null for a drawable that has none.
     */
    public static Bitmap convertToBitmap(Drawable drawable) {
        // Only a BitmapDrawable has a bitmap; a shape or vector drawable gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Writes the bitmap to the file in the given format; false when there is none or writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Creates or overwrites the file; a missing directory makes this throw, which returns
            // false.
            out = new FileOutputStream(filePath);
            // Quality 100; PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
