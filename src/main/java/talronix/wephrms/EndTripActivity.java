/*
 * Collects the end-of-trip figures, waits for a location fix and its address, and then posts them
 * to the server. A tap on End Trip checks the km field, getlatlongandend reads the position into
 * latitude and longitude, LocationAddress resolves an address on a worker thread and hands it back
 * through GeocoderHandler2, and that handler builds parampass and starts the EndTrip task. The
 * fields tripId, latitude, longitude, locationAddress and parampass carry state between these
 * steps, so the handler must run after getlatlongandend has filled the position. Success, the back
 * key and the toolbar arrow all lead to MyTripsActivity, while the home item leads to the
 * dashboard.
 */
package talronix.wephrms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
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
 * Ends the trip MyTripsActivity passed under the extra "ID": actual km (required) and fare, the
 * current location from GPSTracker and its address, sent as one JSON string with EndTrip.
 */
public class EndTripActivity extends AppCompatActivity {
    EditText edtActualKm, edtFare;
    Button btnEndTrip;
    LocationManager manager;
    GPSTracker gps;
    int tripId = 0;
    /**
     * The chained initializer also assigns latitude, so both start at 0.0; without a fix
     * GPSTracker also returns 0.0, and then "0.0,0.0" is sent.
     */
    Double latitude, longitude = latitude = 0.0;
    String locationAddress = "";
    String parampass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_trip);
        setTitle("End Trip");
        Toolbar toolbar = (Toolbar) findViewById(R.id.endtriptoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyTripsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // MyTripsActivity puts the trip id as it parsed it (text).
        try {
            // A missing or non-numeric extra makes Integer.valueOf throw; the catch leaves tripId
            // at 0, and 0 is what goes out as ID.
            tripId = Integer.valueOf(getIntent().getStringExtra("ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        edtActualKm = (EditText) findViewById(R.id.endtrip_edt_actualkm);
        edtFare = (EditText) findViewById(R.id.endtrip_edt_fare);
        btnEndTrip = (Button) findViewById(R.id.endtrip_btn_endtrip);

        btnEndTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the km field is required; the fare may be blank and is then sent as an
                // empty string.
                if (edtActualKm.getText().toString().trim().isEmpty()) {
                    edtActualKm.setError("Enter Actual KM");
                    edtActualKm.requestFocus();
                } else {
                    getlatlongandend();
                }
            }
        });
    }

    /**
     * Without the location permission this only asks for it, so End Trip is pressed again after
     * the grant. With GPS off only the toast is shown. Otherwise GPSTracker gives the location,
     * and the geocode's reply reaches GeocoderHandler2, which sends EndTrip.
     */
    public void getlatlongandend() {
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                // GPS must be on even when the network provider could give a position, since only
                // GPS_PROVIDER is checked here.
                Toast.makeText(getApplicationContext(), "Please Turn on the GPS First", Toast.LENGTH_LONG).show();
            } else {
                // Its constructor already reads the last known fix and starts update requests; the
                // getLocation call below refreshes that fix without asking for updates a second
                // time.
                gps = new GPSTracker(EndTripActivity.this, this);
                if (gps.canGetLocation()) {
                    gps.getLocation();
                    // Both values come from the newest fix GPSTracker holds; with none they stay
                    // 0.0.
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                    // Returns at once; the address arrives later on the main thread through
                    // GeocoderHandler2, which does the send, so nothing after this call may rely
                    // on locationAddress.
                    LocationAddress.getAddressFromLocation(latitude, longitude,
                            getApplicationContext(), new GeocoderHandler2());
                } else {
                    gps.showSettingsAlert();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A what of 1 carries the address under "address". Any other value means no address, and ""
     * is sent.
     */
    private class GeocoderHandler2 extends Handler {
        @Override
        public void handleMessage(Message message) {
            try {
                String result;
                switch (message.what) {
                    case 1:
                        Bundle bundle = message.getData();
                        result = bundle.getString("address");
                        break;
                    default:
                        result = "";
                }
                locationAddress = result;
                System.out.print(locationAddress);
                // Connectivity is checked only at this point, after the geocode; with no
                // connection only the toast shows, and pressing End Trip again repeats the
                // location and address steps.
                if (Utility.isInternetConnected(getApplicationContext())) {
                    JSONObject jobj = new JSONObject();
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        jobj.put("ID", tripId);
                        // The stored user id is parsed to a number; if it is not numeric,
                        // Integer.valueOf throws a NumberFormatException, which this inner catch
                        // does not take, so the outer catch ends the call and no request is sent.
                        jobj.put("UserID", Integer.valueOf(preferances.getUserid(getApplicationContext())));
                        jobj.put("TripOutTime", df.format(new Date()));
                        // Joined with Double's toString, so a fix at 12.5, 77.25 gives
                        // "12.5,77.25".
                        jobj.put("DestinationLocation", latitude + "," + longitude);
                        jobj.put("DestinationName", locationAddress);
                        // Both figures go as trimmed text, not parsed, so "  42 " is sent as "42".
                        jobj.put("ActualKM", edtActualKm.getText().toString().trim());
                        jobj.put("Fair", edtFare.getText().toString().trim());
                        parampass = jobj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The task reads parampass when it runs, so the string must be built before
                    // execute.
                    new EndTrip().execute();
                } else {
                    Toast.makeText(EndTripActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }
    }

    /**
     * Sends Token, MachineCode and paramList. Success opens the trips list; "UnAuthorized User"
     * clears the login and opens LoginActivity; any other failure shows the server's message.
     */
    class EndTrip extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Not cancelable, so the screen is blocked until onPostExecute dismisses it in
                // either branch.
                progress = new ProgressDialog(EndTripActivity.this, R.style.progress_bar_style);
                progress.setCancelable(false);
                progress.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject soap = new SoapObject("http://tempuri.org/", Utility.END_TRIP);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2's compatibility mode for the encoding .NET services expect.
            envelope.dotNet = true;

            // Token and device id come from what LoginActivity stored on the last successful
            // login.
            soap.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            soap.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            soap.addProperty("paramList", parampass);

            System.out.println(Utility.URL);
            envelope.setOutputSoapObject(soap);
            try {
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    // The SOAP action is the namespace plus the method name, the same pair used to
                    // build the request object above.
                    androidHttpTransport.call("http://tempuri.org/" + Utility.END_TRIP, envelope);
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
                // Read even after a caught transport error; when no reply was parsed, bodyIn is
                // still null, and onPostExecute reports that as a connection problem.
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
                    progress.dismiss();
                } catch (Exception ex) {
                }
                try {
                    // A reply that did arrive is still set aside if the connection has dropped
                    // meanwhile; only the toast is shown.
                    if (!Utility.isInternetConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first child of the body is the method's result, holding IsSucceed
                        // and ErrorMessage.
                        SoapObject root = (SoapObject) responce.getProperty(0);
                        System.out.println(root.getProperty("IsSucceed"));
                        // IsSucceed is compared as text, so only the exact string "true" counts as
                        // success; "True" does not.
                        if (root.getProperty("IsSucceed").toString().equals("true")) {
                            Toast.makeText(getApplicationContext(), "Trip Ended Successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), MyTripsActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            String errorStr = root.getPropertySafelyAsString("ErrorMessage").toString();
                            Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_LONG).show();
                            // Matched without regard to case, so "unauthorized user" also logs the
                            // user out.
                            if (!errorStr.isEmpty() && errorStr.equalsIgnoreCase("UnAuthorized User")) {
                                // Writing "false" to the login status makes LoginActivity show its
                                // form again instead of skipping to the dashboard; the token is
                                // overwritten with the same text.
                                preferances.saveLoginStatus(getApplicationContext(), "false");
                                preferances.saveAuthenticationToken(getApplicationContext(), "false");

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception err) {
                    // Any parse or cast failure on the reply ends here with a generic toast; the
                    // progress dialog was already dismissed above.
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
            } else {
                // Dismissed in its own try because onPreExecute may have failed to create the
                // dialog, leaving progress null.
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                }
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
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
        // Home skips the trips list and goes straight to the dashboard; other items take the
        // default path.
        if (item.getItemId() == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back returns to a new MyTripsActivity, not the dashboard, matching the toolbar arrow
        // above.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MyTripsActivity.class);
        startActivity(intent);
        finish();
    }
}
