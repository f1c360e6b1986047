/*
 * Exercises services that screens call in the background or not at all: the error log sent through
 * Utils, the cropper test activity, the social share adapter, and RequestManager calls for
 * accepting, cancelling, redeeming and images. Answer collects the status and body each
 * RequestManager call delivers, and arrived blocks until either callback has run. params builds
 * the common request map from a number and a token. The last test reflects over RequestManager to
 * check that each map-taking call refuses null or empty parameters through the failure callback.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.fentatia.haridarshan.activity.DashboardActivity;
import com.fentatia.haridarshan.adapter.SocialShareAdapter;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.Utils;
import com.fentatia.nei.activity.TestActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.theartofdev.edmodo.cropper.CropImage;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 17 to 20: the error log, the cropper test screen, the share menu rows and the server calls
 * that no screen makes; then RequestManager's refusals of missing parameters.
 */
public class ServicesTest extends AppTestCase {

    /**
     * Keeps what the server, or RequestManager itself, answers.
     */
    static class Answer extends AsyncHttpResponseHandler {
        /**
         * Stays null until a callback runs, which is what arrived polls for; the boxed Integer
         * keeps a status of 0 distinct from no answer yet.
         */
        Integer status;
        String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            body = new String(responseBody);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure may come with no body, so null is kept rather than converted.
            body = responseBody == null ? null : new String(responseBody);
            status = statusCode;
        }

