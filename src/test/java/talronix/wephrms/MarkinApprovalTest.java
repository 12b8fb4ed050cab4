/*
 * Drives the mark-in approval screen against the seeded HRMS service. A supervisor sees pending
 * attendance records and approves or disapproves one through the confirmation popup; the tests
 * then check both the list and the record the service now holds. openApprovals logs in, follows
 * the dashboard button to the screen and waits for its single GetPendingApproval call and the end
 * of the progress dialog. text and openDialog build a row view from the adapter, either to read a
 * field or to tap the row's checkbox. A user with nothing pending gets a toast and no adapter.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hrmsservice.HrmsService;

/**
 * Each test gets fresh seed data from ServiceTestBase, and the service is stopped afterwards.
 */
public class MarkinApprovalTest extends ServiceTestBase {

    /** Logs in, opens the screen from the dashboard button and waits until its load has finished. */
    private ListView openApprovals(String login) {
        loginAs(login);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_markinapproval).performClick();
        Intent intent = waitForStarted(dashboard, MarkinApprovalActivity.class);
        MarkinApprovalActivity screen = Robolectric.buildActivity(MarkinApprovalActivity.class, intent).setup().get();
        // The request count alone can turn true before the reply has been handled, so the wait
        // also needs the progress dialog to have closed.
        waitFor(() -> service.requestCount("GetPendingApproval") == 1 && !ShadowDialog.getLatestDialog().isShowing());
        return screen.findViewById(R.id.attendanceapproval_list);
    }

    private static String text(ListView list, int row, int id) {
        // getView with a null convertView inflates a fresh row on every call, so the text always
        // reflects the adapter's data at that moment.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the row's checkbox, which opens popup_approvalconfirmation. */
    private static Dialog openDialog(ListView list, int row) {
        // The tap lands on a freshly built row view, yet it still opens the popup; ShadowDialog
        // returns the most recently shown dialog, which is that popup.
        list.getAdapter().getView(row, null, list).findViewById(R.id.liapproval_cb).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void supervisorApprovesAPendingMarkIn() {
        ListView list = openApprovals("admin");
        // Pending mark-ins of ravi and meena, oldest first: meena's (id 3, with a mark out), ravi's (2), meena's (4).
        assertEquals(3, list.getAdapter().getCount());
        // The record behind row 0, id 3. Its date is formatted the way the list shows it, so the
        // expected text follows the service's data rather than a fixed day.
        HrmsService.Attendance record = service.attendance(3);
        String day = record.attendanceDate.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals("Meena Shah", text(list, 0, R.id.liapproval_name));
        // Times show as the date, two spaces, then HH:mm. Row 0 has both a mark-in and a mark-out,
        // and 09:15 to 17:45 gives a total of 08:30.
        assertEquals(day + "  09:15", text(list, 0, R.id.liapproval_intime));
        assertEquals(day + "  17:45", text(list, 0, R.id.liapproval_outtime));
        assertEquals("08:30", text(list, 0, R.id.liapproval_totalhrs));
        assertEquals("Ravi Kumar", text(list, 1, R.id.liapproval_name));

        // Approving row 0 sends id 3 with approval status id 3; the row is then removed, so Ravi's
        // record moves up to row 0.
        openDialog(list, 0).findViewById(R.id.popupapproval_btn_approve).performClick();
        waitForToast("Approved!");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ravi Kumar", text(list, 0, R.id.liapproval_name));
        // Only the last recorded call is checked, so no other request may follow the approval
        // before this point.
        HrmsService.Call call = service.calls.get(service.calls.size() - 1);
        assertEquals("ChangeApprovalStatus", call.method);
        assertEquals("3", call.params.get("id"));
        assertEquals("3", call.params.get("approvalStatusID"));
        // record was fetched before the approval and is read again after it, so the service must
        // update that same object.
        assertEquals("Approved", record.approvalStatus);
    }

    @Test
    public void disapprovingNeedsRemarks() {
        ListView list = openApprovals("admin");
        // Row 1 is Ravi's record, id 2.
        Dialog dialog = openDialog(list, 1);
        EditText remarks = dialog.findViewById(R.id.popupapproval_remarks);
        // With empty remarks the disapprove button only sets an error: the popup stays open and no
        // ChangeApprovalStatus request is sent.
        dialog.findViewById(R.id.popupapproval_btn_disapprove).performClick();
        assertEquals("Enter Remarks", String.valueOf(remarks.getError()));
        assertTrue(dialog.isShowing());
        assertEquals(0, service.requestCount("ChangeApprovalStatus"));

        remarks.setText("Forgot to mark out");
        dialog.findViewById(R.id.popupapproval_btn_disapprove).performClick();
        waitForToast("DisApproved!");
        // Disapproving removes Ravi's row and leaves Meena's two records, so her later one (id 4)
        // is now row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Meena Shah", text(list, 1, R.id.liapproval_name));
        // Disapproval sends approval status id 4, where approval sends 3.
        assertEquals("4", service.calls.get(service.calls.size() - 1).params.get("approvalStatusID"));
        HrmsService.Attendance record = service.attendance(2);
        assertEquals("DisApproved", record.approvalStatus);
        assertEquals("Forgot to mark out", record.approvalRemarks);
    }

    @Test
    public void nothingPendingSaysNoDataFound() {
        // The service returns nothing pending for ravi, so the load ends in a toast and the list
        // never gets an adapter.
        ListView list = openApprovals("ravi");
        assertEquals("Try again! No Data Found", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }
}
