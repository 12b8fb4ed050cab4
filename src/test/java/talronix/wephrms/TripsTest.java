/*
 * Tests the My Trips list and the end-trip screen against ravi's seeded trips. openMyTrips goes
 * through the trip dashboard and waits until the list has an adapter. rowOf finds a trip's row by
 * id, so no row order is assumed, and shown formats service times the way a row prints them.
 * openEndTrip taps active trip 2 and builds EndTripActivity from the Intent My Trips starts. The
 * end-trip tests feed a GPS fix and an address through feedLocation, then check either what the
 * service stores or that nothing is sent while the km, the permission or the GPS is missing.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hrmsservice.HrmsService;
import talronix.wephrms.model.MyTripsClass;

public class TripsTest extends ServiceTestBase {
    /**
     * Date, two spaces, then 24-hour time, matching how rows print in-times and out-times.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy  HH:mm");

    /** Opens My Trips from the trip dashboard, as the app does, and waits for today's trips. */
    private MyTripsActivity openMyTrips() {
        TripDashboardActivity dashboard = Robolectric.buildActivity(TripDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.tripdashboard_btn_mytrips).performClick();
        Intent toTrips = waitForStarted(dashboard, MyTripsActivity.class);
        MyTripsActivity trips = Robolectric.buildActivity(MyTripsActivity.class, toTrips).setup().get();
        ListView list = trips.findViewById(R.id.mytrips_list);
        // A non-null adapter is taken as the end of the trip load.
        waitFor(() -> list.getAdapter() != null);
        return trips;
    }

    /** The list row showing the trip with this id, or -1. */
    private static int rowOf(ListView list, int tripId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // IDs are compared as strings, so the int is first turned into its decimal text.
            if (((MyTripsClass) list.getAdapter().getItem(i)).getID().equals("" + tripId)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shown(LocalDateTime time) {
        return time.format(SHOWN);
    }

    @Test
    public void myTripsShowsTheDaysTripsAndOpensOnlyAnActiveOne() {
        loginAs("ravi");
        MyTripsActivity trips = openMyTrips();
        ListView list = trips.findViewById(R.id.mytrips_list);
        // Today's list holds three of ravi's trips: ended trip 1, active trip 2 and cancelled trip
        // 4.
        assertEquals(3, list.getAdapter().getCount());

        // Expected times come from the service's own record rather than fixed text.
        HrmsService.Trip ended = service.trip(1);
        View row = list.getAdapter().getView(rowOf(list, 1), null, list);
        assertEquals(shown(ended.tripInTime), text(row, R.id.limytrips_intime));
        assertEquals(shown(ended.tripOutTime), text(row, R.id.limytrips_outtime));
        assertEquals("Shivaji Nagar, Pune", text(row, R.id.limytrips_inlocation));
        assertEquals("Baner, Pune", text(row, R.id.limytrips_outlocation));
        // An ended trip shows its km and fare with an empty status, and the car drawable as its
        // vehicle icon.
        assertEquals("11.8", text(row, R.id.limytrips_totalkm));
        assertEquals("150", text(row, R.id.limytrips_fare));
        assertEquals("", text(row, R.id.limytrips_txt_status));
        ImageView vehicle = row.findViewById(R.id.limytrips_im_vehicletype);
        assertEquals(R.drawable.car, shadowOf(vehicle.getDrawable()).getCreatedFromResId());

        int cancelledAt = rowOf(list, 4);
        View cancelled = list.getAdapter().getView(cancelledAt, null, list);
        assertEquals("Cancelled", text(cancelled, R.id.limytrips_txt_status));
        // Tapping a cancelled trip starts nothing.
        list.performItemClick(cancelled, cancelledAt, cancelledAt);
        assertNull(shadowOf(trips).getNextStartedActivity());

        int activeAt = rowOf(list, 2);
        View active = list.getAdapter().getView(activeAt, null, list);
        assertEquals(shown(service.trip(2).tripInTime), text(active, R.id.limytrips_intime));
        // An active trip has no out-time yet, so that field is empty, and its icon is the bike
        // drawable.
        assertEquals("", text(active, R.id.limytrips_outtime));
        assertEquals(R.drawable.bike, shadowOf(((ImageView) active.findViewById(R.id.limytrips_im_vehicletype))
                .getDrawable()).getCreatedFromResId());
        // Tapping the active trip starts EndTripActivity and passes the trip id as the string
        // extra ID.
        list.performItemClick(active, activeAt, activeAt);
        Intent toEnd = shadowOf(trips).getNextStartedActivity();
        assertEquals(EndTripActivity.class.getName(), toEnd.getComponent().getClassName());
        assertEquals("2", toEnd.getStringExtra("ID"));
    }

    @Test
    public void myTripsAsksForTheChosenDatesAndSaysWhenThereAreNone() {
        loginAs("ravi");
        MyTripsActivity trips = openMyTrips();
        // The to-date picker becomes the latest dialog; updateDate takes a zero-based month, hence
        // the minus one.
        trips.findViewById(R.id.mytrips_ll_todate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day before trip 1 started has no trips, so the reload ends in the no-data toast and
        // the list's adapter is cleared.
        LocalDateTime yesterday = service.trip(1).tripInTime.minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Try again! No data Found");
        assertNull(((ListView) trips.findViewById(R.id.mytrips_list)).getAdapter());
        HrmsService.Call call = service.calls.get(service.calls.size() - 1);
        assertEquals("GetTripInOutByUserID", call.method);
        // The chosen date reaches the service as ToDate in year-month-day form, and the label
        // shows the same text.
        assertEquals(yesterday.toLocalDate().toString(), call.params.get("ToDate"));
        assertEquals(yesterday.toLocalDate().toString(),
                ((TextView) trips.findViewById(R.id.mytrips_txt_todate)).getText().toString());
    }

    /** End trip 2 with the Intent My Trips starts for it. */
    private EndTripActivity openEndTrip() {
        MyTripsActivity trips = openMyTrips();
        ListView list = trips.findViewById(R.id.mytrips_list);
        int at = rowOf(list, 2);
        // performItemClick runs the list's item listener with the row view, its position and an id
        // equal to that position.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent toEnd = waitForStarted(trips, EndTripActivity.class);
        return Robolectric.buildActivity(EndTripActivity.class, toEnd).setup().get();
    }

    @Test
    public void endTripSendsLocationKmAndFareThenMyTripsShowsIt() {
        loginAs("ravi");
        EndTripActivity end = openEndTrip();
        // The fix and the address are set before submit, so the Geocoder turns the point into
        // Deccan, Pune.
        feedLocation(18.5308, 73.8475, "Deccan, Pune");
        // The permission is granted on the application, where the activity's permission check
        // reads it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((EditText) end.findViewById(R.id.endtrip_edt_actualkm)).setText("7.5");
        ((EditText) end.findViewById(R.id.endtrip_edt_fare)).setText("90");
        // On success the screen opens My Trips and shows the success toast.
        end.findViewById(R.id.endtrip_btn_endtrip).performClick();
        waitForStarted(end, MyTripsActivity.class);
        assertEquals("Trip Ended Successfully", ShadowToast.getTextOfLatestToast());

        HrmsService.Trip trip = service.trip(2);
        // The out-time has no fixed value, so the test only checks that it exists and is not
        // before the in-time.
        assertTrue(trip.tripOutTime != null && !trip.tripOutTime.isBefore(trip.tripInTime));
        // The destination is stored as latitude,longitude text with the geocoded name beside it;
        // actualKm and fair keep the entered text.
        assertEquals("18.5308,73.8475", trip.destinationLocation);
        assertEquals("Deccan, Pune", trip.destinationName);
        assertEquals("7.5", trip.actualKm);
        assertEquals("90", trip.fair);
    }

    @Test
    public void endTripNeedsTheKmThePermissionAndTheGps() {
        loginAs("ravi");
        EndTripActivity end = openEndTrip();
        EditText km = end.findViewById(R.id.endtrip_edt_actualkm);
        // An empty km field gets an error.
        end.findViewById(R.id.endtrip_btn_endtrip).performClick();
        assertEquals("Enter Actual KM", String.valueOf(km.getError()));

        km.setText("7.5");
        feedLocation(18.5308, 73.8475, "Deccan, Pune");
        // With km entered but no permission granted, the press asks for fine location.
        end.findViewById(R.id.endtrip_btn_endtrip).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(end).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted but the GPS provider off, the press shows a toast instead of
        // reading a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        end.findViewById(R.id.endtrip_btn_endtrip).performClick();
        waitForToast("Please Turn on the GPS First");
        // The condition first holds on the 41st check, so the looper runs about 4.1 seconds of its
        // clock, at 100 ms a step, before the test checks that no EndTrip request was made.
        int[] steps = {0};
        waitFor(() -> ++steps[0] > 40); // time enough for a geocode and a call, had one started
        assertEquals(0, service.requestCount("EndTrip"));
        // Trip 2 is still open in the service, with no out-time.
        assertNull(service.trip(2).tripOutTime);
    }
}
