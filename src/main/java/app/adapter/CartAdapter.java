/*
 * Shows the cart's item rows in a RecyclerView, followed by one footer row with the point totals,
 * and lets the user edit or remove each item through dialogs. Each committed edit or removal
 * recomputes the remaining point balance, saves it in UserPrefs, and passes it to the host
 * activity through OnItemSelectListener. It also updates or deletes the matching row in the
 * OrderDbHelper store. Items are priced three ways, chosen by name: a voucher whose order count is
 * its point amount, a recharge item that adds 50 per unit beyond the first, and ordinary gifts
 * priced as unit points times count. A committed quantity edit restarts OrderActivity instead of
 * changing this adapter's list.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;

import app.db.OrderDbHelper;
import app.listener.OnItemSelectListener;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.redeempoints.OrderActivity;

import java.util.ArrayList;

/**
 * CartAdapter
 *
 * RecyclerView adapter for the user's gift cart that supports two view types:
 *   - Item rows bound to {@link ItemHolder} with quantity, edit and remove actions.
 *   - Footer row bound to {@link FooterHolder} showing total/remaining/redeemed points.
 *
 * The adapter also owns the "edit product" popup which lets the user change quantity
 * (Paytm vouchers use a manual amount entry) and persists the updated cart into the
 * local cache via {@link OrderDbHelper}.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cart rows for positions 0 to size-1; the footer sits at position size and has no entry here.
     * Removing an item deletes it from this list directly.
     */
    private ArrayList<Product2> items;
    /**
     * Layout inflated for item rows (view type 2); the footer always uses R.layout.orderfooter.
     */
    private int layoutId;
    private Context context;
    /**
     * The host context, cast in the constructor; every onSelect call hands it the current
     * remaining balance.
     */
    private OnItemSelectListener listener;
    /**
     * Shared by onBindViewHolder and every click handler and overwritten on each bind, so each
     * handler reloads it from its own position before use.
     */
    private Product2 selectedItem;
    /**
     * Remaining balance computed by adjustQuantity for the latest stepper change.
     */
    private int pendingPoints;
    private final UserPrefs prefs;
    private final OrderDbHelper cartStore;
    /**
     * Views of the popup opened most recently; showProductPopup reassigns them each time, and
     * adjustQuantity writes running totals into calcPointsView.
     */
    private TextView calcPointsView;
    private EditText amountEdit;
    private Spinner brandSpinner;

    public CartAdapter(Context context, ArrayList<Product2> items, int layoutId) {
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;



        // The context must implement OnItemSelectListener, or this cast throws ClassCastException
        // when the adapter is built.
        this.listener = (OnItemSelectListener) context;
        // Sends the stored remaining balance to the host as soon as the adapter is created, so the
        // host shows it before any edit.
        this.listener.onSelect(Integer.parseInt(new UserPrefs(context).getUserPoints()));

        prefs = new UserPrefs(context);
        cartStore = new OrderDbHelper(context);
    }

    /**
     * Opens the "edit cart item" popup. Shows either a numeric amount entry (Paytm
     * voucher), a quantity stepper, or a brand spinner, depending on the item type.
     * Pressing Update persists the new details to the local cart store.
     */
    private void showProductPopup(final Product2 cartItem) {
        // A new dialog is built on every call, and the popup fields below are rebound to its
        // views.
        final Dialog productDetailDialog = new Dialog(context);
        productDetailDialog.setContentView(R.layout.custompopup_product);
        TextView titleText = (TextView) productDetailDialog.findViewById(R.id.dilog_productname);
        calcPointsView = (TextView) productDetailDialog.findViewById(R.id.dilog_productcalpoints);
        brandSpinner = (Spinner) productDetailDialog.findViewById(R.id.spinnerbrands);
        amountEdit = (EditText) productDetailDialog.findViewById(R.id.et_amount);
        final ElegantNumberButton quantityButton = (ElegantNumberButton) productDetailDialog.findViewById(R.id.btn_quantity);

        // The item kind is chosen by a case-insensitive name match. For a Paytm voucher the
        // quantity field holds the point amount itself, so the amount box is filled from
        // getOrder().
        if(cartItem.getProductName().equalsIgnoreCase("PayTM Voucher")) {
            amountEdit.setVisibility(View.VISIBLE);
            amountEdit.setText(String.valueOf(cartItem.getOrder()));
            calcPointsView.setVisibility(View.GONE);
            quantityButton.setVisibility(View.GONE);
            brandSpinner.setVisibility(View.GONE);
        }else if(cartItem.getProductName().equalsIgnoreCase("DTH Recharge")){
            // The recharge item shows a brand spinner and its price: base points plus 50 for each
            // unit beyond the first. For example, base 100 with order 3 gives 100 + 2*50 = 200.
            amountEdit.setVisibility(View.GONE);
            calcPointsView.setVisibility(View.VISIBLE);
            int prevQty = cartItem.getOrder();
            int amount = (prevQty - 1) * 50;
            int payPoints = cartItem.getPoints() + amount;
            calcPointsView.setText(String.valueOf(payPoints));

            quantityButton.setVisibility(View.VISIBLE);
            brandSpinner.setVisibility(View.VISIBLE);
            // Spinner entries come from the item's getCategories list, shown with the platform's
            // dropdown item layout.
            ArrayAdapter a = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, cartItem.getCategories());
            brandSpinner.setAdapter(a);   //add the data to spinner
        }else {
            // Ordinary gifts show only the stepper and the points field.
            amountEdit.setVisibility(View.GONE);
            brandSpinner.setVisibility(View.GONE);
            quantityButton.setVisibility(View.VISIBLE);
            calcPointsView.setVisibility(View.VISIBLE);
        }


        titleText.setText(cartItem.getProductName());

        // The stored company code picks the image base URL: "V" (any case) uses giftImagesBaseUrl,
        // and any other code uses panGiftImagesBaseUrl. The file name is the item's image code
        // plus ".png"; the row binding uses the same rule.
        String companyType = prefs.getStoredString("companycode");

        ImageView productImageView = (ImageView) productDetailDialog.findViewById(R.id.imgViewProduct);
        RequestBuilder<Drawable> builder;
        if(companyType.equalsIgnoreCase("V"))
            builder = Glide.with(context).load(ApiEndpoints.giftImagesBaseUrl+cartItem.getImageCode()+".png");
        else
            builder = Glide.with(context).load(ApiEndpoints.panGiftImagesBaseUrl+cartItem.getImageCode()+".png");

        // Glide shows no_preview while the image loads.
        builder.placeholder(R.drawable.no_preview);
        builder.optionalCenterCrop();
        builder.into(productImageView);

        // Only the recharge and ordinary items show the stepper, so only they get a change
        // listener; the voucher is edited through the amount box.
        if(quantityButton.getVisibility() ==View.VISIBLE ) {
            quantityButton.setNumber(String.valueOf(cartItem.getOrder()));
            quantityButton.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
                @Override
                public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                    // A zero count is reset to 1 with an alert, so adjustQuantity only ever prices
                    // counts of at least one.
                    if (Integer.parseInt(view.getNumber()) == 0) {
                        quantityButton.setNumber("1");
                        UiUtils.getInstance().showOkAlert(context, "You can't edit quantity to 0");
                    } else {
                        // Any other count is priced against the stored balance and limits in
                        // adjustQuantity, which may step the stepper back.
                        adjustQuantity(quantityButton, cartItem);
                    }

                }
            });
        }
        final Button dialogButton = (Button) productDetailDialog.findViewById(R.id.addToCartBtn);
        dialogButton.setText("Update");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Which input is visible decides how Update commits: the stepper path for recharge
                // and ordinary items, the amount path for the voucher.
                if(quantityButton.getVisibility() ==View.VISIBLE ) {

                    if (Integer.parseInt(quantityButton.getNumber()) == 0) {
                        UiUtils.getInstance().showOkAlert(context, "Add minimum 1 quantity");
                    } else {

                        String quantity = quantityButton.getNumber();
                        String points=null;
                        // On the stepper path the new balance is read from the host OrderActivity
                        // instead of being recomputed here.
                        if (context instanceof OrderActivity) {
                            points = ((OrderActivity) context).getRemainingPoints();
                        }
                        new UserPrefs(context).saveUserPoints(String.valueOf(points));
                        prefs.saveValue(String.valueOf(points), "0");
                        // The cart store row is keyed by the product id as a string and receives
                        // the stepper's count as text.
                        new OrderDbHelper(context).updateQuantity(String.valueOf(cartItem.getProductId()), quantity);
                        Intent intent = new Intent(context, OrderActivity.class);
                        // Restarting OrderActivity with CLEAR_TOP rebuilds the cart screen instead
                        // of patching this adapter's list. NEW_TASK is what the platform requires
                        // when the context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        productDetailDialog.dismiss();
                    }

                }else if(amountEdit.getVisibility() ==View.VISIBLE ) {
                    // For the voucher, the typed number is the point amount itself, and it is
                    // stored as the order count.
                    String qty = amountEdit.getText().toString().trim();
                    int previousQty = cartItem.getOrder();
                    final int redeemedPoints = Integer.parseInt(new UserPrefs(context).getUserPoints());
                    // getCases is the most points the item may take; zero means no limit, because
                    // the check below skips it when it is zero.
                    int maxpoints = cartItem.getCases();
                    if (qty.isEmpty()) {
                        UiUtils.getInstance().showOkAlert(context, "Please Enter Points");
                    } else if(Integer.parseInt(qty) == 0) {
                        UiUtils.getInstance().showOkAlert(context, "Please Enter Non Zero Points");
                    } else if (Integer.parseInt(qty) > maxpoints && maxpoints!=0 ) {
                        String e = "You Can Redeem Only " + cartItem.getCases() + " Points";
                        UiUtils.getInstance().showOkAlert(context, e);
                        amountEdit.getText().clear();
                    } else {
                        // calculating remaining points
                        final int rp = (redeemedPoints+previousQty); // new remaining points
                        // The old voucher amount is returned before the new one is taken. For
                        // example, balance 300, old amount 200 and new amount 400 give 300 + 200 -
                        // 400 = 100, while a new amount of 600 gives -100 and is refused.
                        int newRedeemedPoints = rp - Integer.parseInt(qty);
                        // The result can only exceed rp if the typed amount is negative, so both a
                        // negative entry and an amount larger than the available points are
                        // refused.
                        if (newRedeemedPoints > rp || newRedeemedPoints < 0) {
                            UiUtils.getInstance().showOkAlert(context, "You do not have enough points to order gifts");
                            amountEdit.getText().clear();
                        } else {
                            // setting recieving points to listener
                            listener.onSelect(newRedeemedPoints);
                            // setting points to cart item
                            calcPointsView.setText(String.valueOf(qty));
                            //saving to storage
                            new UserPrefs(context).saveUserPoints(String.valueOf(newRedeemedPoints));
                            // The same balance is also stored under key "0".
                            prefs.saveValue(String.valueOf(newRedeemedPoints), "0");
                            // updating cart
                            new OrderDbHelper(context).updateQuantity(String.valueOf(cartItem.getProductId()), qty);
                            Intent intent = new Intent(context, OrderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            productDetailDialog.dismiss();
                        }
                    }
            }
            }
        });
        final Button cancelBtn = (Button) productDetailDialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends the stored balance again, undoing any running balance
                // adjustQuantity passed to the host, and writes nothing to storage.
                listener.onSelect(Integer.parseInt(new UserPrefs(context).getUserPoints()));
                productDetailDialog.dismiss();
            }
        });
        // Taps outside the dialog don't close it; the back key can still cancel it, because the
        // dialog stays cancelable.
        productDetailDialog.setCanceledOnTouchOutside(false);
        productDetailDialog.show();
    }

     // Recalculates redeemed/remaining points after the quantity stepper changed and
     // enforces the per-product quantity/max-point limits before committing the change.

    private void adjustQuantity(ElegantNumberButton quantityButton, Product2 cartItem) {
        // The new count is compared with the count saved in the cart (getOrder), not with the
        // previous stepper value, and priced against the stored balance rPoints. A change back to
        // the saved count therefore does nothing.
        int newQty = Integer.parseInt(quantityButton.getNumber());
        int oldPoints = cartItem.getPoints();
        int rPoints = Integer.parseInt(new UserPrefs(context).getUserPoints());
        int quantity = cartItem.getOrder();
        if (newQty > quantity) {
            if(cartItem.getProductName().equalsIgnoreCase("DTH Recharge")) {
                // Each recharge unit above the saved count costs 50. For example, balance 500,
                // saved count 2 and new count 4 give 500 - 2*50 = 400.
                pendingPoints = rPoints - ((newQty - quantity) * 50);
                int points = newQty - 1;
                int amount = points * 50;
                // Price of the whole recharge order at the new count, checked against the getCases
                // limit, where 0 means no limit.
                int payPoints = cartItem.getPoints() + amount;
                int maxRedeemPoints = cartItem.getCases();
                if(payPoints > maxRedeemPoints && maxRedeemPoints!=0){
                    UiUtils.getInstance().showOkAlert(context, "You Can Redeem Only " + cartItem.getCases() + " Points");
                    // When the order would go over the limit, the stepper steps back by one.
                    quantityButton.setNumber(String.valueOf(newQty - 1));
                }else{
                    // A negative balance means the points can't cover the change; the count then
                    // moves one step back toward the saved count and an alert is shown.
                    if (pendingPoints <= rPoints && pendingPoints >= 0) {
                        listener.onSelect(pendingPoints);
                        calcPointsView.setText(String.valueOf(cartItem.getPoints() + amount));
                    } else {
                        if (pendingPoints > rPoints)
                            newQty = newQty + 1;
                        else
                            newQty = newQty - 1;

                        quantityButton.setNumber(String.valueOf(newQty));
                        UiUtils.getInstance().showOkAlert(context, "You do not have enough points to order gifts");
                    }
                }
            }else{
                // Non-DTH items are limited by count, via getStock, rather than by points.
                if (newQty > cartItem.getStock()) {
                    // getStock limits the count of ordinary gifts; going one over the limit steps
                    // the stepper back by one.
                    UiUtils.getInstance().showOkAlert(context, "You Can buy only " + cartItem.getStock()+ " items");
                    quantityButton.setNumber(String.valueOf(newQty - 1));
                } else {
                    // Each ordinary unit above the saved count costs its unit points. For example,
                    // unit 150, balance 400, saved 1 and new 3 give 400 - 2*150 = 100, while new 4
                    // gives -50 and is refused.
                    pendingPoints = rPoints - ((newQty - quantity) * oldPoints);
                    if (pendingPoints <= rPoints && pendingPoints >= 0) {
                        listener.onSelect(pendingPoints);
                        // The popup total is the count times the unit points: 3*150 = 450 in that
                        // example.
                        calcPointsView.setText(String.valueOf(newQty * oldPoints));
                    } else {
                        if (pendingPoints > rPoints)
                            newQty = newQty + 1;
                        else
                            newQty = newQty - 1;

                        quantityButton.setNumber(String.valueOf(newQty));
                        UiUtils.getInstance().showOkAlert(context, "You do not have enough points to order gifts");
                    }
                }
            }

        } else if (newQty < quantity) {
            if(cartItem.getProductName().equalsIgnoreCase("DTH Recharge")){
                // Lowering a recharge count refunds 50 for each removed unit. For example, balance
                // 100, saved 3 and new 1 give 200.
                pendingPoints = rPoints + ((quantity - newQty) * 50);

                if (pendingPoints >= rPoints && pendingPoints >= 0) {
                    listener.onSelect(pendingPoints);
                    // The popup shows base points plus 50 for each unit beyond the first, at the
                    // new count.
                    calcPointsView.setText(String.valueOf(cartItem.getPoints() + ((newQty - 1) * 50)));
                } else {
                    if (pendingPoints > rPoints)
                        newQty = newQty + 1;
                    else
                        newQty = newQty - 1;

                    quantityButton.setNumber(String.valueOf(newQty));
                    UiUtils.getInstance().showOkAlert(context, "You do not have enough points to order gifts");
                }
            }else {
                // Lowering an ordinary count refunds the unit points for each removed unit. For
                // example, balance 100, unit 150, saved 3 and new 1 give 400.
                pendingPoints = rPoints + ((quantity - newQty) * oldPoints);

                if (pendingPoints >= rPoints && pendingPoints >= 0) {
                    listener.onSelect(pendingPoints);
                    calcPointsView.setText(String.valueOf(newQty * oldPoints));
                } else {
                    if (pendingPoints > rPoints)
                        newQty = newQty + 1;
                    else
                        newQty = newQty - 1;

                    quantityButton.setNumber(String.valueOf(newQty));
                    UiUtils.getInstance().showOkAlert(context, "You do not have enough points to order gifts");
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        // Adds one position for the footer only when the cart has items, so an empty cart shows
        // neither rows nor footer.
        return (this.items.size() != 0)?this.items.size()+1:this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last item is the footer (type 1), and every other position is
        // an item row (type 2). For example, 3 items give type 2 at positions 0 to 2 and type 1 at
        // position 3.
        if((position+1) == this.items.size()+1)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ItemHolder) {
            ItemHolder holder1 = (ItemHolder) holder;
            // selectedItem is overwritten on every bind, which is why the click handlers below
            // read the item again from their captured position.
            selectedItem = items.get(position);

            String companyType = prefs.getStoredString("companycode");
            RequestBuilder<Drawable> builder;
            if (companyType.equalsIgnoreCase("V"))
                builder = Glide.with(context).load(ApiEndpoints.giftImagesBaseUrl + selectedItem.getImageCode() + ".png");
            else
                builder = Glide.with(context).load(ApiEndpoints.panGiftImagesBaseUrl + selectedItem.getImageCode() + ".png");
            builder.placeholder(R.drawable.no_preview);
            builder.optionalCenterCrop();
            builder.into(holder1.productImage);

            holder1.productNameText.setText(selectedItem.getProductName());
            holder1.productPointsText.setText(String.valueOf(selectedItem.getPoints()));
            // Restore the layout's default row state, since this holder may come from another row.
            holder1.multiplicatorText.setVisibility(View.VISIBLE);
            holder1.qtyText.setVisibility(View.VISIBLE);
            // pointsIcons and totalIcons were taken from the layout when the holder was built, so
            // reapplying them undoes the icon changes a voucher or recharge row made in this
            // recycled holder.
            holder1.productPointsText.setCompoundDrawables(holder1.pointsIcons[0], holder1.pointsIcons[1], holder1.pointsIcons[2], holder1.pointsIcons[3]);
            holder1.totalPointsText.setCompoundDrawables(holder1.totalIcons[0], holder1.totalIcons[1], holder1.totalIcons[2], holder1.totalIcons[3]);


            // A recharge row hides the multiplier and count and shows a currency total of base
            // plus 50 per extra unit. For example, base 200 with order 2 shows 250.
            if(selectedItem.getProductName().equalsIgnoreCase("DTH Recharge")){
                int points = selectedItem.getOrder()-1;
                int amount = points *50;
                int payPoints = selectedItem.getPoints() + amount;
                holder1.multiplicatorText.setVisibility(View.INVISIBLE);
                holder1.qtyText.setVisibility(View.INVISIBLE);
                holder1.totalPointsText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_money_bag), null, null, null);
                holder1.totalPointsText.setText("Total \u20B9 "+String.valueOf(payPoints));
            }else if(selectedItem.getProductName().equalsIgnoreCase("PayTM Voucher")){
                // A voucher row shows its order count as points, drops the points icon, and shows
                // a currency total of unit points times the count.
                int payPoints = selectedItem.getPoints() * selectedItem.getOrder();
                holder1.qtyText.setText(selectedItem.getOrder() + " Points");
                holder1.productPointsText.setCompoundDrawables(null, null, null, null);
                holder1.totalPointsText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_money_bag), null, null, null);
                holder1.totalPointsText.setText("Total \u20B9 "+String.valueOf(payPoints));
                holder1.productPointsText.setText("\u20B9 "+String.valueOf(selectedItem.getPoints()));
            }else{
                // An ordinary row shows its count as items and a total of unit points times count,
                // keeping the layout's icons.
                int rPoints = selectedItem.getPoints() * selectedItem.getOrder();
                holder1.qtyText.setText(selectedItem.getOrder() + " Items");
                holder1.totalPointsText.setText("Total " + String.valueOf(rPoints));
            }



            ((ItemHolder) holder).editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the row was bound; the popup edits the item at
                    // that position.
                    selectedItem = items.get(position);
                    showProductPopup(selectedItem);
                }
            });

            ((ItemHolder) holder).removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = items.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you want to delete gift item from cart ?");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Does nothing if the holder no longer has an adapter position, for
                            // example after the list changed while the dialog was open.
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // The item's points go back into the stored balance, key "0" and the
                            // listener before the row is removed.
                            int remainingPoints = Integer.parseInt(new UserPrefs(context).getUserPoints());
                            // Each kind refunds its full price, using the same formula as its row
                            // total. For example, a recharge with base 200 and order 3 refunds
                            // 300, and an ordinary gift of 150 with order 2 refunds 300.
                            if (selectedItem.getProductName().equalsIgnoreCase("PayTM Voucher")) {
                                int orderedPoints = selectedItem.getOrder();
                                int total = orderedPoints + remainingPoints;
                                new UserPrefs(context).saveUserPoints(String.valueOf(total));
                                listener.onSelect(total);
                            } else if (selectedItem.getProductName().equalsIgnoreCase("DTH Recharge")) {
                                if (selectedItem.getOrder() == 1) {
                                    int rPoints = selectedItem.getPoints();
                                    int total = rPoints + remainingPoints;
                                    new UserPrefs(context).saveUserPoints(String.valueOf(total));
                                    listener.onSelect(selectedItem.getPoints() + remainingPoints);
                                } else {
                                    int points = selectedItem.getOrder() - 1;
                                    int amount = points * 50;
                                    int orderedPoints = selectedItem.getPoints() + amount;
                                    int total = orderedPoints + remainingPoints;
                                    new UserPrefs(context).saveUserPoints(String.valueOf(total));
                                    listener.onSelect(total);
                                }
                            } else {
                                int orderedPoints = selectedItem.getPoints() * selectedItem.getOrder();
                                int total = orderedPoints + remainingPoints;
                                new UserPrefs(context).saveUserPoints(String.valueOf(total));
                                listener.onSelect(total);
                            }
                            // Reads back the balance just saved, because each branch's total
                            // exists only inside that branch.
                            prefs.saveValue(new UserPrefs(context).getUserPoints(), "0");
                            // The row is removed at the holder's current position.
                            // notifyDataSetChanged rebinds every row, so the footer totals and the
                            // positions captured by click handlers are refreshed.
                            items.remove(holder.getAdapterPosition());
                            CartAdapter.this.notifyDataSetChanged();
                            // The stored row is deleted by product id; selectedItem still refers
                            // to the removed item at this point.
                            new OrderDbHelper(context).deleteOrder(String.valueOf(selectedItem.getProductId()));
                            dialog.cancel();
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }else if(holder instanceof FooterHolder){
            FooterHolder footerHolder = (FooterHolder) holder;
            // Totals come from UserPrefs, not from the list. Redeemed is total minus remaining:
            // for example, total 1000 and remaining 350 show 650.
            footerHolder.totalPointsText.setText(prefs.getTotalPoint());
            footerHolder.remainingPointsText.setText(prefs.getUserPoints());
            int redeemed = Integer.parseInt(prefs.getTotalPoint()) - Integer.parseInt(prefs.getUserPoints());
            footerHolder.usedPointsText.setText(String.valueOf(redeemed));
            // The item count in the redeemed label comes from the stored cart, not from this
            // adapter's list.
            int count = cartStore.getAllProducts().size();
            footerHolder.usedLabelText.setText("Redeemed Points("+count+" Items)");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Type 2 inflates the item layout given to the constructor, and type 1 the footer layout.
        if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            holder = new ItemHolder(view);
        }else if(viewType == 1) {
            View foot = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orderfooter, parent, false);
            holder = new FooterHolder(foot);
        }
        return holder;
    }

    /**
     * Keeps the item row's views, plus the compound drawables the layout gives the points and
     * total fields, so binding can restore them after a voucher or recharge row cleared or
     * replaced them.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView productNameText,productPointsText, totalPointsText, multiplicatorText, qtyText;
        ImageView productImage;
        ImageButton editButton, removeButton;
        Drawable[] pointsIcons, totalIcons;


        ItemHolder(View view) {
            super(view);
            productNameText = (TextView) view.findViewById(R.id.tv_productname);
            productPointsText = (TextView) view.findViewById(R.id.tv_productpoints);
            multiplicatorText = (TextView) view.findViewById(R.id.tv_multiplicator);
            qtyText = (TextView) view.findViewById(R.id.tv_productqty);
            totalPointsText = (TextView) view.findViewById(R.id.tv_totalpoints);
            pointsIcons = productPointsText.getCompoundDrawables();
            totalIcons = totalPointsText.getCompoundDrawables();
            productImage= (ImageView) view.findViewById(R.id.imgViewProduct);
            editButton = (ImageButton) view.findViewById(R.id.editBtn);
            removeButton = (ImageButton) view.findViewById(R.id.removeBtn);
            LinearLayout linearlayoutallids = (LinearLayout) view.findViewById(R.id.linerparent);

        }
    }

    /**
     * Views of the footer row; binding writes only the value texts and the redeemed label.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        TextView totalLabelText, totalPointsText, remainingLabelText, remainingPointsText, usedPointsText, usedLabelText;
        public FooterHolder(View foot) {
            super(foot);

            totalLabelText = (TextView) foot.findViewById(R.id.label_totalpoints);
            totalPointsText = (TextView) foot.findViewById(R.id.tv_totalpoints);

            remainingLabelText = (TextView) foot.findViewById(R.id.label_remainingpoints);
            remainingPointsText = (TextView) foot.findViewById(R.id.tv_remainingpoints);

            usedLabelText = (TextView) foot.findViewById(R.id.label_usedpoints);
            usedPointsText = (TextView) foot.findViewById(R.id.tv_usedpoints);
        }
    }
}
