/*
 * Walks the brand chooser through picking a brand, asking for an OTP and checking it, ending in
 * the dashboard. chooseFirstBrand builds ProductCategorySelectorActivity, waits for both brand
 * rows and picks the first, whose id is 1; its token lives in shared preferences under 1token_key.
 * typeNumber fills the country spinner and the number and presses the OTP button, while the OTP
 * itself is read from the backend. A successful path ends with the dashboard started and the
 * chooser finishing.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.fragment.GenerateOtpFragment;
import com.fentatia.haridarshan.fragment.ValidateOtpFragment;
import com.fentatia.haridarshan.model.ConfigData;
import com.fentatia.haridarshan.networking.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 3 to 5: choosing a brand, asking for an OTP and checking it.
 */
public class SignInTest extends AppTestCase {

    /**
     * The preferences file holding the mobile number, the verified flag and tokens under keys that
     * start with a brand id, such as 1token_key.
     */
    private SharedPreferences preferences() {
        return application.getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
    }

    /**
     * Kept so a test can recreate the same chooser later.
     */
    private ActivityController<ProductCategorySelectorActivity> controller;

    /**
     * The list must show both rows before the first is clicked, since getChildAt finds nothing
     * until rows are laid out.
     */
    private ProductCategorySelectorActivity chooseFirstBrand() throws Exception {
        controller = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup();
        final ProductCategorySelectorActivity activity = controller.get();
        final ListView list = (ListView) view(activity, R.id.productList);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        return activity;
    }

    /**
     * country is a spinner position, not a code: position 0 gives a valid code and position 6 an
     * invalid one.
     */
    private void typeNumber(ProductCategorySelectorActivity activity, int country, String number) throws Exception {
        ((Spinner) view(activity, R.id.countryCodeSpinner)).setSelection(country);
        ((EditText) view(activity, R.id.mobileNumber)).setText(number);
        waitFor(() -> true);
        view(activity, R.id.genearte_otp_btn_fab).performClick();
    }

    /**
     * Success means the chooser started DashboardActivity and is finishing.
     */
    private void assertDashboardOpened(ProductCategorySelectorActivity activity) {
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingABrandLoadsItsArtAndAsksForAnOtp() throws Exception {
        // A token stored for brand 2 does not count for brand 1, so the OTP screen still appears.
        preferences().edit().putString("2token_key", "another brand's").commit();
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        assertEquals("1", application.getBrand().getBrandId());
        // Picking the brand points ConfigData's base URL at the backend; the background and logo
        // arrive later and are polled for.
        assertEquals(backend.url(), ConfigData.sharedConfigData().baseURL);
        waitFor(() -> ConfigData.sharedConfigData().imageBackground != null && ConfigData.sharedConfigData().imageLogo != null);
        assertTrue(shownFragment(activity) instanceof GenerateOtpFragment);
    }

    @Test
    public void choosingABrandWithAStoredTokenOpensTheDashboard() throws Exception {
        // With brand 1's token already stored, picking it skips the OTP screens.
        preferences().edit().putString("1token_key", "stored").commit();
        assertDashboardOpened(chooseFirstBrand());
    }

    @Test
    public void generatedOtpLeadsToTheOtpScreenAndItsCheckStoresTheToken() throws Exception {
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        typeNumber(activity, 0, "9876543210");
        waitFor(() -> shownFragment(activity) instanceof ValidateOtpFragment);
        assertEquals(MOBILE, preferences().getString("mobile_no", ""));

        ((EditText) view(activity, R.id.otpNumber)).setText(backend.otpFor(MOBILE));
        view(activity, R.id.otp_verification_button_fab).performClick();
        waitFor(() -> activity.isFinishing());
        assertDashboardOpened(activity);
        assertNotNull(preferences().getString("1token_key", null));
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        typeNumber(chooseFirstBrand(), 0, "9876543210");
        // Recreating during the OTP request, and again during verification, must leave the new
        // chooser running; a late answer must not finish it.
        controller.recreate();
        settle();
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        typeNumber(activity, 0, "9876543210");
        waitFor(() -> shownFragment(activity) instanceof ValidateOtpFragment);
        ((EditText) view(activity, R.id.otpNumber)).setText(backend.otpFor(MOBILE));
        view(activity, R.id.otp_verification_button_fab).performClick();
        controller.recreate();
        settle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void numberMistakesAreRefused() throws Exception {
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        // Checked in order: an empty number, an invalid country code, then a number starting with
        // 0.
        typeNumber(activity, 0, "");
        assertEquals("Please enter mobile number", alertText());
        typeNumber(activity, 6, "9876543210");
        assertEquals("Country code is not valid", alertText());
        typeNumber(activity, 0, "0876543210");
        assertEquals("Mobile number is not valid", alertText());
    }

    @Test
    public void withoutOtpTheTokenComesAtOnce() throws Exception {
        // With the app id nootp no OTP is asked for: the number is marked verified and a token is
        // stored at once.
        RequestManager.APP_ID = "nootp";
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        typeNumber(activity, 0, "9876543210");
        waitFor(() -> activity.isFinishing());
        assertDashboardOpened(activity);
        assertTrue(preferences().getBoolean("mobile_number_is_verified", false));
        assertNotNull(preferences().getString("1token_key", null));
    }

    @Test
    public void otpMistakesAreRefused() throws Exception {
        ProductCategorySelectorActivity activity = chooseFirstBrand();
        typeNumber(activity, 0, "9876543210");
        waitFor(() -> shownFragment(activity) instanceof ValidateOtpFragment);
        // An empty OTP is refused locally; then a code chosen to differ from the issued one
        // (111111 if that is 000000, otherwise 000000) fails and no token is stored.
        view(activity, R.id.otp_verification_button_fab).performClick();
        assertEquals("Please enter OTP.", alertText());
        ((EditText) view(activity, R.id.otpNumber)).setText("000000".equals(backend.otpFor(MOBILE)) ? "111111" : "000000");
        view(activity, R.id.otp_verification_button_fab).performClick();
        assertEquals("Failed to verify OTP, please try again", alertText());
        assertEquals(null, preferences().getString("1token_key", null));
    }
}
