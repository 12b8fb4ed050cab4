/*
 * Follows the app from its splash screen through login to the dashboard, then into every screen
 * the dashboard menus reach. The splash asks the service for the mobile version. With the seeded
 * version it moves on to login; with another it shows an update dialog; with no network it closes
 * without asking. Login checks both fields before any request, stays on the form after a wrong
 * password, stores the session on success and forwards at once when a session is already stored.
 * click presses a button and expects the named screen to start and the current one to finish.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import talronix.wephrms.util.preferances;

public class StartAndLoginTest extends ServiceTestBase {

    @Test
    public void fromSplashThroughLoginToTheDashboard() {
        // setup runs create, start and resume, so the version check begins at once; waitFor then
        // runs the looper until the login Intent appears.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent toLogin = waitForStarted(splash.get(), LoginActivity.class);
        assertTrue(splash.get().isFinishing());

        // LoginActivity is built from the Intent the splash started, as in the real flow.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_username)).setText("ravi");
        ((EditText) login.findViewById(R.id.login_edt_password)).setText("ravi123");
        ((Button) login.findViewById(R.id.login_btn_login)).performClick();
        waitForStarted(login, DashboardActivity.class);
        // A successful login stores the session: status "true", ravi's seeded user id 2, his full
        // name and a non-empty token.
        assertEquals("true", preferances.getLoginStatus(context));
        assertEquals("2", preferances.getUserid(context));
        assertEquals("Ravi Kumar", preferances.getloginname(context));
        assertTrue(preferances.getAuthenticationToken(context).length() > 0);
    }

    @Test
    public void splashAsksForAnUpdateOnAnotherVersionAndOfflineJustCloses() {
        // The service now reports version 2, which differs from the app's, so the splash asks for
        // an update instead of moving on.
        service.mobileVersion = 2;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A ProgressDialog is also an AlertDialog, so it is excluded while the version request
        // runs; only the update dialog ends the wait.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        assertEquals("New Version Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A second splash, built after the network is cleared, closes itself and starts nothing.
        SplashScreenActivity offline = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(offline::isFinishing);
        assertEquals(1, service.requestCount("GetMobileVersion")); // only the online splash asked
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndSkipsTheFormWhenLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.login_edt_username);
        EditText password = login.findViewById(R.id.login_edt_password);
        Button submit = login.findViewById(R.id.login_btn_login);
        // Fields are checked in order, user name first, and neither error sends a request.
        submit.performClick();
        assertEquals("Enter User Name", String.valueOf(user.getError()));
        user.setText("ravi");
        submit.performClick();
        assertEquals("Enter Password", String.valueOf(password.getError()));
        assertEquals(0, service.requestCount("Login"));

        password.setText("wrong");
        submit.performClick();
        // A wrong password shows a toast, leaves the form open and saves no login status.
        waitForToast("Invalid User Name or Password");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", preferances.getLoginStatus(context));

        // With a session already stored, a new LoginActivity starts the dashboard and finishes
        // during setup, before any field is touched.
        loginAs("ravi");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void everyDashboardButtonOpensItsScreen() {
        loginAs("ravi");
        // dashboard button, the screen it opens, then that screen's buttons and the screens they open
        Object[][] menus = {
                {R.id.dashboard_btn_dailyattendance, DailyAttendanceDashboardActivity.class,
                        R.id.dailyattdashboard_btn_markin, DailyAttendanceActivity.class,
                        R.id.dailyattdashboard_btn_mydailyattendance, MyDailyAttendanceActivity.class},
                {R.id.dashboard_btn_checkins, CheckinDashboardActivity.class,
                        R.id.checkindashboard_btn_mycheckins, MyCheckinsActivity.class},
                {R.id.dashboard_btn_trips, TripDashboardActivity.class, R.id.tripdashboard_btn_mytrips, MyTripsActivity.class},
                {R.id.dashboard_btn_markinapproval, MarkinApprovalActivity.class},
                {R.id.dashboard_btn_changepassword, ChangePasswordActivity.class}};
        // Each row is read in pairs. Indexes 0 and 1 are a dashboard button and the screen it
        // opens, and each later pair is a button on that screen and the screen it starts; a row of
        // two skips the inner loop.
        for (Object[] m : menus) {
            // A new dashboard is built for each row because click expects the screen to finish
            // once it has opened another.
            Intent opened = click(Robolectric.buildActivity(DashboardActivity.class).setup().get(), (int) m[0], (Class<?>) m[1]);
            // Each sub-screen is rebuilt for every button from the same Intent, since a click
            // leaves the screen finishing.
            for (int i = 2; i < m.length; i += 2) {
                // Casting the stored Object to an Activity class is unchecked, hence the
                // suppression.
                @SuppressWarnings("unchecked")
                Activity sub = Robolectric.buildActivity((Class<? extends Activity>) m[1], opened).setup().get();
                click(sub, (int) m[i], (Class<?>) m[i + 1]);
            }
        }
    }

    private Intent click(Activity screen, int button, Class<?> opens) {
        // performClick returns true only when a click listener ran, so a button with nothing
        // attached fails here.
        assertTrue(screen.findViewById(button).performClick());
        // The Intent must already be there, since no looper time passes between the click and this
        // read, which also takes it off the shadow's list.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        // Every screen these buttons open is expected to replace the current one.
        assertTrue(screen.isFinishing());
        return next;
    }
}
