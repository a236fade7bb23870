/*
 * Shows the gift catalogue as a two-column grid and lets the user pick gifts against a points
 * balance, staging each pick as a row in a local order table before checkout. The catalogue comes
 * from the launching intent's "productlist" extra or, when that is absent, from a server request.
 * Both paths then fill the total and remaining points views and show or hide the cart button by
 * the company's redeem flag. Tapping an item opens a dialog where quantity changes preview the
 * balance in the view and under preference key "0"; adding to the cart commits that balance as the
 * user points and inserts the row. onCreate must call setupViews before init, because init and
 * every listener use the views it binds.
 */
package in.renmeza.renmeza_retail.redeempoints;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.adapter.Product2;
import app.adapter.ProductAdapter;
import app.db.OrderDbHelper;
import app.listener.ConfirmListener;
import app.model.CompanyFlags;
import app.network.ApiEndpoints;
import app.network.RecyclerItemClickListener;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the catalogue list, its adapter and the views the dialog handlers rewrite.
 * calculatedPointsView, amountInput and brandSpinner are not part of the activity layout: each
 * time a product dialog opens, they are pointed at that dialog's views.
 */
public class ShowProductActivity extends AppCompatActivity {
    private ProductAdapter productAdapter;
    /**
     * Receives the points cost of the current selection from updatePoints or from the amount path
     * of the add button.
     */
    private TextView calculatedPointsView;
    private EditText amountInput;
    private Spinner brandSpinner;
    /**
     * Shows the previewed balance while a selection is being edited and the committed user points
     * otherwise, as in onResume and the cancel button.
     */
    private TextView remainingPointsView;
    private TextView productCountView;
    private RecyclerView recyclerView;
    /**
     * Looked up by grid position in onItemClick, so it must be the same list the adapter shows;
     * loadProducts and showProducts always replace the two together.
     */
    private ArrayList<Product2> productList;
    private ImageButton cartButton;
    private ImageButton backButton;
    /**
     * Its text is parsed with Integer.parseInt in onItemClick to gate ordering, so it must hold a
     * plain number taken from the stored total.
     */
    private TextView totalPointsView;
    /**
     * Created non-cancelable in init; showProgress and hideProgress check isShowing, so repeated
     * calls neither stack nor dismiss a dialog that is not shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in init before showProducts runs, because showProducts reads points, flags and the
     * first-come marker from it.
     */
    private UserPrefs prefs;

