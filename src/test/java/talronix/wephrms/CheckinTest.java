/*
 * Drives the check-in screens against the test service, which is seeded with three check-ins for
 * today: one checked out, one open and one cancelled. Each test logs in through the base class,
 * builds activities and polls with waitFor until the service has answered. It then compares what
 * the views show with the service's own records. openCheckOut follows the real path from the list
 * to ApplyCheckOutActivity: it taps a row and relaunches with the Intent the list started, so the
 * stored attendance id and the fetch by id are tested together.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import hrmsservice.HrmsService;
import talronix.wephrms.util.preferances;

/** Ravi's check-ins, all today: 1 Initech checked out, 2 Acme Traders open, 3 Globex cancelled. */
public class CheckinTest extends ServiceTestBase {
    /**
     * Matches the on-screen time format: the date, two spaces, then hours and minutes, so a 09:05
     * check-in shows as its date followed by "  09:05".
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd  HH:mm");

    @Test
    public void myCheckinsListsTheChosenRangeAndOnlyActiveRowsOpenCheckOut() {
        loginAs("ravi");
        MyCheckinsActivity list = Robolectric.buildActivity(MyCheckinsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.mycheckin_list);
        waitFor(() -> rows.getAdapter() != null);
        // A start date after the end date: no rows, and none left on screen.
        DailyAttendanceTest.pick(list, R.id.mycheckin_ll_from, LocalDate.now().plusDays(1));
        // An inverted range still sends a request, the second after the one made on opening, and
        // the list then drops its adapter instead of keeping today's rows.
        waitFor(() -> service.requestCount("GetCheckinByUserID") == 2 && !list.progress.isShowing());
        assertNull(rows.getAdapter());
        // Choose yesterday as the start date: the list is fetched again for that range.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        DailyAttendanceTest.pick(list, R.id.mycheckin_ll_from, yesterday);
        waitFor(() -> service.requestCount("GetCheckinByUserID") == 3 && rows.getAdapter() != null);
        // The last recorded call carries the picked start date in LocalDate.toString() form as its
        // FromDate parameter.
        assertEquals(yesterday.toString(), service.calls.get(service.calls.size() - 1).params.get("FromDate"));
        // Yesterday to today covers all three seeded check-ins, since they are all from today.
        waitFor(() -> rows.getAdapter().getCount() == 3);

        // A sorted set lets the names be compared in one fixed order, whatever order the rows
        // arrive in.
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < 3; i++) {   // newest check-in first, so the order depends on the time of day
            View row = rows.getAdapter().getView(i, null, rows);
            // Each row is matched back to its seeded record by customer name, so the expected
            // values come from the service rather than from literals.
            HrmsService.Checkin c = checkinOf(text(row, R.id.item_checkin_txt_clientname));
            shown.add(c.customerName);
            assertEquals(c.ticketNo, text(row, R.id.item_checkin_txt_ticketno));
            assertEquals(c.checkInTime.format(SHOWN), text(row, R.id.item_checkin_txt_intime));
            // An open check-in has no out time or hours, and the row shows empty text for both.
            assertEquals(c.checkOutTime == null ? "" : c.checkOutTime.format(SHOWN), text(row, R.id.item_checkin_txt_outtime));
            assertEquals(c.totalTimeSpend == null ? "" : c.totalTimeSpend, text(row, R.id.item_checkin_txt_hours));
            // The status column is blank for active rows and reads Cancelled for the inactive one.
            assertEquals(c.active ? "" : "Cancelled", text(row, R.id.item_checkin_txt_status));
        }
        assertEquals("[Acme Traders, Globex Ltd, Initech]", shown.toString());

        tap(rows, "Globex Ltd");   // cancelled: opens nothing
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started and the stored id stays empty, so the cancelled row neither
        // navigates nor overwrites the saved id.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("", preferances.getattandanceid(context));

        tap(rows, "Acme Traders");
        waitForStarted(list, ApplyCheckOutActivity.class);
        // The open check-in has id 2, saved as decimal text before ApplyCheckOutActivity starts.
        assertEquals("2", preferances.getattandanceid(context));
    }

    @Test
    public void checkOutSendsRemarksHoursLocationAndAddressThenOpensMyCheckins() {
        ApplyCheckOutActivity screen = openCheckOut("Acme Traders");
        assertEquals("Acme Traders", text(screen, R.id.applycheckin_edt_clientname));
        assertEquals("12 MG Road, Pune", text(screen, R.id.applycheckin_edt_address));
        assertEquals("Wile Coyote", text(screen, R.id.applycheckin_edt_contactperson));
        assertEquals("T-101", text(screen, R.id.applycheckin_edt_ticketnumber));
        assertEquals("Install the new router", text(screen, R.id.applycheckout_edt_inremarks));
        // The hours are read before checking out, because this shown value is what gets sent and
        // stored.
        String hours = text(screen, R.id.applycheckout_edt_totalhrs);

        ((EditText) screen.findViewById(R.id.applycheckout_edt_remarks)).setText("Router installed");
        screen.findViewById(R.id.applychcekout_btn_checkout).performClick();
        waitForStarted(screen, MyCheckinsActivity.class);

        HrmsService.Checkin c = service.checkin(2);
        assertNotNull(c.checkOutTime);
        // Seconds are dropped from the check-in time so whole minutes are counted. For example, 95
        // minutes formats as 1.35: the hours, then the minutes after the dot, not a decimal
        // fraction.
        long minutes = Duration.between(c.checkInTime.withSecond(0), c.checkOutTime).toMinutes();
        assertEquals(String.format("%d.%02d", minutes / 60, minutes % 60), hours);
        assertEquals(hours, c.totalTimeSpend);
        assertEquals("Router installed", c.checkoutRemarks);
        // The coordinates are sent as one comma-joined string, and the address name is the one
        // feedLocation supplied.
        assertEquals("18.5204,73.8567", c.checkOutLocation);
        assertEquals("Shivaji Nagar, Pune", c.checkOutLocationName);
    }

    @Test
    public void checkOutNeedsRemarksAndGps() {
        ApplyCheckOutActivity screen = openCheckOut("Acme Traders");
        EditText remarks = screen.findViewById(R.id.applycheckout_edt_remarks);
        screen.findViewById(R.id.applychcekout_btn_checkout).performClick();
        // The remarks check comes first: an empty field gets an inline error and no request is
        // made.
        assertEquals("Please Enter Remarks", String.valueOf(remarks.getError()));

        remarks.setText("Done");
        // With remarks filled in, turning the GPS provider off makes the click stop at a toast. No
        // UpdateCheckinCheckout request is sent and check-in 2 keeps a null out time.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        screen.findViewById(R.id.applychcekout_btn_checkout).performClick();
        waitForToast("Please Turn on the GPS First");
        assertEquals(0, service.requestCount("UpdateCheckinCheckout"));
        assertNull(service.checkin(2).checkOutTime);
    }

    @Test
    public void aCheckedOutCheckinIsShownReadOnlyWithItsRecordedHours() {
        HrmsService.Checkin initech = service.checkin(1);
        initech.checkInTime = initech.checkOutTime = LocalDate.now().atStartOfDay();   // hours since then differ
        initech.totalTimeSpend = "0.00";
        ApplyCheckOutActivity screen = openCheckOut("Initech");
        assertEquals("Initech", text(screen, R.id.applycheckin_edt_clientname));
        // The field shows the recorded 0.00, not hours counted from midnight to now, so a
        // checked-out row displays its stored total.
        assertEquals("0.00", text(screen, R.id.applycheckout_edt_totalhrs));
        assertEquals("Replaced the toner", text(screen, R.id.applycheckout_edt_remarks));
        // A checked-out record is read-only: the remarks field is disabled and both the check-out
        // and cancel buttons are gone.
        assertFalse(screen.findViewById(R.id.applycheckout_edt_remarks).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.applychcekout_btn_checkout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.applychcekout_btn_cancelcheckin).getVisibility());
    }

    @Test
    public void yesCancelsTheCheckin() {
        ApplyCheckOutActivity screen = openCheckOut("Acme Traders");
        screen.findViewById(R.id.applychcekout_btn_cancelcheckin).performClick();
        // The cancel button asks first; only the positive button of the latest dialog sends the
        // cancel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Your Check In Is Cancelled!");
        waitForStarted(screen, MyCheckinsActivity.class);
        // Cancelling marks the record inactive instead of removing it.
        assertFalse(service.checkin(2).active);
    }

    @Test
    public void aDeniedLocationPermissionIsNotAskedForAgainAtOnce() {
        loginAs("ravi");
        preferances.saveattandanceid(context, 2);   // as a tap on the row in My Check Ins does
        ApplyCheckOutActivity screen = Robolectric.buildActivity(ApplyCheckOutActivity.class).setup().get();
        // Without a granted permission, the screen requests fine location when it is created.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The last request is still the same object, so a denial does not trigger an immediate
        // second request.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    /** Logs in as ravi, taps the row in My Check Ins and starts check-out with the Intent it started. */
    private ApplyCheckOutActivity openCheckOut(String customer) {
        loginAs("ravi");
        // Permission is granted and a location fed before any screen opens, so check-out can read
        // coordinates and an address without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedLocation(18.5204, 73.8567, "Shivaji Nagar, Pune");
        MyCheckinsActivity list = Robolectric.buildActivity(MyCheckinsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.mycheckin_list);
        waitFor(() -> rows.getAdapter() != null);
        tap(rows, customer);
        Intent intent = waitForStarted(list, ApplyCheckOutActivity.class);
        // Building the screen from the Intent the list started keeps whatever the list put in it,
        // as in real navigation.
        ApplyCheckOutActivity screen = Robolectric.buildActivity(ApplyCheckOutActivity.class, intent).setup().get();
        // The test waits for exactly one GetCheckinByID call and a filled customer field, so the
        // form is loaded before tests read it.
        waitFor(() -> service.requestCount("GetCheckinByID") == 1 && text(screen, R.id.applycheckin_edt_clientname).length() > 0);
        return screen;
    }

    /**
     * Renders each row fresh and clicks the first one whose customer text matches; if none matches
     * it throws, so a missing row cannot pass silently.
     */
    private static void tap(ListView rows, String customer) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.item_checkin_txt_clientname).equals(customer)) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + customer);
    }

    /**
     * Searches the service's seeded list, not the screen, so a wrongly shown name fails the
     * comparisons that follow.
     */
    private HrmsService.Checkin checkinOf(String customer) {
        for (HrmsService.Checkin c : service.checkins) {
            if (c.customerName.equals(customer)) {
                return c;
            }
        }
        throw new AssertionError("no check-in for " + customer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A second overload exists because Activity and View each declare their own findViewById.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
