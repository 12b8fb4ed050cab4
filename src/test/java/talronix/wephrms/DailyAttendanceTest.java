/*
 * Tests mark-in through DailyAttendanceActivity and the date-range list in
 * MyDailyAttendanceActivity against the service's seeded attendance. Every test grants fine
 * location first. openMarkIn logs in and waits for the screen's opening check to finish, which is
 * shown by its progress dialog closing. The static pick and text helpers are shared with other
 * test classes for driving date pickers and reading row text.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hrmsservice.HrmsService;
import talronix.wephrms.util.preferances;

/** Mark in (DailyAttendanceActivity) and the attendance list (MyDailyAttendanceActivity). */
public class DailyAttendanceTest extends ServiceTestBase {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private DailyAttendanceActivity openMarkIn(String login) {
        loginAs(login);
        DailyAttendanceActivity screen = Robolectric.buildActivity(DailyAttendanceActivity.class,
                new Intent(context, DailyAttendanceActivity.class)).setup().get();
        // The screen asks the service on opening whether the user has already marked in, and that
        // answer decides whether the button is enabled.
        waitFor(() -> !screen.progress.isShowing());
        return screen;
    }

    @Test
    public void markInSendsTimeLocationAndAddressThenOpensTheDashboard() {
        feedLocation(18.5308, 73.8475, "Deccan Gymkhana, Pune");
        DailyAttendanceActivity screen = openMarkIn("ravi");
        Button markIn = screen.findViewById(R.id.dailyatt_btn_markin);
        assertTrue(markIn.isEnabled());
        // There is no mark-in yet today, so the status line is hidden and the button is enabled.
        assertEquals(View.GONE, screen.findViewById(R.id.dailyatt_txt_markin).getVisibility());

        markIn.performClick();
        waitForStarted(screen, DailyAttendanceDashboardActivity.class);
        assertEquals("You Have Done Mark In Successfully!", ShadowToast.getTextOfLatestToast());
        // calls.get(1) is the mark-in request, sent after the check made on opening; the user id
        // is sent as a JSON number inside paramList.
        assertTrue(service.calls.get(1).params.get("paramList").contains("\"UserID\":2"));
        HrmsService.Attendance a = service.attendance(5);   // the seed's last id is 4
        assertEquals(2, a.userId);
        // The in time is stamped on the record's own date.
        assertEquals(a.attendanceDate, a.inTime.toLocalDate());
        assertEquals("18.5308,73.8475", a.inLocation);
        assertEquals("Deccan Gymkhana, Pune", a.inLocationName);
    }

    @Test
    public void markInIsRefusedWhenAlreadyMarkedInOrGpsIsOff() {
        DailyAttendanceActivity meena = openMarkIn("meena");
        // A user already marked in today gets a disabled button and the service's message in the
        // status line.
        assertFalse(((Button) meena.findViewById(R.id.dailyatt_btn_markin)).isEnabled());
        assertEquals(HrmsService.ALREADY_MARKED_IN, ((TextView) meena.findViewById(R.id.dailyatt_txt_markin)).getText().toString());

        LocationManager manager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is turned off before the second user's screen opens, so the click ends in a toast
        // and no InsertStartTime request is sent.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DailyAttendanceActivity ravi = openMarkIn("ravi");
        ravi.findViewById(R.id.dailyatt_btn_markin).performClick();
        waitForToast("Please Turn on the GPS First");
        assertEquals(0, service.requestCount("InsertStartTime"));
    }

    @Test
    public void myAttendanceListsTheChosenRangeAndATapOpensMarkOutOfTheRowShown() {
        loginAs("ravi");
        MyDailyAttendanceActivity screen = Robolectric.buildActivity(MyDailyAttendanceActivity.class,
                new Intent(context, MyDailyAttendanceActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.mydailyattendance_list);
        waitFor(() -> !screen.progress.isShowing());
        assertNull(list.getAdapter());   // today..today: ravi has nothing today

        LocalDate from = service.attendance(1).attendanceDate;   // ravi's records 1 (day -2) and 2 (day -1)
        pick(screen, R.id.mydailyatt_ll_from, from);
        waitFor(() -> list.getAdapter() != null);
        // Rows come newest first: row 0 is the earlier day still open, and row 1 is the record
        // already marked out.
        assertEquals(2, list.getAdapter().getCount());
        View yesterday = list.getAdapter().getView(0, null, list), done = list.getAdapter().getView(1, null, list);
        assertEquals(service.attendance(2).attendanceDate + "  09:00", text(yesterday, R.id.item_dailyatt_txt_intime));
        assertEquals("", text(yesterday, R.id.item_dailyatt_txt_outtime));
        // The open record shows an empty out time and Pending, while the marked-out one shows its
        // times, 09:00 hours and Approved.
        assertEquals("Pending", text(yesterday, R.id.item_dailyatt_txt_status));
        assertEquals(from.toString(), text(done, R.id.item_dailyatt_txt_date));
        assertEquals(from + "  18:00", text(done, R.id.item_dailyatt_txt_outtime));
        assertEquals("09:00", text(done, R.id.item_dailyatt_txt_hours));
        assertEquals("Approved", text(done, R.id.item_dailyatt_txt_status));

        // A range with no rows shows none; the range with rows again, and a tap opens the row tapped.
        pick(screen, R.id.mydailyatt_ll_todate, from.minusDays(1));
        // With the to-date before the from-date, the third request returns nothing and the list's
        // adapter is cleared.
        waitFor(() -> service.requestCount("GetDailyAttendanceByUserID") == 3 && !screen.progress.isShowing());
        assertNull(list.getAdapter());
        pick(screen, R.id.mydailyatt_ll_todate, LocalDate.now());
        waitFor(() -> list.getAdapter() != null);
        // The click reuses the row view rendered before the refresh; position 0 must store record
        // 2's id.
        list.performItemClick(yesterday, 0, 0);
        waitForStarted(screen, UpdateDailyAttandance.class);
        assertEquals("2", preferances.getattandanceid(context));
    }

    /**
     * DatePickerDialog months are zero-based, so March, month 3, is passed as 2.
     */
    static void pick(Activity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
