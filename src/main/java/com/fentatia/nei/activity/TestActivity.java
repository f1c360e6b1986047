package com.fentatia.nei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fentatia.haridarshan.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Opens the cropper when it is first created and shows the cropped image in mCropImageView.
 */
public class TestActivity extends AppCompatActivity {
    private CropImageView mCropImageView;
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);

        // Started for a result from this activity, so the outcome arrives in onActivityResult
        // below. A recreated activity keeps its cropped image and does not start it again.
        if (savedInstanceState == null) {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // Loads asynchronously; the view updates after this method returns.
                mCropImageView.setImageUriAsync(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Cropping failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
