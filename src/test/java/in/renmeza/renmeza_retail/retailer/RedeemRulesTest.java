/*
 * Checks the points rules the redemption screen applies on the device before any order is placed,
 * mainly the working balance shown in tv_remainingpoints. Tests open the catalogue through
 * RetailerTest helpers and tap a gift row to get its quantity dialog. They drive that dialog with
 * the local helpers, which look views up in the dialog's own window. With the retailer's 1215
 * points, each expected balance is 1215 less the points of gifts in the cart or pending in an open
 * dialog.
 */
package in.renmeza.renmeza_retail.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The redemption rules the app applies before the order, and its working balance. */
public class RedeemRulesTest extends RetailerTest {

    @Test
    public void noGiftBelowTheMinimumPoints() throws Exception {
        // Lowering the first earlier scheme's points to 120 brings the total down to 335, which is
        // too few to order the bucket.
        retail("preschemes").get(0).getAsJsonObject().addProperty("points", 120);
        openRedemption();
        assertEquals("335", screenText("tv_totalpoints"));
        tapRow("Steel Bucket");
        assertEquals("You do not have enough points to order gifts", dialogMessage());
    }

    @Test
    public void quantityIsCappedByTheGiftAndTheBalance() throws Exception {
        openRedemption();
        Dialog clock = tapRow("Wall Clock");
        // Four taps ask for four clocks, but the gift allows three, so the balance shows 1215 - 3
        // × 350 = 165.
        for (int i = 0; i < 4; i++) click(clock, "+");
        assertEquals("You Can buy only 3 items", dialogMessage());
        assertEquals("3", number(clock));
        assertEquals("165", screenText("tv_remainingpoints"));
        click("OK");
        // Cancelling drops the pending clocks. Once the sprayer is added, the balance left is too
        // low for one more clock, so the quantity stays at 0.
        click(clock, "cancelBtn");
        add("Knapsack Sprayer", 1);
        clock = tapRow("Wall Clock");
        click(clock, "+");
        assertEquals("You do not have enough points for this gift.", dialogMessage());
        assertEquals("0", number(clock));
    }

    @Test
    public void dthCostsFiftyPerExtraUnitUpToItsMaximum() throws Exception {
        openRedemption();
        Dialog dth = tapRow("DTH Recharge");
        click(dth, "+");
        // One unit costs 300 and each further unit 50, so two units cost 350. The 450 maximum is
        // reached before the fifth tap, which is refused.
        assertEquals("300", text(dth, "dilog_productcalpoints"));
        click(dth, "+");
        assertEquals("350", text(dth, "dilog_productcalpoints"));
        click(dth, "+");
        click(dth, "+");
        click(dth, "+");
        assertEquals("You Can Redeem Only 450 Points", dialogMessage());
        click("OK");
        click(dth, "addToCartBtn");
        // Adding at the 450 cap leaves 1215 - 450 = 765.
        assertEquals("765", screenText("tv_remainingpoints"));
        click("cart");
        assertEquals("Total \u20B9 450", screenText("tv_totalpoints"));
    }

    @Test
    public void paytmVoucherTakesAnAmountUpToItsMaximum() throws Exception {
        openRedemption();
        Dialog paytm = tapRow("PayTM Voucher");
        // type sets the amount and taps add to cart in one step, so each refusal appears at once.
        type(paytm, "0");
        assertEquals("Please Enter Non Zero Points", dialogMessage());
        click("OK");
        type(paytm, "600");
        assertEquals("You Can Redeem Only 500 Points", dialogMessage());
        click("OK");
        // After a refusal the row is tapped again to get a fresh dialog; 400 leaves 1215 - 400 =
        // 815.
        paytm = tapRow("PayTM Voucher");
        type(paytm, "400");
        assertEquals("815", screenText("tv_remainingpoints"));
    }

    @Test
    public void carryForwardTakesAllThePoints() throws Exception {
        openRedemption();
        tapRow("Carry forward all points to next scheme");
        assertEquals("Do you really want to Carrry forward all points ?", dialogMessage());
        click("Yes");
        assertTrue(dialogMessage(), dialogMessage().startsWith("Success"));
        JsonObject state = redemption();
        assertEquals("Yes", state.get("cfdtype").getAsString());
        // Carrying forward moves the whole balance of 1215.
        assertEquals(1215, state.get("cfdpoints").getAsInt());
    }

    /** Back from the cart, the catalogue is fetched again and takes the working balance of key "0". */
    @Test
    public void workingBalanceFollowsCancelRemoveAndQuantityChange() throws Exception {
        openRedemption();
        add("Steel Bucket", 1);
        add("Wall Clock", 1);
        Dialog dth = tapRow("DTH Recharge");
        click(dth, "+");
        // The bucket (150) and the clock (350) leave 715. One DTH unit of 300, pending in the open
        // dialog, brings the balance to 415, and cancelling restores 715.
        assertEquals("415", screenText("tv_remainingpoints"));
        click(dth, "cancelBtn");
        assertEquals("715", screenText("tv_remainingpoints"));
        click("cart");
        backToCatalogue();
        assertEquals("after cancel", "715", screenText("tv_remainingpoints"));
        click("cart");
        // removeBtn takes the first cart row, so the balance rises by 150 to 865. Raising the
        // clock to two then leaves 1215 - 700 = 515.
        click("removeBtn");
        click("Yes");
        backToCatalogue();
        assertEquals("after remove", "865", screenText("tv_remainingpoints"));
        click("cart");
        click("editBtn");
        Dialog clock = ShadowDialog.getLatestDialog();
        click(clock, "+");
        click(clock, "addToCartBtn");
        backToCatalogue();
        assertEquals("after quantity change", "515", screenText("tv_remainingpoints"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRedemptionReportShowsTheTotalsAsSummaryRows() throws Exception {
        order("{giftid: 2, giftname: 'Steel Bucket', giftimg: 'bucket', giftpoint: 150, giftqty: 2,"
                + " gifttotpts: 300, giftackflg: 0, giftackdate: '', giftbrands: []}");
        openReport("retailer", "btnredemptionreport");
        ListView report = (ListView) app.find(app.root(), "listviewredemptionreport");
        for (int i = 0; i < report.getAdapter().getCount(); i++) {
            View row = report.getAdapter().getView(i, null, report);
            String product = text(row, "textproduct");
            // Every row except the ordered gift is a total row, with a blank serial number and
            // bold product text.
            boolean total = !product.equals("Steel Bucket");
            assertEquals(product, total ? "" : "1", text(row, "textsrno"));
            assertEquals(product, total, ((TextView) app.find(row, "textproduct")).getTypeface() == Typeface.DEFAULT_BOLD);
        }
    }

    private void backToCatalogue() throws Exception {
        app.current().onBackPressed();
        app.step();
        assertEquals("ShowProductActivity", screen());
    }

    private String text(Dialog dialog, String key) {
        // Dialog views are looked up in the dialog's own window, not in the activity behind it.
        return text(dialog.getWindow().getDecorView(), key);
    }

    private String number(Dialog dialog) {
        return ((ElegantNumberButton) app.find(dialog.getWindow().getDecorView(), "btn_quantity")).getNumber();
    }

    private void type(Dialog dialog, String amount) throws Exception {
        ((EditText) app.find(dialog.getWindow().getDecorView(), "et_amount")).setText(amount);
        click(dialog, "addToCartBtn");
    }
}
