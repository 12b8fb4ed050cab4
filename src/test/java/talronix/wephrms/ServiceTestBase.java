package talronix.wephrms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import hrmsservice.HrmsService;
import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

/** Starts the stand-in HRMS service with fresh seed data for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressShadow.class)
public abstract class ServiceTestBase {
    protected static final String DEVICE = "test-device";
    protected HrmsService service;
    protected Context context;

    @Before
    public void startService() {
        // -Dhrms.url runs against a service started apart, as the README shows.
        String url = System.getProperty("hrms.url");
        if (url == null) {
            service = HrmsService.start(0, Paths.get("stubs/service/seed.txt"));
            url = service.url();
        }
        Utility.URL = url;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
        AddressShadow.addresses = Collections.emptyList();
    }

    /** Stores a session for a seeded user, as LoginActivity does after a successful login. */
    protected void loginAs(String login) {
        HrmsService.User user = service.user(login);
        preferances.saveAuthenticationToken(context, service.issueToken(login, DEVICE));
        preferances.savedeviceid(context, DEVICE);
        preferances.saveUserid(context, String.valueOf(user.id));
        preferances.saveloginname(context, user.name);
        preferances.savePassword(context, user.password);
        preferances.saveLoginStatus(context, "true");
    }

    /** Runs the main looper (its clock 100 ms a step, for the screens' delays) until the condition holds, while AsyncTasks work on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected Intent waitForStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Turns GPS on with a fix at the given point, which the Geocoder turns into the address. */
    protected void feedLocation(double latitude, double longitude, String address) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, address);
        AddressShadow.addresses = Collections.singletonList(found);
    }
}
