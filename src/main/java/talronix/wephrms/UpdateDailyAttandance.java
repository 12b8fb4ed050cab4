/*
 * Loads one attendance record from a SOAP service, shows whether its markout is already done, and
 * sends a markout carrying the device position and its reverse-geocoded address. onCreate wires
 * the views, starts the location lookup early so a fix may be cached by the time of a click, and
 * runs getAttandance, which fills the shared *pass fields and sets pendingmarkOut when the markin
 * day differs from the day the screen opened. A markout click sets the out time, then goes
 * insertlocation, getlatlongandinsert, LocationAddress, GeocoderHandler2, which packs the fields
 * into parampass as JSON and starts InsertEndTime. The markout depends on getAttandance having
 * finished first, because the click reads intimepass and checkapplydate, which only that task
 * fills.
 */
package talronix.wephrms;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

/**
 * Implements the Play services connection callbacks and LocationListener so the activity itself
 * receives client and location events. Its fields carry all state between the click handler, the
 * async tasks and the geocode handlers.
 */
public class UpdateDailyAttandance extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {

    Button btnMarkin, btnMarkout;
    TextView txtLastMarkinTime,txtTime,txtEmployee;
    /**
     * c is set once in onCreate to the time the screen opened; the time picker changes only its
     * hour and minute, so its date stays the opening day that getAttandance compares against.
     */
    Calendar c,alarmStartTime;
    /**
     * formattedlastmarkintime is parsed from intimepass and formatedSelectedDateTime from
     * checkapplydate plus the picked time; the pending markout compares the two.
     */
    Date currentdt,formattedlastmarkintime,formatedSelectedDateTime,one;
    private String TAG;
    String currentdatetime;
     LocationManager manager;
    TextView txt_almarkintime,txt_almarkouttime,txt_altotalhrs;
    ProgressDialog progress;
    String EmployeeName;
    RelativeLayout rl_alreadymarkin;

    int templeavetypeid=0;
    int tempempid=0;
    int tempsuperviserid=0;
    String strname;
    String EmployeeId = "0";
    /**
     * The *pass fields form the markout payload: getAttandance fills them from the server row, the
     * markout click overrides the date, out time and out location, and GeocoderHandler2 serialises
     * them into parampass.
     */
    String applydatepass ="";
    String applytimepass = "";
    String intimepass = "";
    String inlocationapss = "";
    String outtimepass = "";
    String outloactionpass = "";
    String parampass = "";
    String substringlastmarkintime;
    /**
     * True only when the record has a markin whose date differs from the date of c, which makes
     * the click take the picked-time path.
     */
    Boolean pendingmarkOut = false;
    /**
     * Date part of the record's AttendanceDate as yyyy-MM-dd; it stays empty if getAttandance
     * never parses a row.
     */
    String checkapplydate ="";
    /**
     * Both start at 0.0, so a click before any fix produces the location string "0.0,0.0";
     * getlatlongandinsert overwrites it before anything is sent.
     */
    Double latitude = 0.0,longitude = 0.0;

    private boolean mInProgress;

    private Boolean servicesAvailable = false;

    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    private static final long UPDATE_INTERVAL = 10000;
    // The fastest rate for active location updates. Updates will never be more frequent than this value.
    private static final long FASTEST_UPDATE_INTERVAL = 5000;
    // Sets the max time an update can be delayed. Setting this value higher will allow the system to batch updates & save battery power.
    private static final long MAX_WAIT_TIME = 30000;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
     /**
      * Cached fix; null means a new lookup is needed, and once set, getlatlongandinsert uses it
      * directly without asking for a fresher one.
      */
     Location mLastKnownLocation = null;
    /**
     * Set true by getLocationPermission when the permission is already held, or by a granting
     * result; insertlocation and the lookup methods gate on it.
     */
    Boolean mLocationPermissionGranted = false;
    FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    Context mContext;
    public static final int MY_PERMISSIONS_ALL = 10;
    String locationAddress;
    GPSTracker gps;


