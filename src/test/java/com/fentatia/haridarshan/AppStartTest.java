package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.fragment.GenerateOtpFragment;
import com.fentatia.haridarshan.fragment.ProductListFragment;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.networking.RequestManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/**
 * Jobs 1 and 2: the launcher asks for the permissions and lists the brands of the master server.
 */
public class AppStartTest extends AppTestCase {

    private static ListView brandList(ProductCategorySelectorActivity activity) throws Exception {
        return (ListView) view(activity, R.id.productList);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == rows;
            }
        });
    }

    @Test
    public void launcherAsksForPermissionsThenListsBrands() throws Exception {
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        ProductCategorySelectorActivity activity = Robolectric.setupActivity(ProductCategorySelectorActivity.class);
        assertTrue(alertText().startsWith("Please enable Camera, Location"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = brandList(activity);
        waitForRows(list, 2);
        assertEquals("Sunrise Paints", ((TextView) list.getChildAt(0).findViewById(R.id.productTitle)).getText().toString());
        final ImageView logo = (ImageView) list.getChildAt(1).findViewById(R.id.productImageIcon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logo.getDrawable() != null;
            }
        });
    }

    @Test
    public void pullToRefreshLoadsTheListAgain() throws Exception {
        ProductCategorySelectorActivity activity = Robolectric.setupActivity(ProductCategorySelectorActivity.class);
        ListView list = brandList(activity);
        waitForRows(list, 2);
        ProductListFragment fragment = (ProductListFragment) shownFragment(activity);
        android.widget.Adapter before = list.getAdapter();
        fragment.onRefresh();
        waitFor(() -> list.getAdapter() != before);
        waitForRows(list, 2);
    }

    @Test
    public void failedBrandListShowsAlert() throws Exception {
        RequestManager.MASTER_URL = "http://127.0.0.1:1";
        Robolectric.setupActivity(ProductCategorySelectorActivity.class);
        assertEquals("Failed to load brand list", alertText());
    }

    @Test
    public void leavingBeforeTheBrandsArriveIsQuiet() throws Exception {
        for (String master : new String[]{RequestManager.MASTER_URL, "http://127.0.0.1:1"}) {
            ActivityController<ProductCategorySelectorActivity> controller = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup();
            ProductListFragment fragment = (ProductListFragment) shownFragment(controller.get());
            RequestManager.MASTER_URL = master;
            fragment.onRefresh();
            controller.pause().stop().destroy();
            settle();
        }
    }

    @Test
    public void theOnlyBrandIsChosenAtOnce() throws Exception {
        File data = File.createTempFile("one-brand", ".tsv");
        FileWriter writer = new FileWriter(data);
        writer.write("brand\t7\tOnly Brand\n");
        writer.close();
        Backend oneBrand = Backend.start(0, data);
        try {
            RequestManager.MASTER_URL = oneBrand.url();
            ProductCategorySelectorActivity activity = Robolectric.setupActivity(ProductCategorySelectorActivity.class);
            waitFor(() -> shownFragment(activity) instanceof GenerateOtpFragment);
            assertEquals("7", application.getBrand().getBrandId());
            assertEquals(oneBrand.url(), ConfigData.sharedConfigData().baseURL);

            application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("7token_key", "stored").commit();
            ProductCategorySelectorActivity signedIn = Robolectric.setupActivity(ProductCategorySelectorActivity.class);
            waitFor(() -> signedIn.isFinishing());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        } finally {
            oneBrand.stop();
        }
    }
}