        Answer arrived() throws Exception {
            waitFor(() -> status != null);
            return this;
        }
    }

    /**
     * Fills the four fields most calls send, then adds more as key, value pairs; more must hold an
     * even count, or more[i + 1] runs past the end of the array.
     */
    private HashMap<String, String> params(String mobile, String token, String... more) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", mobile);
        params.put("token_key", token);
        params.put("imei_no", "356938035643809");
        params.put("brand_id", "1");
        for (int i = 0; i < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        return params;
    }

    @Test
    public void errorLogReachesTheServerWithTheStoredNumberAndToken() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        String token = signIn(MOBILE);
        // Only module and description are passed here, so the entry's mobile_no and token_key show
        // that the log call read the stored number and token itself.
        Utils.sendErrorLogToServer(activity, "Error", "402", "ProductVerificationFragment", "237", "Product verification failed", "MNL");
        waitFor(() -> backend.logEntries().size() == 1);
        Map<String, String> entry = backend.logEntries().get(0);
        assertEquals(MOBILE, entry.get("mobile_no"));
        assertEquals(token, entry.get("token_key"));
        assertEquals("ProductVerificationFragment", entry.get("module_name"));
        assertEquals("Product verification failed", entry.get("error_desc"));
        // app_os ends with the release and code name of the runtime's SDK, which ties this
        // assertion to Android 15.
        assertTrue(entry.get("app_os"), entry.get("app_os").endsWith(" Android 15 VANILLA_ICE_CREAM"));
    }

    @Test
    public void testActivityShowsTheCroppedImage() throws Exception {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        // On start the test activity asks the cropper for a result using CropImage's request code.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        crop(activity);
        final ImageView cropped = (ImageView) activity.findViewById(R.id.CropImageView);
        waitFor(() -> cropped.getDrawable() != null);

        // After recreation no new crop request is made, yet the image view still gets its
        // drawable, so the cropped image outlives the activity.
        controller.recreate();
        assertNull(shadowOf(controller.get()).peekNextStartedActivityForResult());
        final ImageView again = (ImageView) controller.get().findViewById(R.id.CropImageView);
        waitFor(() -> again.getDrawable() != null);
    }

    @Test
    public void shareMenuHasThreeRowsInGridAndList() throws Exception {
        FrameLayout parent = new FrameLayout(application);
        String[] titles = {"Google+", "Facebook", "Message"};
        int[] icons = {R.drawable.gp, R.drawable.fb, R.drawable.ic_google_messenger_icon};
        // The three entries are built twice: grid rows are vertical and list rows horizontal, with
        // titles and icon resources in the same order.
        for (boolean grid : new boolean[]{true, false}) {
            SocialShareAdapter adapter = new SocialShareAdapter(application, grid);
            assertEquals(3, adapter.getCount());
            for (int i = 0; i < 3; i++) {
                View row = adapter.getView(i, null, parent);
                assertEquals(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, ((LinearLayout) row).getOrientation());
                assertEquals(titles[i], ((TextView) row.findViewById(R.id.text_view)).getText().toString());
                assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void pointsHeldForAReceiverAreAcceptedOrCancelled() throws Exception {
        String sender = signIn(MOBILE);
        String receiver = signIn("919812345678");
        // The regex replaces the whole response with the value of point_id; a response without
        // that field comes back unchanged.
        String first = get("/public/gratifunctions/sendpoints?send_point=20&receiver_mobile_no=9812345678&mobile_no=" + MOBILE
                + "&token_key=" + sender).replaceAll(".*\"point_id\":\"([^\"]+)\".*", "$1");
        Answer accepted = new Answer();
        RequestManager.acceptPointReceived(params("919812345678", receiver, "point_id", first, "lati", "0.0", "longi", "0.0"), accepted);
        assertEquals(200, (int) accepted.arrived().status);
        // Accepting the 20 points leaves the receiver at 60.
        assertEquals(60, backend.pointsOf("919812345678"));

        String second = get("/public/gratifunctions/sendpoints?send_point=30&receiver_mobile_no=9812345678&mobile_no=" + MOBILE
                + "&token_key=" + sender).replaceAll(".*\"point_id\":\"([^\"]+)\".*", "$1");
        // The sender had 120 and has given 20 and then 30: 120 - 20 - 30 = 70; cancelling the 30
        // returns it, giving 100.
        assertEquals(70, backend.pointsOf(MOBILE));
        Answer cancelled = new Answer();
        RequestManager.cancelPointSent(params(MOBILE, sender, "point_id", second), cancelled);
        assertEquals(200, (int) cancelled.arrived().status);
        assertEquals(100, backend.pointsOf(MOBILE));
    }

    @Test
    public void pointsAreRedeemedAndListed() throws Exception {
        String token = signIn(MOBILE);
        Answer redeemed = new Answer();
        RequestManager.redeemPoints(params(MOBILE, token), redeemed);
        // Redeeming takes the whole 120-point balance, leaving 0, and the redemption history
        // reports the same 120.
        assertTrue(redeemed.arrived().body.contains("\"redeemed_points\":\"120\""));
        assertEquals(0, backend.pointsOf(MOBILE));
        Answer history = new Answer();
        RequestManager.redeemHistory(params(MOBILE, token), history);
        assertTrue(history.arrived().body.contains("\"redeemed_points\":\"120\""));
    }

    @Test
    public void imageCallsGetTheServersAnswer() throws Exception {
        Answer logo = new Answer();
        HashMap<String, String> image = new HashMap<>();
        image.put("image_url", backend.url() + "/images/1_logo.png");
        RequestManager.getBrandLogoFromServer(image, logo);
        // The logo URL is fetched as given; the PNG file signature in its first bytes puts the
        // letters PNG in the body.
        assertTrue(logo.arrived().body.contains("PNG"));

        Answer upload = new Answer();
        RequestManager.uploadImage(params(MOBILE, signIn(MOBILE)), upload);
        // With only the common parameters and no image, the server answers 400 with this text.
        assertEquals(400, (int) upload.arrived().status);
        assertEquals("No image received", upload.body);
    }

    @Test
    public void missingParametersAreRefused() throws Exception {
        // Picks each public method taking a HashMap and one more argument; invoke gets a null
        // receiver, so every picked method has to be static.
        for (Method call : RequestManager.class.getMethods()) {
            if (call.getParameterTypes().length != 2 || call.getParameterTypes()[0] != HashMap.class) {
                continue;
            }
            Answer none = new Answer();
            call.invoke(null, null, none);
            // A null map gets status 1000 and a fixed message from RequestManager itself; an empty
            // map also gets 1000, but only the presence of a message is checked.
            assertEquals(call.getName(), 1000, (int) none.status);
            assertEquals("Request parameters are not available", none.body);

            Answer empty = new Answer();
            call.invoke(null, new HashMap<String, String>(), empty);
            assertEquals(call.getName(), 1000, (int) empty.status);
            assertNotNull(empty.body);
        }
    }
}
