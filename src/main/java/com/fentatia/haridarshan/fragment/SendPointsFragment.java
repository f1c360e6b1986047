/*
 * Shows the receiver found by the dealer search and sends a chosen number of points to them.
 * onCreateView fills the receiver's name, email and location from DashboardActivity.pointReceiver,
 * the balance from ConfigData and the receiver's number from the fragment arguments. A click on
 * the transfer button checks the entered amount against the balance. sendPoint then builds the
 * same credential map as the search screen, plus the amount, and posts it through RequestManager.
 * A reply ends in a success dialog whose confirm returns DashboardActivity to product
 * verification, and a failed request ends in an alert.
 */
package com.fentatia.haridarshan.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class SendPointsFragment extends Fragment implements View.OnClickListener{

    /**
     * Same file name as SearchDealerFragment, because both read the token and sender number stored
     * in it.
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";

    private TextView totalPointsTextView;
    private EditText pointsEditText;
    private TextView dealerNameTextView;
    private TextView addressTextView;
    private TextView emailIdTextView;
    private Button sendButton;
    private String receiverMobileNumber;
    /**
     * Made visible as soon as a successful reply arrives, before its body is checked.
     */
    private LinearLayout layoutParent;

    /**
     * Floating button whose click starts the transfer through onClick.
     */
    FloatingActionButton sendPointButton;

    public SendPointsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_points, container, false);

        pointsEditText = (EditText) rootView.findViewById(R.id.transferPoint);
        totalPointsTextView = (TextView) rootView.findViewById(R.id.totalPoints);
        layoutParent = (LinearLayout) rootView.findViewById(R.id.layoutParent);

        sendPointButton = (FloatingActionButton) rootView.findViewById(R.id.transferPoints);
        sendPointButton.setOnClickListener(this);

        dealerNameTextView = (TextView) rootView.findViewById(R.id.dealerName);
        emailIdTextView = (TextView) rootView.findViewById(R.id.emailId);
        addressTextView = (TextView) rootView.findViewById(R.id.address);

        // DashboardActivity.pointReceiver is set by SearchDealerFragment on a successful search;
        // a fragment that the system recreates without it shows no receiver.
        PointReceiver pointReceiver = ((DashboardActivity)getActivity()).pointReceiver;
        if (pointReceiver != null) {
            dealerNameTextView.setText(pointReceiver.getDisplayName());
            emailIdTextView.setText(pointReceiver.getEmailId());
            // The address line is built from state and country only, joined by a comma; the street
            // held by PointReceiver is not shown here.
            addressTextView.setText(pointReceiver.getState() + ", " + pointReceiver.getCountry());
        }

        sendButton = (Button) rootView.findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        final ConfigData data = ConfigData.sharedConfigData();
        // The balance is shown only when ConfigData holds a user; onClick later parses this same
        // value as an int.
        if (data.user != null) {
            totalPointsTextView.setText(data.user.getPoints());
        }

        // The receiver's number comes from the fragment arguments under receiver_mobile_no and is
        // sent unchanged in the transfer request.
        receiverMobileNumber = getArguments().getString("receiver_mobile_no");

        // Touching the background hides the soft keyboard; returning false lets the touch continue
        // to other handlers.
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
        return rootView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transferPoints) {

            ConfigData data = ConfigData.sharedConfigData();
            try {
                // An empty entry alerts for points. Otherwise both the balance text and the entry
                // are parsed as int, and the entry must not exceed the balance.
                if (pointsEditText.getText() != null && !pointsEditText.getText().toString().equals("")) {
                    // With a balance of 120, an entry of 120 goes on to sendPoint, while 150 shows
                    // the insufficient points alert.
                    if (Integer.parseInt(data.user.getPoints()) >= Integer.parseInt(pointsEditText.getText().toString())) {
                        sendPoint();
                    }else {
                        Utils.displayAlert(getActivity(), "Oops..", "Your account has insufficient points.");
                    }
                }else {
                    Utils.displayAlert(getActivity(), "Oops..", "Please enter points.");
                }
            }catch (NumberFormatException e) {
                // A balance or entry that is not a plain int, such as 12.5 or a value beyond the
                // int range, lands here and is also reported as insufficient points.
                e.printStackTrace();
                Utils.displayAlert(getActivity(), "Oops..", "Your account has insufficient points.");
            }
        }
    }

    public void sendPoint (){

        TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE );
        // getDeviceId needs READ_PHONE_STATE. Without the grant, the method returns before reading
        // it, with no request and no message.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        String imei = mngr.getDeviceId();
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token key is the brand ID followed by token_key, the same per-brand key
        // SearchDealerFragment reads.
        String tokenKey = settings.getString((application.getBrand() != null ? application.getBrand().getBrandId() : null) + "token_key", "");
        String mobileNumber = settings.getString("mobile_no", "");

        HashMap<String, String> pointReceiverDetail = new HashMap<>();
        // The request goes out only when brand, brand ID, token, device ID and sender number are
        // all non-null; otherwise nothing is sent and no alert appears.
        if (application.getBrand() != null && application.getBrand().getBrandId() != null && tokenKey != null && imei != null && mobileNumber!= null) {
            pointReceiverDetail.put("token_key", tokenKey);
            pointReceiverDetail.put("imei_no", imei);
            pointReceiverDetail.put("brand_id", application.getBrand().getBrandId());
            if (mobileNumber != null) {
                pointReceiverDetail.put("mobile_no", mobileNumber);
            }
            if (receiverMobileNumber != null) {
                pointReceiverDetail.put("receiver_mobile_no", receiverMobileNumber);
            }
            // The amount is sent as the raw field text that onClick has just checked against the
            // balance.
            pointReceiverDetail.put("send_point", pointsEditText.getText().toString());

            // This progress dialog is closed either by pointTransferred or by the parse-error
            // branch of onSuccess.
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Point transfer in progress.");
            RequestManager.sendPointsToUser(pointReceiverDetail, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // A reply that arrives after the fragment has left its activity is ignored,
                    // since every step below needs the activity.
                    if (getActivity() == null) {
                        return;
                    }

                    layoutParent.setVisibility(View.VISIBLE);
                    try {
                        Utils.logDebug("", "Point transfer response:"+new String(bytes));
                        // The body is parsed only to test that it is JSON; none of its values are
                        // read, and a valid body counts as a completed transfer.
                        new JSONObject(new String(bytes));
                        pointTransferred(true);
                    } catch (JSONException e) {
                        // A body that is not JSON still shows a Point transferred dialog. Its
                        // confirm only switches to product verification and, unlike
                        // pointTransferred(true), does not call loadData.
                        e.printStackTrace();
                        Utils.showHideProgress(getActivity(), false, "Please wait...", "Point transfer in progress.");
                        Utils.logDebug("", "Point transfer response parsing  error" + new String(bytes));
                        final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Point transferred")
                                .setContentText("")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        ((DashboardActivity)getActivity()).displayProductVerificationFragment();
                                    }
                                });
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.show();
                                // The confirm button is looked up after show(), once the dialog's
                                // views exist, and is given the accent colour.
                                Button btn = (Button) alertDialog.findViewById(R.id.confirm_button);
                                btn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // No response body when the request fails before reaching the server
                    String body = bytes != null ? new String(bytes) : "";
                    // When there is a body, it is parsed only so a JSON error gets printed; the
                    // result is discarded, and the outcome is a failure either way.
                    if (bytes != null) {
                        try {
                            new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every failed request, with or without a body, ends in the failure alert.
                    pointTransferred(false);
                    Utils.logDebug("", "Point transfer request failed" + body);
                }
            });
        }
    }

    /**
     * Hides the progress dialog opened by sendPoint, then shows either the success dialog or a
     * failure alert. True comes only from a JSON reply in onSuccess, and false comes from
     * onFailure.
     */
    public void pointTransferred (boolean status){
        Utils.showHideProgress(getActivity(), false, "Please wait...", "Point transfer in progress.");
        if (status){
            final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Point transferred")
                    .setContentText("")
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirming dismisses the dialog, returns to product verification and
                            // calls loadData on DashboardActivity; of the two success dialogs,
                            // only this one calls loadData.
                            sweetAlertDialog.dismissWithAnimation();
                            ((DashboardActivity)getActivity()).displayProductVerificationFragment();
                            ((DashboardActivity)getActivity()).loadData();
                        }
                    });
            // The dialog is shown through runOnUiThread so it opens on the main thread, whichever
            // thread called pointTransferred.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                    Button btn = (Button) alertDialog.findViewById(R.id.confirm_button);
                    btn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                }
            });
        }else {
            // Utils.displayAlert shows the failure with a fixed message; the server's body is only
            // logged by the caller.
            Utils.displayAlert(getActivity(), "Oops..", "Failed to transfer points");
        }
    }
}
