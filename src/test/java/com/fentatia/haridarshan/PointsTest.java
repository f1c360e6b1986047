/*
 * Drives the dashboard's point history, point details, receiver search and send-points screens,
 * asserting on the rows, alerts and balances a user would see. Server state is set up first by
 * direct GET calls made with a token from signIn. A menu click then opens a screen, and rows waits
 * for its list to fill. Forging the stored token makes the app's next request fail, which is how
 * each failure alert is reached.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.fragment.PointDetailsFragment;
import com.fentatia.haridarshan.fragment.PointHistoryFragment;
import com.fentatia.haridarshan.fragment.ProductVerificationFragment;
import com.fentatia.haridarshan.fragment.SearchDealerFragment;
import com.fentatia.haridarshan.fragment.SendPointsFragment;
import com.fentatia.haridarshan.model.ConfigData;

import org.junit.Test;

/**
 * Jobs 13 to 16: point history and its details, finding a receiver and sending points.
 */
public class PointsTest extends AppTestCase {

    /**
     * Menu item ids passed to clickMenuItem; the profile uses id 1, so history and sending are 2
     * and 3.
     */
    private static final int MENU_POINT_HISTORY = 2;
    private static final int MENU_SEND_POINTS = 3;

    /**
     * Reads the text of a TextView found by id inside one list row; the cast fails if the id names
     * another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the productList ListView has an adapter and exactly count child views, so asking
     * for 2 rows blocks while only 0 or 1 are laid out; the list is looked up once, so a recreated
     * activity needs a fresh call.
     */
    private static ListView rows(Activity activity, final int count) throws Exception {
        final ListView list = (ListView) view(activity, R.id.productList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /**
     * Overwrites brand 1's stored token under 1token_key, so the next request from the app carries
     * a token the server rejects and the failure path is taken.
     */
    private void forgeToken() {
        application.getSharedPreferences("Mobile_Verification_Settings", 0).edit().putString("1token_key", "forged").commit();
    }

    @Test
    public void historyListsEarningsAndSendingsAndOpensDetails() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        // The token lets the test credit a code and send 20 points straight through the server
        // before the history screen is opened.
        String token = signIn(MOBILE);
        get("/public/admin/data/api/srandcode?code=ABC123&auth_medium=MNL&mobile_no=" + MOBILE + "&token_key=" + token);
        get("/public/gratifunctions/sendpoints?send_point=20&receiver_mobile_no=9812345678&mobile_no=" + MOBILE + "&token_key=" + token);
        shadowOf(activity).clickMenuItem(MENU_POINT_HISTORY);
        // Two rows are expected: the ABC123 credit first, then the sending of 20 points.
        ListView list = rows(activity, 2);
        View earned = list.getChildAt(0);
        assertEquals("ABC123", text(earned, R.id.couponType));
        // A credited row shows the credit amount, 10 for ABC123, and the label Registered.
        assertEquals("10", text(earned, R.id.points));
        assertEquals("Registered", text(earned, R.id.pointStatus));
        // The date is a two-digit day, a three-letter month and a two-digit year, for example 05
        // Jan, 17.
        assertTrue(text(earned, R.id.date).matches("\\d\\d \\w{3}, \\d\\d"));
        assertEquals("20", text(list.getChildAt(1), R.id.points));
        assertEquals("Sent", text(list.getChildAt(1), R.id.pointStatus));

        get("/public/admin/data/api/srandcode?code=PQR456&auth_medium=MNL&mobile_no=" + MOBILE + "&token_key=" + token);
        ((PointHistoryFragment) shownFragment(activity)).onRefresh();
        // Crediting PQR456 and calling onRefresh brings a third row, but the first row is still
        // the ABC123 credit whose details are checked below.
        rows(activity, 3).getChildAt(0).performClick();
        assertTrue(shownFragment(activity) instanceof PointDetailsFragment);
        ListView details = (ListView) view(activity, R.id.pointDetailsList);
        waitFor(() -> details.getChildCount() > 0);
        // Joins each detail row as name=value; so the expected run of rows can be matched in order
        // with one contains check.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < details.getChildCount(); i++) {
            shown.append(text(details.getChildAt(i), R.id.name)).append('=').append(text(details.getChildAt(i), R.id.detail)).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("Code=ABC123;Code Status=Success;Point=10;Point Status=Earned;Channel=MNL;"));
        // A credited code has no sender, so that row shows a dash.
        assertTrue(shown.toString(), shown.toString().contains("Sender=-;"));
    }

    @Test
    public void noHistoryShowsTheEmptyViewAndFailureAnAlert() throws Exception {
        // This number has no history, so the list settles at zero rows and the empty view is
        // shown.
        DashboardActivity activity = dashboard("919800011122");
        shadowOf(activity).clickMenuItem(MENU_POINT_HISTORY);
        rows(activity, 0);
        assertEquals(View.VISIBLE, view(activity, R.id.emptyElement).getVisibility());

        // With a forged token the refresh request fails and the fragment reports it in an alert.
        forgeToken();
        ((PointHistoryFragment) shownFragment(activity)).onRefresh();
        assertEquals("Failed to load point history", alertText());
    }

    /**
     * Types a number into the dealer search box and presses search; the outcome is either an alert
     * or SendPointsFragment.
     */
    private void search(DashboardActivity activity, String number) throws Exception {
        ((EditText) view(activity, R.id.dealerNumber)).setText(number);
        view(activity, R.id.searchDealer).performClick();
    }

