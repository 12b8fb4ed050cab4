/*
 * Shows the signed-in user's daily attendance records for a chosen date range, fetched from a SOAP
 * web service into a ListView. On creation both ends of the range default to today and a fetch
 * starts at once. Picking either end in a DatePickerDialog updates that end's text view and
 * fetches again. The background task reads the range from the two text views and sends it with the
 * stored token, device code and user id. Back on the UI thread, each returned record becomes a
 * DailyAttandanceClass with its date and times reshaped. Tapping a row stores that record's id and
 * total hours in preferences and opens the update screen; an "UnAuthorized User" reply clears the
 * login state and opens the login screen.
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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.adapter.DailyAttandanceAdapter;
import talronix.wephrms.model.DailyAttandanceClass;
import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class MyDailyAttendanceActivity extends AppCompatActivity {

    ListView listMyAttendance;
    ProgressDialog progress;
    LinearLayout llFromDate, llToDate;
    ImageView imgFromDate, imgTodate;
    TextView txtFromDate, txtToDate;
    /**
     * Holds the date last picked in either dialog, starting at today. Both dialogs open on it, so
     * after a from-date is picked the to-date dialog opens on that same day.
     */
    Calendar c;
    /**
     * Both range ends are kept as yyyy-MM-dd text, matching what the two text views show. A fetch
     * starts only when both are non-empty.
     */
    String selectedFromDate = "";
    String selectedTodate = "";
/**
 * Rebuilt from scratch on every reply, so rows never pile up across fetches.
 */
ArrayList<DailyAttandanceClass> listmain = new ArrayList<>();
/**
 * Parsed from the stored user id and sent as UserID. A stored value that is not a whole number
 * makes Integer.valueOf throw in onCreate.
 */
