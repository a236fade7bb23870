/*
 * Shows the gifts passed in the launching intent as a list and collects a tick per gift from the
 * row adapters. It then posts the ticked gift ids to the acknowledgement endpoint. onCreate runs
 * setupToolbar before setupList because setupList uses the RecyclerView and submit button that
 * setupToolbar finds. The submit button's visibility follows a company flag: the stored "mainflag"
 * object at start, and the flag in the reload response later. After a successful submit, the OK
 * button reloads the list from the redeem endpoint, and that replaces the adapter. One
 * non-cancelable progress dialog covers both requests and is hidden in every callback.
 */
package in.renmeza.renmeza_retail.redeempoints;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GiftEntry;
import app.adapter.OrderAdapter;
import app.listener.OnIndexChangedListener;
import app.model.CompanyFlags;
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
 * Lists gifts awaiting acknowledgement. Row adapters report each gift's tick through
 * onIndexChanged, and only gifts whose latest report is 1 are submitted.
 */
public class AcknowledgementActivity extends AppCompatActivity implements OnIndexChangedListener {

  private RecyclerView recyclerView;
  private Button submitButton;
  /**
   * Keyed by gift id as a string, with the gift's last reported tick (1 or 0) as the value. A gift
   * appears only after its row has reported at least once.
   */
  private Map<String, Integer> giftSelection;
  /**
   * Not cancelable, so the user cannot dismiss it while a request runs. Only showProgress and
   * hideProgress touch it.
   */
  private ProgressDialog progressDialog;
  private View backButton;