    /**
     * Runs only when the intent carried no catalogue. It sends the stored mobile, session, device
     * and company code to the products endpoint. On success, the parsed list replaces productList,
     * a new adapter is attached, and the points views and cart button are set up the same way as
     * in showProducts. On error, the progress dialog is dismissed and nothing else changes.
     */
    private void loadProducts() {
        HashMap<String, String> userDetails = prefs.getUserInfo();
        String mobile = userDetails.get("mobile");
        String sessionId = userDetails.get("sessionid");
        String deviceId = prefs.getDeviceId();
        String companyCode = prefs.getStoredString("companycode");
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", sessionId);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        new ApiRequest().send(this, ApiEndpoints.GET_PRODUCTS, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                ShowProductActivity.this.hideProgress();
                ShowProductActivity.this.productList = ResponseParser.getInstance()
                        .parseGiftCatalog(ShowProductActivity.this, response);
                ShowProductActivity activity = ShowProductActivity.this;
                activity.productAdapter = new ProductAdapter(activity, activity.productList,
                        R.layout.customrow_product);
                ShowProductActivity.this.recyclerView.setAdapter(ShowProductActivity.this.productAdapter);
                ShowProductActivity.this.totalPointsView.setText(ShowProductActivity.this.prefs.getTotalPoint());
                // When no user points were ever saved, seed them with the total, so later
                // getUserPoints reads and the Integer.parseInt in updatePoints have a number to
                // work with.
                if (ShowProductActivity.this.prefs.getUserPoints() == null) {
                    ShowProductActivity.this.prefs.saveUserPoints(ShowProductActivity.this.prefs.getTotalPoint());
                }
                // Key "0" holds the remaining points while a selection is in progress
                String savedPoints = ShowProductActivity.this.prefs.getStoredString("0");
                // A pending preview under key "0" takes priority: it is shown and promoted to the
                // user points. Otherwise, the view shows the stored user points, and that stored
                // value is then set to the total.
                if (savedPoints != null) {
                    ShowProductActivity.this.remainingPointsView.setText(savedPoints);
                    ShowProductActivity.this.prefs.saveUserPoints(savedPoints);
                } else {
                    ShowProductActivity.this.remainingPointsView.setText(
                            ShowProductActivity.this.prefs.getUserPoints());
                    ShowProductActivity.this.prefs.saveUserPoints(ShowProductActivity.this.prefs.getTotalPoint());
                }
                ImageButton button;
                int visibility;
                // A redeem flag of 1 makes the cart button visible (0 is View.VISIBLE). Any other
                // value makes it invisible (4 is View.INVISIBLE), so the catalogue can be browsed
                // but not ordered.
                if (((CompanyFlags) ShowProductActivity.this.prefs.getObject("mainflag", CompanyFlags.class))
                        .getRedeemFlag() == 1) {
                    // The first-come marker "0" triggers a one-time alert that matches the mode;
                    // both branches then set the marker to "1", so the alert does not appear
                    // again.
                    if (ShowProductActivity.this.prefs.getFirstCome().equals("0")) {
                        UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                ShowProductActivity.this.getString(R.string.alert_redeemed_start));
                    }
                    ShowProductActivity.this.prefs.saveFirstCome("1");
                    button = ShowProductActivity.this.cartButton;
                    visibility = 0;
                } else {
                    if (ShowProductActivity.this.prefs.getFirstCome().equals("0")) {
                        UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                ShowProductActivity.this.getString(R.string.alert_onlyviewcatlog));
                    }
                    ShowProductActivity.this.prefs.saveFirstCome("1");
                    button = ShowProductActivity.this.cartButton;
                    visibility = 4;
                }
                button.setVisibility(visibility);
            }

            @Override
            public void onError(String error) {
                ShowProductActivity.this.hideProgress();
            }
        });
    }

    /**
     * Sends the "*"-joined gift string to the redeem endpoint along with the session parameters,
     * keeping the progress dialog up while the request runs. The reply message decides what
     * follows. A message containing "Success" is rendered as HTML, and its OK button opens
     * NavigationRoleActivity. Any other message is shown as plain text, and OK only closes it.
     */
    private void redeemGifts(String giftString) {
        showProgress();
        HashMap<String, String> userDetails = prefs.getUserInfo();
        String mobile = userDetails.get("mobile");
        String sessionId = userDetails.get("sessionid");
        String deviceId = prefs.getDeviceId();
        String companyCode = prefs.getStoredString("companycode");
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", sessionId);
        params.put("deviceid", deviceId);
        params.put("giftString", giftString);
        params.put("compcode", companyCode);
        new ApiRequest().send(this, ApiEndpoints.REDEEM_GIFTS, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                ShowProductActivity.this.hideProgress();
                String message = ResponseParser.getInstance().parseMessage(response);
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener listener;
                // The check is case-sensitive and matches anywhere in the message, so only a
                // message with the exact substring "Success" takes the navigation path.
                if (message.contains("Success")) {
                    builder = new AlertDialog.Builder(ShowProductActivity.this);
                    builder.setMessage(Html.fromHtml(message));
                    builder.setCancelable(true);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ShowProductActivity.this, NavigationRoleActivity.class);
                            ShowProductActivity.this.startActivity(intent);
                            dialog.cancel();
                        }
                    };
                } else {
                    builder = new AlertDialog.Builder(ShowProductActivity.this);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    };
                }
                builder.setPositiveButton("OK", listener);
                builder.create().show();
            }

            @Override
            public void onError(String error) {
                ShowProductActivity.this.hideProgress();
                // A failed request leaves the outcome unknown on the device, so the alert asks the
                // user to check acknowledged gifts before sending again.
                UiUtils.getInstance().showOkAlert(ShowProductActivity.this, "Redemption could not be confirmed. Please check your connection and your gifts under Acknowledge Gifts before trying again.");
            }
        });
    }

    /**
     * Safe to call when the dialog was never shown, as in loadProducts, which does not call
     * showProgress first.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requires setupViews to have run, because showProducts and the listeners use recyclerView,
     * cartButton, backButton and the points views. prefs is created first because showProducts
     * reads it immediately.
     */
    private void init() {
        prefs = new UserPrefs(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // This empty list is replaced right away by showProducts, with either the intent extra or,
        // later, the list loadProducts parses.
        productList = new ArrayList<>();
        showProducts();
        RecyclerView list = this.recyclerView;
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list,
                new RecyclerItemClickListener.OnItemClickListener() {
            // Recomputes the preview from the committed user points, not from the previous
            // preview, so every button step is priced from scratch. An accepted quantity writes
            // the new balance to the remaining view and key "0", and the cost to
            // calculatedPointsView. A rejected quantity shows an alert and moves the button back
            // one step.
            private void updatePoints(ElegantNumberButton button, Product2 item) {
                int quantity = Integer.parseInt(button.getNumber());
                // Uses a fresh UserPrefs each call, so it reads whatever balance the add button
                // last committed.
                int remainingPoints = Integer.parseInt(new UserPrefs(ShowProductActivity.this).getUserPoints());
                // For the item named "DTH Recharge", the first unit costs the item's points and
                // each further unit adds 50. getCases acts as a points cap here, where 0 means no
                // cap.
                if (item.getProductName().equalsIgnoreCase("DTH Recharge")) {
                    int maxPoints = item.getCases();
                    // A quantity of 0 clears the preview: the committed balance is shown and
                    // stored under key "0" again, and the cost reads 0.
                    if (quantity == 0) {
                        ShowProductActivity.this.remainingPointsView.setText(String.valueOf(remainingPoints));
                        ShowProductActivity.this.prefs.saveValue(String.valueOf(remainingPoints), "0");
                        ShowProductActivity.this.calculatedPointsView.setText("0");
                        return;
                    }
                    if (quantity != 1) {
                        // Every unit after the first adds 50 points
                        int previousQuantity = quantity - 1;
                        // Example: item points 100 and quantity 3 give extra 100 and a cost of
                        // 200; with 500 points left, pointsLeft is 300. With a cap of 150, the
                        // cost of 200 exceeds it, the alert shows, and the button goes back to 2.
                        int extraPoints = previousQuantity * 50;
                        int pointsLeft = remainingPoints - (item.getPoints() + extraPoints);
                        if (maxPoints != 0) {
                            if (item.getPoints() + extraPoints > maxPoints) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                        "You Can Redeem Only " + item.getCases() + " Points");
                                button.setNumber(String.valueOf(previousQuantity));
                                return;
                            }
                            // A negative pointsLeft means the cost is more than the committed
                            // balance.
                            if (pointsLeft > remainingPoints || pointsLeft < 0) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                        ShowProductActivity.this.getString(R.string.not_enough_points));
                                button.setNumber(String.valueOf(previousQuantity));
                                return;
                            }
                        } else if (pointsLeft > remainingPoints || pointsLeft < 0) {
                            UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                    ShowProductActivity.this.getString(R.string.not_enough_points));
                            button.setNumber(String.valueOf(previousQuantity));
                            return;
                        }
                        ShowProductActivity.this.remainingPointsView.setText(String.valueOf(pointsLeft));
                        ShowProductActivity.this.prefs.saveValue(String.valueOf(pointsLeft), "0");
                        ShowProductActivity.this.calculatedPointsView.setText(
                                String.valueOf(item.getPoints() + extraPoints));
                        return;
                    }
                    // With quantity 1, the cost is just the item's points.
                    int pointsLeft = remainingPoints - item.getPoints();
                    if (pointsLeft <= remainingPoints && pointsLeft >= 0) {
                        ShowProductActivity.this.remainingPointsView.setText(String.valueOf(pointsLeft));
                        ShowProductActivity.this.prefs.saveValue(String.valueOf(pointsLeft), "0");
                        ShowProductActivity.this.calculatedPointsView.setText(String.valueOf(item.getPoints()));
                        return;
                    }
                    // After this alert, control falls through to the revert at the end, which sets
                    // the button back to 0.
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                            ShowProductActivity.this.getString(R.string.not_enough_points));
                } else if (quantity > item.getStock()) {
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                            "You Can buy only " + item.getStock() + " items");
                } else {
                    // Example: 120 points × 3 = 360; with 400 committed, the view shows 40 and the
                    // cost reads 360. With 300 committed, pointsLeft is −60, so the alert shows
                    // and the button goes back to 2.
                    int totalPoints = item.getPoints() * quantity;
                    int pointsLeft = remainingPoints - totalPoints;
                    if (pointsLeft <= remainingPoints && pointsLeft >= 0) {
                        ShowProductActivity.this.remainingPointsView.setText(String.valueOf(pointsLeft));
                        ShowProductActivity.this.prefs.saveValue(String.valueOf(pointsLeft), "0");
                        ShowProductActivity.this.calculatedPointsView.setText(String.valueOf(totalPoints));
                        return;
                    }
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                            ShowProductActivity.this.getString(R.string.not_enough_points));
                }
                // Revert the quantity change that was rejected
                button.setNumber(String.valueOf(quantity - 1));
            }

            @Override
            public void onItemClick(View view, int position) {
                if (Integer.parseInt(ShowProductActivity.this.totalPointsView.getText().toString().trim()) < 336) {
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                            "You do not have enough points to order gifts");
                    return;
                }
                Product2 item = ShowProductActivity.this.productList.get(position);
                // A non-null row for this product id means it is already in the cart, so each
                // product can be added only once.
                if (new OrderDbHelper(ShowProductActivity.this.getApplicationContext())
                        .getProduct(String.valueOf(item.getProductId())) != null) {
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this, "Product already added to the list.");
                    return;
                }
                // The carry-forward item is never put in the cart. After confirmation, it is
                // redeemed straight away through redeemGifts.
                if (item.getProductName().equalsIgnoreCase("Carry forward all points to next scheme")) {
                    UiUtils.getInstance().showConfirmPopup(ShowProductActivity.this,
                            "Do you really want to Carrry forward all points ?", new ConfirmListener() {
                        @Override
                        public void onCancel() {}

                        @Override
                        public void onConfirm() {
                            int id = item.getProductId();
                            int points = item.getPoints();
                            int code = item.getOrder();
                            // Example: id 12, points 500 and order 3 produce "12*500*3*0*brand",
                            // where the last field is the literal word brand.
                            ShowProductActivity.this.redeemGifts(id + "*" + points + "*" + code + "*0*brand");
                        }
                    });
                    return;
                }
                // Opening a dialog repoints the shared fields at this dialog's views, so handlers
                // from an earlier dialog now write into this one.
                Dialog dialog = new Dialog(ShowProductActivity.this);
                dialog.setContentView(R.layout.custompopup_product);
                TextView productNameView = (TextView) dialog.findViewById(R.id.dilog_productname);
                ShowProductActivity.this.calculatedPointsView =
                        (TextView) dialog.findViewById(R.id.dilog_productcalpoints);
                ShowProductActivity.this.amountInput = (EditText) dialog.findViewById(R.id.et_amount);
                ShowProductActivity.this.brandSpinner = (Spinner) dialog.findViewById(R.id.spinnerbrands);
                ElegantNumberButton quantityButton = (ElegantNumberButton) dialog.findViewById(R.id.btn_quantity);
                // The controls depend on the product name. The voucher item gets only a free
                // points entry. "DTH Recharge" gets quantity, cost and a brand spinner filled from
                // the item's categories. Every other item gets quantity and cost.
                if (item.getProductName().equalsIgnoreCase("PayTM Voucher")) {
                    ShowProductActivity.this.amountInput.setVisibility(View.VISIBLE);
                    ShowProductActivity.this.calculatedPointsView.setVisibility(View.GONE);
                    quantityButton.setVisibility(View.GONE);
                    ShowProductActivity.this.brandSpinner.setVisibility(View.GONE);
                } else if (item.getProductName().equalsIgnoreCase("DTH Recharge")) {
                    ShowProductActivity.this.amountInput.setVisibility(View.GONE);
                    ShowProductActivity.this.calculatedPointsView.setVisibility(View.VISIBLE);
                    quantityButton.setVisibility(View.VISIBLE);
                    ShowProductActivity.this.brandSpinner.setVisibility(View.VISIBLE);
                    ShowProductActivity.this.brandSpinner.setAdapter(new ArrayAdapter(ShowProductActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, item.getCategories()));
                } else {
                    ShowProductActivity.this.amountInput.setVisibility(View.GONE);
                    ShowProductActivity.this.brandSpinner.setVisibility(View.GONE);
                    quantityButton.setVisibility(View.VISIBLE);
                    ShowProductActivity.this.calculatedPointsView.setVisibility(View.VISIBLE);
                }
                productNameView.setText(item.getProductName());
                ImageView productImage = (ImageView) dialog.findViewById(R.id.imgViewProduct);
                String companyCode = ShowProductActivity.this.prefs.getStoredString("companycode");
                // The product image is loaded only for company codes "V" and "PS", compared
                // case-insensitively. Any other code breaks out of the block and leaves the image
                // view as laid out. The URL is the code's base plus the item's image code plus
                // ".jpg", with no_preview shown as the placeholder.
                loadImage: {
                    RequestManager requestManager;
                    StringBuilder builder;
                    String imageBaseUrl;
                    if (companyCode.equalsIgnoreCase("V")) {
                        requestManager = com.bumptech.glide.Glide.with(ShowProductActivity.this);
                        builder = new StringBuilder();
                        imageBaseUrl = ApiEndpoints.PRODUCT_IMAGE_URL_V;
                    } else {
                        if (!companyCode.equalsIgnoreCase("PS")) {
                            break loadImage;
                        }
                        requestManager = com.bumptech.glide.Glide.with(ShowProductActivity.this);
                        builder = new StringBuilder();
                        imageBaseUrl = ApiEndpoints.PRODUCT_IMAGE_URL_PS;
                    }
                    com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = requestManager.load(builder.append(imageBaseUrl).append(item.getImageCode())
                            .append(".jpg").toString());
                    request.placeholder(R.drawable.no_preview);
                    request.optionalCenterCrop();
                    request.into(productImage);
                }
                // The listener is attached only when the quantity button is visible, meaning for
                // every item except the voucher. Each step then reprices the whole selection
                // through updatePoints.
                if (quantityButton.getVisibility() == 0) {
                    quantityButton.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
                        @Override
                        public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                            updatePoints(quantityButton, item);
                        }
                    });
                }
                ((Button) dialog.findViewById(R.id.addToCartBtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Picks the path by which control is visible: quantity items or the amount
                        // entry. Paths that end with a plain return keep the dialog open, while
                        // the other paths reach the dismiss at the end, even after an alert.
                        if (quantityButton.getVisibility() == 0) {
                            // A quantity of 0 returns before the dismiss, so the user can still
                            // raise the quantity in the same dialog.
                            if (Integer.parseInt(quantityButton.getNumber()) == 0) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this, "Add minimum 1 quantity");
                                return;
                            }
                            // The cart is checked again here because the earlier check ran before
                            // the dialog opened.
                            if (new OrderDbHelper(ShowProductActivity.this.getApplicationContext())
                                    .getProduct(String.valueOf(item.getProductId())) == null) {
                                String number = quantityButton.getNumber();
                                // A brand is recorded only when the spinner is visible, which is
                                // only for "DTH Recharge"; other rows store an empty brand.
                                String brand = ShowProductActivity.this.brandSpinner.getVisibility() == 0
                                        ? ShowProductActivity.this.brandSpinner.getSelectedItem().toString().trim()
                                        : "";
                                // Commits the previewed balance from the remaining view as the
                                // user points, so the next updatePoints starts from it. Key "0"
                                // already holds the same value from updatePoints.
                                new UserPrefs(ShowProductActivity.this).saveUserPoints(
                                        ShowProductActivity.this.remainingPointsView.getText().toString().trim());
                                new OrderDbHelper(ShowProductActivity.this.getApplicationContext())
                                        .insertProduct(String.valueOf(item.getProductId()), item.getProductName(),
                                        item.getImageCode(), String.valueOf(item.getPoints()),
                                        String.valueOf(item.getCases()), number,
                                        String.valueOf(item.getStock()), brand);
                                // The adapter redraws its rows, and the toolbar badge is recounted
                                // from the order table.
                                ShowProductActivity.this.productAdapter.notifyDataSetChanged();
                                ShowProductActivity.this.updateCartCount();
                            } else {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                        "Product already added to the list.");
                            }
                        } else {
                            // When neither control is visible, the method returns without closing
                            // the dialog.
                            if (ShowProductActivity.this.amountInput.getVisibility() != 0) {
                                return;
                            }
                            String amount = ShowProductActivity.this.amountInput.getText().toString().trim();
                            int remainingPoints = Integer.parseInt(
                                    new UserPrefs(ShowProductActivity.this).getUserPoints());
                            // getCases acts as the points cap for the entered amount, and 0 means
                            // no cap.
                            int maxPoints = item.getCases();
                            if (amount.isEmpty()) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this, "Please Enter Points");
                                return;
                            }
                            if (Integer.parseInt(amount) == 0) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                        "Please Enter Non Zero Points");
                                return;
                            }
                            // Example: with a cap of 500, an entry of 600 shows the limit and
                            // clears the field; the dialog still closes at the end.
                            if (Integer.parseInt(amount) > maxPoints && maxPoints != 0) {
                                UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                        "You Can Redeem Only " + item.getCases() + " Points");
                                ShowProductActivity.this.amountInput.getText().clear();
                            } else {
                                // Example: 1000 committed and 300 entered leave 700. That balance
                                // is shown, committed as the user points and stored under key "0",
                                // and the entered amount is saved in the row's quantity field.
                                int pointsLeft = remainingPoints - Integer.parseInt(amount);
                                if (pointsLeft <= remainingPoints && pointsLeft >= 0) {
                                    ShowProductActivity.this.remainingPointsView.setText(String.valueOf(pointsLeft));
                                    ShowProductActivity.this.calculatedPointsView.setText(String.valueOf(amount));
                                    if (new OrderDbHelper(ShowProductActivity.this.getApplicationContext())
                                            .getProduct(String.valueOf(item.getProductId())) == null) {
                                        new UserPrefs(ShowProductActivity.this).saveUserPoints(
                                                ShowProductActivity.this.remainingPointsView.getText().toString()
                                                        .trim());
                                        // Key "0" is written here as well, because no updatePoints
                                        // preview ran for an amount-entry item.
                                        ShowProductActivity.this.prefs.saveValue(
                                                ShowProductActivity.this.remainingPointsView.getText().toString()
                                                        .trim(), "0");
                                        new OrderDbHelper(ShowProductActivity.this.getApplicationContext())
                                                .insertProduct(String.valueOf(item.getProductId()), item.getProductName(),
                                                item.getImageCode(), String.valueOf(item.getPoints()),
                                                String.valueOf(item.getCases()), amount,
                                                String.valueOf(item.getStock()), "");
                                        ShowProductActivity.this.productAdapter.notifyDataSetChanged();
                                        ShowProductActivity.this.updateCartCount();
                                    } else {
                                        UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                                "Product already added to the list.");
                                    }
                                } else {
                                    // The entry exceeds the committed balance; the field is
                                    // cleared and the remaining view keeps its earlier value.
                                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this,
                                            ShowProductActivity.this.getString(R.string.not_enough_points));
                                    ShowProductActivity.this.amountInput.getText().clear();
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Cancelling shows the committed balance again and puts it back under key
                        // "0", which drops the preview updatePoints put in both.
                        ShowProductActivity.this.remainingPointsView.setText(
                                new UserPrefs(ShowProductActivity.this).getUserPoints());
                        ShowProductActivity.this.prefs.saveValue(new UserPrefs(ShowProductActivity.this).getUserPoints(), "0");
                        dialog.dismiss();
                    }
                });
                // Touching outside does not close the dialog, so the preview is normally settled
                // through Add or Cancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));
        // An empty order table only shows an alert. Otherwise, OrderActivity starts with the
        // current catalogue passed as a Serializable "productlist" extra, the same key
        // showProducts reads.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new OrderDbHelper(ShowProductActivity.this.getApplicationContext()).getAllProducts().size() == 0) {
                    UiUtils.getInstance().showOkAlert(ShowProductActivity.this, "Cart is empty.");
                } else {
                    Intent intent = new Intent(ShowProductActivity.this, OrderActivity.class);
                    intent.putExtra("productlist", ShowProductActivity.this.productList);
                    ShowProductActivity.this.startActivity(intent);
                }
            }
        });
        // Routes through onBackPressed, which calls only super, so this button closes the screen
        // without the confirmation that onKeyDown shows for the hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowProductActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Binds the toolbar widgets, the grid and the points views. It must run after setContentView,
     * since every lookup searches the inflated layout.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        cartButton = (ImageButton) toolbar.findViewById(R.id.cart);
        backButton = (ImageButton) toolbar.findViewById(R.id.back_nav);
        backButton = (ImageButton) toolbar.findViewById(R.id.back_nav);
        productCountView = (TextView) toolbar.findViewById(R.id.productcount);
        // The action bar title is set only on API 19 and above. The toolbar title is then copied
        // into the custom title view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getString(R.string.gift_redemtion));
        }
        // The toolbar title is copied into the custom title view, and the action bar's own title
        // is then hidden so the title appears once.
        titleView.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewProduct);
        // Lays the catalogue out as a two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        totalPointsView = (TextView) findViewById(R.id.tv_totalpoints);
        remainingPointsView = (TextView) findViewById(R.id.tv_remainingpoints);
        TextView remainingPointsLabel = (TextView) findViewById(R.id.label_remainingpoints);
        TextView totalPointsLabel = (TextView) findViewById(R.id.label_totalpoints);
    }

    /**
     * Uses the catalogue passed in the intent when present. In that case, it sets up the adapter,
     * the points views and the cart button exactly as the loadProducts success path does. Without
     * an extra, it falls back to loadProducts.
     */
    private void showProducts() {
        ArrayList serializableExtra = (ArrayList) getIntent().getSerializableExtra("productlist");
        productList = serializableExtra;
        if (serializableExtra != null) {
            // The same adapter object is stored in the field and used locally, so later
            // notifyDataSetChanged calls reach the grid.
            ProductAdapter adapter = productAdapter = new ProductAdapter(this, serializableExtra,
                    R.layout.customrow_product);
            recyclerView.setAdapter(adapter);
            totalPointsView.setText(prefs.getTotalPoint());
            if (prefs.getUserPoints() == null) {
                prefs.saveUserPoints(prefs.getTotalPoint());
            }
            String savedPoints = prefs.getStoredString("0");
            if (savedPoints != null) {
                remainingPointsView.setText(savedPoints);
                prefs.saveUserPoints(savedPoints);
            } else {
                remainingPointsView.setText(prefs.getUserPoints());
                prefs.saveUserPoints(prefs.getTotalPoint());
            }
            ImageButton button;
            int visibility;
            // Same rule as in loadProducts: redeem flag 1 shows the cart button (0), any other
            // value hides it (4), and the first-come alert appears once.
            if (((CompanyFlags) prefs.getObject("mainflag", CompanyFlags.class)).getRedeemFlag() == 1) {
                if (prefs.getFirstCome().equals("0")) {
                    UiUtils.getInstance().showOkAlert(this, getString(R.string.alert_redeemed_start));
                }
                prefs.saveFirstCome("1");
                button = cartButton;
                visibility = 0;
            } else {
                if (prefs.getFirstCome().equals("0")) {
                    UiUtils.getInstance().showOkAlert(this, getString(R.string.alert_onlyviewcatlog));
                }
                prefs.saveFirstCome("1");
                button = cartButton;
                visibility = 4;
            }
            button.setVisibility(visibility);
        } else {
            loadProducts();
        }
    }

    /**
     * Only shows the dialog when it is not already up, pairing with the isShowing check in
     * hideProgress.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The badge shows the number of rows in the order table. With zero rows, both its text and
     * background are cleared, so no empty circle is left.
     */
    private void updateCartCount() {
        int size = new OrderDbHelper(getApplicationContext()).getAllProducts().size();
        if (size != 0) {
            productCountView.setBackgroundResource(R.drawable.circle);
            productCountView.setText(String.valueOf(size));
        } else {
            productCountView.setText("");
            productCountView.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Calls only the default behaviour. The toolbar back button uses this path, while the hardware
     * back key is intercepted in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_show_product);
        setupViews();
        init();
        updateCartCount();
        // setStatusBarColor exists only from API 21, so the colour is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Yes starts NavigationRoleActivity with NEW_TASK and
        // CLEAR_TOP, No just closes the prompt.
        if (keyCode == 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your gift redemption selection will be erased, if you go back to home screen. Do you want to leave this screen.");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ShowProductActivity.this, NavigationRoleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ShowProductActivity.this.startActivity(intent);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
            // Consume the key so the screen stays open while the user decides
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        remainingPointsView.setText(new UserPrefs(this).getUserPoints());
    }
}
