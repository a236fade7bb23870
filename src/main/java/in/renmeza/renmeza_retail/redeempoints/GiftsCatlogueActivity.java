/*
 * Shows the gift catalogue in a two-column grid. It uses the list passed under the intent extra
 * "productlist" if there is one; otherwise it fetches the gifts from the catalogue endpoint with
 * the stored session credentials. After a fetch it shows the stored total points, plus remaining
 * points that are seeded from the total when none are saved yet. The toolbar's cart button and
 * product count are hidden on this screen, and both back paths lead to NavigationRoleActivity.
 */
package in.renmeza.renmeza_retail.redeempoints;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.Product2;
import app.adapter.ProductAdapter;
import app.model.CompanyFlags;
import app.network.ApiEndpoints;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GiftsCatlogueActivity extends AppCompatActivity {

  private RecyclerView recyclerView;
  private ProductAdapter productAdapter;
  private ArrayList<Product2> productList;
  private ImageButton cartButton;
  private TextView productCountView;
  private UserPrefs session;
  private ProgressDialog progressDialog;
  private ImageButton backButton;
  private TextView headerView, subtitleView;

  @Override
  public void onBackPressed() {
    // super finishes this screen, then NavigationRoleActivity is started with CLEAR_TOP and
    // NEW_TASK.
    super.onBackPressed();
    Intent in = new Intent(GiftsCatlogueActivity.this, NavigationRoleActivity.class);
    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(in);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gifts_catlogue);
    // setupToolbar must run first, because initState loads the list into recyclerView and sets a
    // listener on backButton, which are both found there.
    setupToolbar();
    initState();
    // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
    }
  }


  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);
    TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
    cartButton = toolbar.findViewById(R.id.cart);
    backButton = toolbar.findViewById(R.id.back_nav);
    backButton = toolbar.findViewById(R.id.back_nav);
    productCountView = toolbar.findViewById(R.id.productcount);

    // java.util.Objects is available only from API 19 (KitKat). Below that the title is not set,
    // and toolbarTitle receives whatever title the toolbar already has.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.gift_catlogue));
    }
    toolbarTitle.setText(toolbar.getTitle());
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // The shared toolbar layout carries a cart button and item count, which this catalogue screen
    // hides.
    cartButton.setVisibility(View.GONE);
    productCountView.setVisibility(View.GONE);

    recyclerView = findViewById(R.id.recyclerViewProduct);
    // A grid with two columns, so products fill rows left to right, two per row.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    headerView = findViewById(R.id.tv_totalpoints);
    subtitleView = findViewById(R.id.tv_remainingpoints);
  }

  private void initState() {
    session = new UserPrefs(getApplicationContext());
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    productList = new ArrayList<>();
    loadProductList();
  backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Routes the toolbar back button through onBackPressed, so both back paths behave the
        // same.
        onBackPressed();
      }
    });

  }


  private void loadProductList() {
    productList = (ArrayList<Product2>) getIntent().getSerializableExtra("productlist");
    // A null extra means the caller passed no list, and the catalogue is fetched from the server
    // instead.
    if (productList != null) {
      productAdapter = new ProductAdapter(this, productList, R.layout.customrow_product);
      recyclerView.setAdapter(productAdapter);
    } else {
      fetchProducts();
    }
  }

  private void fetchProducts() {
    HashMap<String, String> userData = session.getUserInfo();
    String mobile = userData.get("mobile");
    String sessionid = userData.get("sessionid");
    String deviceid = session.getDeviceId();
    String compcode = session.getStoredString("companycode");

    Map<String, String> params = new HashMap<>();
    params.put("mobile1", mobile);
    params.put("sessionid", sessionid);
    params.put("deviceid", deviceid);
    params.put("compcode", compcode);

    new ApiRequest().send(this, ApiEndpoints.giftCatalogPage, params, new ApiCallback() {
      @Override
      public void onSuccess(String response) {
        hideProgress();
        ResponseParser parser = ResponseParser.getInstance();
        // The fetched list replaces productList and a new adapter is attached, so any earlier rows
        // are discarded.
        productList = parser.parseGifts(GiftsCatlogueActivity.this, response);
        productAdapter = new ProductAdapter(GiftsCatlogueActivity.this, productList, R.layout.customrow_product);
        recyclerView.setAdapter(productAdapter);
        // The points shown come from the session store, not from this response.
        headerView.setText(session.getTotalPoint());
        // On first use no remaining points are saved, so they are seeded with the total. For
        // example, a total of "500" makes remaining "500" until something else saves a new value.
        if (session.getUserPoints() == null) {
          session.saveUserPoints(session.getTotalPoint());
        }
        subtitleView.setText(session.getUserPoints());
        CompanyFlags oneTimeFlags = (CompanyFlags) session.getObject("mainflag", CompanyFlags.class);
      }

      @Override
      public void onError(String response) {
        hideProgress();
      }
    });
  }

  private void hideProgress() {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
}
