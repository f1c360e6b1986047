/*
 * Holds process-wide state that screens reach through the application context: the selected brand,
 * a product-verified flag, and a verification status with up to three messages. Setting the brand
 * also points the shared ConfigData's baseURL at that brand's URL, so later requests use it. At
 * startup it registers Remote Config defaults for the forced-update keys, starts a fetch, and
 * activates the fetched values only when the fetch succeeds.
 */
package com.fentatia.haridarshan.application;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.model.ConfigData;

import java.util.HashMap;
import java.util.Map;

public class NextStepUpApplication extends Application{
    private Brand brand;
    public boolean singleBrand = true;
    private boolean isProductVerified = false;
    private static final String TAG = NextStepUpApplication.class.getSimpleName();

    /**
     * These start as empty strings rather than null, so the getters return "" until a setter is
     * called.
     */
    private String verificationResponseStatus = "";
    private String verificationResponseMsg1 = "";
    private String verificationResponseMsg2 = "";
    private String verificationResponseMsg3 = "";

    public void setVerificationResponseStatus(String stat){
        verificationResponseStatus = stat;
    }
    public String getVerificationResponseStatus(){
        return verificationResponseStatus;
    }

    public void setVerificationResponseMsg1(String msg){
        verificationResponseMsg1 = msg;
    }
    public String getVerificationResponseMsg1(){
        return verificationResponseMsg1;
    }

    public void setVerificationResponseMsg2(String msg){
        verificationResponseMsg2 = msg;
    }
    public String getVerificationResponseMsg2(){
        return verificationResponseMsg2;
    }

    public void setVerificationResponseMsg3(String msg){
        verificationResponseMsg3 = msg;
    }
    public String getVerificationResponseMsg3(){
        return verificationResponseMsg3;
    }


    public void setIsProductVerified(boolean verificationStatus){
        isProductVerified =verificationStatus;
    }
    public boolean getIsProductVerified(){
        return isProductVerified;
    }

    public Brand getBrand()
    {
        return brand;
    }

    /**
     * brandObj must be non-null, because its URL is read at once; ConfigData is a shared
     * singleton, so the new base URL is seen by every later user of it.
     */
    public void setBrand(Brand brandObj)
    {
        brand = brandObj;

        ConfigData configData = ConfigData.sharedConfigData();
        configData.baseURL = brand.getBrandUrl();

        Log.e("Brand URl:",brand.getBrandUrl());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults stay in effect until fetched values are activated; for example
        // force_update_required reads false before any successful fetch.
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("force_update_required", false);
        defaultConfigMap.put("force_update_current_version", "1.1.0");
        defaultConfigMap.put("force_update_store_url",
                "https://play.google.com/store/apps/details?id=com.fentatia.haridarshan");

        firebaseRemoteConfig.setDefaults(defaultConfigMap);

        // A fetch made within 60 seconds of the last successful one is served from cache instead
        // of reaching the server.
        long cacheExpiration = 60; // seconds

        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "remote config is fetched.");
                            // Fetched values become visible to getters only after activation; a
                            // failed fetch leaves the defaults, or the values activated earlier,
                            // in place.
                            firebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }
}
