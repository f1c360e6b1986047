package com.fentatia.haridarshan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.fragment.GenerateOtpFragment;
import com.fentatia.haridarshan.fragment.ProductListFragment;
import com.fentatia.haridarshan.fragment.ValidateOtpFragment;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.MVConstants;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Launcher: asks for the permissions ProductListFragment checks, shows the brand list and leads
 * through the OTP screens to the dashboard.
 */
public class ProductCategorySelectorActivity extends AppCompatActivity implements MVConstants {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private ProductListFragment productListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        productListFragment = new ProductListFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, productListFragment).commit();

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && productListFragment.isAdded()) {
            productListFragment.getBrandList();
        }
    }

    public void displayGenerateOtpFragment() {
        getFragmentManager().beginTransaction().replace(R.id.container, new GenerateOtpFragment())
                .addToBackStack(null).commit();
    }

    public void displayValidateOtpFragment() {
        getFragmentManager().beginTransaction().replace(R.id.container, new ValidateOtpFragment())
                .addToBackStack(null).commit();
    }

    public void displayProductVerificationFragment() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * Keeps the brand's background (isBackground) or logo in ConfigData for the dashboard.
     */
    public void loadBitmap(final String url, final boolean isBackground) {
        HashMap<String, String> params = new HashMap<>();
        params.put(RMConstants.IMAGE_URL, url);
        RequestManager.getBrandLogoFromServer(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (isBackground) {
                    ConfigData.sharedConfigData().imageBackground = bitmap;
                } else {
                    ConfigData.sharedConfigData().imageLogo = bitmap;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("", "Image load failed: " + url);
            }
        });
    }
}
