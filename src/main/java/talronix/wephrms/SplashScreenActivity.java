/*
 * Runs a version check at startup. If the device reports a connection, a background task calls the
 * GET_MOBILEVERSION SOAP operation at Utility.URL behind a blocking progress dialog; otherwise the
 * screen just closes after 2.5 seconds. On the UI thread the reply is walked down to a VersionNo
 * value and compared with the installed versionCode. A match opens LoginActivity after 1.5
 * seconds, and a mismatch shows a dialog whose only button opens the app's Play Store page. A null
 * reply, an unsuccessful reply or a parsing exception ends in a toast and no navigation.
 */
package talronix.wephrms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Connectivity is checked once here and the task does not retry, while the reply handler
        // checks again before parsing.
        if (Utility.isInternetConnected(getApplicationContext())) {
            new getversiontask().execute();
        } else {
            // No connection: just close the splash screen after a short delay
            try {
                // A Handler created on the main thread runs finish() there after 2500 ms; no
                // message is shown, so an offline start simply closes the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        finish();
                    }
                }, 2500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Follows AsyncTask's fixed order: onPreExecute shows the dialog on the UI thread,
     * doInBackground makes the network call off it, and onPostExecute gets the reply, dismisses
     * the dialog and picks the next screen.
     */
    class getversiontask extends AsyncTask<Void, Void, SoapObject> {
        /**
         * Holds the reply until it is returned; it stays null when the body is null or the cast
         * below fails, and onPostExecute treats null as a connection problem.
         */
        SoapObject result;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so Back cannot close it while the request runs; only onPostExecute
            // dismisses it.
            progress = new ProgressDialog(SplashScreenActivity.this, R.style.progress_bar_style);
            progress.setCancelable(false);

            progress.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            String SOAP_ACTION = "http://tempuri.org/" + Utility.GET_MOBILEVERSION;
            SoapObject request = new SoapObject("http://tempuri.org/", Utility.GET_MOBILEVERSION);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            System.out.println(Utility.URL);
            System.out.println(request);
            envelope.setOutputSoapObject(request);

            try {
                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.URL);
                    // Transport and parse errors are printed and swallowed here, so execution
                    // always goes on to read bodyIn below.
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IO Exception 3");
                }
                // Whatever bodyIn holds decides the outcome: a SoapObject is returned, null
                // reaches the connection-error toast, and a body of another type makes the cast
                // throw into the outer catch, leaving result null.
                result = (SoapObject) envelope.bodyIn;
                System.out.println("exec in try");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
                try {
                    // If the connection dropped while the call ran, nothing below runs and no
                    // toast appears; the progress dialog is already gone.
                    if (Utility.isInternetConnected(getApplicationContext())) {

                        // The reply is read by fixed position and name: first child, its IsSucceed
                        // flag and Data node, then Data's second child, its first child and that
                        // node's first child, which holds VersionNo. A missing node throws into
                        // the catches below, each showing the same toast.
                        final SoapObject result1 = (SoapObject) result.getProperty(0);

                        System.out.println(result1.getProperty("IsSucceed"));
                        // The flag is compared as text, so only the exact lowercase string true
                        // counts as success.
                        if (result1.getProperty("IsSucceed").toString().equals("true")) {
                            SoapObject result2 = (SoapObject) result1.getProperty("Data");
                            System.out.println("Result1 is : " + result2.toString());

                            SoapObject result3 = (SoapObject) result2.getProperty(1);
                            System.out.println("Result3 is : " + result3.toString());

                            SoapObject result4 = (SoapObject) result3.getProperty(0);
                            System.out.println("Result4 is : " + result4.toString());

                            // The count is only printed; the first entry is read whatever the
                            // count is.
                            int count = result4.getPropertyCount();
                            System.out.println("Count is : " + count);

                            SoapObject result5 = (SoapObject) result4.getProperty(0);
                            // An empty or non-numeric VersionNo makes Integer.valueOf throw. The
                            // generic catch below shows the error toast and no navigation happens.
                            int serverVersionCode = Integer.valueOf(
                                    result5.getPrimitivePropertySafelyAsString("VersionNo").toString());


                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // Example: installed versionCode 12 with server VersionNo 12 goes to
                            // login, while 11 or 13 from the server both show the update dialog,
                            // because the test is inequality.
                            final int versionCode = pInfo.versionCode;
                            final String versionName = pInfo.versionName;

                            System.out.println("Version code from package is : "+versionCode);
                            System.out.println("Version code from server is : "+serverVersionCode);

                            // Any mismatch with the server's version asks the user to update
                            if (versionCode != serverVersionCode) {
                                // Back cannot close this dialog and it has only the Update button;
                                // nothing in this branch starts LoginActivity or finishes the
                                // screen.
                                AlertDialog updateDialog = new AlertDialog.Builder(SplashScreenActivity.this)
                                        .setTitle("New Version Available!")
                                        .setMessage("Every new release is better than the last.\nUpgrade now and enjoy best version yet !")

                                        .setCancelable(false)

                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent rateintent = new Intent(Intent.ACTION_VIEW);
                                                rateintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=talronix.wephrms"));
                                                startActivity(rateintent);
                                            }
                                        }).create();
                                updateDialog.show();
                            }else {


                                try {
                                    // The 1500 ms delay keeps the splash visible before
                                    // LoginActivity starts; finish() takes the splash off the back
                                    // stack, so Back from login does not return here.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 1500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Reached when the server answers but IsSucceed is anything other than
                            // true, such as false or True.
                            Toast.makeText(SplashScreenActivity.this, "Oops ! Some error occured. Try again after sometime.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(SplashScreenActivity.this, "Oops ! Some error occured. Try again after sometime.", Toast.LENGTH_SHORT).show();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(SplashScreenActivity.this, "Oops ! Some error occured. Try again after sometime.", Toast.LENGTH_SHORT).show();
                } catch (Exception exp) {
                    exp.printStackTrace();
                    Toast.makeText(SplashScreenActivity.this, "Oops ! Some error occured. Try again after sometime.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null reply covers a failed call, a null body and a failed cast alike, so this
                // message can show even while the device is online.
                progress.dismiss();
                Toast.makeText(SplashScreenActivity.this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