    @Test
    public void receiverIsFoundAndPointsAreSent() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        shadowOf(activity).clickMenuItem(MENU_SEND_POINTS);
        // The account starts with 120 points; sending 20 leaves 100 on the backend and in the
        // reloaded user.
        assertEquals("120", ((TextView) view(activity, R.id.totalPoints)).getText().toString());
        search(activity, "9812345678");
        waitFor(() -> shownFragment(activity) instanceof SendPointsFragment);
        assertEquals("Anita Desai", ((TextView) view(activity, R.id.dealerName)).getText().toString());
        assertEquals("Rajasthan, India", ((TextView) view(activity, R.id.address)).getText().toString());

        ((EditText) view(activity, R.id.transferPoint)).setText("20");
        view(activity, R.id.transferPoints).performClick();
        SweetAlertDialog done = alert();
        assertEquals("Point transferred", done.getTitleText());
        assertEquals(100, backend.pointsOf(MOBILE));
        // Clearing the shared user lets the test wait for the reload triggered by confirming the
        // alert, instead of reading the user left from before the transfer.
        ConfigData.sharedConfigData().user = null;
        done.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> ConfigData.sharedConfigData().user != null);
        assertEquals("100", ConfigData.sharedConfigData().user.getPoints());
        assertTrue(shownFragment(activity) instanceof ProductVerificationFragment);
    }

    @Test
    public void receiverMistakesAreRefused() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        shadowOf(activity).clickMenuItem(MENU_SEND_POINTS);
        // Five digits fails the ten-digit check; 9876543210 is the signed-in user's own number;
        // 9999999999 is well formed but unknown to the server.
        search(activity, "12345");
        assertEquals("Please enter valid mobile number.", alertText());
        search(activity, "9876543210");
        assertEquals("You can not send point(s) to yourself. Please check if its a typo mistake.", alertText());
        search(activity, "9999999999");
        assertEquals("Receiver not found. Please check the mobile number.", alertText());
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        DashboardActivity rotated = dashboard(MOBILE);
        shadowOf(rotated).clickMenuItem(MENU_SEND_POINTS);
        search(rotated, "9812345678");
        // Recreating while the receiver search is in flight must not crash or disturb the new
        // activity.
        dashboardController.recreate();
        settle();

        DashboardActivity sender = dashboardController.get();
        shadowOf(sender).clickMenuItem(MENU_SEND_POINTS);
        search(sender, "9812345678");
        waitFor(() -> shownFragment(sender) instanceof SendPointsFragment);
        ((EditText) view(sender, R.id.transferPoint)).setText("20");
        view(sender, R.id.transferPoints).performClick();
        // The activity is recreated before the transfer is answered; 120 minus 20 leaves 100, so
        // the transfer is counted exactly once even though the screen that asked for it is gone.
        dashboardController.recreate();
        settle();
        assertEquals(100, backend.pointsOf(MOBILE));
    }

    @Test
    public void screensComeBackAfterARotationOrARestart() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        get("/public/admin/data/api/srandcode?code=ABC123&auth_medium=MNL&mobile_no=" + MOBILE + "&token_key=" + signIn(MOBILE));
        shadowOf(activity).clickMenuItem(MENU_POINT_HISTORY);
        // A single credit gives one row, and clicking it opens its details before the activity is
        // recreated.
        rows(activity, 1).getChildAt(0).performClick();
        assertTrue(shownFragment(activity) instanceof PointDetailsFragment);
        dashboardController.recreate();

        // For both the history and send screens, restoredDashboard must come back on
        // ProductVerificationFragment rather than on the screen that was open.
        for (int menu : new int[]{MENU_POINT_HISTORY, MENU_SEND_POINTS}) {
            activity = dashboard(MOBILE);
            shadowOf(activity).clickMenuItem(menu);
            shownFragment(activity);
            assertTrue(shownFragment(restoredDashboard()) instanceof ProductVerificationFragment);
        }
        activity = dashboard(MOBILE);
        shadowOf(activity).clickMenuItem(MENU_SEND_POINTS);
        // With the brand forgotten, the search screen is still shown right after the search.
        forgetBrand();
        search(activity, "9812345678");
        assertTrue(shownFragment(activity) instanceof SearchDealerFragment);

        DashboardActivity sender = dashboard(MOBILE);
        shadowOf(sender).clickMenuItem(MENU_SEND_POINTS);
        search(sender, "9812345678");
        waitFor(() -> shownFragment(sender) instanceof SendPointsFragment);
        // Even the send screen reached by a successful search is not restored; the restored
        // dashboard starts on product verification.
        assertTrue(shownFragment(restoredDashboard()) instanceof ProductVerificationFragment);
    }

    @Test
    public void sendingMistakesAreRefused() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        shadowOf(activity).clickMenuItem(MENU_SEND_POINTS);
        search(activity, "9812345678");
        waitFor(() -> shownFragment(activity) instanceof SendPointsFragment);
        // An empty amount is refused first; 121 is one more than the 120-point balance and is
        // refused as insufficient.
        view(activity, R.id.transferPoints).performClick();
        assertEquals("Please enter points.", alertText());
        ((EditText) view(activity, R.id.transferPoint)).setText("121");
        view(activity, R.id.transferPoints).performClick();
        assertEquals("Your account has insufficient points.", alertText());

        // With a forged token the transfer request fails, and the balance stays at 120.
        forgeToken();
        ((EditText) view(activity, R.id.transferPoint)).setText("20");
        view(activity, R.id.transferPoints).performClick();
        assertEquals("Failed to transfer points", alertText());
        assertEquals(120, backend.pointsOf(MOBILE));
    }
}
