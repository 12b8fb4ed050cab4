/*
 * Authenticates the user against the SOAP Login method and stores the session that EndTripActivity
 * later sends with its request. The button checks both fields, reads the connection state and the
 * device's ANDROID_ID, and starts LoginTask, which sends the call off the main thread and, on
 * success, walks the returned DataSet to its first row before saving the session and opening the
 * dashboard. A failure reply shows the server's ErrorMessage; no reply shows the connection
 * message.
 */
package talronix.wephrms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Login form. A stored login status of "true" skips the form and opens the dashboard. On success
 * the token, user id, name, device id, password and login status are stored.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edtUserName, edtPassword;
    Button btnLogin;
    String userName = "", password = "", machineCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already logged in: straight to the dashboard, the form is never shown.
        if ("true".equals(preferances.getLoginStatus(getApplicationContext()))) {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
            finish();
            // Without this return the layout would still be set and listeners bound on a finishing
            // activity.
            return;
        }

        setContentView(R.layout.activity_login);
        edtUserName = (EditText) findViewById(R.id.login_edt_username);
        edtPassword = (EditText) findViewById(R.id.login_edt_password);
        btnLogin = (Button) findViewById(R.id.login_btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order, so only the first empty one gets an error; an
                // all-space name counts as empty.
                if (edtUserName.getText().toString().trim().isEmpty()) {
                    edtUserName.setError("Enter User Name");
                    edtUserName.requestFocus();
                } else if (edtPassword.getText().toString().trim().isEmpty()) {
                    edtPassword.setError("Enter Password");
                    edtPassword.requestFocus();
                } else {
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        userName = edtUserName.getText().toString().trim();
                        // The password is checked trimmed but sent untrimmed, so "abc " goes out
                        // with its space; the user name is trimmed.
                        password = edtPassword.getText().toString();
                        // The device id goes with the login and is stored for every later call.
                        machineCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The task reads userName, password and machineCode from these fields, so
                        // they are set before execute.
                        new LoginTask().execute();
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends UserName, Password and MachineCode. The reply's single row carries UserID, UserName,
     * Name and Token.
     */
    class LoginTask extends AsyncTask<Void, Void, SoapObject> {
        SoapObject result;
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the form cannot be used again until onPostExecute dismisses the
            // dialog.
            progress = new ProgressDialog(LoginActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.LOGIN);
            request.addProperty("UserName", userName);
            request.addProperty("Password", password);
            request.addProperty("MachineCode", machineCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2's compatibility mode for .NET services, the same as the EndTrip call.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            System.out.println(Utility.URL);
            try {
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    androidHttpTransport.call("http://tempuri.org/" + Utility.LOGIN, envelope);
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
                // Read even when the call above failed and was only logged; with no parsed reply
                // bodyIn is null, which onPostExecute shows as the connection message.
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
                }
                try {
                    // Checked again after the call; if the connection dropped meanwhile, the reply
                    // is ignored and the user must press Login again.
                    if (Utility.isInternetConnected(getApplicationContext())) {
                        SoapObject root = (SoapObject) result.getProperty(0);
                        System.out.println(root.getProperty("IsSucceed"));
                        // Only the exact text "true" counts as success.
                        if (root.getProperty("IsSucceed").toString().equals("true")) {
                            // Data -> diffgram -> NewDataSet -> Table
                            SoapObject data = (SoapObject) root.getProperty("Data");
                            // Index 1 is taken because the diffgram is Data's second child; only
                            // the first row of the first table is read, so extra rows are ignored.
                            SoapObject diffgram = (SoapObject) data.getProperty(1);
                            SoapObject newDataSet = (SoapObject) diffgram.getProperty(0);
                            SoapObject table = (SoapObject) newDataSet.getProperty(0);

                            // Read as text; UserID must be numeric for EndTripActivity, which
                            // parses it with Integer.valueOf.
                            String userId = table.getPrimitivePropertySafelyAsString("UserID").toString();
                            String name = table.getPrimitivePropertySafelyAsString("Name").toString();
                            String token = table.getPrimitivePropertySafelyAsString("Token").toString();

                            // The token and device id saved here are what EndTripActivity sends as
                            // Token and MachineCode.
                            preferances.saveAuthenticationToken(getApplicationContext(), token);
                            preferances.saveUserid(getApplicationContext(), userId);
                            preferances.saveloginname(getApplicationContext(), name);
                            preferances.savedeviceid(getApplicationContext(), machineCode);
                            preferances.savePassword(getApplicationContext(), password);
                            // Saved last, so the stored status says "true" only after the other
                            // values are in place; on the next launch it skips this form.
                            preferances.saveLoginStatus(getApplicationContext(), "true");

                            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A reply without ErrorMessage throws here and ends in the catches
                            // below, where it is only logged.
                            Toast.makeText(getApplicationContext(), root.getProperty("ErrorMessage").toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Guarded like the success branch, which dismisses the dialog before reading the
                // reply.
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkinternetconnection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
