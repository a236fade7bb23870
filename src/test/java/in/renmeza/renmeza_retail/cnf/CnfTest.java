/*
 * Drives the cnf through bag activation and deactivation, barcode status, seed consignments sent
 * and received between parties, and the periodical and daily reports. The helpers read a bag's
 * "activestate/holder" straight from the server's transfer bags and flatten the rows of a laid-out
 * list into text, so assertions compare the screens with the stored state. One test adds a second
 * cnf user, so a dispatch can be logged out and received on the other side.
 */
package in.renmeza.renmeza_retail.cnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import in.renmeza.renmeza_retail.AppTest;

/** The cnf's jobs: seed-bag activation and status, consignments, transfer reports. */
public class CnfTest extends AppTest {

    /** Logs in as the cnf through the OTP screen, which sends the cnf to TransferHomeActivity. */
    private void loginWithOtp() throws Exception {
        // With otpreq "yes" on the stored cnf user, login goes through the OTP screen and ends on
        // TransferHomeActivity instead of the usual home.
        server.store.user(app.userOfRole("cnf")[0]).addProperty("otpreq", "yes");
        loginAs("cnf");
        assertEquals(TransferHomeActivity.class, app.current().getClass());
    }

    private String state(String barcode) {
        // Searches the bags in order and gives "activestate/holder" for the first match, or null
        // when no bag has the barcode.
        for (JsonElement e : server.store.array("transfer", "bags")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("barcode").getAsString().equals(barcode)) return b.get("activestate").getAsString() + "/" + b.get("holder").getAsString();
        }
        return null;
    }

    /** The rows of the list with that id, each as its texts joined by " ". */
    private List<String> rows(String id) {
        ViewGroup list = (ViewGroup) app.find(app.root(), id);
        // The list is measured and laid out at 1080x4000 so it builds its row views. Only the rows
        // that fit that height exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    private static String texts(View v) {
        // Each TextView adds its text and a space, and groups recurse in child order. A row of
        // "PADDY" and "VNR-2111" becomes "PADDY VNR-2111 " before the trim.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void activatesBagsAndKeepsScanningTheSameKind() throws Exception {
        loginWithOtp();
        scanFrom("tvactivatebarcode", "VB240001");
        assertEquals(TransferScanSuccessActivity.class, app.current().getClass());
        assertEquals("VB240001", text("tv_barcode"));
        // A scan for activation shows only the activate button, not btndeactive.
        assertNull(app.find(app.root(), "btndeactive"));
        scanFrom("btnactive", "VB240002");
        assertEquals("Barcode VB240002 activated", text("tv_message"));
        assertEquals("PADDY VNR-2111 10 KG", text("tv_crop") + " " + text("tv_variety") + " " + text("tv_ups"));
        // After activation the holder is the cnf's own mobile.
        assertEquals("Active/9000000005", state("VB240002"));
        scanFrom("btnactive", "VB240001");
        assertEquals("Barcode VB240001 is already active", text("tv_message"));
        // A bag that is already active is refused, and the barcode field is cleared.
        assertEquals("", text("tv_barcode"));
    }

    @Test
    public void deactivationRefusesUnknownAndInactiveBags() throws Exception {
        loginWithOtp();
        scanFrom("tvdeactivatebarcode", "XX0000");
        // From the home screen, refusals come as toasts and the home stays in front.
        assertEquals("Invalid barcode XX0000", toast());
        scanFrom("tvdeactivatebarcode", "VB240001");
        assertEquals("Barcode VB240001 is already inactive", toast());
        assertEquals(TransferHomeActivity.class, app.current().getClass());
        scanFrom("tvdeactivatebarcode", "VB240004");
        assertEquals("Barcode VB240004 deactivated", text("tv_message"));
        // After a deactivation only the deactivate action stays, so btnactive is absent.
        assertNull(app.find(app.root(), "btnactive"));
        assertEquals("Inactive/9000000005", state("VB240004"));
    }

    @Test
    public void barcodeStatusShowsTheStoredStateAndRescans() throws Exception {
        loginAs("cnf");
        scanFrom("tvbarcodestatus", "VB240004");
        assertEquals(TransferBarcodeStatusActivity.class, app.current().getClass());
        // A plain login lands on a different home, but tvbarcodestatus still opens the same status
        // screen.
        assertEquals("Active", text("tv_activestate"));
        scanFrom("scannerButton", "VB240001");
        assertEquals("VB240001 Inactive", text("tv_barcode") + " " + text("tv_activestate"));
        scanFrom("scannerButton", "XX0000");
        assertEquals("Invalid barcode XX0000", text("tv_message"));
        assertEquals("", text("tv_activestate"));
    }

    @Test
    public void statusFromTransferHomeCarriesTheState() throws Exception {
        loginWithOtp();
        scanFrom("tvbarcodestatus", "VB240005");
        assertEquals("Active", text("tv_activestate"));
    }

    @Test
    public void anotherStateReloadsThePartiesAndDropsTheTickedVarieties() throws Exception {
        loginAs("cnf");
        click("tvactivatebarcode");
        click("btn_newtransaction");
        select("spinner_state", "Chhattisgarh");
        // The first checkbox, which is PADDY's row. Choosing another state afterwards clears it,
        // so submit finds no variety.
        app.click("checkbox#1"); // PADDY
        select("spinner_role", "CNF");
        select("spinner_state", "Bihar");
        select("spinner_drtorcnf", "Bihar Seed Depot-9200000004");
        app.click("button_submit");
        assertEquals("Please Select Atleast One Variety For Dispatch", dialogMessage());
    }

    @Test
    public void dispatchedConsignmentIsPendingForTheReceiverUntilReceived() throws Exception {
        // the party Western Agro Depot (a CNF) also uses the app
        JsonObject receiver = server.store.user(app.userOfRole("cnf")[0]).deepCopy();
        receiver.addProperty("mobile1", "9200000001");
        receiver.addProperty("name", "Western Agro Depot");
        server.store.users().add(receiver);
        loginAs("cnf");
        click("tvactivatebarcode");
        assertEquals("No pending consignment", toast());
        click("btn_newtransaction");
        select("spinner_state", "Chhattisgarh");
        // Submitting with nothing ticked raises the dialog, and OK leaves the two numbered variety
        // rows on screen.
        app.click("button_submit");
        assertEquals("Please Select Atleast One Variety For Dispatch", dialogMessage());
        click("OK");
        assertEquals("[1 PADDY VNR-2111, 2 MAIZE VNR-4455]", rows("lv_retlist").toString());
        app.click("checkbox#1"); // PADDY
        select("spinner_role", "CNF");
        select("spinner_drtorcnf", "Western Agro Depot-9200000001");
        click("button_submit");
        app.click("btn_finalsubmit");
        assertEquals("Please check, no barcode scanned.", toast());
        scanFrom("btn_addbag", "VB240001");
        scanFrom("btn_addbag", "VB240003");
        // VB240004 is a MAIZE bag, so it is refused from a consignment of PADDY only.
        scanFrom("btn_addbag", "VB240004");
        assertEquals("Variety VNR-4455 is not in this consignment", toast());
        // A second scan of a bag already added is refused.
        scanFrom("btn_addbag", "VB240003");
        assertEquals("Bag VB240003 is already in consignment 1002", toast());
        scanFrom("btn_removebag", "VB240001");
        // Removing VB240001 leaves a single row, for VB240003.
        assertEquals("[PADDY VNR-2111 L24-012 1 10]", rows("lv_retlist").toString());
        app.click("btn_finalsubmit");
        click("yes_submit");
        assertEquals("Dispatch Seed Consignment - Complete", text("tv_txttitle"));
        // Once dispatched, the bag is inactive and has no holder until it is received.
        assertEquals("Inactive/", state("VB240003"));
        // After completion the same button reads "Go to Home", so it is clicked and stepped
        // separately.
        app.click("btn_finalsubmit"); // "Go to Home"
        app.step();
        app.click("logout");
        click("YES");
        app.logIn("9200000001", receiver.get("password").getAsString());
        click("tvdeactivatebarcode");
        // The pending consignment names the sending party and its mobile.
        assertEquals("Eastern Logistics-9000000005", text("textpartyname"));
        click("ll_pendingtrans");
        assertEquals("[PADDY VNR-2111 L24-012 1 10]", rows("lv_retlist").toString());
        app.click("btn_finalsubmit");
        click("yes_submit");
        assertEquals("Recieve Seed Consignment - Complete ", text("tv_txttitle"));
        // On receipt the bag passes to the receiver's mobile and stays inactive.
        assertEquals("Inactive/9200000001", state("VB240003"));
        click("btn_finalsubmit");
        click("tvdeactivatebarcode");
        assertEquals("No pending consignment", toast());
        // After receipt nothing is pending, so the row for the pending consignment is gone.
        assertNull(app.find(app.root(), "ll_pendingtrans"));
    }

    @Test
    public void newReceiptTakesOnlyThePartysBags() throws Exception {
        loginAs("cnf");
        click("tvdeactivatebarcode");
        click("btn_newtransaction");
        select("spinner_state", "Chhattisgarh");
        select("spinner_role", "DRT");
        select("spinner_drtorcnf", "Kisan Seeds Agency-9200000002");
        click("button_submit");
        scanFrom("btn_addbag", "VB240001");
        // A new receipt accepts only the bags that the selected party holds.
        assertEquals("Bag VB240001 is not with the party", toast());
        scanFrom("btn_addbag", "VB240009");
        app.click("btn_finalsubmit");
        click("yes_submit");
        assertEquals("Recieve Seed Consignment - Complete ", text("tv_txttitle"));
        // A bag received this way becomes active under the cnf's mobile.
        assertEquals("Active/9000000005", state("VB240009"));
    }

    @Test
    public void periodicalReportCountsTheStoredScans() throws Exception {
        loginAs("cnf");
        click("tvreport");
        click("btnperiodicreport");
        pickDate("in_date", 30, 6, 2024);
        pickDate("out_date", 1, 6, 2024);
        // app.click without a step is enough here, because the check for a reversed range raises
        // its toast at once.
        app.click("subButton");
        assertEquals("Please select proper date combination", toast());
        pickDate("out_date", 30, 6, 2024);
        pickDate("in_date", 1, 6, 2024);
        // The report is built from the stored scans in the chosen range, 1 to 30 June 2024.
        click("subButton");
        // portrait rows: crop, variety, pack size, packs, points, then the Total row
        assertEquals("[MAIZE VNR-4455 5 KG 3 45, Total 3 45]", rows("listviewdailyreport").toString());
    }

    @Test
    public void dailyReportCountsTodaysActivation() throws Exception {
        loginWithOtp();
        scanFrom("tvactivatebarcode", "VB240001");
        click("home");
        click("tvreport");
        click("btndailyreport");
        // The date is taken from today, so the day picked matches the day the activation was
        // stored; the single bag counts as 1 pack and 20 points.
        java.time.LocalDate today = java.time.LocalDate.now();
        pickDate("in_date", today.getDayOfMonth(), today.getMonthValue(), today.getYear());
        click("subButton");
        assertEquals("[PADDY VNR-2111 10 KG 1 20, Total 1 20]", rows("listviewdailyreport").toString());
    }
}
