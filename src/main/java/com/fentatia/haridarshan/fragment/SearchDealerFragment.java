/*
 * Validates a mobile number typed on the search screen and asks the server whether a point
 * receiver exists under it. A click on the search button checks the number, stores it in
 * receiverMobileNumber and calls searchDealer. searchDealer reads the device ID, the saved token
 * and the sender's own number from the Mobile_Verification_Settings preferences, and the brand
 * from the application object. The reply is parsed into a PointReceiver that is stored on
 * DashboardActivity, where SendPointsFragment later reads it. A receiver whose status is true
 * makes DashboardActivity show the dealer detail screen for the searched number.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.model.PointReceiver;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDealerFragment extends Fragment implements View.OnClickListener{

    /**
     * Preferences file holding the per-brand token and the sender's own number; SendPointsFragment
     * reads the same file under the same name.
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";

    private EditText dealerNumberEditText;
    private TextView totalPointsTextView;
    private FloatingActionButton searchDealer;
    /**
     * Set only after a number passes validation in onClick, and read both by searchDealer and by
     * the success callback when it opens the detail screen.
     */
    private String receiverMobileNumber;

    public SearchDealerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_dealer, container, false);

        dealerNumberEditText = (EditText) rootView.findViewById(R.id.dealerNumber);
        totalPointsTextView = (TextView) rootView.findViewById(R.id.totalPoints);

        searchDealer = (FloatingActionButton) rootView.findViewById(R.id.searchDealer);
        searchDealer.setOnClickListener(this);

        final ConfigData configData = ConfigData.sharedConfigData();

        // A user whose role matches Distributor, ignoring case, searches for a brand instead of a
        // dealer, and only the hint text changes. A missing user or role gets the dealer hint.
        if (configData.user!=null && configData.user.getUserRole() != null && configData.user.getUserRole().equalsIgnoreCase("Distributor")){
            dealerNumberEditText.setHint("Enter Brand's Mobile Number");
        }else {
            dealerNumberEditText.setHint("Enter Dealer's Mobile Number");
        }

        // Any touch on the background hides the soft keyboard from whichever view holds focus.
        // Returning false leaves the event unconsumed, so other touch handling still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        // The balance is shown only when ConfigData holds a user; otherwise the field keeps its
        // layout text.
        if (getActivity() != null && configData.user != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    totalPointsTextView.setText(configData.user.getPoints());
                }
            });
        }


        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchDealer) {
            // Utils.isValidMobileNumber decides what counts as valid. An invalid entry keeps the
            // previous receiverMobileNumber and shows an alert instead of searching.
            boolean isValid = Utils.isValidMobileNumber(dealerNumberEditText.getText().toString());
            if (isValid) {
                receiverMobileNumber = dealerNumberEditText.getText().toString();
                searchDealer();
            }else {
                Utils.displayAlert(getActivity(), "Oops..", "Please enter valid mobile number.");
            }
        }
    }

    public void searchDealer (){

        TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE );
        String imei = mngr.getDeviceId();
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token is stored per brand under the brand ID followed by token_key, so a brand ID of
        // B7 reads key B7token_key. With no brand, the key starts with the text null, and the
        // guard below skips the request anyway.
        String tokenKey = settings.getString((application.getBrand() != null ? application.getBrand().getBrandId() : null) + "token_key", "");
        String mobileNumber = settings.getString("mobile_no", "");

        // The saved sender number carries the 91 prefix and the typed number does not. Typing
        // digits N when the saved number is 91N matches here and stops before any request.
        if (mobileNumber!=null && receiverMobileNumber!=null && mobileNumber.equalsIgnoreCase("91"+receiverMobileNumber)){
            Utils.displayAlert(getActivity(), "Oops..", "You can not send point(s) to yourself. Please check if its a typo mistake.");
            return;
        }

        HashMap<String, String> userDetail = new HashMap<>();
        // The request is built only when brand, brand ID, token, device ID and sender number are
        // all non-null. Otherwise the method ends with no request and no alert.
        if (application.getBrand() != null && application.getBrand().getBrandId() != null && tokenKey != null && imei != null && mobileNumber!= null) {
            userDetail.put("token_key", tokenKey);
            userDetail.put("imei_no", imei);
            userDetail.put("brand_id", application.getBrand().getBrandId());
            if (mobileNumber != null) {
                userDetail.put("mobile_no", mobileNumber);
            }
            if (receiverMobileNumber != null) {
                userDetail.put("receiver_mobile_no", receiverMobileNumber);
            }

            Utils.showHideProgress(getActivity(), true, "Please wait...", "Fetching point receiver details.");
            RequestManager.getPointReceiverUserDetails(userDetail, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The reply can arrive after the fragment has left its activity; with no
                    // activity there is nothing to update, so the callback returns before touching
                    // the UI.
                    if (getActivity() == null) {
                        return;
                    }
                    Utils.showHideProgress(getActivity(), false, "Please wait...", "Fetching point receiver details.");
                    try {
                        Utils.logDebug("", "Search dealer loaded response:"+new String(bytes));
                        JSONObject dealerResponse = new JSONObject(new String(bytes));
                        PointReceiver pointReceiver = new PointReceiver();

                        // getString and getBoolean throw JSONException when a key is missing, so
                        // any absent field sends the whole reply to the catch block and nothing is
                        // stored on DashboardActivity.
                        pointReceiver.setState(dealerResponse.getString("u_state"));
                        pointReceiver.setCountry(dealerResponse.getString("u_country"));
                        pointReceiver.setStreet(dealerResponse.getString("u_street"));
                        pointReceiver.setEmailId(dealerResponse.getString("u_email"));
                        pointReceiver.setDisplayName(dealerResponse.getString("u_dpname"));
                        pointReceiver.setUserRole(dealerResponse.getString("u_role"));

                        // The receiver is stored on DashboardActivity before status is checked, so
                        // a not-found reply still replaces any earlier receiver there.
                        Boolean status = dealerResponse.getBoolean("status");
                        pointReceiver.setStatus(status);

                        ((DashboardActivity)getActivity()).pointReceiver = pointReceiver;

                        if(pointReceiver.getStatus()){
                            // Available for proceed sending points
                            ((DashboardActivity)getActivity()).displayDealerDetailFragment(receiverMobileNumber);
                        }else {
                            // Not available
                            Utils.displayAlert(getActivity(), "Oops..", "Receiver not found. Please check the mobile number.");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.logDebug("", "Search dealer loaded response parsing  error" + new String(bytes));
                        // A body that is not JSON, or that lacks one of the fields, ends here with
                        // a generic alert.
                        Utils.displayAlert(getActivity(), "Oops..", "Unexpected response from server.");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed request hides the progress dialog and reports the error without
                    // retrying; receiverMobileNumber and the receiver held by DashboardActivity
                    // stay as they were.
                    Utils.showHideProgress(getActivity(), false, "Please wait...", "Fetching point receiver details.");
                    Utils.logDebug("", "Search dealer request failed");
                    Utils.displayAlert(getActivity(), "Oops..", "Search dealer request failed");
                }
            });
        }
    }
}
