/*
 * Lets the user check a product code for the selected brand, either typed in or scanned, and shows
 * the server's verdict. A floating action menu routes the scan, manual, events and scheme buttons
 * through onClick. Manual entry can also be submitted with the Enter key. verifyProduct gathers
 * the location (initGpsLocation), device id, per-brand token and saved mobile number, and posts
 * them. The reply is written into shared fields on the application object, and displayResult reads
 * those fields back to build the result dialog. A successful reply also asks the host
 * DashboardActivity to reload its data.
 */
package com.fentatia.haridarshan.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.BarCodeScannerActivity;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.networking.NetworkController;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.MVConstants;
import com.fentatia.haridarshan.utils.Utils;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by DashboardActivity, as several methods cast getActivity() to it.
 */
public class ProductVerificationFragment extends Fragment implements View.OnClickListener, MVConstants {

    /**
     * The log tag comes from NetworkController's simple name, so this fragment's debug lines
     * appear under that tag.
     */
    private static final String TAG = NetworkController.class.getSimpleName();

    private Brand brand;
    private ImageView brandLogo;
    private FloatingActionButton scanButton;
    private FloatingActionButton eventButton;
    private FloatingActionButton schemeButton;

    private FloatingActionButton manualButton;
    private FloatingActionMenu floatingActionMenu;
    private MaterialEditText productCodeTextView;
    /**
     * Reset to 0.0 at the start of each location lookup and sent as "0.0" when no fix is found.
     */
    private double latitude, longitude;
    public String qrCode = "";
    /**
     * Kept so initGpsLocation has a view to anchor its Snackbar to.
     */
    private View currentView;
    AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View parentHolder = inflater.inflate(R.layout.product_verification, root, false);

