/*
 * Covers the profile screen, its edit screen with date picking and saving, and uploading a cropped
 * photo, all on a dashboard opened for MOBILE. editScreen opens the profile from menu item 1 and
 * presses editAccount; every edit test starts from it. Success is checked by clearing the shared
 * ConfigData user and waiting for a reload to fill it again. Failures are reached by forging the
 * stored token so that the server rejects the next request.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.fragment.CustomDialogClass;
import com.fentatia.haridarshan.fragment.EditUserProfileFragment;
import com.fentatia.haridarshan.fragment.ProductVerificationFragment;
import com.fentatia.haridarshan.fragment.UserProfileFragment;
import com.fentatia.haridarshan.model.ConfigData;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 10 to 12: the profile, its editing and its photo.
 */
public class ProfileTest extends AppTestCase {

    /**
     * Reads the text of the TextView with this id in the activity; used for both input fields and
     * labels.
     */
    private static String text(Activity activity, int id) throws Exception {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Menu item 1 opens the profile and editAccount swaps in the edit fragment; the assertion
     * confirms the swap before any test types into it.
     */
    private DashboardActivity editScreen() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        shadowOf(activity).clickMenuItem(1);
        view(activity, R.id.editAccount).performClick();
        assertTrue(shownFragment(activity) instanceof EditUserProfileFragment);
        return activity;
    }

    @Test
    public void profileShowsTheLoadedUserWithTheCreditOfAVerifiedCode() throws Exception {
        final DashboardActivity activity = dashboard(MOBILE);
        ((EditText) view(activity, R.id.productCode)).setText("ABC123");
        view(activity, R.id.fab2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
        shadowOf(activity).clickMenuItem(1);
        assertEquals("Ravi Verma", text(activity, R.id.firstName));
        assertEquals("12 Apr, 1985", text(activity, R.id.dob));
        assertEquals("Pune", text(activity, R.id.city));
        assertEquals("ravi.verma@example.com", text(activity, R.id.emailId));
        // The total may fill in after the other fields, so it is polled rather than read once.
        waitFor(() -> "130".equals(text(activity, R.id.totalPoints)));

        // 5 more points credited while the profile is open: the edit screen's own loadData brings them.
        get("/public/admin/data/api/srandcode?code=PQR456&auth_medium=MNL&mobile_no=" + MOBILE + "&token_key=" + signIn(MOBILE));
        view(activity, R.id.editAccount).performClick();
        assertTrue(shownFragment(activity) instanceof EditUserProfileFragment);
        // 130 plus 5 gives 135.
        waitFor(() -> "135".equals(text(activity, R.id.totalPoints)));
    }

    @Test
    public void editedProfileIsSavedAndReloaded() throws Exception {
        final DashboardActivity activity = editScreen();
        // The edit screen prefills the name field with the display name and shows the same
        // 120-point balance.
        assertEquals("Ravi Verma", text(activity, R.id.retailOutletName));
        assertEquals("120", text(activity, R.id.totalPoints));
        ((EditText) view(activity, R.id.retailOutletName)).setText("Ravi Stores");
        view(activity, R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months count from zero, so month 0 is January: the screen shows 05 Jan, 2001
        // and the saved user carries the API form 2001-01-05.
        picker.updateDate(2001, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("05 Jan, 2001", text(activity, R.id.dob));

        // Clearing the shared user makes the wait below pass only once the save has reloaded it.
        ConfigData.sharedConfigData().user = null;
        view(activity, R.id.saveDetails).performClick();
        waitFor(() -> ConfigData.sharedConfigData().user != null);
        assertEquals("Ravi Stores", ConfigData.sharedConfigData().user.getDisplayName());
        assertEquals("2001-01-05", ConfigData.sharedConfigData().user.getDob());
        assertTrue(shownFragment(activity) instanceof ProductVerificationFragment);
    }

    @Test
    public void profileMistakesAreReported() throws Exception {
        DashboardActivity activity = editScreen();
        ((EditText) view(activity, R.id.retailOutletName)).setText("");
        view(activity, R.id.saveDetails).performClick();
        // An empty name is refused before any request is made.
        assertEquals("Name can not be empty.", alertText());

        ((EditText) view(activity, R.id.retailOutletName)).setText("Ravi Stores");
        // A forged token for brand 1 makes the save request fail.
        application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("1token_key", "forged").commit();
        view(activity, R.id.saveDetails).performClick();
        assertEquals("Failed to update user details.", alertText());
    }

    @Test
    public void leavingBeforeTheSaveIsAnsweredAndRestartingAreQuiet() throws Exception {
        DashboardActivity activity = editScreen();
        ((EditText) view(activity, R.id.retailOutletName)).setText("Ravi Stores");
        view(activity, R.id.saveDetails).performClick();
        // Recreating before the save is answered must not stop it reaching the server; reading
        // userinfo directly shows the new name was stored.
        dashboardController.recreate();
        settle();
        assertTrue(get("/public/admin/data/api/userinfo?mobile_no=" + MOBILE + "&token_key=" + signIn(MOBILE)).contains("Ravi Stores"));

        shadowOf(dashboardController.get()).clickMenuItem(1);
        assertTrue(shownFragment(dashboardController.get()) instanceof UserProfileFragment);
        // A dashboard restored from saved state opens on product verification, not on the profile
        // that was open.
        assertTrue(shownFragment(restoredDashboard()) instanceof ProductVerificationFragment);
    }

    @Test
    public void croppedPhotoIsUploaded() throws Exception {
        final DashboardActivity activity = editScreen();
        view(activity, R.id.userImage).performClick();
        // Tapping the photo starts the cropper; crop completes it, and the upload reports success
        // in an alert.
        crop(activity);
        assertEquals("Image uploaded.", alertText());

        // loadData refreshes the user, whose user_image names a file the server serves as a JPEG
        // thumbnail of nonzero length.
        activity.loadData();
        waitFor(() -> ConfigData.sharedConfigData().user.getUser_image() != null);
        URLConnection thumb = new URL(backend.url() + "/public/thumbs/" + ConfigData.sharedConfigData().user.getUser_image()).openConnection();
        assertEquals("image/jpeg", thumb.getContentType());
        assertTrue(thumb.getContentLength() > 0);
    }

    @Test
    public void failedUploadIsReported() throws Exception {
        DashboardActivity activity = editScreen();
        // With a forged token the upload after cropping fails and an alert asks to retry.
        application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("1token_key", "forged").commit();
        view(activity, R.id.userImage).performClick();
        crop(activity);
        assertEquals("Failed to upload image. Please try again", alertText());
    }
}