    /**
     * Builds the screen, sets placeholder times, starts the location client and lookup, wires the
     * markout button, then fetches the record if a connection exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_daily_attendance);
        setTitle("Mark Out");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.dailyatttoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        // Back in the toolbar opens the attendance list and finishes, so this screen does not stay
        // on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextScreen = new Intent(getApplicationContext(), MyDailyAttendanceActivity.class);
                startActivity(nextScreen);
                finish();
            }
        });
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Integer.valueOf throws NumberFormatException if the stored user id is not numeric; this
        // line sits outside any try.
        tempempid = Integer.valueOf(preferances.getUserid(getApplicationContext()));
        btnMarkin = (Button) findViewById(R.id.dailyatt_btn_markin);
        btnMarkout = (Button) findViewById(R.id.dailyatt_btn_markout);
        txtLastMarkinTime = (TextView) findViewById(R.id.dailyatt_txt_markin);
        txtEmployee = (TextView) findViewById(R.id.dailyatt_txt_employee);
        txtTime = (TextView) findViewById(R.id.dailyatt_txt_time);

        rl_alreadymarkin =(RelativeLayout) findViewById(R.id.rl_alreadydone);
        txt_almarkintime =(TextView) findViewById(R.id.txt_markintime);
        txt_almarkouttime =(TextView) findViewById(R.id.txt_markouttime);
        txt_altotalhrs =(TextView) findViewById(R.id.txt_totalhours);
            try
            {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                String formattedDate = df.format(new Date());
                currentdatetime = formattedDate;
                // c must be set before displayTimePicker or getAttandance's result handler read
                // it.
                c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat stf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Placeholders only. getAttandance replaces applydatepass, and a markout replaces
                // it again with the time of the click.
                applydatepass = sdf.format(c.getTime());
                applytimepass = stf.format(c.getTime());
                // The time field stays hidden until getAttandance finds a markin from another day.
                pendingmarkOut = false;
                txtTime.setVisibility(View.GONE);

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

              // Tapping the time text opens the picker, which writes the chosen time back into
              // this same view as HH:mm.
              txtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTimePicker(txtTime);
                }

                });
                try
                {
                    // Places is initialised with the key from Utility before the client is
                    // created; buildGoogleApiClient runs before updateLocationUI because the
                    // latter reads mGoogleApiClient.
                    Places.initialize(getApplicationContext(), Utility.GOOGLE_API_KEY);
                    // Create a new Places client instance.
                    Places.createClient(this);
                    // Construct a FusedLocationProviderClient.
                    mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                     buildGoogleApiClient();
                    updateLocationUI();

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Two paths: a same-day record takes the click time, while a pending record from
                // an earlier day needs a time picked for that day.
                btnMarkout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Minute precision, as the server row's times are also cut to HH:mm by
                            // getAttandance.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                            SimpleDateFormat stf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                            applydatepass = sdf.format(new Date());
                            applytimepass = stf.format(new Date());
                            // Provisional value from whatever position is held now;
                            // getlatlongandinsert replaces it with the fix it uses.
                            outloactionpass = latitude+","+longitude;
                            // The not-pending case stamps the out time with the moment of the click.
                            if(!pendingmarkOut)
                            {
                                outtimepass = applytimepass;
                                insertlocation();
                            }else
                            {
                                // intimepass was shaped by getAttandance; if parsing fails,
                                // formattedlastmarkintime keeps its earlier value, which is null
                                // on first use.
                                SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                try {
                                    formattedlastmarkintime = sdff.parse(intimepass);
                                    System.out.println("LASTMARKINTIME ** "+formattedlastmarkintime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // With no picked time only a toast appears and nothing is sent.
                                if(txtTime.getText().toString().isEmpty())
                                {
                                    Toast.makeText(UpdateDailyAttandance.this,"Please Select Markout Time for Date "+checkapplydate,Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // Joins the markin day with the picked time; for example, a
                                    // picked 18:30 becomes checkapplydate followed by " 18:30".
                                    String newstring = checkapplydate+" "+txtTime.getText().toString();
                                    SimpleDateFormat sdfff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    try {
                                        formatedSelectedDateTime = sdfff.parse(newstring);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A picked time earlier on that day than the markin is refused
                                    // with a toast; an equal time passes.
                                    if(formatedSelectedDateTime.before(formattedlastmarkintime))
                                    {
                                        Toast.makeText(UpdateDailyAttandance.this,"No Markout allowed before Markin Time",Toast.LENGTH_SHORT).show();
                                    }else
                                   {
                                       outtimepass = newstring;
                                       // The record stays on its markin day.
                                       applydatepass = newstring;
                                       insertlocation();
                                    }
                                }

                            }

                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

                // getAttandance starts only when a connection is reported; otherwise the
                // placeholder times set above remain in the fields.
                if (Utility.isInternetConnected(getApplicationContext())) {
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        new getAttandance().execute();
                    }
                } else {
                    Toast.makeText(UpdateDailyAttandance.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }

    }

    /**
     * Entry point of the send chain. When the permission flag is still false this call only checks
     * or requests the permission and sends nothing; the markout is sent on a later call once the
     * flag is true.
     */
    public void insertlocation()
    {
        try
        {
            if (!mLocationPermissionGranted) {
                getLocationPermission();
            } else {
                getlatlongandinsert();

            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Needs the GPS provider enabled, otherwise it only shows a toast. A cached fix is used at
     * once, or else GPSTracker is asked directly; either way the coordinates go to
     * LocationAddress, whose reply to GeocoderHandler2 is what actually sends the markout.
     */
    public void getlatlongandinsert() {
        try
        {
            final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                Toast.makeText(getApplicationContext(), "Please Turn on the GPS First", Toast.LENGTH_LONG).show();

            }else {
                // May start an async lookup, but the branch below works with whatever
                // mLastKnownLocation holds at this moment.
                updateLocationUI();
                if (mLastKnownLocation == null) {
                    mContext = UpdateDailyAttandance.this;
                    gps = new GPSTracker(mContext,UpdateDailyAttandance.this);
                    // When GPSTracker cannot provide a location, the settings prompt is shown and
                    // no markout is sent.
                    if (gps.canGetLocation()) {
                        mLastKnownLocation = gps.getLocation();
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        outloactionpass= latitude+","+longitude;
                        LocationAddress.getAddressFromLocation(latitude, longitude,
                                getApplicationContext(), new UpdateDailyAttandance.GeocoderHandler2());
                    }else
                    {
                        gps.showSettingsAlert();
                    }

                } else {
                    latitude = mLastKnownLocation.getLatitude();
                    longitude = mLastKnownLocation.getLongitude();
                    outloactionpass= latitude+","+longitude;
                    LocationAddress.getAddressFromLocation(latitude, longitude,
                            getApplicationContext(), new UpdateDailyAttandance.GeocoderHandler2());
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Opens the picker at the hour and minute held in c; the false argument selects the 12-hour
     * clock in the dialog, yet the text is written in 24-hour form, so 6:30 PM becomes "18:30".
     */
    private void displayTimePicker(TextView btnTime) {
        int startHour = c.get(Calendar.HOUR_OF_DAY);
        int startMinute = c.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    try {
                        // c keeps the picked hour and minute, so the picker opens at them again.
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        String formattedDate = df.format(c.getTime());
                        btnTime.setText(formattedDate);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, startHour, startMinute, false);
            timePickerDialog.show();

    }
    /**
     * When the permission is already held the flag is set synchronously, with no lookup started
     * here; otherwise the system dialog is shown asynchronously.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        try
        {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }



    /**
     * Handles the result of the request for location permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Reset first so that another request code, an empty result or a denial all leave the flag
        // false.
        mLocationPermissionGranted = false;
        try
        {
            // If request is cancelled, the result arrays are empty.
            if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                // Only a grant goes on to the location: after a denial nothing is asked again.
                updateLocationUI();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Requests location permission if needed, otherwise tries to obtain the device location.
     */
    private void updateLocationUI() {
        // With permission, acts only while no fix is cached: it builds the client if it is not
        // connected (buildGoogleApiClient returns early once one exists) and asks
        // getDeviceLocation. Without permission it drops the cached fix and requests permission.
        // Both catch branches retry the same steps.
        try {
            if (mLocationPermissionGranted) {
                try
                {
                    if (mLastKnownLocation == null) {
                        if(!mGoogleApiClient.isConnected())
                        {
                            buildGoogleApiClient();
                        }
                        if (mLastKnownLocation == null) {
                            getDeviceLocation();
                        }
                    }

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    if (mLastKnownLocation == null) {
                        if(!mGoogleApiClient.isConnected())
                        {
                            buildGoogleApiClient();
                        }
                        if (mLastKnownLocation == null) {
                            getDeviceLocation();
                        }
                    }

                }



            } else {
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
            if (mLastKnownLocation == null) {
                if(!mGoogleApiClient.isConnected())
                {
                    buildGoogleApiClient();
                }
                if (mLastKnownLocation == null) {
                    getDeviceLocation();
                }
            }
        }
    }


    /**
     * Asks the fused client for its last known location. A null or failed answer falls back to
     * GPSTracker; if that also gives nothing, it refreshes the client and request and calls
     * updateLocationUI, which calls back here. Each new round starts from a completion callback,
     * so the retries repeat until a fix arrives or the permission flag turns false.
     */
    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (mLocationPermissionGranted) {
                Task locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // A successful task may still carry a null location when the device has no
                        // recent fix.
                        if (task.isSuccessful()) {
                            mLastKnownLocation = (Location)task.getResult();
                            if (mLastKnownLocation == null) {
                                try
                                {
                                    if (mLastKnownLocation == null) {
                                        GPSTracker gps = new GPSTracker(getApplicationContext(),UpdateDailyAttandance.this);
                                        // check if GPS enabled
                                        if (gps.canGetLocation()) {
                                            mLastKnownLocation = gps.getLocation();
                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                                                createLocationRequest();
                                                updateLocationUI();
                                            }
                                        } else {
                                            // With GPS unavailable on this path, only the settings
                                            // prompt appears and the loop does not continue.
                                            gps.showSettingsAlert();
                                        }
                                    }
                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                    if (mLastKnownLocation == null) {
                                        GPSTracker gps = new GPSTracker(getApplicationContext(),UpdateDailyAttandance.this);
                                        // check if GPS enabled
                                        if (gps.canGetLocation()) {
                                            mLastKnownLocation = gps.getLocation();
                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                                                createLocationRequest();
                                                updateLocationUI();

                                            }
                                        } else {
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }
                                    }
                                }

                            }

                        } else {
                            // The task failed; the fallback below is the same as for a null
                            // result, except that without GPS it retries instead of prompting.
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            try
                            {
                                if (mLastKnownLocation == null) {
                                    GPSTracker gps = new GPSTracker(getApplicationContext(),UpdateDailyAttandance.this);
                                    // check if GPS enabled
                                    if (gps.canGetLocation()) {
                                        mLastKnownLocation = gps.getLocation();
                                        if (mLastKnownLocation == null) {
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }
                                    } else {
                                        buildGoogleApiClient();
                                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                                        createLocationRequest();
                                        updateLocationUI();
                                    }
                                }
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }



                        }
                    }
                });
            }
        } catch (SecurityException e) {
            // Thrown when the permission is missing at call time; the same fallback chain is
            // tried.
            Log.e("Exception: %s", e.getMessage());
            try
            {
                if (mLastKnownLocation == null) {
                    GPSTracker gps = new GPSTracker(getApplicationContext(),UpdateDailyAttandance.this);
                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        mLastKnownLocation = gps.getLocation();
                        if (mLastKnownLocation == null) {
                            buildGoogleApiClient();
                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                            createLocationRequest();
                            updateLocationUI();
                        }
                    } else {
                        buildGoogleApiClient();
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(UpdateDailyAttandance.this);
                        createLocationRequest();
                        updateLocationUI();
                    }
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Returns early once a client exists, so at most one client is built per activity.
     * enableAutoManage ties connecting and disconnecting to the activity's lifecycle and routes
     * failures to onConnectionFailed.
     */
    private void buildGoogleApiClient() {
        try
        {
            if(mGoogleApiClient != null){
                return;
            }
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this,this)
                    .addApi(LocationServices.API).build();
            createLocationRequest();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Configures high-accuracy updates at the intervals in the constants above; each call replaces
     * the previous request object.
     */
    private void createLocationRequest() {
        try
        {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Once connected, gets the fused client and request again and retries the lookup, which does
     * nothing if a fix is already cached.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.i(TAG, "GoogleApiClient connected");
        try
        {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            createLocationRequest();
            updateLocationUI();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }



    /**
     * Only logged; the client is not rebuilt here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.w(TAG, "Connection suspended: Error code: " + cause);
    }

    /**
     * Only logged; the fix still has to come from the GPSTracker fallback.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.w(TAG, "Exception while connecting to Google Play services: " + result.getErrorMessage());

    }

    //Check Google play services
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // Only ConnectionResult.SUCCESS counts as available; every other status code gives
            // false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same null guard that buildGoogleApiClient itself applies.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
    }




    /**
     * A non-null update replaces the cached fix and the coordinates, then geocodes with
     * GeocoderHandler, which stores the address only and sends nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try{
                mLastKnownLocation = location;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                System.out.println("LATITUDE"+location.getLatitude());
                System.out.println("LONGITUDE"+location.getLongitude());
                LocationAddress.getAddressFromLocation(latitude, longitude,
                            getApplicationContext(), new UpdateDailyAttandance.GeocoderHandler());


            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Home opens the dashboard and finishes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back also opens the attendance list explicitly after the default back handling, then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent nextScreen = new Intent(getApplicationContext(), MyDailyAttendanceActivity.class);
        startActivity(nextScreen);
        finish();
    }

    /**
     * Fetches the record whose id is stored in preferences and lays out the screen from it; the
     * markout click depends on the fields it fills.
     */
    class getAttandance extends AsyncTask<Void, Void, SoapObject> {

        SoapObject result;

        /**
         * Uses the activity's progress field; it cannot be cancelled, so it stays until one of the
         * dismiss calls runs.
         */
        protected void onPreExecute() {
            progress = new ProgressDialog(UpdateDailyAttandance.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // The request carries Token, MachineCode and id; the SOAP action is the namespace plus
            // the operation name.
            SoapObject request2 = new SoapObject("http://tempuri.org/", Utility.GET_DAILYATTANDANCEBYID);

            SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form .NET services expect.
            envelope2.dotNet = true;

            request2.addProperty("Token",preferances.getAuthenticationToken(getApplicationContext()));
            request2.addProperty("MachineCode",preferances.getdeviceid(getApplicationContext()));
            // Integer.valueOf throws NumberFormatException on a non-numeric stored id, and this
            // line runs before the try below.
            request2.addProperty("id", Integer.valueOf(preferances.getattandanceid(getApplicationContext())));
            System.out.println(Utility.URL);
            System.out.println(request2);

            envelope2.setOutputSoapObject(request2);


            // Transport errors are caught and logged, and bodyIn is read anyway; it may be null,
            // and a body that is not a SoapObject makes the cast throw, which the outer catch
            // handles, leaving result null.
            try {
                try {
                    HttpTransportSE httpTransport = new HttpTransportSE(Utility.URL);
                    httpTransport.call("http://tempuri.org/" + Utility.GET_DAILYATTANDANCEBYID, envelope2);
                } catch (XmlPullParserException e) {
                    try{progress.dismiss();}catch(Exception ex){}
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    try{progress.dismiss();}catch(Exception ex){}
                    e.printStackTrace();
                } catch (SocketException e) {
                    try{progress.dismiss();}catch(Exception ex){}
                    e.printStackTrace();
                } catch (IOException e) {
                    try{progress.dismiss();}catch(Exception ex){}
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }

                result = (SoapObject) envelope2.bodyIn;
                System.out.println("exec in try");
            } catch (Exception e) {
                try{progress.dismiss();}catch(Exception ex){}
                e.printStackTrace();
            }
            // A null result makes onPostExecute show the connection toast.
            return result;
        }


        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try{progress.dismiss();}catch(Exception ex){}
                try {
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        // Property 0 is the response wrapper holding IsSucceed, Data and
                        // ErrorMessage.
                        SoapObject objResponse = (SoapObject) result.getProperty(0);
                        System.out.println(objResponse.getProperty("IsSucceed"));

                        if (objResponse.getProperty("IsSucceed").toString().equals("true")) {
                            SoapObject dataResponse = (SoapObject) objResponse.getProperty("Data");
                            System.out.println("Result1 is : " + dataResponse.toString());

                            // Data holds the rows at property 1, then property 0 of that; a
                            // different shape throws and is caught below.
                            SoapObject dataResponse3 = (SoapObject) dataResponse.getProperty(1);
                            System.out.println("Result3 is : " +dataResponse3.toString());


                            SoapObject dataResponse4 = (SoapObject) dataResponse3.getProperty(0);
                            System.out.println("Result4 is : " + dataResponse4.toString());
                            int count = dataResponse4.getPropertyCount();
                            System.out.println("Count is : " +count);
                            // Each row overwrites the same fields and views, so when several rows
                            // come back, the last one decides the screen.
                            for (int i = 0; i < count; i++)
                            {

                                SoapObject dataResponse1 = (SoapObject) dataResponse4.getProperty(i);
                                int typeid = Integer.valueOf(dataResponse1.getPropertySafelyAsString("ID", "0"));
                                // getPrimitivePropertySafelyAsString gives an empty string for an
                                // absent field, which is how an empty out time is recognised
                                // below.
                                applydatepass = dataResponse1.getPrimitivePropertySafelyAsString("AttendanceDate");
                                intimepass = dataResponse1.getPrimitivePropertySafelyAsString("InTime");
                                outtimepass = dataResponse1.getPrimitivePropertySafelyAsString("OutTime");
                                String totalhrs = dataResponse1.getPrimitivePropertySafelyAsString("TotalWorkingHrs");
                                inlocationapss = dataResponse1.getPrimitivePropertySafelyAsString("InLocation");
                                outloactionpass = dataResponse1.getPrimitivePropertySafelyAsString("OutLocation");
                                String name = dataResponse1.getPrimitivePropertySafelyAsString("UserName");
                                txtEmployee.setText(name);
                                try {
                                    // Reformats "yyyy-MM-ddTHH:mm:ss" into the date, two spaces
                                    // and HH:mm; a time "09:05:00" is cut to "09:05". A value
                                    // without "T" throws at splitStr[1], and the catch keeps the
                                    // raw value.
                                    String[] splitStr = applydatepass.split("T");
                                    String date = splitStr[0];
                                    String time = splitStr[1];
                                    String[] splitStr2 = date.split("-");
                                    String yyyy = splitStr2[0];
                                    String mm = splitStr2[1];
                                    String dd = splitStr2[2];
                                    String substringapplytime = time.substring(0, 5);
                                    applydatepass = yyyy+"-"+mm+"-"+dd+"  "+substringapplytime;
                                    // Date alone, used to compare with today and to build a
                                    // pending markout time.
                                    checkapplydate = yyyy+"-"+mm+"-"+dd;


                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                // Same reshaping for the in time; an empty InTime stays empty.
                                try {
                                    String[] splitStr = intimepass.split("T");
                                    String date = splitStr[0];
                                    String time = splitStr[1];
                                    String[] splitStr2 = date.split("-");
                                    String yyyy = splitStr2[0];
                                    String mm = splitStr2[1];
                                    String dd = splitStr2[2];
                                    String substringapplytime = time.substring(0, 5);
                                    intimepass = yyyy+"-"+mm+"-"+dd+"  "+substringapplytime;


                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                                // An empty OutTime stays empty, which is what selects the
                                // not-yet-marked-out branch.
                                try {
                                    String[] splitStr = outtimepass.split("T");
                                    String date = splitStr[0];
                                    String time = splitStr[1];
                                    String[] splitStr2 = date.split("-");
                                    String yyyy = splitStr2[0];
                                    String mm = splitStr2[1];
                                    String dd = splitStr2[2];
                                    String substringapplytime = time.substring(0, 5);
                                    outtimepass = yyyy+"-"+mm+"-"+dd+"  "+substringapplytime;


                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }


                                // Both times present means the markout is done: the summary is
                                // shown, total hours come from preferences rather than this row,
                                // and the button is hidden.
                                if(!intimepass.equalsIgnoreCase("") && !outtimepass.equalsIgnoreCase(""))
                                {
                                    txtLastMarkinTime.setVisibility(View.GONE);
                                    rl_alreadymarkin.setVisibility(View.VISIBLE);
                                    txt_almarkintime.setText(intimepass);
                                    txt_almarkouttime.setText(outtimepass);
                                    String totaltime = preferances.gettotalhrs(getApplicationContext());
                                    txt_altotalhrs.setText(totaltime);
                                    btnMarkout.setVisibility(View.GONE);


                                }else
                                {
                                    // Otherwise the red markout button is shown and the summary
                                    // hidden.
                                    btnMarkout.setVisibility(View.VISIBLE);
                                    btnMarkout.setBackgroundColor(getResources().getColor(R.color.red));
                                    rl_alreadymarkin.setVisibility(View.GONE);
                                    txt_almarkintime.setText(intimepass);
                                    txt_almarkouttime.setText(outtimepass);
                                    txt_altotalhrs.setText("");
                                    // Only a recorded markin enables the hint and the pending
                                    // check.
                                    if(!intimepass.equalsIgnoreCase(""))
                                    {
                                        txtLastMarkinTime.setVisibility(View.VISIBLE);
                                        txtLastMarkinTime.setText("Your last Markin done at " + intimepass);
                                        txtLastMarkinTime.setTextColor(getResources().getColor(R.color.orange));


                                        // Compares the record's date with the date of c; a
                                        // different day sets pendingmarkOut and shows the time
                                        // field, so the user must pick a time on that day.
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                            String formattedDate = sdf.format(c.getTime());
                                            if (checkapplydate.equalsIgnoreCase(formattedDate)) {
                                                //markout now
                                            } else {
                                                pendingmarkOut = true;
                                                txtTime.setVisibility(View.VISIBLE);
                                            }
                                        }catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }

                                }


                            }


                        } else {
                            // On failure the server's ErrorMessage is shown; "UnAuthorized User",
                            // in any case, clears the saved login status and token to "false" and
                            // opens the login screen.
                            String ErrorMsg = objResponse.getPropertySafelyAsString("ErrorMessage").toString();
                            Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_SHORT).show();
                            if (!ErrorMsg.isEmpty() && ErrorMsg.equalsIgnoreCase("UnAuthorized User")) {
                                preferances.saveLoginStatus(getApplicationContext(),"false");
                                preferances.saveAuthenticationToken(getApplicationContext(),"false");
                                Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
                                UpdateDailyAttandance.this.startActivity(loginintent);
                                finish();
                            }

                            // Skips the connectivity else branch once the error has been handled.
                            return;
                        }


                    } else {
                        // Connectivity is checked again before parsing; without it nothing is laid
                        // out.
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }catch (NullPointerException ex) {
                    ex.printStackTrace();
                }catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }



            } else {
                // A null result means the call failed or the body could not be read.
                try{progress.dismiss();}catch(Exception ex){}
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Receives the reverse-geocode result and sends the markout. Every message it gets starts one
     * InsertEndTime.
     */
    private class GeocoderHandler2 extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                // Code 1 carries the address in the bundle under "address"; any other code sends
                // an empty address.
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = "";
            }
            UpdateDailyAttandance.this.locationAddress = locationAddress;


            try
            {
                // Without a connection only a toast is shown and the markout is not sent.
                if (Utility.isInternetConnected(getApplicationContext())) {
                    JSONObject mJsonData = new JSONObject();
                    try {
                        // ID is the stored attendance id string and UserID the number parsed in
                        // onCreate; the other values are the fields as the click and getAttandance
                        // left them.
                        mJsonData.put("ID", preferances.getattandanceid(getApplicationContext()));
                        mJsonData.put("UserID", tempempid);
                        mJsonData.put("AttendanceDate", applydatepass);
                        mJsonData.put("InTime", intimepass);
                        mJsonData.put("InLocation", inlocationapss);
                        mJsonData.put("OutTime", outtimepass);
                        mJsonData.put("OutLocation", outloactionpass);
                        mJsonData.put("OutLocationName", locationAddress);
                        // InsertEndTime reads parampass, so it must be set before execute. After
                        // a JSONException it keeps its previous value, which is empty on first
                        // use.
                        parampass = mJsonData.toString();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // Each handled message starts a new task, so two geocode replies would post
                    // the markout twice.
                    new InsertEndTime().execute();

                } else {
                    Toast.makeText(UpdateDailyAttandance.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }



        }
    }
    /**
     * Used by onLocationChanged; it only stores the address and starts nothing.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = "";
            }
            UpdateDailyAttandance.this.locationAddress = locationAddress;
            System.out.print(locationAddress);

        }
    }
    /**
     * Posts parampass as the markout and, on success, leaves for the attendance dashboard.
     */
    class InsertEndTime extends AsyncTask<Void, Void, SoapObject> {
        /**
         * Its own dialog, separate from the activity's progress field used by getAttandance.
         */
        private ProgressDialog progress;
        SoapObject result;

        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(UpdateDailyAttandance.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", Utility.INSERT_ENDTIME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            request.addProperty("Token",preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode",preferances.getdeviceid(getApplicationContext()));
            // The whole record travels as the single JSON string paramList built by
            // GeocoderHandler2.
            request.addProperty("paramList", parampass);
            System.out.println(Utility.URL);
            System.out.println(request);

            envelope.setOutputSoapObject(request);
            // Same error handling as getAttandance, but the dialog is not dismissed here;
            // onPostExecute dismisses it in both branches.
            try {
                try {
                    HttpTransportSE httpTransport = new HttpTransportSE(Utility.URL);
                    httpTransport.call("http://tempuri.org/" + Utility.INSERT_ENDTIME, envelope);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }

                result = (SoapObject) envelope.bodyIn;
                System.out.println("exec in try");
            } catch (Exception e) {

                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        SoapObject objResponse = (SoapObject) result.getProperty(0);
                        System.out.println(objResponse.getProperty("IsSucceed"));
                        // Success shows a toast, opens the attendance dashboard and finishes this
                        // screen.
                        if (objResponse.getProperty("IsSucceed").toString().equals("true")) {


                            Toast.makeText(getBaseContext(), "You have done MarkOut successfully", Toast.LENGTH_LONG).show();
                            Intent dashboardintent = new Intent(getApplicationContext(), DailyAttendanceDashboardActivity.class);
                            UpdateDailyAttandance.this.startActivity(dashboardintent);
                            finish();
                        } else {
                            // Failure shows the server's ErrorMessage and stays on this screen, so
                            // the user can click again.
                            Toast.makeText(getBaseContext(), objResponse.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                            return;
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // Any exception while reading the response shows only "Error".
                    Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null result means the call failed or the body could not be read.
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
