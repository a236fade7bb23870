/*
 * Shows the sales reports menu, with six buttons that each open a report screen and home and back
 * buttons that both return to NavigationRoleActivity with a cleared task. onCreate reads the user
 * from UserPrefs to build the toolbar title and then wires every button. The selection screens
 * that serve more than one report get a "trstring" extra naming the report wanted. While the app
 * reports no connection, a dialog the user cannot dismiss covers the screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;

/**
 * Registered with MyApplication in onResume so that connection changes reach
 * onNetworkStateChanged.
 */
public class SalesPReportHomeActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener{
    private ImageButton homeButton;
    private ImageButton backButton;
    private String userName;
    private String userRole;
    private String userRoleShort;
    private String userState;
    private String territory;
    private UserPrefs session;
    /**
     * One button per report; periodic and daily open their own screens with no extras, and the
     * other four pass a trstring value.
     */
    private Button periodicButton,dailyButton,targetButton,placementButton,salesReturnButton,redemptionButton;
    Toolbar toolbar;
    private TextView toolbarTitle;
    private Dialog errorDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_home);
        periodicButton=(Button) findViewById(R.id.btnperiodicreport);
        dailyButton=(Button) findViewById(R.id.btndailyreport);
        targetButton=(Button) findViewById(R.id.btnrettargetreport);
        placementButton=(Button) findViewById(R.id.btnplacementreport);
        salesReturnButton=(Button) findViewById(R.id.btnsrreport);
        redemptionButton=(Button) findViewById(R.id.btnredemptionreport);

        session = new UserPrefs(getApplicationContext());

        // Absent keys come back as null; role must be present because the title branch calls
        // equals on it.
        HashMap<String, String> user = session.getUserInfo();
        // name
        userName = user.get("name");
        // role
        userRole = user.get("role");
        // role short
        userRoleShort = user.get("rolesh");
        // territory
        territory = user.get("territory");
        // ward
        String ward = user.get("oprloc");
        // state
        userState = user.get("oprstate");

        toolbar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // Only the salesperson role gets " - " and the territory after the state on the second
        // title line.
        if(userRole.equals("salesperson")){
            getSupportActionBar().setTitle(userName+"\n"+userRoleShort+", "+userState+" - "+territory);
        }else{
            getSupportActionBar().setTitle(userName+"\n"+userRoleShort+", "+userState);
        }

        // The action bar title is copied into the toolbar TextView and then hidden, so the text
        // shows once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        periodicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SalesPReportHomeActivity.this,SalesPPeriodicalReportActivity.class);
                startActivity(intent);
            }
        });
        targetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target and placement reports share SPReportSelectionActivity, and the
                // trstring value "targetsetting" or "placement" is what tells them apart.
                Intent intent = new Intent(SalesPReportHomeActivity.this,SPReportSelectionActivity.class);
                intent.putExtra("trstring","targetsetting");
                startActivity(intent);
            }
        });
        placementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SalesPReportHomeActivity.this,SPReportSelectionActivity.class);
                intent.putExtra("trstring","placement");
                startActivity(intent);
            }
        });
        salesReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sales returns use their own selection screen but still pass a trstring naming
                // the report.
                Intent intent = new Intent(SalesPReportHomeActivity.this,SalesReturnSelectionActivity.class);
                intent.putExtra("trstring","salesreturnreport");
                startActivity(intent);
            }
        });
        redemptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redemption reports start from the retailer-info selection screen, and the
                // trstring value "redemptionreport" marks the purpose.
                Intent intent = new Intent(SalesPReportHomeActivity.this,SelectRetInfoActivity.class);
                intent.putExtra("trstring","redemptionreport");
                startActivity(intent);
            }
        });
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SalesPReportHomeActivity.this,SalesPDailyReportActivity.class);
                startActivity(intent);
            }
        });
        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SalesPReportHomeActivity.this, NavigationRoleActivity.class);
                // Clearing the task leaves NavigationRoleActivity as the only screen, and finish
                // closes this menu.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does the same as home here and does not return to the previous screen in
                // the stack.
                Intent intent = new Intent(SalesPReportHomeActivity.this,NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // setStatusBarColor exists only from API 21, hence the check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the return from a report screen, sets this activity as the
        // connection callback again.
        MyApplication.getInstance().setConnectionCallback(SalesPReportHomeActivity.this);    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // On reconnect any existing dialog is dismissed, and the field keeps the reference.
        if(isConnected){
            if(errorDialog!=null){
                errorDialog.dismiss();
            }
        }else{
            // custom dialog
            if(errorDialog!=null){
                // Any previous dialog is dismissed whether or not it is showing, so repeated
                // disconnect reports leave one dialog on screen.
                errorDialog.dismiss();
            }
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView header = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView text = (TextView) errorDialog.findViewById(R.id.tvmessage);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            text.setTextColor(Color.parseColor("#000000"));


            text.setText("Sorry! Not connected to internet");

            ImageButton reload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            // With reload gone and setCancelable(false) below, the dialog stays until a connected
            // callback dismisses it.
            reload.setVisibility(View.GONE);

            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            errorDialog.setCancelable(false);
        }
    }
}
