/*
 * Covers the change-password screen and the forced logout that follows a login on another device.
 * openChangePassword reaches the screen through the dashboard button and builds it with the Intent
 * the dashboard started. type appends to a field so its filters and watchers see each piece, and
 * status reads the match label. After a token is issued for the same user on another device, the
 * next request sends the app back to LoginActivity with the login status set to "false".
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talronix.wephrms.util.preferances;

public class PasswordAndLogoutTest extends ServiceTestBase {

    private ChangePasswordActivity openChangePassword() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_changepassword).performClick();
        // The Intent is read straight after the click with no wait, so the dashboard button must
        // start the screen synchronously.
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(ChangePasswordActivity.class, opened).setup().get();
    }

    /**
     * Appending edits the existing text, so each call adds to what the field already holds, and
     * the field's filters and watchers see every piece.
     */
    private static void type(ChangePasswordActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).getText().append(text);
    }

    private static String status(ChangePasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.cp_tv_passstatus)).getText().toString();
    }

    @Test
    public void changedPasswordIsSentAndTheDashboardOpens() {
        loginAs("ravi");
        ChangePasswordActivity screen = openChangePassword();
        type(screen, R.id.cp_edt_password, "secret9");
        type(screen, R.id.cp_edt_retypepassword, "secret9");
        // The match label updates while typing, before submit is pressed.
        assertEquals("Passwords Matched", status(screen));
        // Submit sends ChangePassword; on success a toast shows, the dashboard opens and the
        // service stores the new password for ravi.
        screen.findViewById(R.id.cp_btn_submit).performClick();
        waitForToast("Password changed successfully");
        waitForStarted(screen, DashboardActivity.class);
        assertEquals("secret9", service.user("ravi").password);
    }

    @Test
    public void formShowsMatchRefusesSpacesBlanksAndMismatchWithoutSending() {
        loginAs("ravi");
        ChangePasswordActivity screen = openChangePassword();
        EditText newPassword = screen.findViewById(R.id.cp_edt_password);
        EditText confirm = screen.findViewById(R.id.cp_edt_retypepassword);
        View submit = screen.findViewById(R.id.cp_btn_submit);

        // A blank new password is caught first, then a blank confirmation, each shown as an error
        // on its own field.
        submit.performClick();
        assertEquals("Please Enter New Password", String.valueOf(newPassword.getError()));
        type(screen, R.id.cp_edt_password, "ab");
        // The space is refused, so after three appends the field reads abc.
        type(screen, R.id.cp_edt_password, " ");
        type(screen, R.id.cp_edt_password, "c");
        assertEquals("abc", newPassword.getText().toString());
        submit.performClick();
        assertEquals("Please Confirm Your Password", String.valueOf(confirm.getError()));

        type(screen, R.id.cp_edt_retypepassword, "abc");
        assertEquals("Passwords Matched", status(screen));
        // The label reacts to edits in either field: adding d makes the first field abcd, and the
        // confirmation, now abcx, still differs from it.
        type(screen, R.id.cp_edt_password, "d");
        assertEquals("Passwords Do not Match", status(screen));
        type(screen, R.id.cp_edt_retypepassword, "x");
        assertEquals("Passwords Do not Match", status(screen));
        // On a mismatch, submit puts the error on the status label itself; no dialog appears,
        // nothing is sent and the screen stays open.
        submit.performClick();
        assertEquals("Passwords Do not Match", String.valueOf(((TextView) screen.findViewById(R.id.cp_tv_passstatus)).getError()));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, service.requestCount("ChangePassword"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginElsewhereLogsOutOfAListScreenAndOfChangePassword() {
        loginAs("ravi");
        // A token issued for another device makes the service refuse the token that loginAs
        // stored.
        service.issueToken("ravi", "other-device");
        // The list screen loads when it is created, so building it is enough to send the refused
        // request.
        MyDailyAttendanceActivity list = Robolectric.buildActivity(MyDailyAttendanceActivity.class).setup().get();
        waitForStarted(list, LoginActivity.class);
        assertEquals("false", preferances.getLoginStatus(context));

        // A fresh session and a second token repeat the case for the change-password submit.
        loginAs("ravi");
        service.issueToken("ravi", "other-device");
        ChangePasswordActivity screen = openChangePassword();
        type(screen, R.id.cp_edt_password, "secret9");
        type(screen, R.id.cp_edt_retypepassword, "secret9");
        screen.findViewById(R.id.cp_btn_submit).performClick();
        waitForStarted(screen, LoginActivity.class);
        assertEquals("false", preferances.getLoginStatus(context));
        // One Logout request is counted across both cases together, so only one of the two paths
        // sends it.
        assertEquals(1, service.requestCount("Logout"));
    }
}
