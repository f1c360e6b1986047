/*
 * Lets the user view and edit their profile. It fills the form from ConfigData's cached user,
 * sends edited details to the server, and uploads a cropped profile photo. The image view starts a
 * crop activity, and DashboardActivity passes its result to updateImage, which shows the photo and
 * uploads it at once. Saving runs validateData first, which copies the name, date of birth and
 * email into fields. saveData then sends those together with city, pin code, contact person,
 * distributor name, gender, device id, the stored mobile number and a brand-prefixed access token.
 * On success the dashboard reloads and switches to product verification; on failure an alert is
 * shown.
 */
package com.fentatia.haridarshan.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.networking.NetworkController;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class EditUserProfileFragment extends Fragment {

    private EditText dobEditText;
    private EditText contactPersonEditText;
    private EditText ssDistributorNameEditText;
    private EditText cityEditText;
    private EditText pinCodeEditText;
    private EditText retailOutletEditText;
    private EditText emailEditText;
    private FloatingActionButton saveDetails;
    private EditText nameEditText;
    private TextView totalPointsTextView;
    RadioGroup rg;
    RadioButton gender_radio_male;
    RadioButton gender_radio_female;
    /**
     * Default used until updateUI reads the stored user's gender or a radio button is tapped; only
     * those two paths change it.
     */
    private String gender = "male";
    /**
     * Overwritten by validateData with the displayed date text, which saveData converts back with
     * Utils.formatDateForAPI.
     */
    private String dateOfBirth = "1990-02-14";
    private ImageView userImage;
    /**
     * userName and emailId are filled only by validateData, so saveData expects it to have run
     * first.
     */
    private String userName;
    private String emailId;

    /**
     * SharedPreferences file holding the mobile number and the brand-prefixed token.
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";

    /**
     * Null or empty text is invalid; anything else must fully match Android's EMAIL_ADDRESS
     * pattern.
     */
    public boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        dobEditText = (EditText) view.findViewById(R.id.dob);
        userImage = (ImageView) view.findViewById(R.id.userImage);
        // The cropped photo comes back through DashboardActivity to updateImage.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start receives the activity, so the crop result arrives in the activity's
                // onActivityResult rather than in this fragment.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(getActivity());
            }
        });

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the + 1. For example, year 1990, month
                // index 2, day 14 gives "1990-3-14", with no zero padding, before Utils.formatDate
                // turns it into display text.
                String userDateOfBirth = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                updateLabel(userDateOfBirth);
            }
        };

        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at myCalendar's date, which is fixed when the fragment is
                // created, not at the date already shown in the field.
                new DatePickerDialog(getActivity(), dateSetListener, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        totalPointsTextView = (TextView) view.findViewById(R.id.totalPoints);
        rg = (RadioGroup) view.findViewById(R.id.radioSex);
        gender_radio_male = (RadioButton) view.findViewById(R.id.radioMale);
        gender_radio_female = (RadioButton) view.findViewById(R.id.radioFemale);
        nameEditText = (EditText) view.findViewById(R.id.name);
        emailEditText = (EditText) view.findViewById(R.id.email);
        saveDetails = (FloatingActionButton) view.findViewById(R.id.saveDetails);

        gender_radio_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "male";
            }
        });

        gender_radio_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "female";
            }
        });

        saveDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateData()) {
                    saveData();
                }
            }
        });

        contactPersonEditText = (EditText) view.findViewById(R.id.contactPerson);
        cityEditText = (EditText) view.findViewById(R.id.city);
        pinCodeEditText = (EditText) view.findViewById(R.id.pincode);
        retailOutletEditText = (EditText) view.findViewById(R.id.retailOutletName);
        ssDistributorNameEditText = (EditText) view.findViewById(R.id.ss_distributor_name);
        // Runs after every view lookup above because updateUI writes into all of these views,
        // including the five found just before it.
        updateUI();

        ((DashboardActivity) getActivity()).loadData();

        //Hide keyboard on touch
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so other handling of the same touch
                // still goes ahead.
                return false;
            }
        });
        return view;
    }

    private boolean validateData() {
        // The name sent to the server comes from the retail outlet field. updateUI fills that
        // field and nameEditText with the same display name.
        userName = retailOutletEditText.getText().toString();
        dateOfBirth = dobEditText.getText().toString();
        emailId = emailEditText.getText().toString();
        // Only an empty outlet name is rejected; the email and date are accepted as typed.
        if (userName == null || userName.length() <= 0) {
            Utils.displayToast(getActivity(), "Name can not be empty.", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Created once with the fragment and never updated, so it only seeds the date picker's
     * starting date.
     */
    final Calendar myCalendar = Calendar.getInstance();

    private void updateLabel(String userDateOfBirth) {
        dobEditText.setText(Utils.formatDate(userDateOfBirth));
    }

    /**
     * Receives the cropped file's Uri from outside. The preview is set before the upload starts,
     * so it shows even if the upload fails.
     */
    public void updateImage(Uri uri) {
        userImage.setImageURI(uri);
        saveImage(uri);

    }

    public void updateUI() {
        ConfigData data = ConfigData.sharedConfigData();
        if (data != null && data.user != null) {
            nameEditText.setText(data.user.getDisplayName());
            dobEditText.setText(Utils.formatDate(data.user.getDob()));
            emailEditText.setText(data.user.getEmailId());
            // The stored value is kept as is. Any value other than "male" (case ignored) checks
            // the female button, while gender keeps the stored text until a button is tapped.
            gender = data.user.getGender();
            totalPointsTextView.setText(data.user.getPoints());
            if (gender.equalsIgnoreCase("male")) {
                gender_radio_male.setChecked(true);
                gender_radio_female.setChecked(false);
            } else {
                gender_radio_male.setChecked(false);
                gender_radio_female.setChecked(true);
            }
            retailOutletEditText.setText(data.user.getDisplayName());
            cityEditText.setText(data.user.getCity());
            pinCodeEditText.setText(data.user.getPincode());
            // A value missing on the user falls back to the preference stored under the same key
            // that saveData sends to the server.
            if (data.user.getContact_person() != null) {
                contactPersonEditText.setText(data.user.getContact_person());
            } else {
                contactPersonEditText.setText(Utils.getDataFromPreference(getActivity(), "contact_person"));
            }
            if (data.user.getSs_distributor_name() != null) {
                ssDistributorNameEditText.setText(data.user.getSs_distributor_name());
            } else {
                ssDistributorNameEditText.setText(Utils.getDataFromPreference(getActivity(), "ss_distributor_name"));
            }
            if (data.user.getUser_image() != null && data.baseURL != null) {
                // The thumbnail URL is baseURL + "/public/thumbs/" + the image name. The
                // placeholder shows while loading and also on error.
                Ion.with(userImage).placeholder(R.drawable.krishna1).error(R.drawable.krishna1).load(data.baseURL + "/public/thumbs/" + data.user.getUser_image());
            }
        }
    }

    public void saveData() {
        final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id is left out of params below rather than sent.
        final String deviceId = tm.getDeviceId();

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token key is the brand id followed by "token_key", so brand id "7" reads
        // "7token_key". String concatenation turns a missing brand into the prefix "null". A
        // missing entry yields an empty token.
        String accessToken = settings.getString((application.getBrand() != null ? application.getBrand().getBrandId() : null) + "token_key", "");
        String mobileNumber = settings.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<>();
        if (mobileNumber != null)
            params.put("mobile_no", mobileNumber);
        if (deviceId != null)
            params.put("imei_no", deviceId);
        String city = cityEditText.getText().toString();
        String pinCode = pinCodeEditText.getText().toString();
        String contactPerson = contactPersonEditText.getText().toString();
        String ss_distributor_name = ssDistributorNameEditText.getText().toString();
        // Empty strings pass these checks, so blank fields are still sent as empty values.
        if (city != null) {
            params.put("city", city);
        }
        if (pinCode != null) {
            params.put("pin_code", pinCode);
        }
        if (contactPerson != null) {
            params.put("contact_person", contactPerson);
        }
        if (ss_distributor_name != null) {
            params.put("ss_distributor_name", ss_distributor_name);
        }
        // Always sent, as the empty string when no token is stored.
        params.put("token_key", accessToken);
        Brand brand = application.getBrand();
        if (brand != null && brand.getBrandId() != null) {
            params.put("brand_id", brand.getBrandId());
        }
        params.put("u_name", userName);
        params.put("u_gender", gender);
        params.put("u_email", emailId);
        // dateOfBirth holds the displayed text read by validateData and is converted to the
        // server's format here.
        params.put("u_dob", Utils.formatDateForAPI(dateOfBirth));
        // Both callbacks hide the progress indicator again.
        showProgressBar(true);
        RequestManager.saveUserDetails(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Utils.logDebug("", "Save user details request success");
                showProgressBar(false);
                // The fragment may have been detached while the request ran. The dashboard is
                // updated only while an activity is still attached.
                if (getActivity() == null) {
                    return;
                }
                ((DashboardActivity) getActivity()).loadData();
                ((DashboardActivity) getActivity()).displayProductVerificationFragment();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Utils.logDebug("", "Save user details request failure");
                String logMessage = "";
                if (responseBody != null) {
                    logMessage = new String(responseBody);
                }
                Utils.logDebug("", "Save user details request failure" + logMessage);
                showProgressBar(false);
                Utils.displayAlert(getActivity(), "Oops..", "Failed to update user details.");
            }
        });
    }

    public void saveImage(Uri imagePath) {
        final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        final String deviceId = tm.getDeviceId();

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // Uses the same brand-prefixed token key as saveData.
        String accessToken = settings.getString(application.getBrand().getBrandId() + "token_key", "");
        String mobileNumber = settings.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<>();
        if (mobileNumber != null)
            params.put("mobile_no", mobileNumber);
        if (deviceId != null)
            params.put("imei_no", deviceId);
        params.put("token_key", accessToken);

        // Sends the identity fields as multipart parameters, plus the file at the Uri's path as a
        // JPEG part named image.
        Ion.with(getActivity()).load(NetworkController.getAbsoluteUrl("/public/upload.php")).setMultipartParameter("mobile_no", mobileNumber).setMultipartParameter("imei_no", deviceId).setMultipartParameter("token_key", accessToken).setMultipartParameter("KEY", "YOUR_API_KEY").setMultipartParameter("app_id", RequestManager.APP_ID).setMultipartParameter("token_key", accessToken).setMultipartFile("image", "image/jpeg", new File(imagePath.getPath()))

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        boolean status = false;
                        if (result != null) {
                            // Only the exact reply "Image uploaded", with case ignored, counts as
                            // success. A null result, as when the request fails with e set, is
                            // treated as failure.
                            status = result.equalsIgnoreCase("Image uploaded");
                        }
                        if (status) {
                            Utils.displaySuccessAlert(getActivity(), "Success!", "Image uploaded.");
                        } else {
                            Utils.displayAlert(getActivity(), "Oops..", "Failed to upload image. Please try again");
                        }
                        Utils.logDebug("", "Image Upload response: " + result);
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    public void showProgressBar(boolean status) {
        // Used by saveData both to show the indicator before the request and to hide it in each
        // callback.
        Utils.showHideProgress(getActivity(), status, "Please wait...", "Saving user details.");
    }
}
