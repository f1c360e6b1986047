/*
 * Stand-in for the Android Image Cropper library's view: an ImageView that loads an image Uri off
 * the main thread and shows it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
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