int tempempid = 0;

    /**
     * Wires the views, sets both range ends to today, starts the first fetch and then attaches the
     * list and date listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_daily_attendance);

        setTitle("My Daily Attendance");
        Toolbar toolbar = findViewById(R.id.mydailytoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        // The toolbar's back arrow opens the attendance dashboard and finishes this screen, the
        // same path onBackPressed takes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getApplicationContext(), DailyAttendanceDashboardActivity.class);
                startActivity(myintent);
                finish();
            }
        });


        tempempid = Integer.valueOf(preferances.getUserid(getApplicationContext()));



        llFromDate = findViewById(R.id.mydailyatt_ll_from);
        llToDate = findViewById(R.id.mydailyatt_ll_todate);
        listMyAttendance = findViewById(R.id.mydailyattendance_list);
        imgFromDate = findViewById(R.id.mydailyatt_img_fromdate);
        imgTodate = findViewById(R.id.mydailyatt_img_todate);
        txtFromDate = findViewById(R.id.mydailyatt_txt_fromdate);
        txtToDate = findViewById(R.id.mydailyatt_txt_todate);

        c = Calendar.getInstance();
        // Four-digit year, then two-digit month and day. The service receives this same form as
        // FromDate and ToDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        selectedFromDate = sdf.format(c.getTime());
        selectedTodate = sdf.format(c.getTime());
        txtFromDate.setText(selectedFromDate);
        txtToDate.setText(selectedTodate);

// Both strings were set just above, so this check passes here. The fetch then starts if a
// connection exists; otherwise only a toast appears and the list stays empty.
if(!selectedFromDate.equalsIgnoreCase("") && !selectedTodate.equalsIgnoreCase("")){
    if (Utility.isInternetConnected(getApplicationContext())) {

        if (Utility.isInternetConnected(getApplicationContext())) {
            new getAttandance().execute();
        }
    } else {
        Toast.makeText(MyDailyAttendanceActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
    }
}

        listMyAttendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row comes from the adapter, which keeps the rows on screen.
                DailyAttandanceClass myclass = (DailyAttandanceClass) parent.getItemAtPosition(position);
                int attandanceid = myclass.getId();
                String totalhours = myclass.getTotalhours();
                // The chosen record goes to the next screen through preferences rather than
                // through Intent extras.
                preferances.saveattandanceid(getApplicationContext(), attandanceid);
                preferances.savetotalhrs(getApplicationContext(), totalhours);
                Intent i = new Intent(getApplicationContext(), UpdateDailyAttandance.class);
                startActivity(i);
                finish();
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the date held in c, not on the date shown in the from field.
                new DatePickerDialog(MyDailyAttendanceActivity.this, fromdate, c
                        .get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(MyDailyAttendanceActivity.this, todate, c
                        .get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Runs when a from-date is confirmed. It writes the picked day into c; monthOfYear is
     * zero-based like Calendar.MONTH, so it is set unchanged. It then refreshes the from field and
     * fetches again with the current range.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                selectedFromDate = sdf.format(c.getTime());
                txtFromDate.setText(selectedFromDate);

                if(!selectedFromDate.equalsIgnoreCase("") && !selectedTodate.equalsIgnoreCase("")){
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        if (Utility.isInternetConnected(getApplicationContext())) {
                            new getAttandance().execute();
                        }
                    } else {
                        Toast.makeText(MyDailyAttendanceActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirror of fromdate for the end of the range. It also moves c, so the next from-date dialog
     * opens on the picked to-date.
     */
    final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                selectedTodate = sdf.format(c.getTime());
                txtToDate.setText(selectedTodate);

                if(!selectedFromDate.equalsIgnoreCase("") && !selectedTodate.equalsIgnoreCase("")){
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        if (Utility.isInternetConnected(getApplicationContext())) {
                            new getAttandance().execute();
                        }
                    } else {
                        Toast.makeText(MyDailyAttendanceActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    /**
     * Runs the fetch off the UI thread and rebuilds the list in onPostExecute. A null result means
     * no usable reply arrived.
     */
    class getAttandance extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;

        @Override
        protected void onPreExecute() {
            // The dialog is non-cancelable, so it stays up until one of the dismiss calls below
            // closes it.
            progress = new ProgressDialog(MyDailyAttendanceActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            // The SOAP action is the service namespace followed by the method name; the request
            // element uses the same pair.
            String SOAP_ACTION = "http://tempuri.org/" + Utility.GET_DAILYATTANDANCEBYUSERID;
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.GET_DAILYATTANDANCEBYUSERID);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // ksoap2's flag for services built on .NET, which changes how the request elements are
            // namespaced.
            soapEnvelope.dotNet = true;
            request.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            request.addProperty("UserID", tempempid);
            // Dates are read from the text views, which both date listeners keep equal to the
            // selected strings.
            request.addProperty("FromDate", txtFromDate.getText().toString());
            request.addProperty("ToDate", txtToDate.getText().toString());
            System.out.println(Utility.URL);
            System.out.println(request);
            soapEnvelope.setOutputSoapObject(request);
            try {
                HttpTransportSE transport = new HttpTransportSE(Utility.URL);
                try {
                    // Each transport failure below is caught and logged, and the code then falls
                    // through to read bodyIn. After a failed call bodyIn is usually still null, so
                    // null reaches onPostExecute.
                    transport.call(SOAP_ACTION, soapEnvelope);
                } catch (XmlPullParserException e) {
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                    e.printStackTrace();
                } catch (SocketException e) {
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // A reply whose body is not a SoapObject, such as a fault, makes this cast throw.
                // The outer catch then leaves result null.
                result = (SoapObject) soapEnvelope.bodyIn;
                System.out.println("exec in try");

            } catch (Exception exception) {
                try {
                    progress.dismiss();
                } catch (Exception E) {

                }
                exception.printStackTrace();
               }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // Null covers both a failed transport call and a body that could not be cast.
            if (soapObject != null) {
                // stays null unless the service reported a failure
                String errormsg = null;


                try {
                    progress.dismiss();
                } catch (Exception E) {

                }

                try {
                    listmain = new ArrayList<>();
                    // The rows on screen go with it, so a reply with no rows leaves none shown.
                    listMyAttendance.setAdapter(null);

                    if (Utility.isInternetConnected(getApplicationContext())) {
                        // The reply wrapper carries IsSucceed, ErrorMessage and Data. Only the
                        // exact text "true" in IsSucceed counts as success.
                        SoapObject Resultantsoap = (SoapObject) soapObject.getProperty(0);
                        System.out.println(Resultantsoap.getProperty("IsSucceed"));
                        if (Resultantsoap.getProperty("IsSucceed").toString().equals("true")) {
                            SoapObject Result1 = (SoapObject) Resultantsoap.getProperty("Data");
                            System.out.println("Result1 is : " + Result1.toString());
                            // The records sit two levels inside Data: its second property, then
                            // that property's first child. Each child of Result4 is one attendance
                            // record.
                            SoapObject Result3 = (SoapObject) Result1.getProperty(1);
                            System.out.println("Result3 is : " + Result3.toString());
                            SoapObject Result4 = (SoapObject) Result3.getProperty(0);
                            System.out.println("Result4 is : " + Result4.toString());
                            int Count = Result4.getPropertyCount();
                            System.out.println("Count is : " + Count);
                            listmain = new ArrayList<>();

                            // Zero children gives an empty list, which leaves no adapter set and
                            // so shows no rows.
                            for (int i = 0; i < Count; i++) {
                                SoapObject result = (SoapObject) Result4.getProperty(i);
                                // A missing ID becomes 0. A non-numeric ID throws; the outer catch
                                // ends parsing, and nothing is shown because the adapter is only
                                // set after the loop.
                                int id = Integer.valueOf(result.getPropertySafelyAsString("ID", "0"));
                                String attdate = result.getPrimitivePropertySafelyAsString("AttendanceDate");
                                String intime = result.getPrimitivePropertySafelyAsString("InTime");
                                String outtime = result.getPrimitivePropertySafelyAsString("OutTime");
                                String totalhours = result.getPrimitivePropertySafelyAsString("TotalWorkingHrs");
                                String status = result.getPrimitivePropertySafelyAsString("ApprovalStatus");

                                try {
                                    // A value shaped yyyy-MM-ddTHH:mm:ss keeps only its part
                                    // before the T, so attdate becomes yyyy-MM-dd. A value with no
                                    // T throws at date1[1], and the catch keeps the string as
                                    // received.
                                    String date1[] = attdate.split("T");
                                    String date = date1[0];
                                    String time = date1[1];
                                    String date2[] = date.split("-");
                                    String year = date2[0];
                                    String month = date2[1];
                                    String day = date2[2];
                                    String displaytime = time.substring(0, 5);
                                    attdate = year + "-" + month + "-" + day;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String formattedInTime = "";
                                    String date1[] = intime.split("T");
                                    String date = date1[0];
                                    String time = date1[1];
                                    String date2[] = date.split("-");
                                    String year = date2[0];
                                    String month = date2[1];
                                    String day = date2[2];
                                    // For example, yyyy-MM-ddT09:30:00 becomes yyyy-MM-dd  09:30,
                                    // with two spaces and the seconds dropped.
                                    formattedInTime = year + "-" + month + "-" + day + "  " + time.substring(0, 5);
                                    intime = formattedInTime;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String formattedOutTime = "";
                                    String date1[] = outtime.split("T");
                                    String date = date1[0];
                                    String time = date1[1];
                                    String date2[] = date.split("-");
                                    String year = date2[0];
                                    String month = date2[1];
                                    String day = date2[2];
                                    // The out-time gets the same reshaping as the in-time. An
                                    // empty or T-less value is kept as received.
                                    formattedOutTime = year + "-" + month + "-" + day + "  " + time.substring(0, 5);
                                    outtime = formattedOutTime;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listmain.add(new DailyAttandanceClass(id, attdate, intime, outtime, totalhours, status));
                            }

                            // The adapter is only set when at least one record was parsed;
                            // otherwise the list stays cleared from before the parse.
                            if (listmain.size() > 0) {
                                DailyAttandanceAdapter myadapter = new DailyAttandanceAdapter(getApplicationContext(), listmain);
                                listMyAttendance.setAdapter(myadapter);
                            }

                        } else {
                            if (listmain.size() == 0) {
                                listMyAttendance.setAdapter(null);
                            }
                             // Kept until after the progress dialog is dismissed, then shown as a
                             // toast and checked for the logout case.
                             errormsg = Resultantsoap.getPropertySafelyAsString("ErrorMessage").toString();
                        }
                    } else {
                        // The connection is checked again when the reply arrives. If it has
                        // dropped, the list stays cleared and the reply is not read.
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                 
                    }


                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // Parse failures of any kind end here with the list left cleared and the error
                    // message still null, so no error toast is shown.
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progress.dismiss();
                    } catch (Exception E) {

                    }
                }
            
                // Dismissed again on every path. Each dismiss sits in its own try because the
                // dialog may already be closed.
                try {
                    progress.dismiss();
                } catch (Exception E) {

                }
                if(errormsg != null) {

                    Toast.makeText(getApplicationContext(),errormsg, Toast.LENGTH_SHORT).show();

                    // Only this message, compared ignoring case, logs the user out. The login
                    // status and token are both stored as "false" before the login screen opens.
                    if (!errormsg.isEmpty() && errormsg.equalsIgnoreCase("UnAuthorized User")) {

                        try {
                            progress.dismiss();
                        } catch (Exception E) {

                        }

                        preferances.saveLoginStatus(getApplicationContext(), "false");
                        preferances.saveAuthenticationToken(getApplicationContext(), "false");
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        finish();

                    }
                }


            } else {
                try {
                    progress.dismiss();
                } catch (Exception E) {

                }
                // A null reply, from a failed call or a non-object body, is always reported as a
                // connection problem.
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Inflates menu_home into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();
        // The home item opens the main dashboard and finishes this screen. Other items fall
        // through to the default handling.
        if(id == R.id.action_home){
            Intent i = new Intent(getApplicationContext(),DashboardActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; the dashboard is then started so
        // back leads there rather than to whatever screen was below.
        super.onBackPressed();
        Intent myintent = new Intent(getApplicationContext(), DailyAttendanceDashboardActivity.class);
        startActivity(myintent);
        finish();
    }
}
