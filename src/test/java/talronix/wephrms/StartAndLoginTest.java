package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import talronix.wephrms.util.preferances;

public class StartAndLoginTest extends ServiceTestBase {

    @Test
    public void fromSplashThroughLoginToTheDashboard() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent toLogin = waitForStarted(splash.get(), LoginActivity.class);
        assertTrue(splash.get().isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_username)).setText("ravi");
        ((EditText) login.findViewById(R.id.login_edt_password)).setText("ravi123");
        ((Button) login.findViewById(R.id.login_btn_login)).performClick();
        waitForStarted(login, DashboardActivity.class);
        assertEquals("true", preferances.getLoginStatus(context));
        assertEquals("2", preferances.getUserid(context));
        assertEquals("Ravi Kumar", preferances.getloginname(context));
        assertTrue(preferances.getAuthenticationToken(context).length() > 0);
    }
}
