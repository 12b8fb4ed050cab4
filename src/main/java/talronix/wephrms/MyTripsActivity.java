/*
 * Shows the stored user's trips for a chosen date range and lets an active trip be ended. On
 * creation both ends of the range are set to today in yyyy-MM-dd form and a fetch starts. Each
 * later pick in either date dialog moves the shared Calendar, updates the matching selected date
 * and starts another fetch. GetMyTrips sends the token, device id, user id and both dates in a
 * SOAP call off the main thread. Back on the main thread it walks the nested response, reformats
 * the time fields and binds the rows to the list through MyTripsAdapter. Tapping a row whose
 * IsActive is "true" passes its ID to EndTripActivity, while the toolbar arrow and the back key
 * return to TripDashboardActivity.
 */
package talronix.wephrms;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.adapter.MyTripsAdapter;
import talronix.wephrms.model.MyTripsClass;
import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class MyTripsActivity extends AppCompatActivity {

    ImageView imgFromDate, imgTodate;
    TextView txtFromDate, txtToDate;
    LinearLayout llFromDate, llToDate;
    /**
     * One Calendar is shared by onCreate and both date listeners. Each pick moves it, so whichever
     * picker opens next starts at the last day chosen in either dialog, not at its own field's
     * value.
     */
    Calendar c;
    /**
     * Rows of the latest response. onPostExecute swaps in a new list before parsing, so rows are
     * only added to a list that no adapter holds yet.
     */
    ArrayList<MyTripsClass> arrMyTrips;
    ListView listMyTrips;

    /**
     * The range is sent as FromDate and ToDate in yyyy-MM-dd form. Both start empty and are set to
     * today in onCreate before any fetch, and every fetch guard requires both to be non-empty.
     */
    String selectedFromDate = "", selectedTodate = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips);

        setTitle("My Trips");
        Toolbar toolbar = (Toolbar) findViewById(R.id.mytripstoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        // The toolbar arrow starts TripDashboardActivity and finishes this screen, rather than
        // relying on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TripDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });

        llFromDate = (LinearLayout) findViewById(R.id.mytrips_ll_from);
        llToDate = (LinearLayout) findViewById(R.id.mytrips_ll_todate);
        listMyTrips = (ListView) findViewById(R.id.mytrips_list);
        imgFromDate = (ImageView) findViewById(R.id.mytrips_img_fromdate);
        imgTodate = (ImageView) findViewById(R.id.mytrips_img_todate);
        txtFromDate = (TextView) findViewById(R.id.mytrips_txt_fromdate);
        txtToDate = (TextView) findViewById(R.id.mytrips_txt_todate);

        try {
            c = Calendar.getInstance();
            // The request and the on-screen labels use the same yyyy-MM-dd pattern, so each label
            // shows exactly the value that is sent.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String presentdate = sdf.format(c.getTime());
            selectedFromDate = presentdate;
            selectedTodate = presentdate;
            txtFromDate.setText(selectedFromDate);
            txtToDate.setText(selectedTodate);
            // Both dates were just set, so this guard passes here; it matches the guard in the
            // date listeners. Without a connection no fetch starts and the list stays empty.
            if(!selectedFromDate.isEmpty() && !selectedTodate.isEmpty())
            {
                if (Utility.isInternetConnected(getApplicationContext())) {
                    new GetMyTrips().execute();
                } else {
                    Toast.makeText(MyTripsActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the fetch is launched but still in time, because onPostExecute runs on
        // the main thread only after onCreate returns, and it replaces this list anyway.
        arrMyTrips = new ArrayList<>();

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the shared Calendar's current day, which is today until a date is
                // picked in either dialog.
                new DatePickerDialog(MyTripsActivity.this, fromdate, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MyTripsActivity.this, todate, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        listMyTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item is the MyTripsClass built in onPostExecute. Only an IsActive of
                    // "true", ignoring case, opens EndTripActivity with the row ID and closes this
                    // screen. Any other value, such as "false" or empty text, makes the tap do
                    // nothing, and a null value throws and is caught.
                    MyTripsClass myTripsClass = (MyTripsClass) parent.getItemAtPosition(position);
                    String isActive = myTripsClass.getIsActive();
                    if (isActive.equalsIgnoreCase("true")) {
                        Intent intent = new Intent(getApplicationContext(), EndTripActivity.class);
                        intent.putExtra("ID", myTripsClass.getID());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Get the MyTrips Data based on Trip From Date and To Date.
     */
    private class GetMyTrips extends AsyncTask<Void, Void, SoapObject> {
        /**
         * The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
         * dismisses it on either branch.
         */
        private ProgressDialog progress;
        /**
         * Stays null when the call fails or bodyIn cannot be cast to a SoapObject.
         */
        SoapObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(MyTripsActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // The namespace and method name here must match the SOAPAction string built for the
            // call below.
            SoapObject soapObject = new SoapObject("http://tempuri.org/", Utility.GET_TRIPINOUT_BYUSERID);
            soapObject.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            soapObject.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            soapObject.addProperty("UserID", preferances.getUserid(getApplicationContext()));
            soapObject.addProperty("FromDate", selectedFromDate);
            soapObject.addProperty("ToDate", selectedTodate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With the dotNet flag, ksoap2 encodes the request in the form expected by ASP.NET web
            // services.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);
            System.out.println(Utility.URL);
            System.out.println(soapObject);
            // Transport and parse errors are printed and swallowed, so control still reaches the
            // bodyIn read. If no SoapObject body came back, the cast throws or yields null, the
            // outer catch absorbs any exception, and null goes to onPostExecute.
            try {
                try {
                    HttpTransportSE se = new HttpTransportSE(Utility.URL);
                    se.call("http://tempuri.org/" + Utility.GET_TRIPINOUT_BYUSERID, envelope);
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


            // A null result is treated as a connection problem, whatever the real cause, and leads
            // to the internet toast at the end.
            if (result != null) {
                progress.dismiss();
                try {

                    // Connectivity is checked again after the call. If it has dropped, the
                    // response is discarded, only the internet toast appears, and the earlier rows
                    // stay on screen.
                    if (Utility.isInternetConnected(MyTripsActivity.this)) {
                        // Reset before the success check, with the rows on screen. On any
                        // successful parse the list holds only this response's rows.
                        arrMyTrips = new ArrayList<>();
                        listMyTrips.setAdapter(null);
                        // Expected shape: property 0 holds IsSucceed and, at index 1, Result1.
                        // Result1's property 1 is Result3, and Result3's property 0 holds the trip
                        // rows. Any other shape throws a cast or index exception, caught below
                        // after the list was already cleared.
                        SoapObject isSuccess = (SoapObject) result.getProperty(0);
                        System.out.println(isSuccess.getProperty("IsSucceed"));
                        // Only the exact lowercase text "true" counts as success.
                        if (isSuccess.getProperty("IsSucceed").toString().equals("true")) {
                            SoapObject Result1 = (SoapObject) isSuccess.getProperty(1);
                            System.out.println("Result1 is : " + Result1.toString());
                            SoapObject Result3 = (SoapObject) Result1.getProperty(1);

                            System.out.println("Result3 is : " + Result3.toString());
                            // With no row container, the toast is shown over the emptied list.
                            if (Result3.getPropertyCount() > 0) {
                                SoapObject Result4 = (SoapObject) Result3.getProperty(0);

                                System.out.println("Result4 is : " + Result4.toString());
                                // Each child of Result4 is one trip. Every field is looked up by
                                // name and turned into a string before the time fields are
                                // reformatted.
                                for (int i = 0; i < Result4.getPropertyCount(); i++) {
                                    SoapObject pii = (SoapObject) Result4.getProperty(i);
                                    String Id = pii.getPrimitivePropertySafelyAsString("ID").toString();
                                    String SourceLocation = pii.getPrimitivePropertySafelyAsString("SourceLocation").toString();
                                    String SourceName = pii.getPrimitivePropertySafelyAsString("SourceName").toString();
                                    String DestinationLoc = pii.getPrimitivePropertySafelyAsString("DestinationLocation").toString();
                                    String Destinationname = pii.getPrimitivePropertySafelyAsString("DestinationName").toString();
                                    String Totalkm = pii.getPrimitivePropertySafelyAsString("TotalKM").toString();
                                    String Tripdate = pii.getPrimitivePropertySafelyAsString("TripDate").toString();
                                    String tripintime = pii.getPrimitivePropertySafelyAsString("TripInTime").toString();
                                    String Vahicletype = pii.getPrimitivePropertySafelyAsString("VehicleType").toString();
                                    String Tripouttime = pii.getPrimitivePropertySafelyAsString("TripOutTime").toString();
                                    String Actualkm = pii.getPrimitivePropertySafelyAsString("ActualKM").toString();
                                    String fair = pii.getPrimitivePropertySafelyAsString("Fair").toString();
                                    String tripduration = pii.getPrimitivePropertySafelyAsString("TotalTripTime").toString();
                                    String isActive = pii.getPrimitivePropertySafelyAsString("IsActive").toString();
                                    try {
                                        // Turns a yyyy-MM-ddTHH:mm:ss value into dd-MM-yyyy, two
                                        // spaces, then HH:mm. A value with no "T", fewer than
                                        // three date parts or a time shorter than five characters
                                        // throws; the exception is caught and the raw text is kept
                                        // for this row.
                                        if(!tripintime.isEmpty())
                                        {
                                            String tripInDateTimes[] = tripintime.split("T");
                                            String tripInDate = tripInDateTimes[0];
                                            String tripInTime = tripInDateTimes[1];
                                            String tripInDateFields[] = tripInDate.split("-");
                                            String timYear = tripInDateFields[0];
                                            String timMonth = tripInDateFields[1];
                                            String timDay = tripInDateFields[2];
                                            String tripIntime = timDay + "-" + timMonth + "-" + timYear;
                                            String formattedtripintime = tripIntime + "  " + tripInTime.substring(0, 5);
                                            tripintime = formattedtripintime;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The out time gets the same conversion, and a failure
                                        // leaves only this field of this row in its raw server
                                        // form.
                                        if(!Tripouttime.isEmpty())
                                        {
                                            String tripOutDateTimes[] = Tripouttime.split("T");
                                            String tripOutDate = tripOutDateTimes[0];
                                            String tripOutTime = tripOutDateTimes[1];
                                            String tripOutDateFields[] = tripOutDate.split("-");
                                            String totYear = tripOutDateFields[0];
                                            String totMonth = tripOutDateFields[1];
                                            String totDay = tripOutDateFields[2];

                                            String formattedtouttime = totDay + "-" + totMonth + "-" + totYear + "  " + tripOutTime.substring(0, 5);
                                            Tripouttime = formattedtouttime;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Only the date part is kept, reordered to dd-MM-yyyy. The
                                        // time part is still indexed, so a value with no "T"
                                        // throws and stays raw.
                                        if(!Tripdate.isEmpty())
                                        {
                                            String tripInDateTimes[] = Tripdate.split("T");
                                            String tripInDate = tripInDateTimes[0];
                                            String tripInTime = tripInDateTimes[1];
                                            String tripInDateFields[] = tripInDate.split("-");
                                            String timYear = tripInDateFields[0];
                                            String timMonth = tripInDateFields[1];
                                            String timDay = tripInDateFields[2];
                                            String formattedtrip = tripInTime.substring(0, 5);
                                            Tripdate = timDay + "-" + timMonth + "-" + timYear;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The argument order must match the MyTripsClass constructor:
                                    // trip date comes before the in and out times, and vehicle
                                    // type comes after them.
                                    arrMyTrips.add(new MyTripsClass(Id, SourceLocation, SourceName, DestinationLoc, Destinationname, Totalkm, Tripdate, tripintime, Tripouttime, Vahicletype, Actualkm, fair, tripduration, isActive));
                                }
                                // The adapter is replaced only when rows were parsed.
                                if (arrMyTrips.size() > 0) {
                                    MyTripsAdapter adapter = new MyTripsAdapter(getApplicationContext(), arrMyTrips);
                                    listMyTrips.setAdapter(adapter);
                                }

                            } else {
                                Toast.makeText(getBaseContext(), "Try again! No data Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Failure path: the list was emptied above, so the adapter is cleared
                            // and the no-data toast appears. No text from the server's response is
                            // shown.
                            if (arrMyTrips.size() == 0) {
                                listMyTrips.setAdapter(null);
                            }
                            Toast.makeText(getBaseContext(), "Try again! No data Found", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(MyTripsActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                Toast.makeText(MyTripsActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Listener for the from-date dialog. It writes the picked day into the shared Calendar, stores
     * it as selectedFromDate, hides the calendar icon, shows the date text and refetches with the
     * current to-date. The two ends are sent as picked, with no ordering enforced between them.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Both formatters use one pattern, so the label and the request value are always
                // identical.
                SimpleDateFormat uisdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                selectedFromDate = sdf.format(c.getTime());
                imgFromDate.setVisibility(View.GONE);
                txtFromDate.setText(uisdf.format(c.getTime()));

                // Every pick starts a new GetMyTrips with its own progress dialog, even when the
                // same day is chosen again.
                if(!selectedFromDate.isEmpty() && !selectedTodate.isEmpty())
                {
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        new GetMyTrips().execute();
                    } else {
                        Toast.makeText(MyTripsActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirror of fromdate for the end of the range. It also moves the shared Calendar, so a later
     * from-date dialog opens at this day.
     */
    final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat uisdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                selectedTodate = sdf.format(c.getTime());
                imgTodate.setVisibility(View.GONE);
                txtToDate.setText(uisdf.format(c.getTime()));
                if(!selectedFromDate.isEmpty() && !selectedTodate.isEmpty())
                {
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        new GetMyTrips().execute();
                    } else {
                        Toast.makeText(MyTripsActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates menu_home; only action_home is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home starts DashboardActivity and finishes this screen; the super call still runs for
        // every item.
        if (id == R.id.action_home) {
            Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * super.onBackPressed finishes this activity first, and the dashboard is then started
     * explicitly, so back leads to TripDashboardActivity just like the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(),TripDashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