  @Override
  public void onBackPressed() {
    // super finishes this screen first; the new intent then returns to NavigationRoleActivity with
    // CLEAR_TOP and NEW_TASK set.
    super.onBackPressed();
    Intent in = new Intent(AcknowledgementActivity.this, NavigationRoleActivity.class);
    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(in);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_acknowledgement);
    setupToolbar();
    setupList();
    // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
    // status bar colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
    }
  }

  private void setupList() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    // The map starts empty on every creation, so pressing submit before any row has reported shows
    // the "Please Select" alert.
    giftSelection = new HashMap<>();
    // The extra is read with an unchecked cast to ArrayList, so the sender must put an ArrayList
    // of GiftEntry under "productlist".
    ArrayList<GiftEntry> entryList = (ArrayList<GiftEntry>) getIntent().getSerializableExtra("productlist");
    OrderAdapter orderAdapter = new OrderAdapter(this, entryList, R.layout.customrow_acknowledgement);
    recyclerView.setAdapter(orderAdapter);
    // Flag value 1 hides the submit button and any other value shows it. The reload in
    // loadAcknowledgementList applies the same rule to the flag from its response.
    int mainflag = ((CompanyFlags) new app.session.UserPrefs(this).getObject("mainflag", CompanyFlags.class)).getFlag();
    if (mainflag == 1) {
      submitButton.setVisibility(View.GONE);
    } else {
      submitButton.setVisibility(View.VISIBLE);
    }
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This only checks that some row has reported. A map whose ticks are all 0 passes here and
        // is caught after the id string is built.
        if (giftSelection.isEmpty()) {
          UiUtils.getInstance().showOkAlert(AcknowledgementActivity.this, "Please Select Gift Item For Acknowledgement");
        } else {
          AlertDialog.Builder ab = new AlertDialog.Builder(AcknowledgementActivity.this);
          ab.setMessage("Once acknowledgement is submitted then, you are confirming that you have received gifts. Do you want to acknowledge.");
          // The dialog cannot be dismissed by back or by touching outside, so the user must choose
          // Yes or No.
          ab.setCancelable(false);
          ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Comma-separated ids of the gifts marked as received
              StringBuilder sb = new StringBuilder("");
              // HashMap order is unspecified, so the order of ids varies. For example,
              // {"1":1, "4":1, "5":0} gives "1,4" or "4,1", and gift 5 is skipped.
              for (Map.Entry entry : giftSelection.entrySet()) {
                int val = Integer.parseInt(entry.getValue().toString());
                if (val == 1) {
                  if (!sb.toString().equals("")) {
                    sb.append(",");
                  }
                  sb.append(entry.getKey().toString());
                }
              }
              // An empty string means every reported tick was 0. For example, {"3":0} builds ""
              // and shows the alert instead of sending a request.
              if ((sb.toString()).equals("")) {
                dialog.cancel();
                UiUtils.getInstance().showOkAlert(AcknowledgementActivity.this, "Please select gift item for acknowledgement.");
              } else {
                submitAcknowledgement(sb.toString());
              }
              dialog.cancel();
            }
          });

          ab.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });
          ab.create().show();
        }
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike onBackPressed, this path does not call super first. Only the intent flags decide
        // which screens are cleared.
        Intent i = new Intent(AcknowledgementActivity.this, NavigationRoleActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      }
    });
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);
    TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
    backButton = toolbar.findViewById(R.id.back_nav);
    // The title is set on the action bar and copied into the custom toolbar TextView. The built-in
    // title is then hidden, so it shows only once.
    getSupportActionBar().setTitle("Gifts Acknowledgement");
    toolbarTitle.setText(toolbar.getTitle());
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    recyclerView = findViewById(R.id.recyclerViewAcknowledge);
    LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(lm);
    submitButton = (Button) findViewById(R.id.submitBtn);
  }

  @Override
  public void onIndexChanged(int giftId, int acknowledged) {
    // A later report for the same gift overwrites the earlier one, so only the latest tick counts.
    giftSelection.put(String.valueOf(giftId), acknowledged);
  }

  /**
   * giftids is the comma-separated list of gift ids. It is sent as "ackstring" together with
   * the stored session credentials.
   */
  private void submitAcknowledgement(String giftids) {
    // Shown before the request is sent and hidden in both onSuccess and onError.
    showProgress();
    app.session.UserPrefs userPrefs = new app.session.UserPrefs(getApplicationContext());
    HashMap<String, String> userData = userPrefs.getUserInfo();
    String mobile = userData.get("mobile");
    String sessionid = userData.get("sessionid");
    String deviceid = userPrefs.getDeviceId();
    String compcode = userPrefs.getStoredString("companycode");

    Map<String, String> params = new HashMap<>();
    // The server expects the mobile number under the key "mobile1", not "mobile".
    params.put("mobile1", mobile);
    params.put("sessionid", sessionid);
    params.put("deviceid", deviceid);
    params.put("ackstring", giftids);
    params.put("compcode", compcode);
    new ApiRequest().send(this, ApiEndpoints.giftAckUpdatePage, params, new ApiCallback() {
      @Override
      public void onSuccess(String response) {
        hideProgress();
        ResponseParser responseParser = ResponseParser.getInstance();
        String status = responseParser.parseStatus(response);
        // Only a status exactly equal to "Success" counts as done. Any other status string is
        // shown to the user as the message.
        if (status.equals("Success")) {
          AlertDialog.Builder builder = new AlertDialog.Builder(AcknowledgementActivity.this);
          // Html.fromHtml turns the <br> tags into line breaks in the dialog.
          builder.setMessage(Html.fromHtml("Thank You!<br><br>Your Acknwoledgement is Successfully submitted"));
          builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // Pressing OK fetches a fresh list, so gifts the server no longer returns disappear
              // from the screen.
              AcknowledgementActivity.this.loadAcknowledgementList();
              dialog.cancel();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        } else {
          AlertDialog.Builder ab = new AlertDialog.Builder(AcknowledgementActivity.this);
          ab.setMessage(status).setCancelable(false)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });
          AlertDialog alert = ab.create();
          alert.show();
        }
      }

      @Override
      public void onError(String response) {
        hideProgress();
        // A failed request only shows a fixed message; nothing is retried and the ticks stay in
        // giftSelection.
        UiUtils.getInstance().showOkAlert(AcknowledgementActivity.this, "Acknowledgement could not be confirmed. Please check your connection and try again.");
      }
    });

  }

  /**
   * Sends the same session fields as submitAcknowledgement, without "ackstring". One response
   * yields both the company flag and the new gift list.
   */
  private void loadAcknowledgementList() {
    showProgress();
    app.session.UserPrefs userPrefs = new app.session.UserPrefs(this);
    HashMap<String, String> userData = userPrefs.getUserInfo();
    String mobile = userData.get("mobile");
    String sessionid = userData.get("sessionid");
    String deviceid = userPrefs.getDeviceId();
    String compcode = userPrefs.getStoredString("companycode");

    Map<String, String> params = new HashMap<>();
    params.put("mobile1", mobile);
    params.put("sessionid", sessionid);
    params.put("deviceid", deviceid);
    params.put("compcode", compcode);
    new ApiRequest().send(this, ApiEndpoints.giftRedeemPage, params, new ApiCallback() {
      @Override
      public void onSuccess(String response) {
        hideProgress();
        ResponseParser responseParser = ResponseParser.getInstance();
        CompanyFlags companyFlags = responseParser.parseCompanyFlags(AcknowledgementActivity.this, response);
        // The flag is taken from this response rather than from the stored "mainflag" that
        // setupList reads.
        if (companyFlags.getFlag() == 1) {
          submitButton.setVisibility(View.GONE);
        } else {
          submitButton.setVisibility(View.VISIBLE);
        }

        ArrayList<GiftEntry> entryList = responseParser.parsePointsAndGifts(AcknowledgementActivity.this, response);
        OrderAdapter orderAdapter = new OrderAdapter(AcknowledgementActivity.this, entryList, R.layout.customrow_acknowledgement);
        // A new adapter replaces the old one, so every row is rebuilt from the fresh list.
        recyclerView.setAdapter(orderAdapter);
      }

      @Override
      public void onError(String response) {
        hideProgress();
      }
    });

  }

  private void showProgress() {
    // The guard makes repeated calls harmless while the dialog is already showing.
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    // Dismisses only a showing dialog, so an error after a success, or a second call, does
    // nothing.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
}
