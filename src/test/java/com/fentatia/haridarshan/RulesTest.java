/*
 * Checks the small rules the screens depend on, without a dashboard or server: Utils' mobile,
 * country-code and product-code checks, and its conversions between the display date form and the
 * API form. It also checks the status labels and amounts that PointHistoryListAdapter and
 * PointDetailsFragment derive from a PointHistory. Rows are built directly through getView on a
 * throwaway parent, so no list has to be laid out.
 */
package com.fentatia.haridarshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.haridarshan.adapter.PointHistoryListAdapter;
import com.fentatia.haridarshan.fragment.PointDetailsFragment;
import com.fentatia.haridarshan.model.PointHistory;
import com.fentatia.haridarshan.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: input checks, date formats and point status labels.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void mobileNumberIsTenDigitsNotStartingWithZero() {
        // Valid only as exactly ten digits with a nonzero first digit; a leading zero, nine or
        // eleven digits, a plus sign, a letter or null are each refused.
        assertTrue(Utils.isValidMobileNumber("9876543210"));
        for (String wrong : new String[]{"0876543210", "987654321", "98765432100", "+919876543210", "98765a3210", null}) {
            assertFalse(wrong, Utils.isValidMobileNumber(wrong));
        }
    }

    @Test
    public void countryCodeIsTwoDigits() {
        // Exactly two digits: one digit, a plus sign, three digits and null are refused.
        assertTrue(Utils.isValidCountryCode("91"));
        for (String wrong : new String[]{"1", "+91", "911", null}) {
            assertFalse(wrong, Utils.isValidCountryCode(wrong));
        }
    }

    @Test
    public void productCodeIsAnyNonEmptyText() {
        // Any nonempty text passes, even a single space; only empty and null fail.
        assertTrue(Utils.isValidProductCode(" "));
        assertFalse(Utils.isValidProductCode(""));
        assertFalse(Utils.isValidProductCode(null));
    }

    @Test
    public void datesConvertBetweenDisplayAndApiFormats() {
        assertEquals("05 Jan, 2017", Utils.formatDate("2017-01-05"));
        // Parsing accepts an unpadded month and day, so 2001-1-5 displays as 05 Jan, 2001; text in
        // neither form comes back unchanged in either direction.
        assertEquals("05 Jan, 2001", Utils.formatDate("2001-1-5"));
        assertEquals("2017-01-05", Utils.formatDateForAPI("05 Jan, 2017"));
        assertEquals("not a date", Utils.formatDate("not a date"));
        assertEquals("not a date", Utils.formatDateForAPI("not a date"));
    }

    /**
     * Builds an entry whose only varying fields are the two status codes and the debit/credit
     * flag; credit is 10 and debit 20, so the shown amount reveals which one a row used.
     */
    private static PointHistory point(String pointStatus, String status, String debitCredit) {
        PointHistory point = new PointHistory();
        point.setAuthDate("2017-01-05 10:20:30");
        point.setWinCode("ABC123");
        point.setPointStatus(pointStatus);
        point.setStatus(status);
        point.setDebitCreditStatus(debitCredit);
        point.setCreditPoint("10");
        point.setDebitPoint("20");
        return point;
    }

    @Test
    public void historyRowsLabelTheirPointStatus() {
        // Each case is point status, code status, flag, expected label and expected amount;
        // lowercase ps and c act like PS and C, Used in either status gives Already Registered,
        // and the NA and ZZ rows take their label from the code status.
        String[][] cases = {{"PE", "Success", "C", "Registered", "10"}, {"ps", "Sent", "D", "Sent", "20"},
                {"PR", "Received", "c", "Received", "10"}, {"Used", "x", "C", "Already Registered", "10"},
                {"NA", "Used", "D", "Already Registered", "20"}, {"NA", "Invalid", "D", "Invalid", "20"},
                {"ZZ", "Pending", "D", "Pending", "20"}};
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (String[] c : cases) {
            PointHistoryListAdapter adapter = new PointHistoryListAdapter(RuntimeEnvironment.getApplication(),
                    new ArrayList<>(Arrays.asList(point(c[0], c[1], c[2]))));
            View row = adapter.getView(0, null, parent);
            assertEquals(c[0], c[3], ((TextView) row.findViewById(R.id.pointStatus)).getText().toString());
            assertEquals(c[0], c[4], ((TextView) row.findViewById(R.id.points)).getText().toString());
            // The auth time 2017-01-05 10:20:30 shows as 05 Jan, 17: a two-digit year and no time.
            assertEquals("05 Jan, 17", ((TextView) row.findViewById(R.id.date)).getText().toString());
        }
    }

    /**
     * Hosts a PointDetailsFragment in a plain activity, commits it at once with commitNow, and
     * maps each row's name to its detail in adapter order.
     */
    private static Map<String, String> details(PointHistory point) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new PointDetailsFragment(point)).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.pointDetailsList);
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.detail)).getText().toString());
        }
        return shown;
    }

    @Test
    public void detailsLabelTheirPointStatus() {
        assertEquals("Earned", details(point("PE", "Success", "C")).get("Point Status"));
        // The details label differs from the list label: NA with Used reads Not Applicable here,
        // not Already Registered.
        assertEquals("Not Applicable", details(point("NA", "Used", "D")).get("Point Status"));
        assertEquals("Pending", details(point("ZZ", "Pending", "D")).get("Point Status"));
        // With empty status codes both statuses show a dash and no Point row appears at all,
        // whereas PS/Sent with the debit flag shows the 20-point debit.
        Map<String, String> unlabelled = details(point("", "", "D"));
        assertEquals("-", unlabelled.get("Point Status"));
        assertEquals("-", unlabelled.get("Code Status"));
        assertFalse(unlabelled.containsKey("Point"));
        assertEquals("20", details(point("PS", "Sent", "D")).get("Point"));
    }
}
