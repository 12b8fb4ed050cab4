/*
 * Shows the signed-in user's check-ins between a from date and a to date, fetched from a SOAP
 * service and listed through CheckinAdapter. onCreate sets both dates to today and starts a fetch
 * at once, and each date-picker callback stores its new date and fetches again. getCheckins shows
 * a blocking progress dialog, sends the token, device code, user ID and the two on-screen dates,
 * and then on the main thread rebuilds listmain from the reply and attaches a fresh adapter.
 * Tapping an active row saves its ID and opens ApplyCheckOutActivity, which works because listmain
 * holds the same rows, in the same order, as the adapter. Both pickers share one Calendar, so each
 * opens on whatever date was last picked in either.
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

import talronix.wephrms.adapter.CheckinAdapter;
import talronix.wephrms.model.ChekinClass;
import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class MyCheckinsActivity extends AppCompatActivity {

    LinearLayout llFromDate, llToDate;
    ListView listMyCheckin;
    ProgressDialog progress;

    /**
     * Dates as "yyyy-MM-dd" strings. They start empty, but onCreate fills both before any fetch,
     * and every fetch path requires both to be non-empty.
     */
    String selectedFromDate="",selectedTodate="";
    /**
     * The user ID sent as UserID. It is parsed once in onCreate and read by the background task.
     */
    int tempempid =0;

    TextView txtFromDate, txtToDate;
    /**
     * One Calendar serves both pickers and is moved by each pick, so it always holds the last date
     * chosen in either dialog.
     */
    Calendar calendar;
    ImageView imgFromDate, imgTodate;

    /**
     * Rows behind the list view. Item clicks index it by position, so it must match the adapter's
     * data. Each reply replaces it with a new list.
     */
    ArrayList<ChekinClass> listmain = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_checkins);
        setTitle("My Check Ins");

        Toolbar toolbar = findViewById(R.id.mycheckintoolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow restarts CheckinDashboardActivity and finishes this screen instead of
                // just popping it. The back button does the same.
                Intent checkinss = new Intent(MyCheckinsActivity.this.getApplicationContext(), CheckinDashboardActivity.class);
                startActivity(checkinss);
                finish();
            }
        });

        // Integer.valueOf throws on a stored ID that is not a decimal integer. This line sits
        // outside any try, so the exception propagates out of onCreate.
        tempempid = Integer.valueOf(preferances.getUserid(getApplicationContext()));

        llFromDate = findViewById(R.id.mycheckin_ll_from);
        llToDate = findViewById(R.id.mycheckin_ll_todate);

        listMyCheckin = findViewById(R.id.mycheckin_list);

        imgFromDate = findViewById(R.id.mycheckin_img_fromdate);
        imgTodate = findViewById(R.id.mycheckin_img_todate);

        txtFromDate = findViewById(R.id.mycheckin_txt_fromdate);
        txtToDate = findViewById(R.id.mycheckin_txt_todate);

        try {
            // Both ends of the range start at today, so the first fetch asks for a single day.
            calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            selectedFromDate = sdf.format(calendar.getTime());
            selectedTodate = sdf.format(calendar.getTime());
            txtFromDate.setText(selectedFromDate);
            txtToDate.setText(selectedTodate);

            // Both strings were just formatted, so this check passes here. It mirrors the one in
            // the picker callbacks.
            if (!selectedTodate.isEmpty() && !selectedFromDate.isEmpty()) {

                if (Utility.isInternetConnected(getApplicationContext())) {

                    if (Utility.isInternetConnected(getApplicationContext()))
                        new getCheckins().execute();
                }
                else
                    Toast.makeText(this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            // A failure while setting the dates or starting the task is only printed. The list
            // then stays empty until a date is picked.
            e.printStackTrace();
        }

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on the shared calendar's date, which is today at first and
                // afterwards the last date picked in either dialog.
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(MyCheckinsActivity.this, fromdate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same shared calendar as the from picker, but the result goes to the todate
                // listener.
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(MyCheckinsActivity.this, todate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });

        listMyCheckin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // A position maps straight into listmain. This only holds because the adapter
                    // is built from that same list in onPostExecute.
                    ChekinClass cc=listmain.get(position);

                    // Only rows whose IsActive came back true open the checkout screen. Tapping
                    // any other row does nothing.
                    if(cc.isActive()){

                        int id1 = cc.getId();

                        // ApplyCheckOutActivity is started with no extras, so the chosen row's ID
                        // reaches it only through this saved preference.
                        preferances.saveattandanceid(getApplicationContext(),id1);
                        Intent applylv = new Intent(getApplicationContext(), ApplyCheckOutActivity.class);
                        startActivity(applylv);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        }


    /**
     * Stores a newly picked from date and refreshes the list, as long as a to date is also set.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try{
                // DatePicker reports months zero-based, as Calendar.MONTH also counts them. A
                // March pick therefore arrives as 2, is set directly and formats as "03".
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                selectedFromDate = sdf.format(calendar.getTime());
                // The calendar icon is hidden once a from date has been chosen by hand. The
                // initial today value leaves it showing.
                imgFromDate.setVisibility(View.GONE);

                txtFromDate.setText(selectedFromDate);

                // Any change of either date triggers a full new fetch. No check on the order of
                // the two dates happens here.
                if (!selectedTodate.isEmpty() && !selectedFromDate.isEmpty())
                {
                    if (Utility.isInternetConnected(getApplicationContext())){

                        if (Utility.isInternetConnected(getApplicationContext()))
                            new getCheckins().execute();
                    }

                    else
                        Toast.makeText(MyCheckinsActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    };

    /**
     * Mirror of fromdate for the end of the range. It writes selectedTodate and hides the to-date
     * icon.
     */
    final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try{
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                selectedTodate = sdf.format(calendar.getTime());
                imgTodate.setVisibility(View.GONE);

                txtToDate.setText(selectedTodate);

                if (!selectedTodate.isEmpty() && !selectedFromDate.isEmpty())
                {
                    if (Utility.isInternetConnected(getApplicationContext()))
                    {

                        if (Utility.isInternetConnected(getApplicationContext()))
                            new getCheckins().execute();
                    }

                    else
                        Toast.makeText(MyCheckinsActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    /**
     * Makes one SOAP call off the main thread and turns the reply into list rows on the main
     * thread. Each date change creates and runs a new instance.
     */
    class getCheckins extends AsyncTask<Void, Void, SoapObject> {

        /**
         * Stays null unless the call completes and the body is a SoapObject. A null result is what
         * onPostExecute treats as a connection failure.
         */
        SoapObject result;
        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so that both the background catches and
            // onPostExecute can dismiss it.
            progress = new ProgressDialog(MyCheckinsActivity.this,R.style.progress_bar_style);
            // Not cancelable, so the user cannot dismiss the dialog with back while the request
            // runs. Only the code paths below close it.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            // The method name comes from Utility.GET_CHEKINBYUSERID. The same namespace-plus-name
            // pair forms the SOAPAction at 258, so the two must change together.
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.GET_CHEKINBYUSERID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the parameters in the request namespace, which .NET-style
            // services expect.
            envelope.dotNet = true;

            // The parameter names must match what the service declares. The dates are read from
            // the text views, which are always set together with the selected date fields.
            request.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            request.addProperty("UserID", tempempid);
            request.addProperty("FromDate", txtFromDate.getText().toString());
            request.addProperty("ToDate", txtToDate.getText().toString());

            System.out.println(Utility.URL);
            System.out.println(request);
            envelope.setOutputSoapObject(request);

            try {
                try {

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    // SOAPAction is the namespace concatenated with the method name. Connection
                    // and parse failures are caught below, and execution then continues to read
                    // bodyIn.
                    androidHttpTransport.call("http://tempuri.org/" + Utility.GET_CHEKINBYUSERID, envelope);

                }catch (XmlPullParserException e){
                    try{

                        progress.dismiss();
                    }catch (Exception e1){

                    }
                    e.printStackTrace();
                }
                catch (SocketTimeoutException e) {
                    try{

                        progress.dismiss();
                    }catch (Exception e1){

                    }
                    e.printStackTrace();
                }catch (SocketException e) {
                    try{

                        progress.dismiss();
                    }catch (Exception e1){

                    }
                    e.printStackTrace();
                }catch (IOException e) {
                    try{

                        progress.dismiss();
                    }catch (Exception e1){

                    }
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // If bodyIn holds something other than a SoapObject, this cast throws. The outer
                // catch then leaves result null.
                result = (SoapObject) envelope.bodyIn;
                System.out.println("exec in try");
            }
            catch (Exception e) {
                try{

                    progress.dismiss();
                }catch (Exception e1){

                }
                e.printStackTrace();
            }
            // Delivered to onPostExecute on the main thread.
            return result;

        }
        @Override
        protected void onPostExecute(SoapObject soapObject)
        {
            super.onPostExecute(soapObject);

            // A null reply skips all parsing and goes to the connection-message branch at the end.
            if (soapObject != null) {

                try {
                    progress.dismiss();
                }
                catch (Exception e)
                {

                }

                try
                {
                    // The old rows are dropped before parsing, so a reply that fails to parse
                    // leaves no stale rows behind stale clicks.
                    listmain = new ArrayList<>();
                    // The rows on screen go with it, so a reply with no rows leaves none shown.
                    listMyCheckin.setAdapter(null);
                    // Connectivity is checked again after the reply arrives. If it is lost, the
                    // rows already cleared stay cleared and only a toast is shown.
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        // Property 0 of the body is the result wrapper, which carries IsSucceed,
                        // ErrorMessage and Data.
                        SoapObject soapProp = (SoapObject) soapObject.getProperty(0);
                        System.out.println(soapProp.getProperty("IsSucceed"));
                        // This is an exact string comparison, so only the text "true" counts as
                        // success. "True" or a missing flag falls to the error branch.
                        if (soapProp.getProperty("IsSucceed").toString().equals("true")) {

                            // The rows sit at a fixed path: Data, then its property 1, then that
                            // node's property 0, with one child per check-in. A response of any
                            // other shape, or one with no rows, throws and lands in the catches
                            // below, which leave the list empty.
                            SoapObject result1 = (SoapObject) soapProp.getProperty("Data");
                            System.out.println("Result1 is : " + result1.toString());

                            SoapObject result3 = (SoapObject) result1.getProperty(1);
                            System.out.println("Result3 is : " + result3.toString());

                            SoapObject result4 = (SoapObject) result3.getProperty(0);
                            System.out.println("Result4 is : " + result4.toString());

                            // The number of check-in rows. Zero rows gives an empty loop, and the
                            // list stays unset.
                            int count = result4.getPropertyCount();

                            System.out.println("Count is : " + count );
                            listmain = new ArrayList<>();

                            for (int i = 0; i < count; i++) {

                                SoapObject data = (SoapObject) result4.getProperty(i);

                                // A missing ID becomes 0. A non-numeric ID throws, which abandons
                                // the whole loop in the catch below, so no row is shown.
                                int id1 = Integer.valueOf(data.getPropertySafelyAsString("ID", "0"));
                                // When a field is absent these calls yield an empty string. The
                                // reformatting below then fails to split it and keeps the empty
                                // value.
                                String date = data.getPrimitivePropertySafelyAsString("CheckinDate");
                                String checkin = data.getPrimitivePropertySafelyAsString("CheckInTime");
                                String checkout = data.getPrimitivePropertySafelyAsString("CheckOutTime");
                                String totalcount = data.getPrimitivePropertySafelyAsString("TotalTimeSpend");
                                String customer = data.getPrimitivePropertySafelyAsString("CustomerName");
                                String tikitid = data.getPrimitivePropertySafelyAsString("TicketNo");
                                // Boolean.valueOf gives true only for "true" in any letter case. A
                                // missing flag defaults to false, which makes the row unclickable.
                                boolean isactive = Boolean.valueOf(data.getPropertySafelyAsString("IsActive", "false"));

                                // Turn "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd  HH:mm"
                                try{
                                    // Example: a date part d with time "09:30:00" becomes d, two
                                    // spaces, then "09:30", since substring(0,5) keeps only HH:mm.
                                    // A value without "T", or with a time shorter than five
                                    // characters, throws here and is kept unchanged.
                                    String[] parts = date.split("T");
                                    String datepart = parts[0];
                                    String timepart = parts[1];

                                    String[] dpart=datepart.split("-");

                                    date=dpart[0]+"-"+dpart[1]+"-"+dpart[2]+"  "+timepart.substring(0,5);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                try{
                                    // Same reformatting for the check-in time.
                                    String[] parts = checkin.split("T");
                                    String datepart = parts[0];
                                    String timepart = parts[1];

                                    String[] dpart=datepart.split("-");

                                    checkin=dpart[0]+"-"+dpart[1]+"-"+dpart[2]+"  "+timepart.substring(0,5);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                try{
                                    // Same reformatting for the check-out time. A row not yet
                                    // checked out may carry an empty value, which then passes
                                    // through as it is.
                                    String[] parts = checkout.split("T");
                                    String datepart = parts[0];
                                    String timepart = parts[1];

                                    String[] dpart=datepart.split("-");

                                    checkout=dpart[0]+"-"+dpart[1]+"-"+dpart[2]+"  "+timepart.substring(0,5);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                listmain.add(new ChekinClass(id1,checkin,checkout,totalcount,customer,tikitid,isactive));
                            }

                            // An adapter is attached only when at least one row was parsed.
                            // Otherwise the view stays cleared from 329.
                            if (listmain.size() > 0) {
                                listMyCheckin.setAdapter(new CheckinAdapter(getApplicationContext(), listmain));
                            }
                        }
                        else {

                            if(listmain.size()==0)
                            {
                                listMyCheckin.setAdapter(null);
                            }
                            // The server's error text is shown to the user as a toast. When the
                            // field is missing, an empty string is shown.
                            String msgResult = soapProp.getPropertySafelyAsString("ErrorMessage").toString();

                            try {
                                progress.dismiss();
                            }
                            catch (Exception ex1){}

                            Toast.makeText(getApplicationContext(), msgResult, Toast.LENGTH_SHORT).show();

                            // Session rejected by the server: log out and return to the login screen
                            if(!msgResult.isEmpty() && msgResult.equalsIgnoreCase("UnAuthorized User"))
                            {

                                try {
                                    progress.dismiss();
                                }
                                catch (Exception ex){}

                                // Login status and token are both overwritten with the string
                                // "false" before the login screen is opened.
                                preferances.saveLoginStatus(getApplicationContext(), "false");
                                preferances.saveAuthenticationToken(getApplicationContext(), "false");

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                                // Return skips the remaining dismiss, which was already done just
                                // above.
                                return;
                            }
                            try {
                                progress.dismiss();
                            }
                            catch (Exception ex){}
                        }
                    }
                    else
                    {
                        // The progress dialog was dismissed at 318, so only the message remains to
                        // show.
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (NullPointerException n) {
                    try {
                        progress.dismiss();
                    }
                    catch (Exception ex){}
                    n.printStackTrace();
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    try {
                        progress.dismiss();
                    }
                    catch (Exception ex){}
                    e.printStackTrace();
                }
                catch (Exception ex){
                    try {
                        progress.dismiss();
                    }
                    catch (Exception ex1){}

                    ex.printStackTrace();
                }
            }
            else {
                // A null result may come from a timeout, a parse error or a body that is not a
                // SoapObject. All of these show the same connection message.
                try {
                    progress.dismiss();
                }
                catch (Exception ex){}
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the shared home menu, whose action_home item is handled below.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuID = item.getItemId();

        if (menuID == R.id.action_home) {

            // Home replaces this screen with DashboardActivity. Other menu items go to the default
            // handling.
            Intent home = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(home);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The default handling finishes this activity, and CheckinDashboardActivity is then
        // started explicitly. Back therefore always lands on that dashboard, just as the toolbar
        // arrow does.
        super.onBackPressed();
        Intent back = new Intent(getApplicationContext(), CheckinDashboardActivity.class);
        startActivity(back);
        finish();
    }
}
