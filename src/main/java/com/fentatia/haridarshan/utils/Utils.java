package com.fentatia.haridarshan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.networking.NetworkController;
import com.fentatia.haridarshan.networking.RequestManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Static helpers for validation, dialogs, preferences and date conversion. progressHUD is shared
 * by every caller.
 */
public class Utils {


    public final static String TAG = NetworkController.class.getSimpleName();
    /**
     * Address that the connectivity probe asks; a setting, so a run can point it elsewhere.
     */
    public static String CONNECTIVITY_CHECK_URL = "http://www.google.com";
    /**
     * Replaced on each show; hiding always dismisses whichever HUD was shown last.
     */
    private static KProgressHUD progressHUD;

    /**
     * Validate mobile number
     *
     * @param mobileNumber input mobile number to be validated.
     * @return true if mobile number in proper format otherwise false
     */
    public static boolean isValidMobileNumber(String mobileNumber) {

        // matches() tests the whole string: exactly ten digits, first non-zero. "9876543210"
        // passes; "0876543210", "987654321" and "+919876543210" fail.
        return (mobileNumber != null && mobileNumber.matches("[1-9]{1}[0-9]{9}"));
    }

    /**
     * Validate country code
     *
     * @param countryCode input country code to be validated.
     * @return true if country code in proper format otherwise false
     */
    public static boolean isValidCountryCode(String countryCode) {

        // Exactly two digits: "91" passes, "1" and "+91" fail.
        return (countryCode != null && countryCode.matches("[0-9]{2}"));
    }


    public static boolean isValidProductCode(String productCode) {

        // Any non-empty string passes, including whitespace only.
        return (productCode != null && productCode.length() > 0);
    }

    /**
     * Display error alert with the given message.
     *
     * @param activity where this method is being called from.
     * @param message  to be shown in alert box.
     */
    public static void displayToast(Activity activity, final String message, int toastLength) {
        // Does nothing for a null activity or a null or empty message.
        if (activity == null || message == null || message.length() == 0)
            return;
        SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...").setContentText(message);
        alertDialog.show();
    }

