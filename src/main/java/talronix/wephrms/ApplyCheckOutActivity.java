/*
 * Closes an open field visit: it loads one attendance record from a SOAP service, shows its
 * check-in details, and lets the user send a check-out or cancel the check-in. On open, getChekin
 * fetches the record by the stored attendance id. From the record's check-in and check-out times
 * it decides whether the form is editable, and for an open visit it fills in the elapsed hours. A
 * check-out tap checks the remarks, location permission and the GPS provider, takes a cached or
 * fresh location, and asks LocationAddress for a street address; GeocoderHandler2 then builds the
 * JSON body in parampass and starts ApplyCheckout. Location state lives in fields shared by the
 * Play services callbacks, the handlers and the tasks, and a successful check-out or cancel opens
 * MyCheckinsActivity.
 */
package talronix.wephrms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

/**
 * Implements the Play services connection callbacks and the fused LocationListener, so a connect
 * in onStart leads back into updateLocationUI through onConnected.
 */
public class ApplyCheckOutActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks ,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Set only in getlatlongandinsert, as the context for the GPSTracker made there.
     */
    Context mContext;
    LinearLayout llDate,ll_hours;
    LinearLayout llTime;
    EditText edtTotalHrs,edtRemarks,edtTicketNumber,edtAddress,edtContactPerson,edtClientName,edtInremarks;
    Button btnCheckin,btnCheckout,btnCancelCheckin;
    ImageView imgDate,imgTime;
    TextView txtDate,txtTime;
    Calendar c;
    /**
     * getChekin's spinner is kept as a field, unlike the other tasks' local ones, so the catch
     * blocks in both its doInBackground and its onPostExecute can dismiss it.
     */
    ProgressDialog progress1;
    LocationManager manager;
    /**
     * JSON body for the check-out call. GeocoderHandler2 writes it just before starting
     * ApplyCheckout, which reads it in the background, so it holds whatever the last address reply
     * produced.
     */
    String parampass="";
    Double totaltimespent=0.0;
    /**
     * chekouttimepass is stamped once in onCreate as "yyyy-MM-dd HH:mm", so the CheckOutTime sent
     * and the end of the hours span are the moment the screen opened, not the moment Check Out is
     * tapped. chekintimepass gets the server's check-in time after getChekin reshapes it.
     */
    String chekouttimepass="";String chekintimepass="";
    private String TAG="";

    /**
     * Last street address from either geocoder handler; it is an empty string when the lookup
     * reply is not a success message.
     */
    String locationAddress="";

    GPSTracker gps;
    /**
     * Starts false, so the first updateLocationUI in onCreate goes to getLocationPermission. It
     * turns true there when permission is already held, or in onRequestPermissionsResult on a
     * grant.
     */
    Boolean mLocationPermissionGranted = false;
    /**
     * Request code shared by the permission request and the check in onRequestPermissionsResult; a
     * result with any other code is treated as a denial.
     */
    int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Cached fix. Once it is non-null, getlatlongandinsert uses it as is, and the fallback chains
     * in updateLocationUI and getDeviceLocation stop asking.
     */
    Location mLastKnownLocation = null;
    /**
     * Sent as "latitude,longitude"; both stay 0.0 until a fix or the tracker sets them.
     */
    Double latitude= 0.0;Double longitude= 0.0;

    /**
     * Fused request timing in milliseconds: updates every 10 s, never faster than 5 s, and batches
     * held for at most 30 s, which is three intervals.
     */
    private static final long UPDATE_INTERVAL = 10000, FASTEST_UPDATE_INTERVAL = 5000, MAX_WAIT_TIME = UPDATE_INTERVAL * 3;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Recreated in several fallback paths; each path only reads the last known location from it.
     */
    FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Wires the views, stamps the check-out time, starts the location setup and fetches the
     * record. The fetch runs only when a connection is reported; otherwise a toast is shown and
     * the form keeps its layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_check_out);
        setTitle("Check Out");

        Toolbar toolbar = (Toolbar) findViewById(R.id.checkouttoolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llDate = (LinearLayout) findViewById(R.id.applycheckout_ll_selectdate);
        llTime = (LinearLayout) findViewById(R.id.applycheckout_ll_selecttime);
        ll_hours=(LinearLayout)findViewById(R.id.applycheckout_lltotalhrs);

        edtTotalHrs = (EditText)findViewById(R.id.applycheckout_edt_totalhrs);
        edtRemarks = (EditText)findViewById(R.id.applycheckout_edt_remarks);
        edtAddress = (EditText)findViewById(R.id.applycheckin_edt_address);
        edtClientName = (EditText)findViewById(R.id.applycheckin_edt_clientname);
        edtContactPerson = (EditText)findViewById(R.id.applycheckin_edt_contactperson);
        edtTicketNumber = (EditText)findViewById(R.id.applycheckin_edt_ticketnumber);
        edtInremarks=(EditText)findViewById(R.id.applycheckout_edt_inremarks);

        btnCheckin= (Button)findViewById(R.id.applychcekout_btn_checkin);
        btnCheckout = (Button)findViewById(R.id.applychcekout_btn_checkout);
        btnCancelCheckin = (Button)findViewById(R.id.applychcekout_btn_cancelcheckin);

        imgDate = (ImageView)findViewById(R.id.applycheckout_img_date);
        imgTime = (ImageView)findViewById(R.id.applycheckout_img_time);

        txtDate = (TextView)findViewById(R.id.applycheckout_txt_date);
        txtTime = (TextView)findViewById(R.id.applycheckout_txt_time);

        try {
            // Capitalises the first letter of each sentence typed into the check-out remarks.
            edtRemarks.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        c = Calendar.getInstance();
        manager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE );

        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdftime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Taken before any network call, this stamp ends the span that printDifference measures
        // and is the CheckOutTime that GeocoderHandler2 sends.
        chekouttimepass = sdftime.format(c.getTime());

        // Worked example of the hours format: 10:00 to 13:25 is 205 minutes; 205 / 60 gives 3 and
        // 205 % 60 gives 25, so the text is "3.25", meaning three hours and twenty-five minutes.
        try {
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date d1 = format.parse("2018-03-30 10:00");
            Date d2 = format.parse("2018-03-30 13:25");
            printDifferencetemp(d1, d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try
        {
            // Places must be initialised with the app key before createClient. The fused client
            // created after it is the first source getDeviceLocation tries.
            Places.initialize(getApplicationContext(), Utility.GOOGLE_API_KEY);
            Places.createClient(this);

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            // Builds the Play services client without connecting it; onStart connects it. With the
            // permission flag still false, updateLocationUI here only leads to the permission
            // check or request.
            buildGoogleApiClient();
            updateLocationUI();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Remarks are the only required field. An empty or blank entry shows an inline error and
        // stops before any location or network work.
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int err=0;

                    if(edtRemarks.getText().toString().trim().isEmpty())
                    {
                        err=1;
                        edtRemarks.setError("Please Enter Remarks");
                        edtRemarks.requestFocus();
                    }
                    if(err==0)
                    {
                        // Starts the chain of permission, GPS, location and address lookup. The
                        // check-out is actually sent only when the lookup reply reaches
                        // GeocoderHandler2.
                        insertlocation();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // Cancelling needs a confirmation first; the cancel call itself is started from the
        // dialog.
        btnCancelCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancelCheckin();

            }
        });
        // getChekin decides whether this screen shows an open check-in, which is editable with its
        // buttons shown, or a finished one, which is read-only.
        if(Utility.isInternetConnected(getApplicationContext()))
        {
            if(Utility.isInternetConnected(getApplicationContext()))
            {
                new getChekin().execute();
            }
        }
        else
        {
            Toast.makeText(ApplyCheckOutActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Returns the span between two dates as whole hours, a dot, and two-digit minutes. The part
     * after the dot is a minute count, not a decimal fraction: 90 minutes gives "1.30". Spans
     * longer than a day keep counting hours, so 26 hours 5 minutes gives "26.05".
     */
    public String printDifferencetemp(Date startDate, Date endDate){
        String totaltime="";
        try{

            //minutes
            long different = (endDate.getTime() - startDate.getTime()) / 1000 / 60;

            long elapsedHours = different / 60;

            long elapsedMinutes = different % 60;

            long elapsedDays = elapsedHours / 24;

            String minut=String.format("%02d", elapsedMinutes);
            totaltime= elapsedHours+"."+minut;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return totaltime;

    }

    /**
     * Uses the same hours.minutes arithmetic as printDifferencetemp but writes the text straight
     * into edtTotalHrs, which GeocoderHandler2 later sends as TotalTimeSpend. A check-in at 09:40
     * with the screen opened at 17:15 gives 455 minutes; 455 / 60 is 7 and 455 % 60 is 35, so the
     * text is "7.35".
     */
    public void printDifference(Date startDate, Date endDate){
        try
        {
            //minutes
            long different = (endDate.getTime() - startDate.getTime()) / 1000 / 60;

            long elapsedHours = different / 60;

            long elapsedMinutes = different % 60;

            long elapsedDays = elapsedHours / 24;

            String minut=String.format("%02d", elapsedMinutes);
            edtTotalHrs.setText(elapsedHours+"."+minut);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * When the permission flag is false, this only checks or requests permission and returns. The
     * check-out is not sent on this tap, even if permission turns out to be already held, so the
     * user taps again once the flag is true.
     */
    public void insertlocation()
    {
        if (!mLocationPermissionGranted) {
            getLocationPermission();

        }
        else
        {
            getlatlongandinsert();
        }
    }
    /**
     * Needs the permission flag to be set. The GPS provider must be on even when a cached fused
     * fix exists.
     */
    public void getlatlongandinsert()
    {
        try
        {
            // Nothing is submitted until the GPS provider is on.
            if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                Toast.makeText(getApplicationContext(),"Please Turn on the GPS First" , Toast.LENGTH_LONG).show();

            }
            else
            {
                // When no fix is cached, this call starts another fused lookup in the background
                // while the tracker path below runs now.
                updateLocationUI();

                // With no cached fix, a GPSTracker is asked directly. Its latitude and longitude
                // are read right after getLocation, and the address lookup starts from them.
                if (mLastKnownLocation == null) {
                    mContext = this;

                    gps = new GPSTracker(mContext,this);
                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        mLastKnownLocation= gps.getLocation();
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        // The address reply goes to GeocoderHandler2, which submits the check-out.
                        // When the settings alert is shown instead, nothing is submitted on this
                        // tap.
                        LocationAddress.getAddressFromLocation(latitude,longitude,
                                getApplicationContext(), new GeocoderHandler2());

                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                    }

                }
                else
                {
                    // A fix cached by the fused client, the tracker or onLocationChanged is reused
                    // as is; its age is not checked here.
                    latitude = mLastKnownLocation.getLatitude();
                    longitude = mLastKnownLocation.getLongitude();
                    LocationAddress.getAddressFromLocation(latitude,longitude,
                            getApplicationContext(), new GeocoderHandler2());
                }

            }

        }
        catch(Exception ex)
        {ex.printStackTrace();}

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home action opens the dashboard and closes this screen; every item still goes on to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home) {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));

            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * The dialog cannot be dismissed without an answer. Only YES, and only with a connection,
     * starts cancelCheckin; NO just closes the dialog.
     */
    public void  confirmCancelCheckin()
    {
        try
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Warning");
            alertDialog.setMessage("\nAre you sure you want to cancel the Check In ? ");
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"YES",new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if(Utility.isInternetConnected(getApplicationContext()))
                    {
                        new cancelCheckin().execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"NO",new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }





    private void getLocationPermission() {
    /*
     * Request location permission, so that we can get the location of the
     * device. The result of the permission request is handled by a callback,
     * onRequestPermissionsResult.
     */
        try
        {
            // When permission is already held, the flag is set at once but no location is fetched
            // here; the next updateLocationUI, for example from onConnected, does that.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The flag is cleared first, so a denial, an empty result or another request code all
        // leave it false.
        mLocationPermissionGranted = false;
        try
        {
            // If the request is cancelled, the result arrays are empty.
            if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                // Only a grant goes on to the location: after a denial nothing is asked again.
                updateLocationUI();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Central retry point. With permission, it makes sure a client exists and, while no fix is
     * cached, asks getDeviceLocation. Without permission, it drops the cached fix and asks for
     * permission. The catch blocks repeat the same steps, so an exception in the first attempt
     * leads to one more.
     */
    private void updateLocationUI() {
        try
        {
            if (mLocationPermissionGranted) {
                try {
                    if (mLastKnownLocation == null) {
                        // buildGoogleApiClient returns at once when a client exists, so a
                        // disconnected client is not reconnected here; only onStart calls connect.
                        if(!mGoogleApiClient.isConnected())
                        {
                            buildGoogleApiClient();
                        }

                        if (mLastKnownLocation == null)
                        {
                            getDeviceLocation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLastKnownLocation == null) {

                        if(!mGoogleApiClient.isConnected())
                        {
                            buildGoogleApiClient();
                        }

                        if (mLastKnownLocation == null)
                        {
                            getDeviceLocation();
                        }
                    }
                }
            } else {

                // Clearing the fix whenever the flag is false means the first lookup after a later
                // grant starts from nothing.
                mLastKnownLocation = null;
                getLocationPermission();
            }

        }
        catch (SecurityException  e)
        {
            Log.e("Exception: %s", e.getMessage());

            if (mLastKnownLocation == null) {

                if(!mGoogleApiClient.isConnected())
                {
                    buildGoogleApiClient();
                }
                if (mLastKnownLocation == null)
                {
                    getDeviceLocation();
                }
            }

        }
    }

    /**
     * Asks the fused client for its last location and falls back to GPSTracker when that is null
     * or the task fails. The completion listener runs later on the main thread. So when the
     * tracker also has nothing, re-creating the request and calling updateLocationUI queues a new
     * asynchronous lookup instead of recursing on the stack, and this repeats while every source
     * keeps returning null.
     */
    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted)
            {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful())
                        {
                            // A successful task can still hold null, for example when the device
                            // has no recent fix, which is why the tracker fallback follows.
                            mLastKnownLocation = task.getResult();
                            if(mLastKnownLocation==null)
                            {
                                try
                                {


                                    if (mLastKnownLocation == null) {

                                        GPSTracker tracker = new GPSTracker(getApplicationContext(), ApplyCheckOutActivity.this);
                                        // check if GPS enabled
                                        if (tracker.canGetLocation()) {
                                            mLastKnownLocation= tracker.getLocation();

                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                                                createLocationRequest();
                                                updateLocationUI();
                                            }
                                        }
                                        else
                                        {
                                            // can't get location
                                            // GPS or Network is not enabled
                                            // Ask user to enable GPS/network in settings
                                            tracker.showSettingsAlert();
                                        }

                                    }



                                }
                                catch (Exception ex)
                                {


                                    ex.printStackTrace();

                                    if (mLastKnownLocation == null) {

                                        GPSTracker tracker = new GPSTracker(getApplicationContext(), ApplyCheckOutActivity.this);
                                        // check if GPS enabled
                                        if (tracker.canGetLocation()) {
                                            mLastKnownLocation= tracker.getLocation();
                                            if (mLastKnownLocation == null) {
                                                buildGoogleApiClient();
                                                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                                                createLocationRequest();
                                                updateLocationUI();
                                            }
                                        }
                                        else
                                        {
                                            // Unlike the success branch, a tracker that cannot get
                                            // a location here leads to another fused attempt
                                            // instead of the settings alert.
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }

                                    }


                                }
                            }

                        }
                        else
                        {
                            // A failed fused task takes the same tracker fallback, retrying
                            // through updateLocationUI when the tracker has nothing.
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());

                            try
                            {


                                if (mLastKnownLocation == null) {

                                    GPSTracker tracker = new GPSTracker(getApplicationContext(),ApplyCheckOutActivity.this);
                                    // check if GPS enabled
                                    if (tracker.canGetLocation()) {
                                        mLastKnownLocation= tracker.getLocation();
                                        if (mLastKnownLocation == null) {
                                            buildGoogleApiClient();
                                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                                            createLocationRequest();
                                            updateLocationUI();
                                        }
                                    }
                                    else
                                    {
                                        buildGoogleApiClient();
                                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                                        createLocationRequest();
                                        updateLocationUI();
                                    }

                                }



                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                        }
                    }
                });
            }
        }
        catch(SecurityException e)
        {
            // getLastLocation throws SecurityException when the location permission is not held;
            // that case is handled like a failed task.
            Log.e("Exception: %s", e.getMessage());

            try
            {


                if (mLastKnownLocation == null) {

                    GPSTracker tracker = new GPSTracker(getApplicationContext(),ApplyCheckOutActivity.this);
                    // check if GPS enabled
                    if (tracker.canGetLocation()) {
                        mLastKnownLocation= tracker.getLocation();
                        if (mLastKnownLocation == null) {
                            buildGoogleApiClient();
                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                            createLocationRequest();
                            updateLocationUI();

                        }
                    }
                    else
                    {
                        buildGoogleApiClient();
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
                        createLocationRequest();
                        updateLocationUI();

                    }

                }



            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    private void buildGoogleApiClient() {
        try
        {
            // This guard makes every later call a no-op once a client exists, so the request is
            // created here only on the first build; the fallback paths call createLocationRequest
            // themselves.
            if (mGoogleApiClient != null) {
                return;
            }
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequest();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces mLocationRequest each time with a fresh high-accuracy request built from the
     * interval constants.
     */
    private void createLocationRequest() {
        try
        {
            mLocationRequest = new LocationRequest();

            // Set the desired interval for active location updates, in milliseconds.
            mLocationRequest.setInterval(UPDATE_INTERVAL);

            // Set the fastest rate for active location updates, in milliseconds.
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Sets the maximum time when batched location updates are delivered. Updates may be
            // delivered sooner than this interval.
            mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
        try
        {
            // Creates a fresh fused client and request, then calls updateLocationUI. Once the
            // permission flag is true, this is the path by which the first fused lookup starts
            // after connecting.
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ApplyCheckOutActivity.this);
            createLocationRequest();
            updateLocationUI();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "Connection suspended: Error code: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.w(TAG, "Exception while connecting to Google Play services: " +
                result.getErrorMessage());
    }



    /**
     * Returns true only when Play services report SUCCESS; any other status, such as an update
     * being required, gives false.
     */
    private boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the client only when none exists; buildGoogleApiClient has the same guard of its own.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null)
            buildGoogleApiClient();
    }


    /**
     * A delivered fix replaces the cache and the coordinates and starts an address lookup with
     * GeocoderHandler, which only records the address and never submits, unlike GeocoderHandler2.
     * A null location is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {

        if(location!=null)
        {
            try
            {
                mLastKnownLocation = location;
                // Getting latitude of the current location
                latitude = location.getLatitude();

                // Getting longitude of the current location
                longitude = location.getLongitude();
                System.out.println("LATITUDE"+location.getLatitude());
                System.out.println("LONGITUDE"+location.getLongitude());


                LocationAddress.getAddressFromLocation(latitude,longitude,
                        getApplicationContext(), new GeocoderHandler());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();

            }

        }


    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs after onCreate, so the client built there already exists, the build call is a
        // no-op, and connect leads to onConnected.
        if(!mGoogleApiClient.isConnected())
        {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting on stop pairs with the connect in onStart, so coming back to the screen
        // reconnects and runs onConnected again.
        if(mGoogleApiClient.isConnected())
        {
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes this screen, then the check-in list is opened explicitly; the toolbar
        // arrow takes the same path.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MyCheckinsActivity.class));

        finish();
    }





    /**
     * Receives the address lookup result on the main thread and turns it into the check-out
     * request. A message with what equal to 1 carries the address under "address"; any other code
     * continues with an empty address, so a failed lookup still submits the coordinates.
     */
    private class GeocoderHandler2 extends Handler {
        @Override
        public void handleMessage(Message message) {
            try
            {
                String locationAddress;
                switch (message.what) {
                    case 1:
                        Bundle bundle = message.getData();
                        locationAddress = bundle.getString("address");
                        break;
                    default:
                        locationAddress = "";
                }
                try {
                    ApplyCheckOutActivity.this.locationAddress=locationAddress;
                    System.out.print(locationAddress);
                    if(Utility.isInternetConnected(getApplicationContext()))
                    {
                        JSONObject jsonObject1 = new JSONObject();
                        try {

                            // Both ids come from preferences as strings. A non-numeric value
                            // throws NumberFormatException, which the JSONException catch does not
                            // take, so the outer catch skips the submit entirely.
                            jsonObject1.put("ID", Integer.valueOf(preferances.getattandanceid(getApplicationContext())));
                            jsonObject1.put("UserID", Integer.valueOf(preferances.getUserid(getApplicationContext())));
                            jsonObject1.put("CheckOutTime", chekouttimepass);
                            // TotalTimeSpend is whatever text edtTotalHrs holds, such as "7.35"
                            // from printDifference for an open check-in. It is sent even though
                            // ll_hours hides that field while no check-out time exists.
                            jsonObject1.put("TotalTimeSpend",edtTotalHrs.getText().toString());
                            jsonObject1.put("CheckOutRemarks",edtRemarks.getText().toString());
                            // The location is sent as one string joined from the Double fields,
                            // giving "0.0,0.0" when no fix or tracker value was ever set.
                            jsonObject1.put("CheckOutLocation", latitude+","+longitude);
                            jsonObject1.put("CheckOutLocationName",locationAddress);

                            parampass = jsonObject1.toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This second connection check guards only the submit, since parampass is
                        // already built by then.
                        if(Utility.isInternetConnected(getApplicationContext()))
                        {
                            new ApplyCheckout().execute();
                        }
                    }
                    else
                    {
                        Toast.makeText(ApplyCheckOutActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }




    /**
     * Address-only counterpart used by onLocationChanged: it decodes the message the same way but
     * only stores the address and starts no request.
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

            ApplyCheckOutActivity.this.locationAddress=locationAddress;
            System.out.print(locationAddress);
        }
    }







    /**
     * Posts parampass to the update method. The progress dialog cannot be cancelled, and both
     * branches of onPostExecute dismiss it.
     */
    class ApplyCheckout extends AsyncTask<Void, Void, SoapObject> {



        SoapObject result;
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(ApplyCheckOutActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();

        }


        @Override
        protected SoapObject doInBackground(Void... params) {
            // SOAP namespace plus the method name from Utility. The SOAPAction below joins the
            // same two strings, so both must change together.
            SoapObject request = new SoapObject("http://tempuri.org/",
                    Utility.UPDATE_CHECKINCHEKOUT);
            // dotNet makes ksoap2 encode parameters the way ASP.NET services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            // Token and MachineCode are read from preferences on each call; all three tasks send
            // the same pair.
            request.addProperty("Token",
                    preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode",
                    preferances.getdeviceid(getApplicationContext()));

            request.addProperty("paramList",parampass);


            System.out.println(Utility.URL);
            System.out.println(request);

            envelope.setOutputSoapObject(request);

            // Transport errors are only logged, so control still reaches bodyIn. A call that
            // failed before any reply leaves bodyIn null, the task returns null, and onPostExecute
            // reports a connection problem. Any other exception, such as a failed cast, also
            // leaves result null.
            try {
                try {

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);

                    androidHttpTransport.call("http://tempuri.org/"
                            + Utility.UPDATE_CHECKINCHEKOUT, envelope);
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
                progress.dismiss();
                try {
                    // Connectivity is checked again after the reply; a reply that arrives while
                    // offline is reported as a connection error and not read.
                    if (!Utility.isInternetConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply's first property is the result object. IsSucceed is compared
                        // as the text "true", and any other text shows the server's ErrorMessage.
                        SoapObject obj = (SoapObject) result
                                .getProperty(0);
                        System.out.println(obj.getProperty("IsSucceed"));

                        if(obj.getProperty("IsSucceed").toString().equals("true"))
                        {
                            Toast.makeText(getBaseContext(), "You Have Checked In Successfully !", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), MyCheckinsActivity.class);
                            startActivity(intent);

                            finish();
                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), obj.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while reading the reply, such as a missing property, ends in a
                    // generic error toast, and the screen stays open.
                    Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_LONG).show();
                }
            } else {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the stored attendance id to the cancel method, with the same envelope setup and error
     * handling as ApplyCheckout.
     */
    class cancelCheckin extends AsyncTask<Void, Void, SoapObject> {



        SoapObject result;
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(ApplyCheckOutActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();

        }


        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://tempuri.org/",
                    Utility.CANCEL_CHECKINCHEKOUT);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            request.addProperty("Token",
                    preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode",
                    preferances.getdeviceid(getApplicationContext()));

            request.addProperty("id",Integer.valueOf(preferances.getattandanceid(getApplicationContext())));


            System.out.println(Utility.URL);
            System.out.println(request);

            envelope.setOutputSoapObject(request);

            try {
                try {

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);

                    androidHttpTransport.call("http://tempuri.org/"
                            + Utility.CANCEL_CHECKINCHEKOUT, envelope);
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
                progress.dismiss();
                try {
                    if (!Utility.isInternetConnected(ApplyCheckOutActivity.this)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_LONG).show();
                    } else {
                        SoapObject obj = (SoapObject) result
                                .getProperty(0);
                        System.out.println(obj.getProperty("IsSucceed"));

                        // Only success leads anywhere: an IsSucceed other than "true" shows
                        // nothing and keeps the screen, and exceptions are only logged.
                        if(obj.getProperty("IsSucceed").toString().equals("true"))
                        {
                            Boolean resultreturnMsg = Boolean.parseBoolean(obj.getProperty("IsSucceed").toString());
                            Toast.makeText(ApplyCheckOutActivity.this, "Your Check In Is Cancelled!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), MyCheckinsActivity.class);
                            startActivity(intent);

                            finish();
                        }
                    }
                }
                catch (NullPointerException nexep)
                {
                    nexep.printStackTrace();
                }
                catch (ArrayIndexOutOfBoundsException exep)
                {
                    exep.printStackTrace();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                progress.dismiss();
                Toast.makeText(ApplyCheckOutActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class getChekin extends AsyncTask<Void, Void, SoapObject> {



        SoapObject result;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismissal can run more than once for one task, for example after a transport error
            // and again in onPostExecute, so every call is wrapped in its own try.
            progress1 = new ProgressDialog(ApplyCheckOutActivity.this, R.style.progress_bar_style);
            progress1.setCancelable(false);
            progress1.show();

        }


        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://tempuri.org/",
                    Utility.GET_CHEKINBYID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            request.addProperty("Token",
                    preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode",
                    preferances.getdeviceid(getApplicationContext()));

            // The attendance id saved in preferences picks the record; the same id goes into the
            // check-out JSON and the cancel call.
            request.addProperty("id",Integer.valueOf(preferances.getattandanceid(getApplicationContext())));


            System.out.println(Utility.URL);
            System.out.println(request);

            envelope.setOutputSoapObject(request);

            try {
                try {

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);

                    androidHttpTransport.call("http://tempuri.org/"
                            + Utility.GET_CHEKINBYID, envelope);
                } catch (XmlPullParserException e) {
                    // Each transport error dismisses progress1 at once and still falls through to
                    // bodyIn. onPostExecute then sees null and shows the connection toast.
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep)
                    {

                    }
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep)
                    {

                    }
                    e.printStackTrace();
                } catch (SocketException e) {
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep)
                    {

                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep)
                    {

                    }
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }

                result = (SoapObject) envelope.bodyIn;
                System.out.println("exec in try");

            } catch (Exception e) {
                try {
                    progress1.dismiss();
                }
                catch (Exception exep)
                {

                }
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    progress1.dismiss();
                }
                catch (Exception exep)
                {}
                try {
                    // When offline, this returns before any field is filled, so the form keeps its
                    // layout defaults.
                    if (!Utility.isInternetConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        SoapObject obj = (SoapObject) result
                                .getProperty(0);
                        System.out.println(obj.getProperty("IsSucceed"));

                        if(obj.getProperty("IsSucceed").toString().equals("true"))
                        {
                            // Below this level, the reply is read by position, not by name: Data,
                            // then its second child, then that child's first child, whose
                            // properties are taken as rows. A reply with different nesting throws
                            // and lands in the catch blocks below.
                            SoapObject Result1 = (SoapObject) obj.getProperty("Data");
                            System.out.println("Result1 is : " + Result1.toString());

                            SoapObject Result3 = (SoapObject) Result1.getProperty(1);
                            System.out.println("Result3 is : " + Result3.toString());

                            SoapObject Result4 = (SoapObject) Result3.getProperty(0);
                            System.out.println("Result4 is : " + Result4.toString());

                            int COUNT = Result4.getPropertyCount();
                            System.out.println("Count is : " + COUNT);

                            // Every row writes the same fields and flags, so with several rows the
                            // form shows the last one.
                            for ( int i = 0; i < COUNT; i++)
                            {

                                SoapObject ResultRow = (SoapObject) Result4.getProperty(i);
                                // ID falls back to "0" when the property is missing.
                                int ID= Integer.valueOf(ResultRow.getPropertySafelyAsString("ID", "0"));

                                // These getters give text instead of throwing for an absent field,
                                // and the isEmpty tests below rely on that to tell an open
                                // check-in from a closed one.
                                String checkindate=ResultRow.getPrimitivePropertySafelyAsString("CheckinDate");
                                String checkintime=ResultRow.getPrimitivePropertySafelyAsString("CheckInTime");
                                String checkouttime=ResultRow.getPrimitivePropertySafelyAsString("CheckOutTime");
                                String totaltime=ResultRow.getPrimitivePropertySafelyAsString("TotalTimeSpend");
                                String custname=ResultRow.getPrimitivePropertySafelyAsString("CustomerName");
                                String cusremarks=ResultRow.getPrimitivePropertySafelyAsString("CheckoutRemarks");
                                String tiknumber=ResultRow.getPrimitivePropertySafelyAsString("TicketNo");
                                String address=ResultRow.getPrimitivePropertySafelyAsString("Address");
                                String contactperson=ResultRow.getPrimitivePropertySafelyAsString("ContactPersonName");
                                String checkinremarks=ResultRow.getPrimitivePropertySafelyAsString("CheckinRemarks");
                                String remarks=ResultRow.getPrimitivePropertySafelyAsString("CheckoutRemarks");

                                // "yyyy-MM-ddTHH:mm:ss" -> "yyyy-MM-dd  HH:mm"
                                try
                                {
                                    String[] DATEPARSED= checkindate.split("T");
                                    String datepart=DATEPARSED[0];
                                    String timepart=DATEPARSED[1];
                                    String[] DATEPARTS= datepart.split("-");
                                    String formatteddate=DATEPARTS[0]+"-"+DATEPARTS[1]+"-"+DATEPARTS[2]+"  "+timepart.substring(0,5);
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                                try
                                {
                                    // checkintime becomes "yyyy-MM-dd  HH:mm", with two spaces
                                    // between date and time; a time part "09:40:00" keeps "09:40".
                                    String[] CHEKINTIMEPARSED= checkintime.split("T");
                                    String datepart=CHEKINTIMEPARSED[0];
                                    String timepart=CHEKINTIMEPARSED[1];
                                    String[] DATEPARTS= datepart.split("-");
                                    checkintime=DATEPARTS[0]+"-"+DATEPARTS[1]+"-"+DATEPARTS[2]+"  "+timepart.substring(0,5);
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                                try
                                {
                                    // An empty check-out time splits into one part, so reading
                                    // index 1 throws. The catch logs it and checkouttime stays
                                    // empty, and that empty value marks the check-in as still
                                    // open.
                                    String[] CHEKOUTTIMEPARSED= checkouttime.split("T");
                                    String datepart=CHEKOUTTIMEPARSED[0];
                                    String timepart=CHEKOUTTIMEPARSED[1];
                                    String[] DATEPARTS= datepart.split("-");
                                    checkouttime=DATEPARTS[0]+"-"+DATEPARTS[1]+"-"+DATEPARTS[2]+"  "+timepart.substring(0,5);
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }



                                edtAddress.setText(address);
                                edtClientName.setText(custname);
                                edtContactPerson.setText(contactperson);
                                edtTotalHrs.setText(totaltime);
                                edtTicketNumber.setText(tiknumber);
                                edtInremarks.setText(checkinremarks);

                                // Check-in remarks are always read-only here, drawn with the line
                                // background and black text so they still look like a field.
                                edtInremarks.setEnabled(false);
                                edtInremarks.setTextColor(getResources().getColor(R.color.black));
                                // setBackground exists from API 16; older versions use
                                // setBackgroundDrawable instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    edtInremarks.setBackground( getResources().getDrawable(R.drawable.line));
                                }
                                else
                                {
                                    edtInremarks.setBackgroundDrawable( getResources().getDrawable(R.drawable.line));
                                }

                                String checkinTime=checkintime;

                                chekintimepass=checkinTime;

                                String checkoutTime=checkouttime;

                                // When both times are present, the visit is closed: remarks are
                                // shown read-only and both action buttons are hidden. Otherwise
                                // the remarks start empty and editable, and the check-out and
                                // cancel buttons are shown.
                                if (!checkinTime.isEmpty() && !checkoutTime.isEmpty())
                                {
                                    edtRemarks.setText(cusremarks);

                                    edtRemarks.setEnabled(false);
                                    edtRemarks.setTextColor(getResources().getColor(R.color.black));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    {
                                        edtRemarks.setBackground( getResources().getDrawable(R.drawable.line));
                                    }
                                    else
                                    {
                                        edtRemarks.setBackgroundDrawable( getResources().getDrawable(R.drawable.line));
                                    }

                                    btnCheckout.setVisibility(View.GONE);
                                    btnCancelCheckin.setVisibility(View.GONE);
                                    edtRemarks.setText(remarks);
                                    edtRemarks.setEnabled(false);
                                }
                                else
                                {
                                    edtRemarks.setEnabled(true);
                                    edtRemarks.setText("");
                                    btnCheckout.setVisibility(View.VISIBLE);
                                    btnCancelCheckin.setVisibility(View.VISIBLE);
                                    btnCheckout.setBackgroundColor(getResources().getColor(R.color.red));
                                }


                                String cotime=checkouttime;

                                // The hours row is shown only for a closed visit.
                                if(cotime.isEmpty())
                                {
                                    ll_hours.setVisibility(View.GONE);
                                }
                                else
                                {
                                    ll_hours.setVisibility(View.VISIBLE);
                                }


                                // The time from check-in until now is what a check-out sends, so
                                // it replaces the recorded total only while the check-in is open.
                                if (cotime.isEmpty()) {
                                    try {
                                        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                        // A ParseException here leaves the server's TotalTimeSpend
                                        // in edtTotalHrs, and that value is what a check-out then
                                        // sends.
                                        Date d1 = format.parse(chekintimepass);
                                        Date d2 = format.parse(chekouttimepass);
                                        printDifference(d1, d2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }
                        else
                        {
                            // On failure, the server's ErrorMessage is shown as is. The exact text
                            // "UnAuthorized User", in any case, also clears the saved login status
                            // and token by writing "false" and sends the user to the login screen.
                            String res = obj.getPropertySafelyAsString("ErrorMessage")
                                    .toString();
                            try
                            {
                                progress1.dismiss();
                            }
                            catch(Exception e)
                            {}
                                Toast.makeText(getApplicationContext(),res, Toast.LENGTH_SHORT).show();
                            if(res.isEmpty())
                            {}
                            else if (res.equalsIgnoreCase("UnAuthorized User")) {

                                try {
                                    progress1.dismiss();
                                }
                                catch (Exception e)
                                {

                                }                            preferances.saveLoginStatus(getApplicationContext(), "false");
                                preferances.saveAuthenticationToken(getApplicationContext(), "false");

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);

                                finish();
                            }
                        }
                    }
                }
                catch (NullPointerException nexep)
                {
                    // A failure while reading the reply only dismisses the spinner; no toast
                    // appears and the form keeps whatever was filled before the failure.
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep)
                    {}
                    nexep.printStackTrace();
                }
                catch (ArrayIndexOutOfBoundsException exep)
                {
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep1)
                    {}
                    exep.printStackTrace();
                }
                catch (Exception ex) {
                    try {
                        progress1.dismiss();
                    }
                    catch (Exception exep1)
                    {}
                    ex.printStackTrace();
                }
            } else {
                // A null result, whether from a transport error or a failed cast, ends with the
                // connection toast; the dismissal may repeat one already made in doInBackground.
                try {
                    progress1.dismiss();
                }
                catch (Exception exep)
                {}
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
