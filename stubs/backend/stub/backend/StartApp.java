// Starts the app as a user's phone would, here under Robolectric (the app's host on this machine):
// the stand-in backend on loopback, the app's server settings pointed at it, the permissions
// granted and a device id set; then launches the launcher activity and prints what it shows.
// Run it with: mvn -B -q test -Dtest=StartApp
package stub.backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentatia.haridarshan.activity.ProductCategorySelectorActivity;
import com.fentatia.haridarshan.networking.RequestManager;
import com.fentatia.haridarshan.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static final String DEVICE_ID = "356938035643809";
    private static Backend backend;

    /**
     * Starts a fresh backend, points the app at it, grants the permissions and sets the device id.
     */
    public static Backend prepare() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(0, new File("stubs/backend-data.tsv"));
        RequestManager.MASTER_URL = backend.url();
        Utils.CONNECTIVITY_CHECK_URL = backend.url() + "/";
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        return backend;
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds, as the
     * app's callbacks arrive from the network.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }

    /**
     * The texts of the visible text views under a view, one a line.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        prepare();
        final Activity activity = Robolectric.setupActivity(ProductCategorySelectorActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screenText(activity.getWindow().getDecorView()).contains("\n");
            }
        });
        System.out.println("Backend: " + backend.url() + "\nThe screen shows:\n" + screenText(activity.getWindow().getDecorView()));
    }
}
