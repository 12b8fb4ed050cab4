/*
 * Runs the screen for marking the start of a working day. onCreate stamps today's date and sets up
 * the fused location client, then, when online, runs CheckAttendance, which asks the SOAP service
 * whether a mark-in is allowed today and enables or disables the mark-in button. A tap first
 * settles the fine-location permission, then takes a fix from the fused last-known location or a
 * GPSTracker and passes the coordinates to LocationAddress with a GeocoderHandler2. That handler
 * stores the address, builds the JSON paramList and runs InsertStartTime, which posts it and
 * returns to the attendance dashboard on success. The steps talk only through fields such as
 * mLastKnownLocation, latitude, longitude, locationAddress and parampass, so each must be filled
 * before the next step reads it.
 */
package talronix.wephrms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class DailyAttendanceActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final int MY_PERMISSIONS_ALL = 10;
    String AttendanceType;
    String EmployeeName;
    Calendar alarmStartTime;
    Calendar c;
    TextView current;
    Date currentdt;
    Date formatedSelectedDateTime;
    Date formattedlastmarkintime;
    Date one;
    GPSTracker gps;
    LinearLayout ll_datetime;
    String locationAddress;
    Context mContext;
    LocationManager manager;
    String substringlastmarkintime;
    /**
     * Both are overwritten by GeocoderHandler2 just before each send, so the values taken in
     * onCreate never reach the service.
     */
    String applydatepass = "";
    String applytimepass = "";
    LinearLayout llDate, llTime;
    Button btnSelectdate,btnSelecttime,btnMarkin,btnMarkout;
    TextView txt_markintime, txt_markouttime, txtLastMarkinTime, txt_totalworkinhrs, txtEmployee;
    /**
     * todaydate uses the date-only pattern yyyy-MM-dd and is the "date" argument of
     * CheckAttendance. currentdatetime is formatted but not read anywhere in this class.
     */
    String todaydate = "", currentdatetime;
    private Boolean servicesAvailable = false;
    String strname;
    private ArrayList<String> array_sort;
    private String TAG;
    /**
     * Both start at 0.0. They change only when a location is read in getlatlongandinsert or
     * onLocationChanged.
     */
    Double latitude = 0.0, longitude = 0.0;
    /**
     * One dialog shared by CheckAttendance. Each of its exit paths dismisses it inside its own
     * try, so a second dismiss does no harm.
     */
    ProgressDialog progress;
    TextView spinnerEmployee;
    ArrayList<String> listemp = new ArrayList<String>();
    ArrayList<Integer> listempid = new ArrayList<Integer>();
    /**
     * tempempid takes the stored user id in onCreate. The JSON sent on mark-in reads the id from
     * preferences again rather than from this field.
     */
    int templeavetypeid = 0, tempempid = 0, tempsuperviserid = 0;
    ArrayList<String> TitleName;
    ArrayList<Integer> listsupernameidemp = new ArrayList<Integer>();
    int checkmarkin = 0, checkmarkout = 0;
    private ArrayList<String> customer = new ArrayList<>();
    private ArrayList<Integer> customerID = new ArrayList<>();
    private int tempEmpID = 0;
    int markoutcheckpending = 0;
    int textlength = 0;
    private AlertDialog myalertDialog = null;
    String EmployeeId = "0";
    RelativeLayout rlDateTime;
    /**
     * The JSON string written by GeocoderHandler2 and sent as paramList by InsertStartTime. It
     * starts empty and keeps its last value if building the JSON fails.
     */
    String parampass = "";
    /**
     * LocationRequest intervals are in milliseconds, so these are 10 s and 5 s. MAX_WAIT_TIME
     * below is 30 s.
     */
    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Starts false; only the permission checks set it true.
     */
    Boolean mLocationPermissionGranted = false;
    /**
     * Request code 0 passed to requestPermissions. onRequestPermissionsResult acts only on a
     * result that carries this same code.
     */
    int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private LocationRequest mLocationRequest;
    FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Null means no fix yet. Every lookup routine tests it before working, and once it is set
     * getlatlongandinsert reads its coordinates directly without another lookup.
     */
    Location mLastKnownLocation = null;
    private boolean mInProgress;
    /**
     * Built at most once by buildGoogleApiClient. isConnected is called on it without a null
     * check.
     */
    private GoogleApiClient mGoogleApiClient;
    private final static long MAX_WAIT_TIME = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance);
        setTitle("Mark In");
        Toolbar toolbar = findViewById(R.id.dailyatttoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This line is outside any try, so a stored user id that is not a number makes
        // Integer.valueOf throw and onCreate stop.
        tempempid = Integer.valueOf(preferances.getUserid(getApplicationContext()));
        btnMarkin = findViewById(R.id.dailyatt_btn_markin);
        btnMarkout = findViewById(R.id.dailyatt_btn_markout);
        txtLastMarkinTime = findViewById(R.id.dailyatt_txt_markin);
        txtEmployee = findViewById(R.id.dailyatt_txt_employee);
        rlDateTime = findViewById(R.id.dailyatt_rl_datetime);
        llDate = findViewById(R.id.dailyatt_ll_date);
        llTime = findViewById(R.id.dailyatt_ll_time);

        // applydatepass and applytimepass use the same full timestamp pattern. They are taken
        // here and again when the mark-in is sent, so the InTime sent is that moment.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "MM-dd-yyyy HH:mm:ss");
            currentdatetime = simpleDateFormat.format(new Date());
            c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            applydatepass = df.format(c.getTime());
            applytimepass = df2.format(c.getTime());
            todaydate = df1.format(c.getTime());
            // It sits in the same try as the date formats, so a failing login-name lookup is only
            // logged.
            txtEmployee.setText(preferances.getloginname(getApplicationContext()).toString());
        } catch (Exception eTime) {
            eTime.printStackTrace();
        }
        // One try covers every step. If Places throws, the fused client and the GoogleApiClient
        // are never created here, and mFusedLocationProviderClient stays null.
        try {
            Places.initialize(getApplicationContext(), Utility.GOOGLE_API_KEY);
            Places.createClient(this);

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            buildGoogleApiClient();
            // At this point mLocationPermissionGranted is still false, so updateLocationUI only
            // goes on to getLocationPermission. That call either sets the flag when the permission
            // is already held or shows the system request.
            updateLocationUI();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // CheckAttendance runs only when online. Offline, the button keeps its state from the
        // layout and only a toast is shown.
        if (Utility.isInternetConnected(getApplicationContext())) {
            new CheckAttendance().execute();
        }
        else {
            Toast.makeText(DailyAttendanceActivity.this, this.getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
        }
        btnMarkin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                insertlocation();
            }

        });

    }

    /**
     * With the flag false, the tap only settles the permission. Even when the check finds it
     * already granted, no location is read until the next tap.
     */
    public void insertlocation() {
        if (mLocationPermissionGranted == false) {
            getLocationPermission();
        }
        else {
            getlatlongandinsert();
        }
    }

    /**
     * Requires the GPS provider to be on; otherwise the user gets a toast and nothing is sent. The
     * mark-in itself is built only in GeocoderHandler2, so every branch here that reaches
     * LocationAddress leads to a send.
     */
    public void getlatlongandinsert() {
        try {
            if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                Toast.makeText(getApplicationContext(), "Please Turn on the GPS First", Toast.LENGTH_LONG).show();
            }
            else {
                // getDeviceLocation delivers its fused result through a task listener. So this
                // call does not fill mLastKnownLocation for the check just below, and the
                // GPSTracker branch serves that case.
                updateLocationUI();
                if (mLastKnownLocation == null) {
                    mContext = this;
                    // The tracker is given both a context and this activity. Its coordinates are
                    // copied into latitude and longitude before the address lookup, because the
                    // JSON reads those fields and not the Location.
                    gps = new GPSTracker(mContext, this);
                    if (gps.canGetLocation()) {
                        mLastKnownLocation = gps.getLocation();
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        LocationAddress.getAddressFromLocation(latitude, longitude,
                                getApplicationContext(), new GeocoderHandler2());
                    } else {
                        // When the tracker cannot get a location, only its settings alert is
                        // shown. No address lookup runs, so nothing is sent for this tap.
                        gps.showSettingsAlert();
                    }
                }
                else {
                    // Use the fix already held, whether it came from the fused client or from
                    // onLocationChanged.
                    latitude = mLastKnownLocation.getLatitude();
                    longitude = mLastKnownLocation.getLongitude();
                    LocationAddress.getAddressFromLocation(latitude, longitude,
                            getApplicationContext(), new GeocoderHandler2());
                }
            }
        }
        catch (Exception locexce) {
            // Any failure in this method is only logged, and no mark-in is sent.
            locexce.printStackTrace();
        }
    }

    /**
     * Sets the flag only when the permission is already held. Otherwise the answer comes back
     * through onRequestPermissionsResult with request code 0.
     */
    private void getLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        } catch (Exception elo) {
            elo.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Cleared first, so a result for another request code, an empty result from a cancelled
        // dialog, or a denial all leave the flag false.
        mLocationPermissionGranted = false;
        try {
            if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    // Only a grant goes on to the location: after a denial nothing is asked again.
                    updateLocationUI();
                }
            }
        } catch (Exception el) {
            el.printStackTrace();
        }
    }

    /**
     * With permission and no fix, it makes sure a client exists and starts getDeviceLocation.
     * Without permission, it drops any held fix and goes back to the permission check.
     */
    private void updateLocationUI() {
        try {
            if (mLocationPermissionGranted) {
                try {
                    if (mLastKnownLocation == null) {
                        // buildGoogleApiClient returns at once when a client already exists. So a
                        // built client that is not yet connected is left to enableAutoManage to
                        // connect.
                        if(!mGoogleApiClient.isConnected()) {
                            buildGoogleApiClient();
                        }
                        if (mLastKnownLocation == null) {
                            getDeviceLocation();
                        }
                    }
                } catch (Exception eLocation) {
                    // On an exception, the catch runs the same client-and-lookup steps once more.
                    // It is not itself guarded, so a second failure leaves the method.
                    eLocation.printStackTrace();
                    if (mLastKnownLocation == null) {
                        if(!mGoogleApiClient.isConnected()) {
                            buildGoogleApiClient();
                        }if (mLastKnownLocation == null) {
                            getDeviceLocation();
                        }
                    }
                }
            } else {
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException eccc) {
            // A SecurityException from the lookup gets the same retry as the inner catch.
            Log.e("Exception: %s", eccc.getMessage());
            if (mLastKnownLocation == null) {
                if(!mGoogleApiClient.isConnected()) {
                    buildGoogleApiClient();
                }
               if (mLastKnownLocation == null) {
                    getDeviceLocation();
                }
            }
        }
    }

    /**
     * Asks the fused client for its last known location. A non-null result is stored. A null
     * result, a failed task, or a SecurityException falls back to a new GPSTracker. When that
     * tracker also yields null, the client and the request are refreshed and updateLocationUI runs
     * again, which calls back into this method, so the rounds go on while no fix is held. This
     * method never sets latitude or longitude; they are read from the stored fix only in
     * getlatlongandinsert.
     */
    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {
                mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            // task.isSuccessful can be true with a null result when the provider
                            // has no cached fix; the branch below covers that case.
                            mLastKnownLocation = (Location) task.getResult();
                            if (mLastKnownLocation == null) {
                                try {
                                    if (mLastKnownLocation == null) {
                                        GPSTracker gpsTracker = new GPSTracker(getApplicationContext(), DailyAttendanceActivity.this);
                                        if (gpsTracker.canGetLocation()) {
                                            mLastKnownLocation = gpsTracker.getLocation();
                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                                                createLocationRequest();
                                                updateLocationUI();
                                            }
                                        } else {
                                            // On a successful task with a null result, a tracker
                                            // that cannot locate only shows its settings alert,
                                            // and the rounds stop there.
                                            gpsTracker.showSettingsAlert();
                                        }
                                    }
                                } catch (Exception eAddress3) {
                                    eAddress3.printStackTrace();
                                    if (mLastKnownLocation == null) {
                                        GPSTracker gpsTracker = new GPSTracker(getApplicationContext(), DailyAttendanceActivity.this);
                                        if (gpsTracker.canGetLocation()) {
                                            mLastKnownLocation = gpsTracker.getLocation();
                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                                                createLocationRequest();
                                                updateLocationUI();
                                            }
                                        } else {
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A failed task drops into the tracker fallback. Here, unlike the
                            // null-result branch, a tracker that cannot locate also triggers a
                            // rebuild and another round.
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            try {
                                if (mLastKnownLocation == null) {
                                    GPSTracker gpsTracker = new GPSTracker(getApplicationContext(), DailyAttendanceActivity.this);
                                    if (gpsTracker.canGetLocation()) {
                                        mLastKnownLocation = gpsTracker.getLocation();
                                        if (mLastKnownLocation == null) {
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }
                                    } else {
                                        buildGoogleApiClient();
                                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                                        createLocationRequest();
                                        updateLocationUI();
                                    }

                                }
                            } catch (Exception eAddress) {
                                eAddress.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (SecurityException ecc) {
            // getLastLocation throws SecurityException when the permission is missing at call
            // time. The fallback matches the failed-task branch.
            Log.e("Exception: %s", ecc.getMessage());
            try {
                if (mLastKnownLocation == null) {
                    GPSTracker gpsTracker = new GPSTracker(getApplicationContext(), DailyAttendanceActivity.this);
                    if (gpsTracker.canGetLocation()) {
                        mLastKnownLocation = gpsTracker.getLocation();
                        if (mLastKnownLocation == null) {
                            buildGoogleApiClient();
                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                            createLocationRequest();
                            updateLocationUI();
                        }
                    } else {
                        buildGoogleApiClient();
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(DailyAttendanceActivity.this);
                        createLocationRequest();
                        updateLocationUI();
                    }
                }
            } catch (Exception erre) {
                erre.printStackTrace();
            }
        }
    }

    /**
     * The early return makes it a one-time build. enableAutoManage ties the client to this
     * activity's lifecycle, connecting in onStart and disconnecting in onStop, and reports
     * failures to onConnectionFailed. onConnected arrives through addConnectionCallbacks.
     */
    private void buildGoogleApiClient() {
        try {
            if (mGoogleApiClient != null) {
                return;
            }
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequest();
        } catch (Exception eStartLocationService) {
            eStartLocationService.printStackTrace();
        }
    }

    /**
     * Builds a high-accuracy request: updates every 10 s, at most every 5 s, with batched delivery
     * delayed by up to 30 s. Every call replaces the previous request object.
     */
    private void createLocationRequest() {
        try {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "GoogleApiClient connected");
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            createLocationRequest();
            updateLocationUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "Connection suspended: Error code: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "Exception while connecting to Google Play services: " + connectionResult.getErrorMessage());
    }

    /**
     * True only when the Play services check returns SUCCESS. Any other status, such as one asking
     * for an update, counts as unavailable.
     */
    private boolean servicesConnected() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Builds the client only when none exists, which buildGoogleApiClient already checks by
     * itself.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null)
            buildGoogleApiClient();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                mLastKnownLocation = location;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                System.out.println("LATITUDE" + location.getLatitude());
                System.out.println("LONGITUDE" + location.getLongitude());
                LocationAddress.getAddressFromLocation(latitude, longitude,
                        getApplicationContext(), new GeocoderHandler());
            } catch (Exception el) {
                el.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens DashboardActivity and closes this screen. super still runs for every
        // item.
        if (item.getItemId() == R.id.action_home) {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), DailyAttendanceDashboardActivity.class));
        finish();
    }


    /**
     * Sends Token, MachineCode and todaydate to CHECK_DAILYATTENDANCE. It then gates the mark-in
     * button: IsSucceed "true" enables it, anything else disables it and shows the server's
     * ErrorMessage. An "UnAuthorized User" message also logs the user out.
     */
    class CheckAttendance extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;

        @Override
        protected void onPreExecute() {
            // setCancelable(false) keeps the dialog up until one of the dismiss calls below.
            progress = new ProgressDialog(DailyAttendanceActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            SoapObject request = new SoapObject("http://tempuri.org/", Utility.CHECK_DAILYATTENDANCE);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            request.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            request.addProperty("date", todaydate);

            System.out.println(Utility.URL);

            envelope.setOutputSoapObject(request);
            try {


                // Transport errors are only logged, and control falls through to reading bodyIn.
                // After a failed call, bodyIn is usually still null, so onPostExecute shows the
                // connection toast.
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    androidHttpTransport.call("http://tempuri.org/" + Utility.CHECK_DAILYATTENDANCE, envelope);

                } catch (XmlPullParserException xmlum) {
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {
                    }
                    xmlum.printStackTrace();
                } catch (SocketTimeoutException socktime) {
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {
                    }
                    socktime.printStackTrace();
                   }
                catch (SocketException sockex) {
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {
                    }
                    sockex.printStackTrace();
                }
                catch (IOException iom) {
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {
                    }
                    iom.printStackTrace();
                    System.out.println("IO Exception 3");
                }

                // A SOAP fault body is not a SoapObject, so the cast throws. The outer catch logs
                // it, and result stays null.
                result = (SoapObject) envelope.bodyIn;
                System.out.println("exec in try");
            } catch (Exception e) {
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                }
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject responce) {
            super.onPostExecute(responce);
            // A null response, from a failed call or a failed cast, goes to the else branch with a
            // connection toast.
            if (responce != null) {

                try {
                    progress.dismiss();
                } catch (Exception ex) {
                }

                String errorStr = "";
                try {

                    // Connectivity is checked again, because the network can drop while the call
                    // runs.
                    if (!Utility.isInternetConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The first property of the response body holds the result object.
                            // IsSucceed is compared as text with "true", case-sensitively, so a
                            // value of "True" disables the button.
                            SoapObject root = (SoapObject) responce.getProperty(0);
                            System.out.println(root.getProperty("IsSucceed"));
                            if(root.getProperty("IsSucceed").toString().equals("true")){
                                btnMarkin.setEnabled(true);
                                btnMarkin.setBackgroundColor(getResources().getColor(R.color.red));
                                txtLastMarkinTime.setText("");
                                txtLastMarkinTime.setVisibility(View.GONE);
                            }else{
                              try {
                                    btnMarkin.setEnabled(false);
                                    btnMarkin.setBackgroundColor(getResources().getColor(R.color.btndisable));
                                    // getPropertySafelyAsString does not throw when ErrorMessage
                                    // is missing. If this block throws anyway, the method returns
                                    // before the logout check.
                                    errorStr = root.getPropertySafelyAsString("ErrorMessage").toString();
                                    txtLastMarkinTime.setTextColor(getResources().getColor(R.color.orange));
                                    txtLastMarkinTime.setText(errorStr);
                                    txtLastMarkinTime.setVisibility(View.VISIBLE);

                                } catch (Exception eMarkOut) {
                                    eMarkOut.printStackTrace();
                                    return;
                                }

                                try {
                                    progress.dismiss();
                                } catch (Exception ex) {
                                }
                                try {
                                    // The match ignores case, so "unauthorized user" also logs
                                    // out. The stored login status and token are both overwritten
                                    // with the text "false" before LoginActivity opens.
                                    if (!errorStr.isEmpty() && errorStr.equalsIgnoreCase("UnAuthorized User")) {
                                        try {
                                            progress.dismiss();
                                        } catch (Exception ex) {
                                        }
                                        preferances.saveLoginStatus(getApplicationContext(),"false");
                                        preferances.saveAuthenticationToken(getApplicationContext(),"false");

                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);

                                        finish();
                                        return;
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                                try {
                                    progress.dismiss();
                                } catch (Exception ex) {
                                }
                            }


                        } catch (NullPointerException nnn) {
                            try {
                                progress.dismiss();
                            } catch (Exception ex) {
                            }
                            nnn.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException arindex) {
                            try {
                                progress.dismiss();
                            } catch (Exception ex) {
                            }
                            arindex.printStackTrace();
                        }
                    }
                }
                catch (Exception errCheckAtt) {
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {
                    }
                    errCheckAtt.printStackTrace();

                }

            }
            else {
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                }
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Posts parampass to INSERT_STARTTIME. IsSucceed "true" shows a toast and returns to the
     * attendance dashboard; otherwise the server's ErrorMessage is shown. Any exception while
     * reading the response shows "Error".
     */
    class InsertStartTime extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;
        /**
         * This task has its own dialog, separate from the shared progress field, so it does not
         * close the one used by CheckAttendance.
         */
        private ProgressDialog progress1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progress1 = new ProgressDialog(DailyAttendanceActivity.this, R.style.progress_bar_style);
                progress1.setCancelable(false);
                progress1.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            SoapObject soap = new SoapObject("http://tempuri.org/", Utility.INSERT_STARTTIME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            soap.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            soap.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            // GeocoderHandler2 sets parampass before it starts this task, so the value sent is the
            // JSON built for this tap, or the previous value when building failed.
            soap.addProperty("paramList", parampass);

            System.out.println(Utility.URL);

            envelope.setOutputSoapObject(soap);
            try {

                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    androidHttpTransport.call("http://tempuri.org/" + Utility.INSERT_STARTTIME, envelope);

                } catch (XmlPullParserException xmlum) {
                    xmlum.printStackTrace();
                } catch (SocketTimeoutException socktime) {
                    socktime.printStackTrace();
                } catch (SocketException sockex) {
                    sockex.printStackTrace();
                } catch (IOException iom) {
                    iom.printStackTrace();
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
        protected void onPostExecute(SoapObject responce) {
            super.onPostExecute(responce);
            if (responce != null) {

                try {
                    progress1.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {

                    if (!Utility.isInternetConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // A missing IsSucceed or ErrorMessage throws into the catch below, which
                        // shows the generic "Error" toast.
                        SoapObject root = (SoapObject) responce.getProperty(0);
                        System.out.println(root.getProperty("IsSucceed"));

                        if (root.getProperty("IsSucceed").toString().equals("true")) {
                            Toast.makeText(getApplicationContext(), "You Have Done Mark In Successfully!", Toast.LENGTH_LONG).show()
                            ;
                            Intent intent1 = new Intent(getApplicationContext(), DailyAttendanceDashboardActivity.class);
                            startActivity(intent1);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), root.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception err) {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    progress1.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Receives the result of the lookup started by getlatlongandinsert and makes the send. A
     * message with what 1 carries the address under the key "address"; any other what stores an
     * empty address. The send still happens in that case, so a mark-in can go out with an empty
     * InLocationName.
     */
    private class GeocoderHandler2 extends Handler {
        @Override
        public void handleMessage(Message message) {
            try{
                String result;
                switch (message.what) {
                    case 1:
                        Bundle bundle = message.getData();
                        result = bundle.getString("address");
                        locationAddress = result;
                        break;
                    default:
                        result = "";
                        locationAddress = result;
                }
                System.out.print(result);
                String presult = result;
                if (Utility.isInternetConnected(getApplicationContext())) {
                    // The timestamp is taken again at send time, and both fields get the same full
                    // yyyy-MM-dd HH:mm:ss string. So AttendanceDate and InTime are equal, and the
                    // time sent is when the address came back, not when the screen opened.
                    applydatepass = applytimepass = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    JSONObject jobj = new JSONObject();
                    try {
                        // Integer.valueOf throws NumberFormatException, not JSONException, for a
                        // non-numeric stored id. That skips the inner catch, lands in the outer
                        // one, and nothing is sent.
                        jobj.put("UserID", Integer.valueOf(preferances.getUserid(getApplicationContext())));
                        jobj.put("AttendanceDate", applydatepass);
                        jobj.put("InTime", applytimepass);
                        // The coordinates are joined with a comma using Double's text form; for
                        // example, 12.5 and 77.25 become "12.5,77.25".
                        jobj.put("InLocation", latitude + "," + longitude);
                        jobj.put("InLocationName", locationAddress);
                        parampass = jobj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new InsertStartTime().execute();
                } else {
                    // Offline, the address is still stored, but no JSON is built and nothing is
                    // sent.
                    Toast.makeText(DailyAttendanceActivity.this, DailyAttendanceActivity.this.getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }

            }catch (Exception eee){
                eee.printStackTrace();
            }

        }
    }
    /**
     * Used only by onLocationChanged. It records the looked-up address in locationAddress and does
     * nothing more. A later tap overwrites that value through GeocoderHandler2.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String result;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    result = bundle.getString("address");
                    locationAddress = result;
                    break;
                default:
                    result = "";
                    locationAddress = result;
            }
            System.out.print(result);
            String presult = result;


        }
    }

}
