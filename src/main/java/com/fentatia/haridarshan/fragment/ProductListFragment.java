/*
 * Loads the list of brands from the server and either jumps straight into the single brand or
 * shows them all in a pull-to-refresh list. onCreateView binds the views and starts the first
 * fetch, and each swipe repeats it through onRefresh. getBrandList asks for device permissions,
 * posts the device id with a mobile number, and parses the JSON array into Brand objects. The
 * outcome is then handled on the UI thread. A single brand is stored in the application object,
 * and the host activity shows either the OTP screen or the verification screen, depending on
 * whether that brand has a saved token. Any other count, a parse error or a network failure goes
 * through updateUI, which rebuilds the adapter and clears the progress indicators.
 */
package com.fentatia.haridarshan.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.haridarshan.R;
import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.adapter.ProductListAdapter;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.MVConstants;
import com.fentatia.haridarshan.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ProductCategorySelectorActivity, because the single-brand path casts
 * getActivity() to it.
 */
public class ProductListFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener, MVConstants {


    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noDataLayout;
    private ListView productListView;

    /**
     * Replaced by a new list on every fetch. It is filled on the response callback and then read
     * inside the posted UI runnable and in updateUI.
     */
    private ArrayList<Brand> brandList;
    /**
     * Overwritten by the device id on each permitted fetch. It can end up null, since getDeviceId
     * may return null, and in that case imei_no is left out of the request.
     */
    private String imeiNumber = "";
    private String mobileNumber;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {


        View view = layoutInflater.inflate(R.layout.product_list, viewGroup, false);

        // Views are bound before the fetch because getBrandList and updateUI use noDataLayout,
        // swipeRefreshLayout and productListView.
        initialSetup(view);
        getBrandList();

        return view;
    }

