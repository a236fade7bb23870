/*
 * Serves as the menu for three report flows, each opened by its own button: daily crop and
 * variety, periodical crop and variety, and retailer. onCreate sets the layout and then calls
 * setupScreen, which reads the user's details from the session to build the toolbar title and
 * wires every button. The report buttons start their selection screens without finishing this one,
 * so back from them returns here, while home and back leave for the navigation screen.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;

public class PsReportHomeActivity extends AppCompatActivity {
    private Button dailyReportButton;
    private Button periodicReportButton;
    private Button retailerReportButton;
    private ImageButton homeButton;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private UserPrefs session;
    private ImageButton backButton;

    /**
     * Binds the buttons and toolbar and fills the title from the session; it must run after
     * setContentView since every view is looked up in that layout.
     */
    private void setupScreen() {
        this.session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = this.session.getUserInfo();
        String name = user.get("name");
        String role = user.get("role");
        String rolsh = user.get("rolesh");
        String terry = user.get("territory");
        String oploc = user.get("oprloc");
        String stat = user.get("oprstate");
        this.dailyReportButton = findViewById(R.id.btncropdailyreport);
        this.periodicReportButton = findViewById(R.id.btncropperiodicreport);
        this.retailerReportButton = findViewById(R.id.btnretailerreport);
        String compcode = this.session.getStoredString("companycode");
        this.toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(this.toolbar);
        this.toolbarTitle = this.toolbar.findViewById(R.id.toolbar_title);
        // The title is the user name, a line break, then the short role and operating state joined
        // by a comma. It is copied into the custom title view and the default title is then
        // hidden, so the text shows only once.
        getSupportActionBar().setTitle(name + "\n" + rolsh + ", " + stat);
        this.toolbarTitle.setText(this.toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Each report button starts its screen with a plain intent carrying no extras.
        this.dailyReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PsReportHomeActivity.this, PSCropVarietyDailySelectionActivity.class);
                PsReportHomeActivity.this.startActivity(intent);
            }
        });
        this.periodicReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PsReportHomeActivity.this, PSCropVarietyPeriodicalSelectionActivity.class);
                PsReportHomeActivity.this.startActivity(intent);
            }
        });
        this.retailerReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PsReportHomeActivity.this, PSRetailerSelectionActivity.class);
                PsReportHomeActivity.this.startActivity(intent);
            }
        });
        this.homeButton = findViewById(R.id.home);
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK empties the task before the navigation screen starts,
                // so nothing stays below it, and finish closes this menu as well.
                Intent intent = new Intent(PsReportHomeActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PsReportHomeActivity.this.startActivity(intent);
                PsReportHomeActivity.this.finish();
            }
        });
        this.backButton = findViewById(R.id.back_nav);
        // Back does not return to the previous screen; it goes to the navigation screen exactly
        // like home.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PsReportHomeActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PsReportHomeActivity.this.startActivity(intent);
                PsReportHomeActivity.this.finish();
            }
        });
        // setStatusBarColor exists only from API 21, so older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ps_report_home);
        setupScreen();
    }
}
