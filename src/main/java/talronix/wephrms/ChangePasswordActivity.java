/*
 * Drives a screen where a signed-in user enters a new password twice and sends it to a SOAP web
 * service. Two text watchers compare the fields as the user types and write the result into a
 * status label, and the submit button reads that label to decide whether to send. The change task
 * runs off the UI thread and reports back through a result object whose IsSucceed and ErrorMessage
 * properties choose success, auto logout or an error toast. When the server rejects the session,
 * the logout task clears the stored login state and opens the login screen. Toolbar back, the home
 * menu item and the back key all lead to the dashboard.
 */
package talronix.wephrms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import talronix.wephrms.util.Utility;
import talronix.wephrms.util.preferances;

public class ChangePasswordActivity extends AppCompatActivity {
    Button btnSubmit;
    /**
     * Both fields are read as typed; the input filter set at the end of onCreate keeps whitespace
     * out of them.
     */
    EditText edtNewPassword, edtConfirmPassword;
    /**
     * Besides showing feedback, this label holds the match state: submit compares its text with
     * "Passwords Do not Match", so the watcher strings and that check must stay identical.
     */
    TextView txtStatus;

    /**
     * The order matters: views are looked up before any listener uses them, and the filters are
     * attached last, replacing any filters already on the two fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle("Reset Password");
        Toolbar Mytoolbar = (Toolbar) findViewById(R.id.cptoolbar);
        setSupportActionBar(Mytoolbar);
        Mytoolbar.setTitleTextColor(getResources().getColor(R.color.white));
        Mytoolbar.setNavigationIcon(R.drawable.back_white);
        // Leaving goes to a fresh dashboard and finishes this screen, so it does not stay on the
        // back stack.
        Mytoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent dashboardintent = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(dashboardintent);
                finish();
            }
        });
        edtNewPassword = (EditText) findViewById(R.id.cp_edt_password);
        edtConfirmPassword = (EditText) findViewById(R.id.cp_edt_retypepassword);
        btnSubmit = (Button) findViewById(R.id.cp_btn_submit);
        txtStatus = (TextView) findViewById(R.id.cp_tv_passstatus);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order and stop at the first failure: empty new password, empty
                // confirmation, mismatch shown in the label, then connectivity. Trimming means a
                // blank-only field counts as empty.
                if (edtNewPassword.getText().toString().trim().isEmpty()) {

                    edtNewPassword.setError("Please Enter New Password");
                    edtNewPassword.requestFocus();
                } else if (edtConfirmPassword.getText().toString().trim().isEmpty()) {
                    edtConfirmPassword.setError("Please Confirm Your Password");
                    edtConfirmPassword.requestFocus();
                } else if (txtStatus.getText().toString().equalsIgnoreCase("Passwords Do not Match")) {
                    txtStatus.setError("Passwords Do not Match");
                } else {

                    // The connectivity check happens before the task starts; without a connection
                    // only a toast is shown and nothing is sent.
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        new changePasswordTask().execute();

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        // This watcher reacts to edits of the confirmation field and compares it with the new
        // password; the label stays hidden while the new password is empty.
        edtConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: new "abc", confirmation "ab" gives a red "Passwords Do not Match";
                // typing "c" turns it into a green "Passwords Matched".
                if (edtNewPassword.getText().toString().isEmpty()) {
                    txtStatus.setVisibility(View.INVISIBLE);

                } else {
                    if (edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Matched");
                        txtStatus.setTextColor(Color.GREEN);
                    } else {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Do not Match");
                        txtStatus.setTextColor(Color.RED);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the same comparison as onTextChanged once the edit has been applied, so the
                // label matches the final text of both fields.
                if (edtNewPassword.getText().toString().isEmpty()) {
                    txtStatus.setVisibility(View.INVISIBLE);

                } else {
                    if (edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Matched");
                        txtStatus.setTextColor(Color.GREEN);
                    } else {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Do not Match");
                        txtStatus.setTextColor(Color.RED);
                    }
                }
            }

        });
        // Mirror of the watcher above for edits of the new password; here the label is hidden
        // while the confirmation is still empty, so typing the first field alone shows nothing.
        edtNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (edtConfirmPassword.getText().toString().isEmpty()) {
                    txtStatus.setVisibility(View.INVISIBLE);

                } else {
                    String newpassword = edtNewPassword.getText().toString();
                    String ConfirmPassword = edtConfirmPassword.getText().toString();
                    if (newpassword.equals(ConfirmPassword)) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Matched");
                        txtStatus.setTextColor(Color.GREEN);
                    } else {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Do not Match");
                        txtStatus.setTextColor(Color.RED);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtConfirmPassword.getText().toString().isEmpty()) {
                    txtStatus.setVisibility(View.INVISIBLE);

                } else {
                    String newpassword = edtNewPassword.getText().toString();
                    String ConfirmPassword = edtConfirmPassword.getText().toString();
                    if (newpassword.equals(ConfirmPassword)) {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Matched");
                        txtStatus.setTextColor(Color.GREEN);
                    } else {
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("Passwords Do not Match");
                        txtStatus.setTextColor(Color.RED);
                    }
                }

            }

        });
        //preventing white space in passwords
        InputFilter filter = new InputFilter() {
            // Scans only the inserted range source[start, end), the text being added by this edit.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        // Returning an empty string drops the whole insertion, so pasting "ab c"
                        // inserts nothing, not "abc".
                        return "";
                    }
                }
                // Null tells the framework to accept the inserted text unchanged.
                return null;
            }
        };
        edtNewPassword.setFilters(new InputFilter[]{filter});
        edtConfirmPassword.setFilters(new InputFilter[]{filter});
    }


    /**
     * Sends the new password with the stored token and device id, then acts on the server's reply
     * on the UI thread.
     */
    class changePasswordTask extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot act on the screen until
            // onPostExecute dismisses it.
            progress = new ProgressDialog(ChangePasswordActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            // The namespace plus the method name from Utility also forms the SOAPAction passed to
            // call below; both must match the service.
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.CHANGEPASSWORD);
            SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the request in the form ASP.NET style services
            // expect.
            env.dotNet = true;
            // The token and device id come from stored preferences, so a missing login state sends
            // whatever preferances returns for them.
            request.addProperty("Token", preferances.getAuthenticationToken(ChangePasswordActivity.this.getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(ChangePasswordActivity.this.getApplicationContext()));
            // The password is taken from the field when the task runs, not when submit was
            // pressed.
            request.addProperty("newPassword", edtNewPassword.getText().toString());

            System.out.println(Utility.URL);
            env.setOutputSoapObject(request);
            try {
                HttpTransportSE httpTransportSE = new HttpTransportSE(Utility.URL);
                try {

                    // Each network and parsing error is only logged; execution falls through to
                    // read bodyIn, which may then be null.
                    httpTransportSE.call("http://tempuri.org/" + Utility.CHANGEPASSWORD, env);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                } catch (SocketException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // If bodyIn is not a SoapObject the cast throws, the outer catch logs it and
                // result stays null, which onPostExecute treats as a connection problem.
                result = (SoapObject) env.bodyIn;
                System.out.println("exec in try");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The value returned here is what AsyncTask passes to onPostExecute as its parameter.
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed on both branches before anything else, so it never stays
            // open after the task ends.
            if (result != null) {
                progress.dismiss();
                try {
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        // The first property of the body is expected to be the response object
                        // that carries IsSucceed and ErrorMessage.
                        SoapObject Result_Soap_Object = (SoapObject) result.getProperty(0);
                        System.out.println(Result_Soap_Object.getProperty("IsSucceed"));
                        // IsSucceed is compared as text, so only the exact string "true" counts as
                        // success. On failure, an "UnAuthorized User" message, ignoring case,
                        // triggers automatic logout; any other message is shown as a toast.
                        if (Result_Soap_Object.getProperty("IsSucceed").toString().equals("true")) {

                            Toast.makeText(ChangePasswordActivity.this.getBaseContext(), "Password changed successfully", Toast.LENGTH_LONG).show();
                            // The new password is stored locally only after the server confirms
                            // the change.
                            preferances.savePassword(getApplicationContext(), edtNewPassword.getText().toString());

                            //intent to dashboard
                            Intent dashboardintent = new Intent(getApplicationContext(), DashboardActivity.class);
                            startActivity(dashboardintent);
                            finish();
                        } else {
                            //auto logout

                            if (Result_Soap_Object.getPrimitivePropertySafelyAsString("ErrorMessage").toString().equalsIgnoreCase("UnAuthorized User")) {
                                Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), "Seems someone might have logged in with your login credentials. You need to login again!", Toast.LENGTH_SHORT).show();
                                if (Utility.isInternetConnected(getApplicationContext())) {
                                    // The logout task is started only with a connection; otherwise
                                    // the user stays on this screen with a toast.
                                    new LogoutAutomatic().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please Check your Internet Connection ", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Shows the server's message as sent; if ErrorMessage is absent,
                                // the resulting exception is caught below and nothing is shown.
                                Toast.makeText(getApplicationContext(), Result_Soap_Object.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                    }


                } catch (NullPointerException ex) {
                    // A missing property, an empty body or another failure while reading the reply
                    // is only logged, so the user sees no message in these cases.
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null result covers both a failed call and a reply that could not be read as a
                // SoapObject.
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // logs out automatically when the server reports the session as unauthorized
    class LogoutAutomatic extends AsyncTask<Void, Void, SoapObject> {
        /**
         * Filled by doInBackground and returned as the task's result.
         */
        SoapObject result;
        private ProgressDialog progress;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(ChangePasswordActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {

            // Sends only the stored token and device id; the reply is read the same way as in the
            // change task.
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.LOGOUT);

            SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            env.dotNet = true;
            request.addProperty("Token", preferances.getAuthenticationToken(ChangePasswordActivity.this.getApplicationContext()));
            request.addProperty("MachineCode", preferances.getdeviceid(ChangePasswordActivity.this.getApplicationContext()));
            System.out.println(Utility.URL);
            env.setOutputSoapObject(request);
            try {
                HttpTransportSE httpTransportSE = new HttpTransportSE(Utility.URL);
                try {

                    httpTransportSE.call("http://tempuri.org/" + Utility.LOGOUT, env);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                } catch (SocketException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // As in the change task, a failed call or a reply of another type leaves result
                // null.
                result = (SoapObject) env.bodyIn;
                System.out.println("exec in try");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The dialog is closed first on every path; the branches then differ only in what they
            // show or where they go.
            if (result != null) {
                progress.dismiss();
                try {
                    if (Utility.isInternetConnected(ChangePasswordActivity.this.getApplicationContext())) {

                        SoapObject Result_Soap_Object = (SoapObject) result.getProperty(0);

                        System.out.println(Result_Soap_Object.getProperty("IsSucceed"));
                        if (Result_Soap_Object.getProperty("IsSucceed").toString().equals("true")) {
                            Boolean.parseBoolean(Result_Soap_Object.getProperty("IsSucceed").toString());

                            // Clearing the login flag and the token means other screens reading
                            // these preferences treat the user as logged out.
                            preferances.saveLoginStatus(getApplicationContext(), "false");
                            preferances.saveAuthenticationToken(ChangePasswordActivity.this.getApplicationContext(),"");

                            Intent LoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(LoginIntent);
                            finish();

                        } else {
                            // An unauthorized reply also ends in the logout path, clearing the
                            // same two preferences and opening the login screen.
                            if (Result_Soap_Object.getPrimitivePropertySafelyAsString("ErrorMessage").toString().equalsIgnoreCase("UnAuthorized User")) {
                                Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), "Seems someone might have logged in with your login credentials. You need to login again!", Toast.LENGTH_SHORT).show();
                                // The server has already ended this session, so it is cleared here too.
                                preferances.saveLoginStatus(getApplicationContext(), "false");
                                preferances.saveAuthenticationToken(ChangePasswordActivity.this.getApplicationContext(),"");
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                finish();
                            } else {
                                // Any other logout failure keeps the user here and shows the
                                // server's message.
                                Toast.makeText(getApplicationContext(), Result_Soap_Object.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                progress.dismiss();
                // A null result here uses the shared connectivity string resource instead of an
                // inline message.
                Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();


            }
        }
    }


// -----------------------------------OptionMenu start-----------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the menu_home resource; the action_home item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here; every other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_home) {
            Intent gotohome = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(gotohome);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
// -----------------------------------OptionMenu end-----------------------------------------------------//

    public void onBackPressed() {
        // The default back handling runs first and finishes this screen; the dashboard is then
        // started in its place.
        super.onBackPressed();
        Intent dashboardintent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(dashboardintent);
        finish();
    }
}
