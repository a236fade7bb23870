/*
 * Shows the gifts held in the local order database as a cart, with total and remaining points from
 * the session, and places the order on the server. Each cart item is encoded as
 * id*points*quantity*amount*category, and the items are joined by commas into one "giftString"
 * parameter. The cart is read again when the button is pressed and again on confirm, so the
 * request uses the database's latest contents. Rows report through onSelect, which overwrites the
 * remaining-points text that getRemainingPoints later reads back. A successful order leads to
 * NavigationRoleActivity, and back leads to ShowProductActivity.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter;
import app.adapter.Product2;
import app.db.OrderDbHelper;
import app.listener.OnItemSelectListener;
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

public class OrderActivity extends AppCompatActivity implements OnItemSelectListener {

  private RecyclerView recyclerView;
  private TextView totalPointsView;
  private TextView remainingPointsView;
  private Button placeOrderButton;
  private ImageButton backButton;
  private UserPrefs session;
  private ProgressDialog progressDialog;

  @Override
  public void onBackPressed() {
    // super finishes this screen, then ShowProductActivity is started with CLEAR_TOP and NEW_TASK.
    super.onBackPressed();
    Intent in = new Intent(OrderActivity.this, ShowProductActivity.class);
    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(in);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order);
    // setupToolbar finds every view that setupViews fills, so it must run first.
    setupToolbar();
    setupViews();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
    }
  }

  private void setupViews() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    session = new UserPrefs(this);
    // Both values start from the session. The remaining value is later replaced by whatever rows
    // pass to onSelect.
    totalPointsView.setText(session.getTotalPoint());
    remainingPointsView.setText(session.getUserPoints());
    ArrayList<Product2> productList = new OrderDbHelper(getApplicationContext()).getAllProducts();
    CartAdapter cartAdapter = new CartAdapter(this, productList, R.layout.customrow_order);
    recyclerView.setAdapter(cartAdapter);
    placeOrderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The database is read again, so removals made since the screen opened are seen. An empty
        // cart stops here with an alert.
        ArrayList<Product2> productList = new OrderDbHelper(getApplicationContext()).getAllProducts();
        if (productList.isEmpty()) {
          UiUtils.getInstance().showOkAlert(OrderActivity.this, "Cart is empty. To place order minimum 1 Qty of gift item is required");
          return;
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(OrderActivity.this);
        ab.setMessage("Are you placing the final order? You can not cancel or edit the order once it is placed. Do you want to continue ? ");
        // Cancelable, so back or a tap outside closes the dialog without placing the order.
        ab.setCancelable(true);
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Read once more at confirm time; this list is the one encoded into the request.
            ArrayList<Product2> allProductList = new OrderDbHelper(getApplicationContext()).getAllProducts();
            // Each item is sent as id*points*quantity*amount*category, items separated by commas
            StringBuilder sb = new StringBuilder("");
            // The amount for each item is chosen by product name. PayTM Voucher uses getOrder() as
            // the amount itself. DTH Recharge uses the points plus 50 for each unit after the
            // first. Every other gift uses points times quantity.
            int pay = 0;
            for (Product2 consumerProduct : allProductList) {
              // Every gift is sent with category "brand" except DTH Recharge, which uses the first
              // entry of its categories list.
              String category = "brand";
              if (sb.toString().isEmpty()) {
                if (consumerProduct.getProductName().equalsIgnoreCase("PayTM Voucher")) {
                  pay = consumerProduct.getOrder();
                } else if (consumerProduct.getProductName().equalsIgnoreCase("DTH Recharge")) {
                  // Example: points 300 and order 3 give 300 + (3 - 1) * 50 = 400.
                  pay = consumerProduct.getPoints() + (consumerProduct.getOrder() - 1) * 50;
                  category = (String) consumerProduct.getCategories().get(0);
                } else {
                  // Example: points 200 and order 3 give 200 * 3 = 600.
                  pay = consumerProduct.getPoints() * consumerProduct.getOrder();
                }
              } else {
                if (consumerProduct.getProductName().equalsIgnoreCase("PayTM Voucher")) {
                  pay = consumerProduct.getOrder();
                } else if (consumerProduct.getProductName().equalsIgnoreCase("DTH Recharge")) {
                  pay = consumerProduct.getPoints() + (consumerProduct.getOrder() - 1) * 50;
                  category = (String) consumerProduct.getCategories().get(0);
                } else {
                  pay = consumerProduct.getPoints() * consumerProduct.getOrder();
                }
                // Both branches compute the amount the same way; the only difference is this
                // comma, which goes before every item except the first.
                sb.append(",");
              }
              // Example: id 12, points 200, order 3 gives "12*200*3*600*brand". A second item is
              // appended after a comma.
              sb.append(consumerProduct.getProductId()).append("*").append(consumerProduct.getPoints()).append("*").append(consumerProduct.getOrder()).append("*").append(pay).append("*").append(category);
            }
            String giftString = sb.toString();
            placeOrder(giftString);
            dialog.cancel();
          }
        });

        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });

        AlertDialog egdialog = ab.create();
        egdialog.show();
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent in = new Intent(OrderActivity.this, ShowProductActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
      }
    });
  }

  private void placeOrder(String giftString) {
    // Shown before the request is sent and hidden in both callbacks.
    showProgress();
    HashMap<String, String> userData = session.getUserInfo();
    String mobile = userData.get("mobile");
    String sessionid = userData.get("sessionid");
    String deviceid = session.getDeviceId();
    String compcode = session.getStoredString("companycode");

    Map<String, String> params = new HashMap<>();
    params.put("mobile1", mobile);
    params.put("sessionid", sessionid);
    params.put("deviceid", deviceid);
    // The whole cart goes as one string under "giftString", beside the same session fields the
    // other screens send.
    params.put("giftString", giftString);
    params.put("compcode", compcode);
    new ApiRequest().send(this, ApiEndpoints.giftRedOrderPage, params, new ApiCallback() {
      @Override
      public void onSuccess(String response) {
        hideProgress();
        ResponseParser parser = ResponseParser.getInstance();
        String msg = parser.parseMessage(response);
        // This is a substring test, so any message containing "Success" is treated as a placed
        // order and rendered as HTML.
        if (msg.contains("Success")) {
          AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
          builder.setMessage(Html.fromHtml(msg));
          builder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // Unlike the back paths, this intent sets no flags.
              Intent in = new Intent(OrderActivity.this, NavigationRoleActivity.class);
              startActivity(in);
              dialog.cancel();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
          builder.setMessage(msg);
          builder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
      }

      @Override
      public void onError(String response) {
        hideProgress();
        // The message points the user to Acknowledge Gifts before retrying, because the order may
        // still have been recorded.
        UiUtils.getInstance().showOkAlert(OrderActivity.this, "Order could not be confirmed. Please check your connection and your gifts under Acknowledge Gifts before trying again.");
      }
    });

  }

  private void showProgress() {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onSelect(int points) {
    remainingPointsView.setText(String.valueOf(points));
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);
    TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
    backButton = toolbar.findViewById(R.id.back_nav);
    getSupportActionBar().setTitle("Gifts Redemption");
    toolbarTitle.setText(toolbar.getTitle());
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    recyclerView = findViewById(R.id.recyclerViewOrder);
    LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(lm);
    placeOrderButton = findViewById(R.id.placeOrderBtn);
    TextView totalTextLabel = findViewById(R.id.label_totalpoints);
    totalPointsView = findViewById(R.id.tv_totalpoints);
    remainingPointsView = findViewById(R.id.tv_remainingpoints);
    TextView remainingTextLabel = findViewById(R.id.label_remainingpoints);
  }

  public String getRemainingPoints() {
    // Returns the displayed remaining points as trimmed text, so it always matches the last
    // onSelect value or the initial session value.
    return remainingPointsView.getText().toString().trim();
  }
}
