/*
 * Downloads one image off the UI thread, saves it as a bitmap in the app cache directory under a
 * name taken from the user id, and reports back on the UI thread. doInBackground fills mImage and
 * mLocalIconName, and onPostExecute passes both to the callback. A null image means the download
 * failed, and a null name means nothing was saved.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.quadatec.accountauthsdk.ImageCache;

public class LoadImageTask extends AsyncTask<Void, Void, Void> {
    private String mUID;
    private String mImageUrl;
    private LoadImageCallback mCallback;
    private Context mContext;
    private Drawable mImage;
    /**
     * A bare file name, not a full path, inside getCacheDir(). It is set only after a successful
     * save.
     */
    private String mLocalIconName;

    public LoadImageTask(Context ctx, String uid, String url, LoadImageCallback callback) {
        mContext = ctx;
        mUID = uid;
        mImageUrl = url;
        mCallback = callback;
        mImage = null;
        mLocalIconName = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mImage = ImageCache.loadImageFromUrl(mImageUrl, "src");
        if (mImage != null) {
            ImageCache.convertToBitmap(mImage);
            String fileName;
            fileName = mUID + ".";
            // The format follows the URL ending. For example, photo.JPEG lowercases to a jpeg
            // ending and is saved as JPEG in uid.jpg. Any other ending, such as .gif, is saved as
            // PNG in uid.png.
            String suffix = mImageUrl.toLowerCase();
            CompressFormat format = CompressFormat.PNG;
            if (suffix.endsWith("jpg") || suffix.endsWith("jpeg")) {
                format = CompressFormat.JPEG;
                fileName += "jpg";
            } else
                fileName += "png";
            String filePath = mContext.getCacheDir() + "/" + fileName;
            if (ImageCache.saveBitmap(ImageCache.convertToBitmap(mImage), filePath, format)) {
                mLocalIconName = fileName;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread and calls the callback even when loading or saving failed.
        mCallback.onImageLoaded(mUID, mImage, mLocalIconName);
    }

    public interface LoadImageCallback {
        void onImageLoaded(String uid, Drawable image, String filePath);
    }
}
