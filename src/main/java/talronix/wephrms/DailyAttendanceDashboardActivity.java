/*
 * Shows the daily attendance menu: one button opens DailyAttendanceActivity to mark in, the other
 * opens MyDailyAttendanceActivity, and the toolbar arrow, the home menu item and the back key each
 * open DashboardActivity. Every path that starts a screen here calls finish() right after, so this
 * menu is not left in the stack below the screen it opens, and the dashboard it returns to is a
 * new instance.
 */
package talronix.wephrms;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Daily attendance menu: Mark In and My Daily Attendance. Back and home go to the dashboard.
 */
public class DailyAttendanceDashboardActivity extends AppCompatActivity {
    Button btnMarkin, btnMyDailyAttendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance_dashboard);
        setTitle("Daily Attendance");
        Toolbar toolbar = (Toolbar) findViewById(R.id.dailyattdashboardtoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnMarkin = (Button) findViewById(R.id.dailyattdashboard_btn_markin);
        btnMyDailyAttendance = (Button) findViewById(R.id.dailyattdashboard_btn_mydailyattendance);

        btnMarkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DailyAttendanceActivity.class);
                startActivity(intent);
                // As with every exit from this menu, the new screen is started before finish(), so
                // the menu is gone from the stack once the mark-in screen shows.
                finish();
            }
        });
        btnMyDailyAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyDailyAttendanceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_home from menu_home is acted on; other items go to the default handling
        // unchanged.
        if (item.getItemId() == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; starting the dashboard afterwards
        // still works because finishing does not stop the rest of this method.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
