/*
 * Menu screen for the transfer reports: one button opens the periodic report screen and another
 * the daily report screen, leaving this screen on the back stack. The home button, the back button
 * and the system back key each start NavigationRoleActivity as a new task that clears the current
 * one, then finish this screen. The toolbar shows the stored user name, location and state read
 * through UserPrefs. While resumed, it registers as the connection callback and shows a
 * non-cancelable error dialog when the connection is lost.
 */
package in.renmeza.renmeza_retail.cnf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;

public class TransferReportHomeActivity extends AppCompatActivity  implements CheckInternetConnectionBroadcast.NetworkStateListener {

    private Button periodicReportButton;
    private Button dailyReportButton;
    private ImageButton homeButton;
    private ImageButton backButton;
    private UserPrefs session;
    private String userName,operationState,operationLocation;
    Toolbar toolbar;
    private TextView toolbarTitle;

    private Dialog errorDialog;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(TransferReportHomeActivity.this, NavigationRoleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_report_home);

        periodicReportButton=findViewById(R.id.btnperiodicreport);
        dailyReportButton=findViewById(R.id.btndailyreport);

        session = new UserPrefs(getApplicationContext());
        // name, oprstate and oprloc build the two-line toolbar title; userName is also passed to
        // the periodic report screen.
        HashMap<String, String> user = session.getUserInfo();
        userName = user.get("name");
        operationState = user.get("oprstate");
        operationLocation = user.get("oprloc");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setTitle(userName+"\n"+operationLocation+", "+operationState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        periodicReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends userName under the "name" extra; this screen is not finished, so going
                // back from the report returns here.
                Intent intent=new Intent(TransferReportHomeActivity.this, TransferPeriodicalReportActivity.class);
                intent.putExtra("name", userName);
                startActivity(intent);
            }
        });

        dailyReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the daily report screen with no extras, unlike the periodic one.
                Intent intent=new Intent(TransferReportHomeActivity.this, TransferDailyReportActivity.class);
                startActivity(intent);
            }
        });


        homeButton=findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferReportHomeActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton=findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same action as the home button and system back: this screen never returns to
                // whatever was below it.
                Intent intent = new Intent(TransferReportHomeActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // setStatusBarColor is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

        if (isConnected) {

            if (errorDialog != null)
                errorDialog.dismiss();

        } else {

            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView header = errorDialog.findViewById(R.id.tvheader);
            TextView message = errorDialog.findViewById(R.id.tvmessage);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            message.setTextColor(Color.parseColor("#000000"));
            message.setText("Sorry! Not connected to internet");
            ImageButton btnReload = errorDialog.findViewById(R.id.btnreload);
            // Hiding the reload button leaves its listener unreachable; the dialog closes when the
            // connection returns.
            btnReload.setVisibility(View.GONE);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            // Set after show, it still keeps the back key and outside taps from closing the
            // dialog.
            errorDialog.setCancelable(false);
        }
    }
}
