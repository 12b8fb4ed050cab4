/*
 * Shows the pending attendance approvals fetched from a SOAP service and lets the user approve or
 * disapprove each row. getApprovalList fills arrMyApprovals and binds it to the list through
 * AttendanceApprovalListAdapter. Tapping a row's checkbox opens a dialog and stores that row's ID
 * and index in activity fields. A dialog button then sets statusID and Remarks and starts
 * updateApprovalStatus, which reads all four fields in the background. On success it removes the
 * row at pos from the same list and rebinds. These fields are shared across threads and tasks, so
 * the click, button and task must run in that order.
 */
package talronix.wephrms;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.holder.AttendanceApprovalHolder;
import talronix.wephrms.model.AttendanceApprovalClass;
import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class MarkinApprovalActivity extends AppCompatActivity {
    /**
     * The list that shows one row per pending approval; it has no adapter until a fetch returns
     * rows.
     */
    ListView listApprovals;
    /**
     * Built fresh by each successful fetch and handed by reference to the adapter, so a removal in
     * updateApprovalStatus changes what the next adapter shows. Null until the first fetch reaches
     * the row loop.
     */
    ArrayList<AttendanceApprovalClass> arrMyApprovals;
    /**
     * Approval status sent to the service. The dialog buttons set it to 3 for approve or 4 for
     * disapprove before the update task starts, and a successful update resets it to 0.
     */
    int statusID = 2;
    /**
     * Remarks typed in the dialog and sent with the status change. They may be empty on approve
     * but are required on disapprove.
     */
    String Remarks = "";
    /**
     * ID of the row whose checkbox was last tapped, sent as the "id" property.
     */
    String approvalID = "0";
    /**
     * Index of that row in arrMyApprovals, used to remove it after a successful update. It stays
     * correct only while the list is unchanged between the tap and the result.
     */
    int pos=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markin_approval);
        setTitle("My Approval");
        Toolbar myToolbar = findViewById(R.id.markinapprovaltoolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // Custom Actionbar Home Button
        myToolbar.setNavigationIcon(R.drawable.back_white);
        // The toolbar back icon opens DashboardActivity and finishes this screen, so the approvals
        // screen is not left on the back stack.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(in);
                finish();
            }
        });
        listApprovals=findViewById(R.id.attendanceapproval_list);
        // The connectivity check runs on the UI thread before the task starts. A failure later on
        // is reported separately in onPostExecute.
        if (Utility.isInternetConnected(getApplicationContext())) {
            new getApprovalList().execute();
        } else {
            Toast.makeText(MarkinApprovalActivity.this, getResources().getString(R.string.checkinternetconnection),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; any other item falls through to the default
        // handling.
        if(item.getItemId()==R.id.action_home){
            Intent in = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(in);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; DashboardActivity is still started
        // afterwards so back always leads to the dashboard.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Fetches pending approvals in the background. onPreExecute shows a progress dialog that
     * cannot be cancelled, and both branches of onPostExecute dismiss it, so the dialog closes
     * whether or not a result came back.
     */
    private class getApprovalList extends AsyncTask<Void, Void, SoapObject> {
        private ProgressDialog progress;
        SoapObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(MarkinApprovalActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            // The request carries the stored authentication token and device id. The service
            // namespace is also the prefix of the SOAP action below.
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.GET_PENDINGAPPROVAL);
            request.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the envelope in the .NET style that the tempuri.org service
            // expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            System.out.println(Utility.URL);
            System.out.println(request);

            try {
                // Transport and parse errors are only logged here, and bodyIn is read anyway. If
                // no response was parsed, result stays null, and onPostExecute reports that as a
                // connection problem.
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    androidHttpTransport.call("http://tempuri.org/" + Utility.GET_PENDINGAPPROVAL, soapEnvelope);
                }
                catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                catch (SocketTimeoutException e) {
                    e.printStackTrace();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // If the body is not a SoapObject, the cast throws, the outer catch logs it, and
                // null is returned.
                result = (SoapObject) soapEnvelope.bodyIn;
                System.out.println("exec in try");
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // A null result means the call or parse failed, and the else branch below shows a
            // connection toast.
            if (result != null) {

                progress.dismiss();
                try {
                    // Connectivity is checked again even though a response arrived. When it
                    // reports offline, the response is dropped without updating the list.
                    if (!Utility.isInternetConnected(MarkinApprovalActivity.this)) {
                        Toast.makeText(MarkinApprovalActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();

                    } else {
                        // The rows are found by position: property 0 of the body holds IsSucceed,
                        // its property 1 holds at index 1 an object whose property 0 has one child
                        // per approval.
                        SoapObject ResultArray = (SoapObject) result.getProperty(0);
                        System.out.println(ResultArray.getProperty("IsSucceed"));

                        // The flag must match the lowercase text "true" exactly; any other value
                        // takes the "No Data Found" branch.
                        if(ResultArray.getProperty("IsSucceed").toString().equals("true"))
                        {
                            SoapObject Result1 = (SoapObject) ResultArray.getProperty(1);
                            System.out.println("Result1 is : " + Result1.toString());
                            SoapObject Result3 = (SoapObject) Result1.getProperty(1);
                            System.out.println("Result3 is : " + Result3.toString());
                            // When the container has no children, any earlier rows are cleared and
                            // a toast is shown instead.
                            if (Result3.getPropertyCount() > 0) {
                                SoapObject Result4 = (SoapObject) Result3.getProperty(0);
                                System.out.println("Result4 is : " + Result4.toString());
                                int noofproperty = Result4.getPropertyCount();
                                // Replaces any earlier list, so rows from a previous fetch are not
                                // kept.
                                arrMyApprovals = new ArrayList<>();
                                for(int i=0;i<noofproperty;i++) {
                                    SoapObject approval = (SoapObject) Result4.getProperty(i);
                                    // Fields missing from a row come back as empty strings, so the
                                    // isEmpty checks below skip reformatting them.
                                    String ID=approval.getPrimitivePropertySafelyAsString("ID").toString();
                                    String UserName=approval.getPrimitivePropertySafelyAsString("UserName").toString();

                                    String AttendanceDate = approval.getPrimitivePropertySafelyAsString("AttendanceDate").toString();

                                    String InTime = approval.getPrimitivePropertySafelyAsString("InTime").toString();
                                    String OutTime = approval.getPrimitivePropertySafelyAsString("OutTime").toString();
                                    String TotalWorkingHrs = approval.getPrimitivePropertySafelyAsString("TotalWorkingHrs").toString();
                                    // Scratch value reused by the three reformat blocks; each
                                    // block overwrites it before use.
                                    String Time = "";
                                    // Turns "YYYY-MM-DDThh:mm:ss" into "DD-MM-YYYY". The time part
                                    // is cut to hh:mm here but is not kept in AttendanceDate.
                                    try {
                                        if (!AttendanceDate.isEmpty()) {
                                            // If there is no "T", or the date has fewer than three
                                            // dash parts, indexing throws. The catch logs it and
                                            // the field keeps its raw server text, because it is
                                            // only reassigned after every step succeeds.
                                            String[] ADate = AttendanceDate.split("T");
                                            String Dt = ADate[0];
                                            Time = ADate[1];
                                            String[] D = Dt.split("-");
                                            String year = D[0];
                                            String month = D[1];
                                            String day = D[2];
                                            // Throws if the time part has fewer than five
                                            // characters, leaving the raw value in place as above.
                                            Time = Time.substring(0, 5);
                                            AttendanceDate = day + "-" + month + "-" + year;
                                        }
                                    }catch (Exception ex){ex.printStackTrace();}
                                    // Same split as the date, but the result keeps the time. For
                                    // example, "YYYY-MM-DDThh:mm:ss" becomes "DD-MM-YYYY  hh:mm",
                                    // with two spaces before the time.
                                    try {
                                        if (!InTime.isEmpty()) {
                                            String[] ADate = InTime.split("T");
                                            String Dt = ADate[0];
                                            Time = ADate[1];
                                            String[] D = Dt.split("-");
                                            String year = D[0];
                                            String month = D[1];
                                            String day = D[2];
                                            Time = Time.substring(0, 5);
                                            InTime = day + "-" + month + "-" + year + "  " + Time;
                                        }
                                    }catch (Exception ex){ex.printStackTrace();}
                                    // Same reformat as InTime, applied to the out time; an empty
                                    // out time is left empty.
                                    try {
                                        if (!OutTime.isEmpty()) {
                                            String[] ADate = OutTime.split("T");
                                            String Dt = ADate[0];
                                            Time = ADate[1];
                                            String[] D = Dt.split("-");
                                            String year = D[0];
                                            String month = D[1];
                                            String day = D[2];
                                            Time = Time.substring(0, 5);
                                            OutTime = day + "-" + month + "-" + year + "  " + Time;
                                        }
                                    }catch (Exception ex){ex.printStackTrace();}
                                    // Rows are added in the order the service returned them, and
                                    // that index is later used as pos.
                                    arrMyApprovals.add(new AttendanceApprovalClass(ID,UserName,AttendanceDate,InTime,OutTime,TotalWorkingHrs));

                                }
                                if (arrMyApprovals.size() > 0) {
                                    // The adapter gets the same list object, so index positions in
                                    // the view match indexes in arrMyApprovals.
                                    listApprovals.setAdapter(new MarkinApprovalActivity.AttendanceApprovalListAdapter(getApplicationContext(), arrMyApprovals));
                                }
                            } else {
                                listApprovals.setAdapter(null);
                                Toast.makeText(MarkinApprovalActivity.this.getBaseContext(), "Try again! No Data Found", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // When the service reports failure, rows already on screen from an
                            // earlier fetch are kept. The list is cleared only if nothing was
                            // loaded before.
                            if (arrMyApprovals == null || arrMyApprovals.size() == 0) {
                                listApprovals.setAdapter(null);
                            }

                            Toast.makeText(getBaseContext(), "Try again! No Data Found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aioe) {
                    aioe.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                Toast.makeText(MarkinApprovalActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Binds each AttendanceApprovalClass to a row showing name, in time, out time and total hours,
     * plus a checkbox that opens the approval dialog.
     */
    public class AttendanceApprovalListAdapter extends BaseAdapter {
        Context mContext;
        private ArrayList<AttendanceApprovalClass> arraylist;
        LayoutInflater inflater;

        public AttendanceApprovalListAdapter(Context context, ArrayList<AttendanceApprovalClass> list) {
            mContext = context;
            this.arraylist = list;
            // The inflater comes from the context passed in, which callers here supply as the
            // application context.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public Object getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final AttendanceApprovalHolder holder;

            // A holder and click listener are created only when a new row view is inflated.
            // Recycled views reuse both, which is why the listener reads its row from the checkbox
            // tag at click time instead of capturing position.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_attendanceapproval, null);
                TextView txtInTime = (TextView) view.findViewById(R.id.liapproval_intime);
                TextView txtOutTime= (TextView) view.findViewById(R.id.liapproval_outtime);
                TextView txtName= (TextView) view.findViewById(R.id.liapproval_name);
                TextView txtTotal= (TextView) view.findViewById(R.id.liapproval_totalhrs);
                TextView labelName= (TextView) view.findViewById(R.id.liapproval_labelname);
                TextView labelInTime = (TextView) view.findViewById(R.id.liapproval_labelintime);
                TextView labelOutTime= (TextView) view.findViewById(R.id.liapproval_labelouttime);
                TextView labelTotal= (TextView) view.findViewById(R.id.liapproval_labeltotalhrs);
                CheckBox ck= (CheckBox) view.findViewById(R.id.liapproval_cb);
                LinearLayout ll= (LinearLayout) view.findViewById(R.id.liapproval_ll);

                holder = new AttendanceApprovalHolder(txtName, txtInTime,txtOutTime,txtTotal,labelName,labelInTime,labelOutTime,labelTotal,ck,ll);
                view.setTag(holder);

                holder.getCbCheck().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final CheckBox cb = (CheckBox) v;
                            // Recycled rows carry the position they are currently bound to
                            int clickedPosition = (Integer) cb.getTag();
                            // Stores the tapped row's ID and index in the activity fields that
                            // updateApprovalStatus reads later.
                            String ApprovalID = arraylist.get(clickedPosition).getID();
                            approvalID=ApprovalID;
                            pos=clickedPosition;

                            // A new dialog is built on every tap. With cancelling turned off, it
                            // closes only through its two buttons.
                            final Dialog dialog = new Dialog(MarkinApprovalActivity.this);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.popup_approvalconfirmation);

                            final EditText edtRemarks = (EditText) dialog.findViewById(R.id.popupapproval_remarks);
                            Button btnApproval = (Button) dialog.findViewById(R.id.popupapproval_btn_approve);
                            Button btnDisApproval = (Button) dialog.findViewById(R.id.popupapproval_btn_disapprove);
                            dialog.setCancelable(false);

                            // Approve closes the dialog first and accepts empty remarks.
                            btnApproval.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Set before the connectivity check, so when offline the
                                    // status stays 3 until the next button tap overwrites it.
                                    statusID = 3;
                                    if (Utility.isInternetConnected(getApplicationContext())) {
                                        Remarks = edtRemarks.getText().toString();
                                        new updateApprovalStatus().execute();
                                    } else {
                                        Toast.makeText(MarkinApprovalActivity.this, getResources().getString(R.string.checkinternetconnection),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // Disapprove keeps the dialog open with an error until remarks are
                            // entered.
                            btnDisApproval.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Set even when validation fails; a later tap on approve in
                                    // the same dialog overwrites it with 3.
                                    statusID = 4;
                                    if(edtRemarks.getText().toString().isEmpty()) {
                                        edtRemarks.setError("Enter Remarks");
                                    }else {
                                        dialog.dismiss();
                                        if (Utility.isInternetConnected(getApplicationContext())) {
                                            Remarks = edtRemarks.getText().toString();
                                            new updateApprovalStatus().execute();
                                        } else {
                                            Toast.makeText(MarkinApprovalActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder = (AttendanceApprovalHolder) view.getTag();
            }

            // The tag is refreshed on every bind so a recycled checkbox reports the row it
            // currently shows.
            holder.getCbCheck().setTag(position);
            // Clicking checks the box visually, so each bind clears it; the checked state is not
            // stored anywhere.
            holder.getCbCheck().setChecked(false);
            holder.getTxtName().setText(arraylist.get(position).getName());
            holder.getTxtInTime().setText(arraylist.get(position).getInTime());
            holder.getTxtOutTime().setText(arraylist.get(position).getOutTime());
            holder.getTxtTotalHrs().setText(arraylist.get(position).getTotalHrs());

            return view;
        }
    }
    /**
     * Sends the chosen status for one approval and, on success, removes that row from the list.
     * Its progress handling matches getApprovalList.
     */
    private class updateApprovalStatus extends AsyncTask<Void, Void, SoapObject> {
        private ProgressDialog progress;
        SoapObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(MarkinApprovalActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.CHANGE_APPROVAL_STATUS);
            request.addProperty("Token", preferances.getAuthenticationToken(getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(getApplicationContext()));
            // These fields are set on the UI thread before execute() and read here on the
            // background thread; a second tap before this runs would replace them.
            request.addProperty("id", approvalID);
            request.addProperty("approvalStatusID", statusID);
            request.addProperty("remarks", Remarks);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            System.out.println(Utility.URL);
            System.out.println(request);

            try {
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    androidHttpTransport.call("http://tempuri.org/" + Utility.CHANGE_APPROVAL_STATUS, soapEnvelope);
                }
                catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                catch (SocketTimeoutException e) {
                    e.printStackTrace();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                result = (SoapObject) soapEnvelope.bodyIn;
                System.out.println("exec in try");
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (result != null) {

                progress.dismiss();
                try {

                    if (!Utility.isInternetConnected(MarkinApprovalActivity.this)) {
                        Toast.makeText(MarkinApprovalActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();

                    } else {
                        SoapObject ResultArray = (SoapObject) result.getProperty(0);
                        System.out.println(ResultArray.getProperty("IsSucceed"));

                        // On success, a toast matches the status that was sent, and then the row
                        // is removed.
                        if(ResultArray.getProperty("IsSucceed").toString().equals("true")) {
                            try {
                                if(statusID==3)
                                {
                                    Toast.makeText(MarkinApprovalActivity.this, "Approved!", Toast.LENGTH_SHORT).show();
                                }
                                else if(statusID==4)
                                {
                                    Toast.makeText(MarkinApprovalActivity.this, "DisApproved!", Toast.LENGTH_SHORT).show();
                                }
                                // Resets the status so a stale 3 or 4 is not reused; the next
                                // dialog button sets it again.
                                statusID=0;
                                // The list and view are both updated. With one row left, removing
                                // it empties the list and the adapter is cleared. Otherwise, for
                                // example, removing index 1 from three rows leaves two, and a new
                                // adapter is bound over the same list.
                                if (arrMyApprovals.size() == 1) {
                                    arrMyApprovals.remove(pos);
                                    listApprovals.setAdapter(null);
                                } else {
                                    arrMyApprovals.remove(pos);
                                    if (arrMyApprovals.size() > 0) {
                                        listApprovals.setAdapter(new AttendanceApprovalListAdapter(getApplicationContext(), arrMyApprovals));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure, the service's ErrorMessage is shown and the row stays in
                            // the list for another try.
                            Toast.makeText(MarkinApprovalActivity.this, ResultArray.getPropertySafelyAsString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aioe) {
                    // Errors here are only logged; the list and the stored row index stay as they
                    // were.
                    aioe.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                // Shown whenever no result came back, whatever the actual cause.
                Toast.makeText(MarkinApprovalActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
