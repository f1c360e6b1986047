/*
 * Robolectric tests that drive the dashboard by clicking its buttons, typing into the code field
 * or feeding it a scan result, then check what the app shows and what the backend recorded.
 * Verification answers appear as a CustomDialogClass: resultDialog waits for one and clears the
 * shadow's record, so each call needs a new dialog, and assertResult compares its icon resource
 * and message. Points are read straight from backend, so a credit can be checked even when no
 * dialog is inspected. The carousel and events tests check only views and the shown fragment.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentatia.haridarshan.activity.BarCodeScannerActivity;
import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.adapter.GalleryAdapter;
import com.fentatia.haridarshan.fragment.ComingSoonFragment;
import com.fentatia.haridarshan.fragment.CustomDialogClass;
import com.fentatia.haridarshan.fragment.ProductVerificationFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 6 to 9: the dashboard's code verification, typed and scanned, its scheme carousel and
 * events screen.
 */
public class VerificationTest extends AppTestCase {

    /**
     * Polls until the newest dialog is a result dialog; the reset after it means a later call
     * waits for a fresh dialog instead of returning this one again.
     */
    private static CustomDialogClass resultDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
        CustomDialogClass dialog = (CustomDialogClass) ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return dialog;
    }

    private static void assertResult(CustomDialogClass dialog, int icon, String message) {
        assertEquals(message, dialog.confirmationMessage.getText().toString());
        // The icon is compared by the drawable resource id it was made from, as recorded by
        // Robolectric's shadow.
        assertEquals(icon, shadowOf(dialog.confirmationIcon.getDrawable()).getCreatedFromResId());
    }

    private static void type(DashboardActivity activity, String code) throws Exception {
        ((EditText) view(activity, R.id.productCode)).setText(code);
    }

    @Test
    public void typedCodeIsVerifiedOnceThenUsed() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        type(activity, "ABC123");
        view(activity, R.id.fab2).performClick();
        // The message is the answer's msg1 and msg2 joined by a newline; 130 is the balance after
        // this code's 10 points, and the field is emptied after a success.
        assertResult(resultDialog(), R.drawable.tick, "Genuine Sunrise Paints product\n10 points credited");
        assertEquals(130, backend.pointsOf(MOBILE));
        assertEquals("", ((EditText) view(activity, R.id.productCode)).getText().toString());

        type(activity, "ABC123");
        // Pressing Enter in the code field starts verification just as the button does.
        view(activity, R.id.productCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        CustomDialogClass used = resultDialog();
        assertEquals(R.drawable.tick, shadowOf(used.confirmationIcon.getDrawable()).getCreatedFromResId());
        // Only the start is checked because the second line carries the date the code was
        // registered; the icon stays a tick and the balance does not change.
        assertTrue(used.confirmationMessage.getText().toString().startsWith("This code is already registered"));
        assertEquals(130, backend.pointsOf(MOBILE));
    }

    @Test
    public void unknownCodeShowsACrossAndMsg3IsShownAsHtml() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        type(activity, "NOPE00");
        view(activity, R.id.fab2).performClick();
        assertResult(resultDialog(), R.drawable.cross, "Code not found\nThis product may not be genuine");

        type(activity, "XYZ789");
        view(activity, R.id.fab2).performClick();
        CustomDialogClass dialog = resultDialog();
        // XYZ789 has a third message, which the dialog loads into its web view as HTML rather than
        // into the text.
        assertTrue(shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data.contains("lucky draw"));
    }

    @Test
    public void emptyCodeMissingBrandAndServerErrorAreReported() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        view(activity, R.id.fab2).performClick();
        // An empty field gives an alert instead of a result dialog.
        assertEquals("Please enter scratched code first.", alertText());

        type(activity, "XYZ789");
        view(activity, R.id.fab2).performClick();
        resultDialog();
        // The stored token is overwritten after a good verification, so the next request is
        // refused by the backend with Invalid token.
        application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("1token_key", "forged").commit();
        type(activity, "ABC123");
        view(activity, R.id.fab2).performClick();
        CustomDialogClass failed = resultDialog();
        assertResult(failed, R.drawable.cross, "Product verification failed. Invalid token\n");
        // A failed answer hides the web view; 145 is the balance after XYZ789 alone, so the
        // refused ABC123 added nothing.
        assertEquals(View.GONE, failed.webView.getVisibility());
        assertEquals(145, backend.pointsOf(MOBILE));

        // The restored dashboard has no brand chosen, so verification stops at the brand check.
        DashboardActivity restored = restoredDashboard();
        type(restored, "ABC123");
        view(restored, R.id.fab2).performClick();
        assertEquals("Please select a brand first", alertText());
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        type(activity, "ABC123");
        view(activity, R.id.fab2).performClick();
        // The activity is recreated while the answer is still pending; the balance shows the code
        // was still credited on the server although no dialog is checked.
        dashboardController.recreate();
        settle();
        assertEquals(130, backend.pointsOf(MOBILE));

        // The same again with a forged token, so the pending answer is an error; with no
        // assertion, this part passes as long as nothing throws.
        application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("1token_key", "forged").commit();
        type(dashboardController.get(), "PQR456");
        view(dashboardController.get(), R.id.fab2).performClick();
        dashboardController.recreate();
        settle();
    }

    @Test
    public void scannedCodeIsVerifiedAsQrc() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        String token = signIn(MOBILE);
        // The camera feature decides whether the scan button opens the scanner; the next test
        // turns it off.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        view(activity, R.id.fab).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner is built from the intent the dashboard sent and given a decoded QR result,
        // and its result is then handed back to the dashboard through receiveResult.
        BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan).create().get();
        scanner.handleResult(new Result("PQR456", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertResult(resultDialog(), R.drawable.tick, "Genuine Sunrise Paints product\n5 points credited");
        // The history is fetched directly with a fresh token, reading the whole body as one token;
        // QRC in win_channel is the auth_medium the app sent with the scanned code.
        String history = new Scanner(new URL(backend.url() + "/public/gratifunctions/pointhistory?mobile_no=" + MOBILE
                + "&token_key=" + token).openStream()).useDelimiter("\\A").next();
        assertTrue(history.contains("\"win_channel\":\"QRC\""));
    }

    @Test
    public void scanningWithoutCameraIsRefused() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        view(activity, R.id.fab).performClick();
        assertEquals("Rear Facing Camera Unavailable", alertText());
    }

    /**
     * Reads the background colour of the overlay in the item at position; the holder must already
     * be laid out, so callers check it for null first.
     */
    private static int overlayColor(DiscreteScrollView picker, int position) {
        GalleryAdapter.ViewHolder holder = (GalleryAdapter.ViewHolder) picker.findViewHolderForAdapterPosition(position);
        return ((ColorDrawable) holder.itemView.findViewById(R.id.overlay).getBackground()).getColor();
    }

    @Test
    public void schemeCarouselMovesOnAndWraps() throws Exception {
        final DashboardActivity activity = dashboard(MOBILE);
        view(activity, R.id.fab3).performClick();
        final DiscreteScrollView picker = (DiscreteScrollView) view(activity, R.id.item_picker);
        assertEquals(4, picker.getAdapter().getItemCount());
        final int current = activity.getResources().getColor(R.color.galleryCurrentItemOverlay);
        // Waits until item 0 is laid out and shows the current-item overlay.
        waitFor(() -> picker.findViewHolderForAdapterPosition(0) != null && overlayColor(picker, 0) == current);

        // Half a width leaves the picker between items 0 and 1, where both have the same overlay
        // and neither shows the current colour.
        picker.scrollBy(picker.getWidth() / 2, 0);
        assertEquals(overlayColor(picker, 0), overlayColor(picker, 1));
        assertTrue(overlayColor(picker, 1) != current);
        // Each press of the share button moves to the next of the four schemes and marks it
        // current.
        for (final int next : new int[]{1, 2, 3}) {
            view(activity, R.id.fab_share).performClick();
            waitFor(() -> picker.getCurrentItem() == next && overlayColor(picker, next) == current);
        }
        // A fourth press on the last item wraps back to item 0.
        view(activity, R.id.fab_share).performClick();
        waitFor(() -> picker.getCurrentItem() == 0);
        // Home returns to the verification screen.
        view(activity, R.id.home).performClick();
        assertTrue(shownFragment(activity) instanceof ProductVerificationFragment);
    }

    @Test
    public void eventsShowComingSoon() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        view(activity, R.id.fab1).performClick();
        assertTrue(shownFragment(activity) instanceof ComingSoonFragment);
        // The coming-soon fragment's root view is itself the TextView holding the text.
        assertEquals("Coming soon", ((TextView) shownFragment(activity).getView()).getText().toString());
    }
}