    public void initialSetup(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noDataLayout = (LinearLayout) view.findViewById(R.id.emptyElement);
        productListView = (ListView) view.findViewById(R.id.productList);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Sends the brand-list request only when checkPermission passes. The progress dialog shown
     * here is hidden later, either by updateUI or by the single-brand branch.
     */
    public void getBrandList() {

        final HashMap<String, String> params = new HashMap<>();

        // If any of the four checked permissions is missing, no request is made. The user gets a
        // long toast and the swipe spinner is stopped so it doesn't keep spinning.
        if (checkPermission()) {

            // READ_PHONE_STATE is among the permissions checked just above, which getDeviceId
            // requires.
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiNumber = telephonyManager.getDeviceId();
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Please wait while product list is being loaded.");


            mobileNumber = "9000000000";
            if (mobileNumber != null) {
                params.put("mobile_no", mobileNumber);
            }
            if (imeiNumber != null) {
                params.put("imei_no", imeiNumber);
            }

            // The empty view is hidden while loading; updateUI attaches it again through
            // setEmptyView.
            noDataLayout.setVisibility(View.GONE);
            // Starting from a fresh list means a refresh replaces the earlier results instead of
            // appending to them.
            brandList = new ArrayList<>();

            RequestManager.getBrandListFromServer(params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
                    // The fragment may have been detached while the request was in flight; without
                    // this check getActivity() calls below would throw.
                    if (getActivity() == null) {
                        return;
                    }

                    if (response != null) {

                        try {

                            Log.e("", "Brand list " + new String(response));

                            // The body must be a JSON array of objects, each with all seven string
                            // keys read below. If a key is missing, getString throws, and updateUI
                            // shows only the brands parsed before that element.
                            JSONArray jsonArray = new JSONArray(new String(response));

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonBrandObject = jsonArray.getJSONObject(i);

                                Log.e("", "Json object brand list " + jsonBrandObject);

                                if (jsonBrandObject != null) {

                                    Brand brand = new Brand();
                                    brand.setBrandId(jsonBrandObject.getString("brand_id"));
                                    brand.setBrandName(jsonBrandObject.getString("brand_name"));
                                    brand.setBrandLogo(jsonBrandObject.getString("brand_logo"));
                                    brand.setProviderUrl(jsonBrandObject.getString("provider_url"));
                                    brand.setBrandWebsiteUrl(jsonBrandObject.getString("brand_website_url"));
                                    brand.setBrandUrl(jsonBrandObject.getString("brand_url"));
                                    brand.setBrandBackground(jsonBrandObject.getString("brand_background"));

                                    brandList.add(brand);
                                }
                            }
                            // Adapter, dialog and fragment changes are posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // Only a list of exactly one brand skips the list screen. Zero
                                    // brands or two and more go to updateUI, where zero shows the
                                    // empty view.
                                    if ((brandList != null) && (brandList.size() == 1)) {
                                        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
                                        // The chosen brand and the singleBrand flag are kept on
                                        // the application object, so other screens can read them;
                                        // updateUI resets the flag to false.
                                        nextStepUpApplication.setBrand(brandList.get(0));
                                        nextStepUpApplication.singleBrand=true;

                                        ((ProductCategorySelectorActivity)(getActivity())).loadBitmap(brandList.get(0).getBrandBackground(),true);
                                        ((ProductCategorySelectorActivity)(getActivity())).loadBitmap(brandList.get(0).getBrandLogo(),false);


                                        // Tokens are stored per brand under the brand id followed
                                        // by "token_key", e.g. brand id "7" reads key
                                        // "7token_key", with "" as the default.
                                        SharedPreferences preferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
                                        String tokenKey = preferences.getString(nextStepUpApplication.getBrand().getBrandId()+"token_key", "");

                                        // No saved token (empty string) sends the user to OTP
                                        // generation; any stored token goes straight to product
                                        // verification. Both paths hide the progress dialog first.
                                        if(tokenKey.equalsIgnoreCase("")) {
                                            Utils.showHideProgress(getActivity(), false, "Please wait...", "Please wait while product list is being loaded.");
                                            ((ProductCategorySelectorActivity)getActivity()).displayGenerateOtpFragment();
                                        }
                                        else
                                        {
                                            Utils.showHideProgress(getActivity(), false, "Please wait...", "Please wait while product list is being loaded.");
                                            ((ProductCategorySelectorActivity)getActivity()).displayProductVerificationFragment();
                                        }
                                    } else {
                                        updateUI();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed body the list is still shown, with the brands parsed
                            // before the error, so the spinner and progress dialog are cleared.
                            updateUI();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] arg1, byte[] response, Throwable arg3) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The list is rebuilt with the new, empty brand list before the alert, so the
                    // empty view appears and the spinner stops.
                    updateUI();
                    Utils.displayAlert(getActivity(), "Oops...", "Failed to load brand list");
                }
            });
        } else {
            Utils.displayToast(getActivity(), "Please enable Camera, Location, SMS, Storage and Telephone permission from device setting and restart the app", Toast.LENGTH_LONG);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new adapter over brandList on every call and clears the single-brand flag. It hides
     * the progress dialog, shows noDataLayout when the list is empty and ends the swipe refresh.
     * It calls getActivity(), so callers must ensure the fragment is still attached.
     */
    public void updateUI() {

        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
        nextStepUpApplication.singleBrand=false;

        ProductListAdapter productListAdapter = new ProductListAdapter(getActivity(), brandList);
        productListView.setAdapter(productListAdapter);
        productListAdapter.notifyDataSetChanged();
        Utils.showHideProgress(getActivity(), false, "Please wait...", "Please wait while product list is being loaded.");
        productListView.setEmptyView(noDataLayout);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns true only when phone state, camera, external storage write and fine location are all
     * granted; one missing permission gives false.
     */
    public boolean checkPermission() {

        int telephoneAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int cameraAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writeAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if ((telephoneAccess == PackageManager.PERMISSION_GRANTED)
                && (cameraAccess == PackageManager.PERMISSION_GRANTED)
                && (writeAccess == PackageManager.PERMISSION_GRANTED)
                && (locationAccess == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * A pull-to-refresh gesture reruns the whole fetch, including the permission check.
     */
    @Override
    public void onRefresh() {

        getBrandList();
    }
}
