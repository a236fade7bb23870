/*
 * Shows the retailer's report menu and opens the periodic, daily or redemption report screen. It
 * shares a layout with the salesperson menu and hides the three buttons that belong only to that
 * menu. The toolbar title is built from session data in UserPrefs. While the activity is resumed
 * it registers as the network-state listener and shows a non-cancelable "not connected" dialog
 * until a reconnect callback dismisses it. Home and Back both clear the task and return to
 * NavigationRoleActivity.
 */
package in.renmeza.renmeza_retail.retailer;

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
 * Implements the listener so MyApplication can report connectivity changes while this screen is
 * active.
 */
public class ReportsHomeActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private Button periodicButton, dailyButton, redemptionButton;
    private UserPrefs sessionManager;
    private ImageButton homeButton, backButton;
    private String userName, operatorState, operatorLocation;
    Toolbar toolbar;
    /**
     * Holds the most recent no-network dialog so a later callback can dismiss it.
     */
    private Dialog noNetworkDialog;
    private TextView toolbarTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_home);
        periodicButton = (Button) findViewById(R.id.btnperiodicreport);
        dailyButton = (Button) findViewById(R.id.btndailyreport);
        redemptionButton = (Button) findViewById(R.id.btnredemptionreport);
        // The layout is shared with SalesPReportHomeActivity; its three salesperson reports are
        // hidden here.
        findViewById(R.id.btnrettargetreport).setVisibility(View.GONE);
        findViewById(R.id.btnplacementreport).setVisibility(View.GONE);
        findViewById(R.id.btnsrreport).setVisibility(View.GONE);
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> userDetails = sessionManager.getUserInfo();
        userName = userDetails.get("name");
        operatorState = userDetails.get("oprstate");
        operatorLocation = userDetails.get("oprloc");
        String compFlag = userDetails.get("compflg");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The two-line title is copied into the custom toolbar TextView and the default title is
        // turned off, so only the custom view shows it.
        getSupportActionBar().setTitle(userName+"\n"+operatorLocation+", "+operatorState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        periodicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsHomeActivity.this, PeriodicalReportActivity.class);
                // The periodic and redemption screens receive the user's name as the "name" extra;
                // the daily report is started with no extras.
                intent.putExtra("name",userName);
                startActivity(intent);
            }
        });
        redemptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsHomeActivity.this, RedemptionReportActivity.class);
                intent.putExtra("name",userName);
                startActivity(intent);
            }
        });
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportsHomeActivity.this, DailyReportActivity.class);
                startActivity(intent);
            }
        });
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ReportsHomeActivity.this, NavigationRoleActivity.class);
                // Clearing the task makes NavigationRoleActivity the only activity, so Back from
                // there does not return to this menu.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ReportsHomeActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        // setStatusBarColor is available only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ReportsHomeActivity.this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume, not only in onCreate, lets this activity register again
        // after another screen has been in front.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // On reconnect only the stored dialog is closed; the reference is kept, so a second
        // dismiss on it does nothing visible.
        if (isConnected) {
            if (null != noNetworkDialog)
                noNetworkDialog.dismiss();
        } else {
            // Each disconnect closes any earlier dialog and builds a new one. Only the newest is
            // kept in noNetworkDialog, and that is the one dismissed on reconnect.
            if (null != noNetworkDialog)
                noNetworkDialog.dismiss();
            noNetworkDialog = new Dialog(this);
            noNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noNetworkDialog.setContentView(R.layout.custom_dialog_error);
            // The transparent window background lets only the custom layout's own shape show.
            noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView errorMessage = (TextView) noNetworkDialog.findViewById(R.id.tvheader);
            TextView errorBody = (TextView) noNetworkDialog.findViewById(R.id.tvmessage);

            errorMessage.setTextColor(getResources().getColor(R.color.colorPrimary));
            errorBody.setTextColor(Color.parseColor("#000000"));
            errorBody.setText("Sorry! Not connected to internet");
            ImageButton reloadButton = (ImageButton) noNetworkDialog.findViewById(R.id.btnreload);
            // With the reload button hidden and cancel turned off below, a reconnect callback is
            // the only way the dialog closes.
            reloadButton.setVisibility(View.GONE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noNetworkDialog.dismiss();
                }
            });
            noNetworkDialog.show();
            // Set after show, so neither Back nor an outside tap can close the dialog.
            noNetworkDialog.setCancelable(false);
        }
    }
}
