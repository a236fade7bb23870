/*
 * Reads the user map from UserPrefs once in onCreate, picks the home fragment by role and wires
 * the toolbar buttons; every role test ignores case. Results and permission answers that arrive at
 * the activity are forwarded to whichever fragment fills nav_container. Each onResume refreshes
 * the unread badge from the session and makes this activity MyApplication's connection listener,
 * so the no-connection dialog appears over the hub in front. Logout is a server round trip, and
 * only its success clears the session and restarts at LoginActivity.
 */
package in.renmeza.renmeza_retail.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.admin.AdminHomeActivity;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.cnf.TransferHomeFragment;
import in.renmeza.renmeza_retail.notification.NotificationActivity;
import in.renmeza.renmeza_retail.retailer.RetailerHomeFragment;
import in.renmeza.renmeza_retail.salesperson.SalesPersonHomeFragment;
import in.renmeza.renmeza_retail.vnrviewer.ViewerHomeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub every login and every Home/Back returns to. It is started without extras and shows the
 * home of the session's role in its container: retailer, salesperson (also fat and fap), cnf, or
 * the viewer home for any other role; an admin is sent on to AdminHomeActivity. Its toolbar holds
 * what the old home activities had and the fragments lack: notifications, terms, profile and
 * logout. The fragments look up their views through this activity, so this layout uses none of
 * their ids.
 */
public class NavigationRoleActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {

    /**
     * Also read again in logout's getParams, so the values sent are those current when the request
     * is built.
     */
    private UserPrefs session;
    private Toolbar toolbar;
    private TextView toolbarTitle, unreadCountView;
    private ImageButton notificationButton, termsButton, profileButton, logoutButton;
    /**
     * The one dialog shown for a lost connection, kept so it can be dismissed when the connection
     * returns or when a new one replaces it.
     */
    private Dialog noInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        // role may be null when the session holds none. Every test below is written as
        // constant.equalsIgnoreCase(role), so a null role falls through to the viewer home.
        String role = user.get("role");

