package com.fentatia.haridarshan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera scanner: returns the scanned text as its result under SCAN_RESULT and finishes.
 */
public class BarCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
        finish();
    }
}