        currentView = parentHolder;
        initialSetup(parentHolder);
        return parentHolder;
    }

    public void initialSetup(View parentHolder) {


        // A default ad request is built and loaded into the banner each time the view is created.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView = (AdView)parentHolder.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);


        productCodeTextView = (MaterialEditText) parentHolder.findViewById(R.id.productCode);
        scanButton = (FloatingActionButton) parentHolder.findViewById(R.id.fab);
        manualButton = (FloatingActionButton) parentHolder.findViewById(R.id.fab2);
        eventButton = (FloatingActionButton)parentHolder.findViewById(R.id.fab1);
        schemeButton = (FloatingActionButton)parentHolder.findViewById(R.id.fab3);


        
        // All four menu buttons share this fragment as click listener; onClick tells them apart by
        // view id.
        schemeButton.setOnClickListener(this);
        eventButton.setOnClickListener(this);
        floatingActionMenu = (FloatingActionMenu) parentHolder.findViewById(R.id.menu);
        brandLogo = (ImageView) parentHolder.findViewById(R.id.brandLogo);

        scanButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        // Enter on a key-down event in the code field submits the code for manual verification.
        // Back calls the activity's back handling.
        productCodeTextView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every non-down event, such as key-up, is consumed here, so each key press is
                // handled once, on its down event.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    manualVerification();
                    return true;
                }

                return false;
            }
        });
        // Touching the background hides the soft keyboard. Returning true consumes the touch on
        // the root view.
        parentHolder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (getActivity() != null) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        // The logo is always the bundled drawable. The action menu starts open, with animation.
        brandLogo.setImageResource(R.drawable.brand_logo);
        floatingActionMenu.open(true);
    }

    /**
     * First removes any fragment tagged "fragment_edit_name", then checks the typed code with
     * Utils.isValidProductCode. A code that fails the check shows an alert and sends nothing; a
     * valid one is verified with auth medium "MNL".
     */
    public void manualVerification() {

        FragmentManager fm = getFragmentManager();
        Fragment fragmentResult = fm.findFragmentByTag("fragment_edit_name");
        if (fragmentResult != null) {
            fm.beginTransaction().remove(fragmentResult).commit();
        }
        if (productCodeTextView.getText().toString() != null) {
            if (!Utils.isValidProductCode(productCodeTextView.getText().toString())) {
                Utils.logDebug(TAG, "User has not entered any product code");
                Utils.displayAlert(getActivity(), "Oops..", "Please enter scratched code first.");
                return;
            } else {
                Utils.logDebug(TAG, "Verify manual product code");
                verifyProduct("MNL", productCodeTextView.getText().toString());
            }
        }
    }

    /**
     * Fills latitude and longitude in two passes. The last known location is read first, from GPS
     * and otherwise from the network provider. The host's appLocationService then overrides it
     * whenever that service returns a location.
     */
    public void initGpsLocation() {
        latitude = 0.0;
        longitude = 0.0;

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location;

        // With neither fine nor coarse location granted, the host is asked to request permissions
        // and a Snackbar is shown. The method returns with both coordinates at 0.0, and
        // verification still goes ahead with them.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((DashboardActivity) getActivity()).checkAndRequestPermissions();
            Snackbar.make(currentView, "Enable location access from device setting",  Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }
        // The network provider is consulted only when GPS has no last known fix.
        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        // Runs after the last-known lookup, so a non-null result here replaces those coordinates.
        // GPS is tried first, then the network provider.
        location = ((DashboardActivity) getActivity()).appLocationService.getLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Utils.logDebug(TAG, "Mobile Location (GPS): \nLatitude: " + latitude + "\nLongitude: " + longitude);
        } else {
            location = ((DashboardActivity) getActivity()).appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Utils.logDebug(TAG, "Mobile Location (NW): \nLatitude: " + latitude + "\nLongitude: " + longitude);
            }
        }
    }

    /**
     * Needs an attached fragment. It collects location, device id, the brand's token, the saved
     * mobile number and the code, and posts them. The server's reply ends up in the application
     * object's verification fields, which displayResult then shows.
     */
    public void verifyProduct(final String authMedium, String productCode) {

        if (getActivity() == null) {
            return;
        }
        initGpsLocation();
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String imeiNumber = telephonyManager.getDeviceId();
        SharedPreferences preferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);

        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token key is the brand id followed by "token_key". With no brand selected, string
        // concatenation gives "nulltoken_key"; the brand null check below then stops the request
        // anyway.
        String tokenKey = preferences.getString((nextStepUpApplication.getBrand() != null ? nextStepUpApplication.getBrand().getBrandId() : null) + "token_key", "");
        String mobileNumber = preferences.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<String, String>();

        brand = nextStepUpApplication.getBrand();

        // Every value must be non-null before anything is sent; otherwise only a "select a brand"
        // toast is shown.
        if ((brand != null) && (brand.getBrandId() != null)
                && (tokenKey != null) && (productCode != null)
                && (imeiNumber != null) && (authMedium != null) && (mobileNumber != null)) {

            params.put("lati", Double.toString(latitude));
            params.put("longi", Double.toString(longitude));
            params.put("brand_id", brand.getBrandId());
            params.put("token_key", tokenKey);
            params.put("code", productCode);
            params.put("imei_no", imeiNumber);

            if (mobileNumber != null) {
                params.put("mobile_no", mobileNumber);
            }

            params.put("auth_medium", authMedium);
            // The progress dialog opened here is closed by displayResult on both the success and
            // failure paths.
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Product code verification in progress");

            RequestManager.validateProduct(params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
                    // Guards against a callback arriving after the fragment has been detached.
                    if (getActivity() == null) {
                        return;
                    }

                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response));
                            NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
                            // status, msg1 and msg2 are required. If any is missing, the catch
                            // below replaces all messages with a parse-failure message.
                            nextStepUpApplication.setVerificationResponseStatus(jsonObject.getString("status"));
                            nextStepUpApplication.setVerificationResponseMsg1(jsonObject.getString("msg1"));
                            nextStepUpApplication.setVerificationResponseMsg2(jsonObject.getString("msg2"));

                            // msg3 is optional, and an absent key becomes "" rather than failing
                            // the whole response.
                            try {
                                nextStepUpApplication.setVerificationResponseMsg3(jsonObject.getString("msg3"));
                            } catch (JSONException e1) {
                                nextStepUpApplication.setVerificationResponseMsg3("");
                            }

                            Utils.logDebug(TAG, "Product verification response: " + new String(response));

                            // Case-insensitive "Success" or "Used" both count as a verified
                            // product; any other status marks it unverified.
                            if ((nextStepUpApplication.getVerificationResponseStatus().equalsIgnoreCase("Success")) ||
                                    (nextStepUpApplication.getVerificationResponseStatus().equalsIgnoreCase("Used"))) {
                                nextStepUpApplication.setIsProductVerified(true);
                            } else {
                                nextStepUpApplication.setIsProductVerified(false);
                            }

                        } catch (JSONException e) {

                            Utils.logDebug(TAG, "Product verification response parsing failed: ");
                            NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();

                            nextStepUpApplication.setIsProductVerified(false);
                            nextStepUpApplication.setVerificationResponseMsg1("Unexpected response received frome server");
                            nextStepUpApplication.setVerificationResponseMsg2("");
                            nextStepUpApplication.setVerificationResponseMsg3("");
                            e.printStackTrace();
                        }
                    }
                    // Runs even when the response body is null; the dialog then shows whatever
                    // verification values the application object already holds. After it, the host
                    // reloads its data.
                    displayResult();
                    ((DashboardActivity) getActivity()).loadData();
                }

                @Override
                public void onFailure(int statusCode, Header[] arg1, byte[] response, Throwable arg3) {
                    if (getActivity() == null) {
                        return;
                    }
                    // An error body is expected to be a JSON object with an "error" string; if it
                    // can't be parsed, errorMsg stays "".
                    JSONObject jsonObject = null;
                    String errorMsg = "";

                    if (response != null) {
                        try {
                            jsonObject = new JSONObject(new String(response));
                            errorMsg = jsonObject.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Utils.logDebug(TAG, "Product verification failed. " + errorMsg);

                    // Every failed verification is reported to the server together with the auth
                    // medium used.
                    Utils.sendErrorLogToServer(getActivity(), "Error", "402", "ProductVerificationFragment", "237", "Product verification failed" + errorMsg, authMedium);

                    NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
                    nextStepUpApplication.setIsProductVerified(false);
                    nextStepUpApplication.setVerificationResponseMsg2("");
                    nextStepUpApplication.setVerificationResponseMsg3("");

                    // A server-supplied error gives "Product verification failed. " plus that
                    // text; with no error text the message is "Network error".
                    if (errorMsg.length() > 0) {
                        nextStepUpApplication.setVerificationResponseMsg1("Product verification failed. " + errorMsg);
                    } else {
                        nextStepUpApplication.setVerificationResponseMsg1("Network error" + errorMsg);
                    }
                    // Unlike the success path, a failure doesn't ask the host to reload its data.
                    displayResult();
                }
            });
        } else {
            Utils.displayToast(getActivity(), "Please select a brand first", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hides the progress dialog and builds the text from msg1, adding msg2 on a new line when it
     * is non-null; e.g. msg1 "A" and msg2 "B" give "A\nB". It then shows the dialog, which cannot
     * be dismissed by touching outside. msg3 goes to it as HTML together with the verified flag.
     */
    public void displayResult() {

        Utils.showHideProgress(getActivity(), false, "Please wait...", "Product code verification in progress");
        String message = "";
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
        message = nextStepUpApplication.getVerificationResponseMsg1();

        if (nextStepUpApplication.getVerificationResponseMsg2() != null) {
            message = message + "\n" + nextStepUpApplication.getVerificationResponseMsg2();
        }

        Utils.logDebug(TAG, "Verification response from server: " + message);

        CustomDialogClass customDialogClass = new CustomDialogClass(getActivity());
        customDialogClass.setCanceledOnTouchOutside(false);
        customDialogClass.show();
        customDialogClass.loadHtml(nextStepUpApplication.getVerificationResponseMsg3(), nextStepUpApplication.getIsProductVerified(), message);

        // The code field is cleared after every result, so the next manual entry starts empty.
        productCodeTextView.setText("");
    }

    @Override
    public void onClick(View v) {

        // fab scans, fab2 verifies the typed code, and fab1 and fab3 ask the host to show the
        // events and scheme list screens.
        switch (v.getId()) {
            case R.id.fab:
                launchOldQRScanner();
                break;
            case R.id.fab1:
                ((DashboardActivity)getActivity()).displayEventsFragment();
                break;
            case R.id.fab2:
                manualVerification();
                break;
            case R.id.fab3:
                ((DashboardActivity) getActivity()).displaySchemeListFragment();
                break;
        }
    }
    /**
     * Started from the activity with ZBAR_SCANNER_REQUEST, so the scan result goes to the activity's
     * onActivityResult, not this fragment's.
     */
    public void launchOldQRScanner() {

        // The scanner starts only when the device reports a camera; otherwise a short toast is
        // shown.
        if (isCameraAvailable()) {
            Utils.logDebug(TAG, "Rear Facing Camera availabe, starting scanner");
            Intent intent = new Intent(getActivity(), BarCodeScannerActivity.class);

            getActivity().startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Utils.logDebug(TAG, "Rear Facing Camera Unavailable");
            Utils.displayToast(getActivity(), "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Logs, then asks the package manager for FEATURE_CAMERA, which Android defines as a
     * rear-facing camera.
     */
    public boolean isCameraAvailable() {
        Utils.logDebug(TAG, "Checking camera availability");
        PackageManager pm = getActivity().getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

}
