/*
 * Drives placement entry from the area's retailer list into the crop and variety screen, and
 * checks that a saved placement lands in the server's sales placements. The form derives the
 * quantity from the bags as they are typed. An empty bag count is refused before anything is
 * stored, which placementsOf confirms by counting the stored rows for the retailer.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Store;

/** Placement entry: PlacementRetList -> PlacementCropVarietyList (notes 1.12, 3.B). */
public class SalesPlacementTest extends SalesSeasonBase {

    private int placementsOf(String retailer) {
        int n = 0;
        for (JsonElement e : server.store.array("sales", "placements")) {
            // Rows are matched on the retailer's mobile number, so rows of other retailers in the
            // same array are not counted.
            if (Store.str(e.getAsJsonObject(), "retmobileno").equals(retailer)) n++;
        }
        return n;
    }

    @Test
    public void thePlacementOfAVarietyIsStored() throws Exception {
        openArea("btnplacement", "Raipur");
        click("Asha Traders");
        click("maize");
        select("spinner_variety", "VNR-4455");
        app.type("et_placementbag", "4");
        // 4 bags give 128, which is 32 kg per maize bag in this form.
        assertEquals("128", text("et_placementqty"));
        click("addBtn");
        assertEquals("Placement saved successfully", toast());
        assertEquals("Maize Seed VNR-4455", text("txtcropname"));
        view("Maize Seed Total");
        // Index 2 means two placements were seeded before this one, so the new entry is appended
        // third.
        JsonObject p = server.store.array("sales", "placements").get(2).getAsJsonObject();
        assertEquals("9000000001", Store.str(p, "retmobileno"));
        assertEquals("VNR-4455", Store.str(p, "variety"));
        assertEquals(4, p.get("bags").getAsInt());
        assertEquals(128, p.get("qty").getAsInt());
    }

    @Test
    public void paddyBagsAreThirtyKgAndBagsAreRequired() throws Exception {
        openArea("btnplacement", "Raipur");
        click("Asha Traders");
        app.type("et_placementbag", "2");
        // 2 paddy bags give 60, which is 30 kg a bag, unlike maize.
        assertEquals("60", text("et_placementqty"));
        app.type("et_placementbag", "");
        click("addBtn");
        assertEquals("Enter placement bags", ((EditText) view("et_placementbag")).getError().toString());
        // No stored row for the retailer shows that the refused entry was never saved, and also
        // that none was seeded for it.
        assertEquals(0, placementsOf("9000000001"));
    }
}