        // There is no admin fragment: the admin keeps its own home screen.
        if ("admin".equalsIgnoreCase(role)) {
            // finish follows at once, so Back from the admin home does not come back to a blank
            // hub, and return skips the layout and fragments.
            startActivity(new Intent(this, AdminHomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_navigation_role);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The retailer and cnf homes showed "location, state", the others "short role, state";
        // only the salesperson gets the territory appended.
        String place = ("retailer".equalsIgnoreCase(role) || "cnf".equalsIgnoreCase(role))
                ? user.get("oprloc") : user.get("rolesh");
        // For example, a retailer named A at location X in state S gets "A\nX, S", and a
        // salesperson with short role R and territory T gets "A\nR, S - T".
        String title = user.get("name") + "\n" + place + ", " + user.get("oprstate");
        if ("salesperson".equalsIgnoreCase(role)) {
            title = title + " - " + user.get("territory");
        }
        getSupportActionBar().setTitle(title);
        // The title is stored on the action bar, copied into the toolbar's TextView, and the
        // built-in title is then hidden, so the two-line text shows only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        notificationButton = findViewById(R.id.imbt_notification);
        unreadCountView = findViewById(R.id.tv_unread_count);
        termsButton = findViewById(R.id.imbt_terms);
        profileButton = findViewById(R.id.imbt_profile);
        logoutButton = findViewById(R.id.logout);

        // The list screen returns to a new hub on Back, so this one closes.
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NavigationRoleActivity.this, NotificationActivity.class));
                finish();
            }
        });

        // The terms replace the role's home on the back stack, so Back shows the home again.
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the shown fragment keeps repeated taps from stacking several terms
                // pages, each needing its own Back.
                if (!(getSupportFragmentManager().findFragmentById(R.id.nav_container) instanceof TermsAndConditionsFragment)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.nav_container, new TermsAndConditionsFragment())
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike notifications, the hub stays open beneath the profile, so Back returns to
                // it with its fragment intact.
                startActivity(new Intent(NavigationRoleActivity.this, UserProfileActivity.class));
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationRoleActivity.this);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you want to Logout?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes first. The request is asynchronous, so the hub stays
                        // until the server answers.
                        dialog.cancel();
                        logout();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // A recreated activity already holds its fragment.
        if (savedInstanceState == null) {
            Fragment home;
            if ("retailer".equalsIgnoreCase(role)) {
                home = new RetailerHomeFragment();
            } else if ("salesperson".equalsIgnoreCase(role) || "fat".equalsIgnoreCase(role) || "fap".equalsIgnoreCase(role)) {
                home = new SalesPersonHomeFragment();
            } else if ("cnf".equalsIgnoreCase(role)) {
                home = new TransferHomeFragment();
            } else {
                // Any other or missing role gets the viewer home.
                home = new ViewerHomeFragment();
            }
            // replace means the container never holds two homes, and with no back stack entry Back
            // from the home leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, home).commit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Same contract as the old homes: the session is cleared only when the server reports
     * error=false; otherwise the user stays signed in and sees error_msg.
     */
    private void logout() {
        // A form POST to loginBaseUrl plus logoutPage, whose fields come from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.logoutPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String message = user.getString("message");
                        // Only this branch clears the session; a parse error, an error=true reply
                        // or a network failure all leave the user signed in.
                        new UserPrefs(NavigationRoleActivity.this).clear();
                        Intent intent = new Intent(NavigationRoleActivity.this, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the task before LoginActivity starts,
                        // so Back cannot reach any signed-in screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The toast uses the application context, so it outlives this activity's
                        // finish below.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Also reached when "user" or "message" is missing from a success reply, since
                    // getJSONObject and getString throw JSONException in that case.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and HTTP error statuses land here and show Volley's
                // message.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the body, so the session is read then,
                // not when logout() is called.
                HashMap<String, String> user = session.getUserInfo();
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", user.get("mobile"));
                params.put("sessionid", user.get("sessionid"));
                // The device id comes from the session here, not from UiUtils.getDeviceId.
                params.put("deviceid", session.getDeviceId());
                return params;
            }
        };
        // The shared queue holds the application context, so it does not depend on this screen
        // staying open.
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Results of requests a fragment started itself (ZXing forSupportFragment) carry its index
     * in the upper bits and reach it through super; any other result goes to the shown fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super goes first, so FragmentActivity can route the fragment-started requests it
        // encoded.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.nav_container);
        // For example, 0x00010005 has upper bits set, so only super delivers it, while 5 has none
        // and is also given to the shown fragment.
        if ((requestCode & 0xffff0000) == 0 && current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragments ask through ActivityCompat.requestPermissions(getActivity(), ...), so the
     * answer arrives here and is handed on to the shown fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.nav_container);
        // Same mask as above: a code such as 1 from ActivityCompat.requestPermissions has no upper
        // bits and is forwarded.
        if ((requestCode & 0xffff0000) == 0 && current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The admin branch closes in onCreate, before the views exist.
        if (isFinishing()) {
            return;
        }
        // Login saves the unread count, and each load of the notification list updates it.
        String unread = session.getStoredString("unread_noti_count");
        // For example, null, "", " " or "0" hide the badge, and " 3 " shows "3".
        if (unread == null || unread.trim().isEmpty() || unread.trim().equals("0")) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setText(unread.trim());
            unreadCountView.setVisibility(View.VISIBLE);
        }
        // Set on every resume, so after coming back from another screen the hub is again the one
        // told about changes.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            // On reconnect the kept dialog is dismissed. The field still refers to the closed
            // dialog, and dismissing it again does nothing.
            if (noInternetDialog != null)
                noInternetDialog.dismiss();
        } else if (!isFinishing()) {
            // A dialog can't be shown in a finishing activity's window, so this branch runs only
            // while the activity lives. Dismissing the previous dialog first keeps repeated
            // reports from stacking two.
            if (noInternetDialog != null)
                noInternetDialog.dismiss();
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.custom_dialog_error);
            // The transparent window background leaves the layout's own background as the only one
            // visible.
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView headerView = noInternetDialog.findViewById(R.id.tvheader);
            TextView messageView = noInternetDialog.findViewById(R.id.tvmessage);
            headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
            messageView.setTextColor(Color.parseColor("#000000"));
            messageView.setText("Sorry! Not connected to internet");
            ImageButton reloadButton = noInternetDialog.findViewById(R.id.btnreload);
            // Hidden: the dialog closes only when the connection comes back.
            reloadButton.setVisibility(View.GONE);
            noInternetDialog.show();
            // Back and outside taps can't close it, so onNetworkStateChanged(true) is its only way
            // out while the activity lives.
            noInternetDialog.setCancelable(false);
        }
    }
}
