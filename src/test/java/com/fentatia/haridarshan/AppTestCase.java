package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.application.NextStepUpApplication;
import com.fentatia.haridarshan.model.Brand;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.networking.RequestManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.StartApp;

/**
 * Each test gets a fresh stand-in backend, the app pointed at it, the permissions and a device id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected static final String MOBILE = "919876543210";
    protected Backend backend;
    protected NextStepUpApplication application;
    protected ActivityController<DashboardActivity> dashboardController;

    @Before
    public void startBackend() throws Exception {
        backend = StartApp.prepare();
        application = (NextStepUpApplication) RuntimeEnvironment.getApplication();
        RequestManager.APP_ID = "YOUR_APP_ID";
        ConfigData.sharedConfigData().user = null;
        ConfigData.sharedConfigData().imageLogo = null;
        ConfigData.sharedConfigData().imageBackground = null;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        StartApp.waitFor(condition);
    }

    /**
     * Lets the replies to the requests already sent arrive and run.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            waitFor(() -> true);
            Thread.sleep(20);
        }
    }

    protected void forgetBrand() throws Exception {
        Field brand = NextStepUpApplication.class.getDeclaredField("brand");
        brand.setAccessible(true);
        brand.set(application, null);
    }

    /**
     * The dashboard as the system brings it back after the app's process died: the saved screens,
     * but no brand or user in memory.
     */
    protected DashboardActivity restoredDashboard() throws Exception {
        Bundle state = new Bundle();
        dashboardController.saveInstanceState(state);
        forgetBrand();
        ConfigData.sharedConfigData().user = null;
        return Robolectric.buildActivity(DashboardActivity.class).setup(state).get();
    }

    /**
     * Brand "1" chosen and a token stored for the number, as after an OTP sign-in.
     */
    protected String signIn(String mobile) throws Exception {
        Brand brand = new Brand();
        brand.setBrandId("1");
        brand.setBrandUrl(backend.url());
        application.setBrand(brand);
        String token = get("/public/admin/data/api/otpgen?app_id=nootp&mobile_no=" + mobile)
                .replaceAll(".*\"token_key\":\"([^\"]+)\".*", "$1");
        application.getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE).edit()
                .putString("mobile_no", mobile).putString("1token_key", token).commit();
        return token;
    }

    /**
     * The dashboard of a signed-in user, once loadData has the user.
     */
    protected DashboardActivity dashboard(String mobile) throws Exception {
        signIn(mobile);
        dashboardController = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = dashboardController.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigData.sharedConfigData().user != null;
            }
        });
        return activity;
    }

    /**
     * The cropper, given an image by the system picker, as a user picks one.
     */
    protected static void crop(Activity activity) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started).create().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = File.createTempFile("photo", ".png");
        Files.copy(new File("src/main/res/drawable/krishna1.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(cropper.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    protected static Fragment shownFragment(Activity activity) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    protected static View view(Activity activity, int id) throws Exception {
        return shownFragment(activity).getView().findViewById(id);
    }

    /**
     * The server's answer to a GET of that path and query.
     */
    protected String get(String pathAndQuery) throws Exception {
        InputStream in = new URL(backend.url() + pathAndQuery).openStream();
        String body = new Scanner(in).useDelimiter("\\A").next();
        in.close();
        return body;
    }

    protected static String alertText() throws Exception {
        return alert().getContentText();
    }

    /**
     * The next alert the user sees; earlier alerts are forgotten.
     */
    protected static SweetAlertDialog alert() throws Exception {
        final SweetAlertDialog[] alert = new SweetAlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof SweetAlertDialog && dialog.isShowing()) {
                        alert[0] = (SweetAlertDialog) dialog;
                    }
                }
                return alert[0] != null;
            }
        });
        ShadowDialog.reset();
        return alert[0];
    }
}
