/*
 * Shared base for retailer-side tests, run with the Google Play services package instrumented and
 * shadowed so the home can get past its check. Helpers drive the screens: tapRow clicks a list row
 * and returns the dialog showing afterwards, add presses "+" on that dialog once per unit before
 * adding to the cart, and openRedemption marks company V as open for redemption in the server
 * store before logging in and dismissing two prompts. order and retail write and read the server's
 * retail data directly, so a test can seed orders before it opens the screens that show them.
 */
package in.renmeza.renmeza_retail.retailer;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Driver;
import in.renmeza.renmeza_retail.AppTest;

/**
 * Base of the retailer tests: the phone has Google Play services (the home checks for them before
 * it watches the location); taps on list rows and dialogs; the retailer's data on the server.
 */
@Config(instrumentedPackages = "com.google.android.gms.common", shadows = Driver.PlayServices.class)
public abstract class RetailerTest extends AppTest {

    /** The first seeded retailer: company V, 1000 points brought and 215 of this scheme. */
    static final String RETAILER = "9000000001";

    /** Clicks the view on that dialog (also when another one shows on top of it). */
    protected void click(Dialog dialog, String key) throws Exception {
        // The key is searched under the given dialog's decor view rather than the screen root, so
        // a view can still be found on a dialog that a newer one covers.
        app.find(dialog.getWindow().getDecorView(), key).performClick();
        app.step();
    }

    /** Taps the row of the list that shows the text, as a finger does; the dialog showing then. */
    protected Dialog tapRow(String text) throws Exception {
        click(text);
        // The latest dialog is read right after the click, so it is the row's dialog only if the
        // click opened one.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the gift redemption (company V has opened it) from the retailer's home. */
    protected void openRedemption() throws Exception {
        // The flag is set in the store before loginAs, so it is already there when the retailer's
        // home first loads.
        server.store.company("V").addProperty("redeemflg", "1");
        loginAs("retailer");
        click("ackBtn");
        click("OK");
    }

    /** Puts the gift in the cart with the quantity, through its dialog. */
    protected void add(String gift, int quantity) throws Exception {
        Dialog dialog = tapRow(gift);
        // Each "+" press adds one unit, so a quantity of 3 means three presses; with 0 the gift
        // goes in at whatever quantity the dialog starts with.
        for (int i = 0; i < quantity; i++) click(dialog, "+");
        click(dialog, "addToCartBtn");
    }

    /** The retailer's order of one gift (a JSON order line), placed earlier in the opened redemption. */
    protected void order(String line) {
        server.store.company("V").addProperty("redeemflg", "1");
        // The line is spliced raw into the JSON text, so it must itself be a valid JSON object;
        // the parser accepts the single-quoted values and unquoted keys used here.
        retail("orders").add(JsonParser.parseString("{mobile1: '" + RETAILER + "', compcode: 'V', date: '2025-01-01',"
                + " cfd: false, lines: [" + line + "]}"));
    }

    /** A member array of data/retail.json as the server holds it now. */
    protected JsonArray retail(String member) {
        return server.store.array("retail", member);
    }

    /** The retailer's redemption as the server computes it now. */
    protected JsonObject redemption() {
        return redemption(RETAILER);
    }

    /** The text of the view with that id on the screen (under any dialog). */
    protected String screenText(String id) {
        return text(app.current().getWindow().getDecorView(), id);
    }

    protected String screen() {
        // Tests can compare screens by the simple class name of the current activity.
        return app.current().getClass().getSimpleName();
    }
}
