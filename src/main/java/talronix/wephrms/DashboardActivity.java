/*
 * Acts as the hub of the app: five buttons each open one area, namely daily attendance, check-ins,
 * trips, mark-in approval and password change, all through the shared open helper. Because open
 * finishes the dashboard after starting the chosen screen, those screens come back by creating a
 * fresh one. Its toolbar gets no back arrow and no options menu, unlike the menus in
 * CheckinDashboardActivity and DailyAttendanceDashboardActivity.
 */
package talronix.wephrms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Home screen. Every other screen returns here by starting a new DashboardActivity and finishing
 * itself, so this screen also finishes when it opens one of them. Back keeps the default.
 */
public class DashboardActivity extends AppCompatActivity {
    Button btnDailyAttendance, btnCheckins, btnTrips, btnMarkinApproval, btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Dashboard");
        Toolbar toolbar = (Toolbar) findViewById(R.id.dashboardtoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        btnDailyAttendance = (Button) findViewById(R.id.dashboard_btn_dailyattendance);
        btnCheckins = (Button) findViewById(R.id.dashboard_btn_checkins);
        btnTrips = (Button) findViewById(R.id.dashboard_btn_trips);
        btnMarkinApproval = (Button) findViewById(R.id.dashboard_btn_markinapproval);
        btnChangePassword = (Button) findViewById(R.id.dashboard_btn_changepassword);

        // Each button hands its target class to open, so changing how screens are started needs
        // one edit there.
        btnDailyAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(DailyAttendanceDashboardActivity.class);
            }
        });
        btnCheckins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(CheckinDashboardActivity.class);
            }
        });
        btnTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(TripDashboardActivity.class);
            }
        });
        btnMarkinApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MarkinApprovalActivity.class);
            }
        });
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ChangePasswordActivity.class);
            }
        });
    }

    /**
     * Starts the chosen screen, then finishes the dashboard so it is not kept under it; the
     * screens shown here return by starting a new DashboardActivity.
     */
    private void open(Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        startActivity(intent);
        finish();
    }
}
