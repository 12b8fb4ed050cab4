/*
 * Tests UpdateDailyAttandance, the mark-out screen, which loads the attendance record whose id is
 * saved in preferences. Before each test, fine location is granted and a fixed position is fed.
 * open() then logs in, saves the id and waits for the loading progress to close. The cases are a
 * same-day mark-out, an earlier day that needs a picked time after the mark-in, and a record
 * already marked out that shows its summary.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hrmsservice.HrmsService;
import talronix.wephrms.util.preferances;

/** Mark out (UpdateDailyAttandance) of the record MyDailyAttendanceActivity stored in preferences. */
public class DailyAttendanceMarkOutTest extends ServiceTestBase {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedLocation(18.5601, 73.7812, "Baner Road, Pune");
    }

    private UpdateDailyAttandance open(String login, int id) {
        loginAs(login);
        // The id is saved before the activity is built, as a tap in the attendance list would do.
        preferances.saveattandanceid(context, id);
        UpdateDailyAttandance screen = Robolectric.buildActivity(UpdateDailyAttandance.class,
                new Intent(context, UpdateDailyAttandance.class)).setup().get();
        // The test waits until the progress dialog closes, so the record has loaded before views
        // are checked.
        waitFor(() -> !screen.progress.isShowing());
        return screen;
    }

    @Test
    public void markOutOfTodaySendsTheOutTimeAndLocation() {
        UpdateDailyAttandance screen = open("meena", 4);
        // The mark-in line uses the record's in time with the ISO T replaced by two spaces, so
        // 09:00 on a day reads as that date, two spaces, 09:00.
        assertEquals("Your last Markin done at " + service.attendance(4).inTime.toString().replace("T", "  "),
                DailyAttendanceTest.text(screen.getWindow().getDecorView(), R.id.dailyatt_txt_markin));
        // For today's record no time field is shown, and the out time is taken as the current
        // time.
        assertEquals(View.GONE, screen.findViewById(R.id.dailyatt_txt_time).getVisibility());
        screen.findViewById(R.id.dailyatt_btn_markout).performClick();
        waitForStarted(screen, DailyAttendanceDashboardActivity.class);
        assertEquals("You have done MarkOut successfully", ShadowToast.getTextOfLatestToast());
        HrmsService.Attendance a = service.attendance(4);
        assertNotNull(a.outTime);
        // The stored out time falls on the record's own date.
        assertEquals(a.attendanceDate, a.outTime.toLocalDate());
        assertEquals("18.5601,73.7812", a.outLocation);
        assertEquals("Baner Road, Pune", a.outLocationName);
    }

    @Test
    public void markOutOfAnEarlierDayNeedsAPickedTimeAfterTheMarkIn() {
        // Record 2 is from an earlier day, so the time field is visible and a time must be picked.
        UpdateDailyAttandance screen = open("ravi", 2);
        TextView time = screen.findViewById(R.id.dailyatt_txt_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        View markOut = screen.findViewById(R.id.dailyatt_btn_markout);
        HrmsService.Attendance a = service.attendance(2);

        markOut.performClick();
        waitForToast("Please Select Markout Time for Date " + a.attendanceDate);
        // 08:15 is before the 09:00 mark-in, so the next click is refused with a toast and no
        // InsertEndTime request is sent.
        pick(time, 8, 15);
        markOut.performClick();
        waitForToast("No Markout allowed before Markin Time");
        assertEquals(0, service.requestCount("InsertEndTime"));

        pick(time, 17, 30);
        assertEquals("17:30", time.getText().toString());
        markOut.performClick();
        waitForStarted(screen, DailyAttendanceDashboardActivity.class);
        // The stored out time joins the record's date with the picked 17:30.
        assertEquals(a.attendanceDate.atTime(17, 30), a.outTime);
        String sent = service.calls.get(service.calls.size() - 1).params.get("paramList");
        // The request carries AttendanceDate as the date, a space and the picked time inside the
        // JSON paramList.
        assertTrue(sent, sent.contains("\"AttendanceDate\":\"" + a.attendanceDate + " 17:30\""));
    }

    @Test
    public void aRecordAlreadyMarkedOutShowsItsSummary() {
        // Saves 09:00 as the session's total hours before the screen opens; the summary's total
        // then shows that same value.
        preferances.savetotalhrs(context, "09:00");
        UpdateDailyAttandance screen = open("ravi", 1);
        View summary = screen.findViewById(R.id.rl_alreadydone);
        String day = service.attendance(1).attendanceDate.toString();
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dailyatt_btn_markout).getVisibility());
        assertEquals(day + "  09:00", DailyAttendanceTest.text(summary, R.id.txt_markintime));
        assertEquals(day + "  18:00", DailyAttendanceTest.text(summary, R.id.txt_markouttime));
        assertEquals("09:00", DailyAttendanceTest.text(summary, R.id.txt_totalhours));
    }

    /**
     * Opens the picker by clicking the field, sets the time on the latest dialog and confirms with
     * its positive button, after which the field shows the time as HH:mm.
     */
    private static void pick(TextView time, int hour, int minute) {
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
