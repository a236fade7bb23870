/*
 * Drives target setting for one retailer and checks both the screens and the targets list the
 * server stored. The first test sets bags, previews and submits. The second checks that the
 * quantity follows the bag size, that a zero quantity is refused, that tapping the Total row opens
 * nothing, and that a final submit with nothing set is refused. The third checks that a
 * distributor's target also records total sales.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Target setting: RetTargetHome -> RetTargetVarietyList -> RetTargetPreview (notes 1.7-1.9, 1.20). */
public class SalesTargetTest extends SalesSeasonBase {

    /** Opens the variety list of a retailer of the type (RET/DRT). */
    private void openRetailer(String type, String name) throws Exception {
        // Each OK tap dismisses a dialog the flow shows, one after the area is submitted and one
        // after the retailer is picked. The drt tap runs only for distributors.
        openArea("btntargetsetting", "Raipur");
        click("OK");
        if (type.equals("DRT")) click("drt");
        click(name);
        click("OK");
    }

    @Test
    public void targetsAreSetPreviewedAndSubmitted() throws Exception {
        openRetailer("RET", "Asha Traders");
        click("VNR-2245");
        // Typing 3 bags fills the quantity field with 90, which means VNR-2245 has a bag size of
        // 30 here.
        app.type("et_actualbags", "3");
        assertEquals("90", text("et_actualqty"));
        click("addBtn");
        click("btn_submitFinal");
        assertEquals("RetTargetPreviewActivity", app.current().getClass().getSimpleName());
        assertEquals("VNR-2245", text("textvariety"));
        // The second btn_submitFinal is pressed on the preview screen, and yes_submit confirms it.
        click("btn_submitFinal");
        click("yes_submit");
        assertEquals("Target submitted successfully", toast());
        assertEquals("RetTargetHomeActivity", app.current().getClass().getSimpleName());
        // The stored entry for Asha Traders' mobile must carry the Submitted status and the single
        // row typed above, with 3 bags and 90 as the quantity.
        JsonObject targets = entry("targets", "9000000001");
        assertEquals("Submitted", targets.get("status").getAsString());
        JsonObject row = targets.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals(3, row.get("bags").getAsInt());
        assertEquals(90, row.get("qty").getAsInt());
    }

    @Test
    public void quantityIsBagsTimesBagSizeZeroIsRefusedAndNothingSetCannotBeSubmitted() throws Exception {
        openRetailer("RET", "Asha Traders");
        click("maize");
        click("VNR-4226");
        app.type("et_actualbags", "2");
        // 2 bags give 64, so VNR-4226 has a bag size of 32.
        assertEquals("64", text("et_actualqty"));
        // Overwriting the computed quantity with 0 makes addBtn show an error on the field, and no
        // targets entry is created.
        app.type("et_actualqty", "0");
        click("addBtn");
        assertEquals("Please enter valid value", ((EditText) view("et_actualqty")).getError().toString());
        assertNull(entry("targets", "9000000001"));
        click("iv_close");
        // the Total row has no bag size: tapping it opens nothing (it used to crash)
        click("Total");
        // This passes only if, after the tap, root() is still the activity's own decor view.
        assertTrue(root() == app.current().getWindow().getDecorView());
        // The same two presses that reach the confirm step in the first test. With no rows set,
        // they end in the refusal toast and nothing is stored.
        click("btn_submitFinal");
        click("btn_submitFinal");
        assertEquals("You have not set target of this retailer, please set target and then click on Final Submit", toast());
        assertNull(entry("targets", "9000000001"));
    }

    @Test
    public void distributorTargetsHaveTotalSales() throws Exception {
        openRetailer("DRT", "Gupta Agro Agencies");
        click("VNR-2111");
        app.type("et_actualbags", "2");
        app.type("et_totsalebags", "5");
        // 5 total-sale bags give 150, and the stored row gives 60 for 2 bags. VNR-2111's bag size
        // of 30 therefore applies to both fields.
        assertEquals("150", text("et_totsaleqty"));
        click("addBtn");
        JsonObject row = entry("targets", "9100000103").getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals(60, row.get("qty").getAsInt());
        assertEquals(150, row.get("tsqty").getAsInt());
        // The list's total-sale column shows the same 150 that was stored as tsqty.
        assertEquals("150", text("texttotsaleqty"));
    }
}
