/*
 * Report home screen that sends its two report buttons to company-specific screens. setupViews
 * reads the user's profile and the stored company code from UserPrefs once, builds a two-line
 * toolbar title from them, and wires the buttons. The company code is compared case-insensitively:
 * "V" opens the Vnr screens, "PS" opens the Ps screens, and any other value makes both buttons do
 * nothing.
 */
package in.renmeza.renmeza_retail.vnrviewer;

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
import in.renmeza.renmeza_retail.psviewer.PsReportHomeActivity;
import in.renmeza.renmeza_retail.psviewer.PsReportSelectionActivity;

import java.util.HashMap;

/**
 * @Name       ViewerReportHomeActivity
 * @Desc       This is Report Home screen class
 * */

public class ViewerReportHomeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageButton homeButton,backButton;
    private Button periodicReportButton,retailerReportButton;
    private UserPrefs session;
    private TextView toolbarTitle;

    /**
     * Initializing widgets
     */
    private void setupViews() {

        //Data from shared preferences
        session = new UserPrefs(getApplicationContext());
        // Only name, rolesh and oprstate feed the title; a key missing from the map concatenates
        // as the text "null".
        HashMap<String, String> user = session.getUserInfo();
        String name = user.get("name");
        String role = user.get("role");
        String rolsh = user.get("rolesh");
        String territory = user.get("territory");
        String oprloc = user.get("oprloc");
        String oprstate = user.get("oprstate");

        periodicReportButton = (Button)findViewById(R.id.btnperiodicreport);
        retailerReportButton = (Button)findViewById(R.id.btnretailerreport);

        // Read once here and captured by both listeners, so a company code saved later takes
        // effect only when the screen is recreated; it must be non-null because the listeners call
        // equalsIgnoreCase on it.
        final String companyCode = session.getStoredString("companycode");


        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        // setSupportActionBar must come before getSupportActionBar below, which returns null while
        // no action bar is set.
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // Example: name "N", rolesh "RS" and oprstate "ST" give the title "N\nRS, ST".
        getSupportActionBar().setTitle(name+"\n"+rolsh+", "+oprstate);

        // The title is copied into the custom toolbar TextView and the built-in title is then
        // hidden, so the text is shown only once, in the custom view.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Button Click listeners
        //Intent Periodic Report Selection Screen
        periodicReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;

                // Example: code "v" or "V" opens VnrReportSelectionActivity and "ps" opens
                // PsReportHomeActivity; any other code returns before startActivity, which is
                // never called with the null intent.
                if(companyCode.equalsIgnoreCase("V")){
                    i = new Intent(ViewerReportHomeActivity.this, VnrReportSelectionActivity.class);
                } else if(companyCode.equalsIgnoreCase("PS")){
                    i = new Intent(ViewerReportHomeActivity.this, PsReportHomeActivity.class);
                } else {
                    return;
                }
                startActivity(i);
            }
        });
        //Intent Retailer Wise Report Selection Screen
        retailerReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = null;

                // Same code test as the periodic button, but the targets are
                // VnrRetWiseReportSelectionActivity for "V" and PsReportSelectionActivity for
                // "PS".
                if(companyCode.equalsIgnoreCase("V")){
                    i = new Intent(ViewerReportHomeActivity.this, VnrRetWiseReportSelectionActivity.class);
                }else if(companyCode.equalsIgnoreCase("PS")){
                    i = new Intent(ViewerReportHomeActivity.this, PsReportSelectionActivity.class);
                } else {
                    return;
                }
                startActivity(i);
            }
        });

        //Intent to Navigation Role Screen for ACTION_HOME function
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ViewerReportHomeActivity.this, NavigationRoleActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task before NavigationRoleActivity
                // starts, so it becomes the only screen and back from it leaves the app; finish
                // also ends this instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        //Intent to Navigation Role Screen for back navigation
        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses the same task reset as home, so it never returns to whichever screen
                // opened this one.
                Intent i = new Intent(ViewerReportHomeActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // Setting status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Initializing at the launch of the activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_report_home);
        // setupViews runs after setContentView because every findViewById call in it needs the
        // inflated layout.
        setupViews();
    }
}
