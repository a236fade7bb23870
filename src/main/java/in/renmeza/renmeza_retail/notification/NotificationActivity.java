/*
 * Fetches the user's notifications from the server and shows them in a list, lets the user select
 * some through the adapter's callbacks, and sends the selected ids to the clear endpoint. onCreate
 * runs bindViews and then setupUi, which creates the session and selection map before the first
 * fetch. The dialog and views from bindViews and the session from setupUi must exist before any
 * request runs. The adapter reports selection mode and per-item choices back through the two
 * listener methods. The delete request's response is parsed as the new list and replaces the
 * adapter.
 */
package in.renmeza.renmeza_retail.notification;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;
import app.adapter.NotificationItem;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself to each new adapter as its SelectionListener, so selection events come back to
 * onSelectionModeChanged and onItemSelected.
 */
public class NotificationActivity extends AppCompatActivity implements NotificationAdapter.SelectionListener {

    // ── UI components ─────────────────────────────────────────────────────────
    private RecyclerView recyclerView;
    private LinearLayout deleteLayout;
    private ImageView deleteIcon;
    private TextView deleteText;
    private ImageButton backButton;
    private ProgressDialog progressDialog;

    // ── Data ──────────────────────────────────────────────────────────────────
    private UserPrefs session;
    /**
     * Maps a notification id to the last selection state the adapter reported. Deselected ids stay
     * in the map with false rather than being removed, so the delete handlers must check each
     * value.
     */
    private Map<String, Boolean> selectedNotes;

    // ── Setup ─────────────────────────────────────────────────────────────────

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerViewNoti);
        // The layout manager is attached here, before any adapter is set from a response callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        deleteLayout = findViewById(R.id.lineardelete);
        deleteIcon   = findViewById(R.id.img_delete);
        deleteText   = findViewById(R.id.tv_delete);
        // Created here because loadNotifications, called from setupUi, shows this dialog straight
        // away.
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
    }

    private void setupUi() {
        session = new UserPrefs(getApplicationContext());
        // The map is created before the first fetch, because items can only be selected once an
        // adapter exists.
        selectedNotes = new HashMap<>();

        loadNotifications();

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteIcon.clearAnimation();
                // Joins the ids whose value is true into a comma list. The first true entry starts
                // the string and later ones get a leading comma, so {"12":true, "15":false,
                // "20":true} gives "12,20" and never a leading comma. HashMap iteration order is
                // not fixed, so the order of ids may vary.
                StringBuilder ids = new StringBuilder();
                for (Map.Entry<String, Boolean> entry : selectedNotes.entrySet()) {
                    if (ids.toString().equals("")) {
                        if (entry.getValue()) ids.append(entry.getKey());
                    } else {
                        if (entry.getValue()) ids.append(",").append(entry.getKey());
                    }
                }
                // No request is sent when no id is currently selected.
                if (!ids.toString().isEmpty()) {
                    deleteNotes(ids.toString());
                }
            }
        });

        // Tapping the label runs the same join and delete as tapping the icon.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteText.clearAnimation();
                StringBuilder ids = new StringBuilder();
                for (Map.Entry<String, Boolean> entry : selectedNotes.entrySet()) {
                    if (ids.toString().equals("")) {
                        if (entry.getValue()) ids.append(entry.getKey());
                    } else {
                        if (entry.getValue()) ids.append(",").append(entry.getKey());
                    }
                }
                if (!ids.toString().isEmpty()) {
                    deleteNotes(ids.toString());
                }
            }
        });

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the navigation screen and finishes this one, so it is not left on the
                // back stack.
                startActivity(new Intent(NotificationActivity.this, NavigationRoleActivity.class));
                finish();
            }
        });

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
    }

    // ── Data fetching ─────────────────────────────────────────────────────────

    private void loadNotifications() {
        progressDialog.show();
        // The mobile number comes from the stored user info map and is cast to String.
        String mobile = (String) session.getUserInfo().get("mobile");
        String deviceId = session.getDeviceId();
        String orgId = session.getStoredString("companycode");

        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", "");
        params.put("deviceid", "");
        // The company code is read from preferences under "companycode".
        params.put("compcode", orgId);

        new ApiRequest().send(this, ApiEndpoints.notificationShowPage, params, new ApiCallback() {
            @Override public void onSuccess(String response) {
                progressDialog.cancel();
                // Each successful load builds a new adapter from the parsed items, which replaces
                // any earlier list.
                ArrayList<NotificationItem> notifList = ResponseParser.getInstance().parseNotes(NotificationActivity.this, response);
                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notifList, NotificationActivity.this);
                recyclerView.setAdapter(adapter);
            }
            @Override public void onError(String response) {
                // On failure only the dialog is dismissed; on the first load no adapter is set, so
                // the list stays blank.
                System.out.print("No Notifications");
                progressDialog.cancel();
            }
        });
    }

    private void deleteNotes(String noteIds) {
        progressDialog.show();
        String mobile = (String) session.getUserInfo().get("mobile");
        String deviceId = session.getDeviceId();
        String orgId = session.getStoredString("companycode");

        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", "");
        params.put("deviceid", "");
        params.put("compcode", orgId);
        // Carries the comma-joined ids built by the delete handlers, for example "12,20".
        params.put("noteid", noteIds);

        new ApiRequest().send(this, ApiEndpoints.notificationClearPage, params, new ApiCallback() {
            @Override public void onSuccess(String response) {
                progressDialog.cancel();
                // After a successful delete the shake stops and the delete bar is hidden before
                // the list is redrawn.
                deleteIcon.clearAnimation();
                deleteLayout.setVisibility(View.GONE);
                // The clear endpoint's response is parsed as the remaining notifications and shown
                // in a new adapter.
                ArrayList<NotificationItem> notifList = ResponseParser.getInstance().parseNotes(NotificationActivity.this, response);
                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notifList, NotificationActivity.this);
                recyclerView.setAdapter(adapter);
            }
            @Override public void onError(String response) {
                // On failure the current list and delete bar are left as they were.
                progressDialog.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Back also leads to the navigation screen, matching the toolbar back button.
        startActivity(new Intent(this, NavigationRoleActivity.class));
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // bindViews must come first, because setupUi uses the views and the dialog it sets up.
        bindViews();
        setupUi();
    }

    @Override
    public void onSelectionModeChanged(boolean shouldShow) {
        // True when the adapter enters selection mode: the delete bar appears and its icon shakes.
        // False hides the bar and stops the animation.
        if (shouldShow) {
            deleteLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shakeanimation);
            deleteIcon.setAnimation(animation);
        } else {
            deleteIcon.clearAnimation();
            deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(boolean isSelected, String id) {
        // put overwrites the earlier state for the same id, so the map holds only the latest
        // choice per notification.
        selectedNotes.put(id, isSelected);
    }
}
