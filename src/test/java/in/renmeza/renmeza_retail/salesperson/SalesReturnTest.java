/*
 * Walks the sales return flow for a retailer returning to distributors it chooses and for a
 * distributor retailer returning crop-wise, then checks the stored return and its Complete status.
 * chooseDistributors and addDialog bring a test to an open add dialog. The form converts
 * quantities into bags and remainders as they are typed, and addBtn saves a row only after the
 * placement and return quantities pass its checks. The final submit is refused until each chosen
 * distributor has a row.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.BackendServer;

/**
 * Sales return (reconciliation): SalesReturnRetList -> SalesReturnDrtSel -> NewSalesReturnVarietyList
 * (RET, distributor-wise) or SalesReturnVarietyList (DRT, crop-wise) (notes 1.2-1.5, 1.19).
 */
public class SalesReturnTest extends SalesSeasonBase {

    /** Asha Traders (RET) returns to the distributors chosen. */
    private void chooseDistributors(String... names) throws Exception {
        openArea("btnsalesreturn", "Raipur");
        click("Asha Traders");
        select("spinner_noofdrt", String.valueOf(names.length));
        // Distributor spinners are numbered from 1, one for each distributor in the count chosen.
        for (int i = 0; i < names.length; i++) select("spinner_drt" + (i + 1), names[i]);
        click("btn_next");
    }

    /** Collapsing a distributor's group opens its add dialog; the crop and variety are chosen. */
    private void addDialog(String distributor, String crop, String variety) throws Exception {
        click(distributor);
        // The first click expands the group header and the second collapses it, and the collapse
        // is what opens the add dialog.
        click(distributor);
        select("spinner_crop", crop);
        select("spinner_variety", variety);
    }

    @Test
    public void distributorWiseReturnIsStoredAndCompletesTheRetailer() throws Exception {
        chooseDistributors("Chhattisgarh Agri Distributors", "Raipur Seeds Agency");
        addDialog("Chhattisgarh Agri Distributors", "Paddy Seed", "VNR-2245");
        app.type("et_placementqty", "90");
        app.type("et_srqty", "45");
        // Paddy goes 30 kg to a bag: 90 kg is 3 bags, and 45 kg is 1 bag with 15.0 kg left over.
        assertEquals("3", text("et_placementbag"));
        assertEquals("1", text("et_srbag"));
        assertEquals("15.0", text("et_srremqty"));
        click("addBtn");
        assertEquals("Sales return saved successfully", toast());
        click("btn_finalsubmit");
        // Only one of the two distributors has a row so far, so the final submit is refused.
        assertEquals("Enter all distributor data", toast());
        addDialog("Raipur Seeds Agency", "Maize Seed", "VNR-4226");
        app.type("et_placementqty", "96");
        app.type("et_srqty", "32");
        click("addBtn");
        click("Grand Total");
        // Grand totals: 90 + 96 = 186 placed, 45 + 32 = 77 returned, and 186 - 77 = 109 net.
        assertEquals("186", text("txtplqty"));
        assertEquals("77", text("txtsrqty"));
        assertEquals("109", text("txtnetqty"));
        // the saved row shows and opens with its own figures, its variety's dash kept
        click("Chhattisgarh Agri Distributors");
        assertEquals("90", cell("VNR-2245", "txtplqty"));
        click("VNR-2245");
        assertEquals("90", text("et_placementqty"));
        click("iv_close");
        click("btn_finalsubmit");
        click("yes_submit");
        assertEquals("Sales reconciliation submitted successfully", toast());
        click("button_submit");
        // The complete filter lists the retailer once its reconciliation is submitted.
        click("srstatus_complete");
        assertEquals("9000000001", cell("Asha Traders", "textmobile"));
        JsonObject sr = entry("salesreturns", "9000000001");
        assertEquals("Complete", sr.get("status").getAsString());
        // One row is stored per distributor.
        assertEquals(2, sr.getAsJsonArray("rows").size());
    }

    @Test
    public void cropWiseReturnOfADistributorRetailer() throws Exception {
        // a placement it received shows as the variety's placement
        server.store.array("sales", "placements").add(BackendServer.obj("retmobileno", "9100000103", "crop", "Paddy Seed",
                "variety", "VNR-2245", "bags", 2, "qty", 60, "date", "01-06-2024"));
        openArea("btnsalesreturn", "Raipur");
        click("drt");
        click("Gupta Agro Agencies");
        click("OK");
        // The 60 kg placement added above shows as this variety's received quantity.
        assertEquals("60", cell("VNR-2245", "textgrqty"));
        click("VNR-2111");
        app.type("et_placementqty", "60");
        app.type("et_srqty", "30");
        click("addBtn");
        assertEquals("Sales return saved successfully", toast());
        // The seeded 60 plus the 60 typed for the other variety make 120, and the 30 returned is
        // the only return.
        assertEquals("120", cell("Total", "textgrqty"));
        assertEquals("30", cell("Total", "textsrqty"));
        // the saved row opens with its SR remainder (0), not its SR bags (1)
        click("VNR-2111");
        assertEquals("1", text("et_srbag"));
        assertEquals("0", text("et_srremqty"));
        click("iv_close");
        click("btn_submitFinal");
        click("yes_submit");
        assertEquals("Sales reconciliation submitted successfully", toast());
        assertEquals("Complete", entry("salesreturns", "9100000103").get("status").getAsString());
    }

    @Test
    public void returnsAreCheckedBeforeTheyAreSaved() throws Exception {
        openArea("btnsalesreturn", "Raipur");
        click("Asha Traders");
        select("spinner_noofdrt", "2");
        select("spinner_drt1", "Raipur Seeds Agency");
        click("btn_next");
        // Two distributors were asked for but only one was chosen, so moving on is refused.
        assertEquals("Select Distributor", toast());
        select("spinner_noofdrt", "1");
        click("btn_next");
        addDialog("Raipur Seeds Agency", "Maize Seed", "VNR-4455");
        click("addBtn");
        assertEquals("Enter placement qty", toast());
        app.type("et_placementqty", "96");
        click("addBtn");
        assertEquals("Enter sales return qty", toast());
        app.type("et_srqty", "100");
        click("addBtn");
        // A return larger than the placement quantity is refused.
        assertEquals("SR qty should not greater than placement qty", toast());
        app.type("et_srqty", "40");
        // Maize goes 32 kg to a bag: 40 kg returned is 1 bag and 8.0 kg, and the net 96 - 40 =
        // 56.0 kg is 1 bag and 24.0 kg.
        assertEquals("1", text("et_srbag"));
        assertEquals("8.0", text("et_srremqty"));
        assertEquals("56.0", text("et_netqty"));
        assertEquals("1", text("et_netbag"));
        assertEquals("24.0", text("et_netremqty"));
        // None of the refused attempts stored a row.
        assertEquals(0, entry("salesreturns", "9000000001").getAsJsonArray("rows").size());
        click("iv_close");
        // the Grand Total row is not a variety: tapping it opens no edit dialog
        click("Grand Total");
        click("txtcropname");
        // The current window is still the screen's own, so no dialog opened.
        assertTrue(root() == app.current().getWindow().getDecorView());
    }
}