    /**
     * Display alert padding given message with provided title.
     *
     * @param activity where this method is being called from.
     * @param title    to be shown in alert box title.
     * @param message  to be shown in alert box description.
     */
    public static void displayAlert(final Activity activity, final String title, final String message) {
        // Does nothing for a null activity or a null or empty message.
        if (activity == null || message == null || message.length() == 0)
            return;
        // The connectivity probe does network I/O, which Android does not allow on the main
        // thread. It runs on a worker, and the dialog is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String alertMessage = message;
                // When the probe fails, the caller's message is replaced, so an offline user sees
                // the connectivity text instead.
                if (!hasActiveInternetConnection())
                    alertMessage = "You are not connected to internet!";

                final String finalMessage = alertMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(title).setContentText(finalMessage);
                        // The dialog is shown before the confirm button is looked up and tinted
                        // with the accent color.
                        alertDialog.show();
                        ((Button) alertDialog.findViewById(R.id.confirm_button))
                                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    }
                });
            }
        }).start();
    }


    /**
     * Display alert padding given message with provided title.
     *
     * @param activity where this method is being called from.
     * @param title    to be shown in alert box title.
     * @param message  to be shown in alert box description.
     */
    public static void displaySuccessAlert(final Activity activity, final String title, final String message) {
        if (activity == null || message == null || message.length() == 0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Dialog views must be created on the UI thread, so construction is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(title).setContentText(message);
                        alertDialog.show();
                        ((Button) alertDialog.findViewById(R.id.confirm_button))
                                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    }
                });
            }
        }).start();
    }


    /**
     * Check whether device is connected to internet or not.
     *
     * @return true if connected otherwise false.
     */
    public static boolean hasActiveInternetConnection() {
        // Stays false on any IOException, so DNS failures and timeouts count as offline.
        boolean internetStatus = false;
        try {
            // Blocking network call; call this only off the main thread.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(CONNECTIVITY_CHECK_URL).openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // Bounds only the connect phase, to 1500 ms.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            // Any status other than 200 counts as not connected.
            internetStatus = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            urlc.disconnect();
        } catch (IOException e) {
            Log.e("AsyncHttpClient", "Error checking internet connection", e);
        }

        return internetStatus;
    }


    /**
     * Send the error log parameters to the server: mobileNumber, token_key, error_type, error_code, module,
     * line_number, error_desc, auth_medium.
     *
     * @param activity         where error occurred.
     * @param errorType        type of error i.e ONSUBMIT/ONCREATE
     * @param errorCode        for the error
     * @param moduleName       where error occurred ProductVerificationActivity
     * @param lineNumber       at which line of that module error occurred
     * @param errorDescription description about error
     * @param authMedium       authentication medium
     */
    public static void sendErrorLogToServer(final Activity activity, String errorType,
                                            String errorCode, final String moduleName, String lineNumber,
                                            String errorDescription, String authMedium) {
        // Returns without doing anything if any argument is null.
        if (activity == null || errorType == null || errorCode == null || moduleName == null || lineNumber == null ||
                errorDescription == null || authMedium == null)
            return;
        SharedPreferences prefs = activity.getSharedPreferences(MVConstants.PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication maverickApplication = ((NextStepUpApplication) activity.getApplicationContext());
        // Tokens are stored per brand: for brand id "12" the key is "12token_key".
        String token = prefs.getString(maverickApplication.getBrand().getBrandId() + MVConstants.RMConstants.TOKEN_KEY, "");
        // Missing values default to the empty string, never null.
        String mobileNumber = prefs.getString(MVConstants.RMConstants.MOBILE_NUMBER_KEY, "");
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(MVConstants.RMConstants.MOBILE_NUMBER_KEY, mobileNumber);
        headerMap.put(MVConstants.RMConstants.TOKEN_KEY, token);
        headerMap.put(MVConstants.RMConstants.ERROR_TYPE_KEY, errorType);
        headerMap.put(MVConstants.RMConstants.ERROR_CODE_KEY, errorCode);
        headerMap.put(MVConstants.RMConstants.MODULE_NAME_KEY, moduleName);
        headerMap.put(MVConstants.RMConstants.LINE_NUMBER_KEY, lineNumber);
        headerMap.put(MVConstants.RMConstants.ERROR_DESCRIPTION_KEY, errorDescription);
        headerMap.put(MVConstants.RMConstants.AUTH_MEDIUM_KEY, authMedium);
        RequestManager.sendErrorLogsToServer(headerMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                logDebug(TAG, "Error log sent from " + moduleName);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                logDebug(TAG, "Error log not sent from " + moduleName);
            }
        });
    }


    /**
     * true creates and shows a new HUD, false dismisses the stored one; both run on the UI thread.
     * The title only reaches the log, and the label is always PROGRESS_TITLE.
     */
    public static void showHideProgress(final Activity activity, final boolean status,
                                        final String title, final String message) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (status) {
                    progressHUD = KProgressHUD.create(activity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(MVConstants.PROGRESS_TITLE)
                            .setDetailsLabel(message)
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f);
                    progressHUD.show();
                    Log.e(MVConstants.EMPTY_STRING, "Loader started" + status + title);
                } else {
                    Log.e(MVConstants.EMPTY_STRING, "Loader stopped" + status + title);
                    if (progressHUD != null)
                        progressHUD.dismiss();
                }
            }
        });
    }


    public static String getDataFromPreference(Context context, String key) {
        // A null or empty key returns "", and so does an absent key, so callers cannot tell a
        // missing value from a stored empty one.
        if (key == null || key.length() <= 0)
            return MVConstants.EMPTY_STRING;
        SharedPreferences preferences = context.getSharedPreferences(MVConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void setDataToPreference(Context context, String key, String value) {
        // A null value is ignored rather than clearing the key.
        if (key == null || key.length() <= 0 || value == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences(MVConstants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the write completes.
        editor.commit();
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Return string in format 01 Jan, 2017
     *
     * @param dateString incoming date in yyyy-MM-dd format
     * @return string in dd MMM, yyyy format
     */
    public static String formatDate(String dateString) {
        // Fresh formatters per call, since SimpleDateFormat instances are not thread-safe. Both
        // use the default locale, so month names follow the device, e.g. "2017-01-05" becomes "05
        // Jan, 2017".
        SimpleDateFormat reqFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat resFormat = new SimpleDateFormat("dd MMM, yyyy");
        try {
            // Parsing is lenient by default: "2017-13-01" rolls over to "01 Jan, 2018". On
            // ParseException the input is returned unchanged.
            dateString = resFormat.format(reqFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Return string in format yyyy-MM-dd
     *
     * @param dateString incoming date in dd MMM, yyyy format
     * @return string in yyyy-MM-dd format
     */
    public static String formatDateForAPI(String dateString) {
        // Reverse of formatDate: "05 Jan, 2017" becomes "2017-01-05". The month name is parsed in
        // the default locale, and unparsable input is returned unchanged.
        SimpleDateFormat reqFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat resFormat = new SimpleDateFormat("dd MMM, yyyy");
        try {
            dateString = reqFormat.format(resFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }
}
