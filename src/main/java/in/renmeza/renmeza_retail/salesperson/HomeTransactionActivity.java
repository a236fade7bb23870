/*
 * Acts as the hub of the salesperson flows. onCreate builds the toolbar from the session and binds
 * each button either to AddRetailerActivity or to openAreaSelection with a mode string: verify,
 * editret, placement, target or salesreturn. Every way out of the screen goes through goHome.
 * While the screen is in front it is also the app-wide network listener: it shows a blocking
 * dialog when the connection drops and closes it when the connection returns.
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
 * Menu screen from which every salesperson transaction starts. Adding a retailer opens its form;
 * the other flows first pick an area in SelectRetInfoActivity, which is told through the
 * "trstring" extra which list to open next. The flows return here when they end or go back, often
 * as the only activity of a fresh task.
 */
public class HomeTransactionActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private ImageButton homeButton, backButton;
    private Button addButton, verifyButton, editButton, placementButton, targetButton, salesReturnButton;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private UserPrefs session;
    /**
     * The dialog last shown for a lost connection; it is null until the first loss.
     */
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_transaction);
        addButton = findViewById(R.id.btnaddretailer);
        verifyButton = findViewById(R.id.btnverifyretailer);
        editButton = findViewById(R.id.btneditretailer);
        placementButton = findViewById(R.id.btnplacement);
        targetButton = findViewById(R.id.btntargetsetting);
        salesReturnButton = findViewById(R.id.btnsalesreturn);

        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        String userName = user.get("name");
        String userRole = user.get("role");
        String userRoleShort = user.get("rolesh");
        String territory = user.get("territory");
        String userState = user.get("oprstate");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Only the salesperson role gets the territory appended to the title.
        if (userRole.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + userRoleShort + ", " + userState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + userRoleShort + ", " + userState);
        }
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No finish(), so this menu stays on the stack under the form.
                startActivity(new Intent(HomeTransactionActivity.this, AddRetailerActivity.class));
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaSelection("verify");
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaSelection("editret");
            }
        });
        placementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaSelection("placement");
            }
        });
        targetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaSelection("target");
            }
        });
        salesReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaSelection("salesreturn");
            }
        });

        // Home and back both lead to goHome, so this screen offers no way back to an earlier
        // screen.
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * SelectRetInfoActivity finishes itself and opens the list named by the mode, so this menu
     * stays below it.
     */
    private void openAreaSelection(String mode) {
        Intent intent = new Intent(HomeTransactionActivity.this, SelectRetInfoActivity.class);
        // The extra is the only thing this menu tells SelectRetInfoActivity; e.g. the edit button
        // passes "editret".
        intent.putExtra("trstring", mode);
        startActivity(intent);
    }

    /**
     * This screen is often the root of a fresh task, so home, back and the back key all reset the
     * stack to the navigation screen instead of leaving the app.
     */
    private void goHome() {
        Intent intent = new Intent(HomeTransactionActivity.this, NavigationRoleActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task before
        // NavigationRoleActivity starts; finish() also ends this one directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overridden so the system Back key behaves like the on-screen buttons.
        goHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so network changes are reported to the activity in front.
        MyApplication.getInstance().setConnectionCallback(HomeTransactionActivity.this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // On reconnect the open dialog is only dismissed; nothing is reloaded.
        if (isConnected) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else {
            // An earlier dialog is dismissed first, so repeated disconnect events never stack
            // dialogs.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            // A transparent window background leaves only the custom layout's own shape visible.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView header = errorDialog.findViewById(R.id.tvheader);
            TextView text = errorDialog.findViewById(R.id.tvmessage);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            text.setTextColor(Color.parseColor("#000000"));
            text.setText("Sorry! Not connected to internet");
            // The reload button is hidden, so only a returning connection closes the dialog.
            ImageButton reload = errorDialog.findViewById(R.id.btnreload);
            reload.setVisibility(View.GONE);
            errorDialog.show();
            // Set after show(), and it still applies to the open dialog: Back and taps outside it
            // cannot close it.
            errorDialog.setCancelable(false);
        }
    }
}
