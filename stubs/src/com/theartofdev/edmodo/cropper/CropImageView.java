/*
 * Stand-in for the Android Image Cropper library's view: an ImageView that loads an image Uri off
 * the main thread and shows it, and loads it again when its activity is recreated.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that decodes the Uri on a new thread and posts the bitmap to itself; unlike the
 * library's view, it draws no crop window or guidelines and can't crop.
 */
public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Uri imageUri;

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putParcelable("uri", imageUri);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        if (bundle.getParcelable("uri") != null) {
            setImageUriAsync((Uri) bundle.getParcelable("uri"));
        }
    }

    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e("CropImageView", "Failed to load " + uri, e);
                }
            }
        }).start();
    }
}
