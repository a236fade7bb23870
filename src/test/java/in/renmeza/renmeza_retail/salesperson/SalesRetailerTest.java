/*
 * Drives the salesperson's and a FAT user's Transactions screens to add, edit, verify and
 * discontinue retailers. Each test checks the server store through SalesPages.retailer and the
 * images the server serves. The helpers above the tests open a screen, pick a list row, take
 * photos and submit forms. refused walks a form's checks one by one, each submit expected to show
 * exactly one toast. Success returns to HomeTransactionActivity, whose home counters the tests
 * read after each change.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static backend.Store.str;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SearchView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import app.network.ApiEndpoints;
import backend.SalesPages;
import in.renmeza.renmeza_retail.AppTest;

/** Adding, editing, verifying and discontinuing retailers, from the salesperson's Transactions. */
public class SalesRetailerTest extends AppTest {

    /** Takes the photo of that button with the camera (the dialog's first item). */
    byte[] photo(String button) throws Exception {
        // Opens the photo dialog for that button and takes the camera item. The captured bytes are
        // returned so the stored image can be compared with them.
        app.click(button);
        app.click("Click here to open camera");
        return app.takePhoto();
    }

    /** A click within the screen. */
    void tap(String key) throws InterruptedException {
        app.click(key);
        // Idling the main looper runs the work the click posted, such as a checkbox listener or a
        // toast, before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Transactions (from the home), the button, then the area (SelectRetInfoActivity). */
    void open(String button, String territory, String district, String location) throws Exception {
        // The home screen shows btnadd, so it is clicked first; when the buttons are already on
        // screen the click is skipped.
        if (app.find(app.root(), "btnadd") != null) click("btnadd");
        click(button);
        // A null territory stops after the button, for screens that need no area, such as adding a
        // retailer.
        if (territory == null) return;
        select("spinner_territory", territory);
        select("spinner_district", district);
        select("spinner_loc", location);
        click("button_submit");
    }

    /** Searches the list for the name and taps its row. */
    void pick(String text) throws Exception {
        ((SearchView) app.find(app.root(), "searchView")).setQuery(text, false);
        // Lets the list apply the search filter before the matching row is clicked by its text.
        app.step();
        click(text);
    }

    JsonObject retailer(String mobile) {
        return SalesPages.retailer(server.store, mobile);
    }

    /** The retailer image as the server serves it. */
    byte[] image(JsonObject r, String slot) throws Exception {
        // The URL is the images base plus the file name stored in the retailer's images object
        // under that slot, so it reads what the server actually serves.
        try (InputStream in = new URL(ApiEndpoints.retailerImagesBaseUrl + str(r.getAsJsonObject("images"), slot)).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A new retailer added by the salesperson is stored as pending, under the salesperson's
     * mobile, with the chosen distributor and the shop photo's exact bytes. It also shows up in
     * the home screen's new-retailer counters.
     */
    @Test
    public void aNewRetailerIsStoredWithItsPhotosAndCountsAsNew() throws Exception {
        loginAs("salesperson");
        open("btnaddretailer", null, null, null);
        assertEquals(AddRetailerActivity.class, app.current().getClass());
        photo("button_retphoto");
        byte[] shop = photo("button_sbphoto");
        app.type("et_firmname", "Sai Krishi Seva");
        app.type("et_propname", "Sai Prasad");
        app.type("et_village", "Arang");
        app.type("et_tehsil", "Arang");
        app.type("et_district", "Raipur");
        app.type("et_pincode", "493441");
        app.type("et_mobile", "9812345678");
        app.type("et_hybpaddy", "25");
        // Maize ticked after Paddy, then unticked: only Paddy is dealt in
        tap("checkBox_paddy");
        tap("checkBox_meize");
        // The second tap unticks Maize, so delcrop must be "Paddy" alone.
        tap("checkBox_meize");
        select("spinner_state", "Chhattisgarh");
        select("spinner_pridist", "Raipur Seeds Agency");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        assertEquals("Retailer Sai Krishi Seva added successfully", toast());
        JsonObject r = retailer("9812345678");
        assertEquals("pending", str(r, "status"));
        assertEquals("9000000003", str(r, "spmobile"));
        assertEquals("Raipur Seeds Agency", str(r, "pridist"));
        assertEquals("Paddy", str(r, "delcrop"));
        assertArrayEquals(shop, image(r, "sbImageString"));
        click("home");
        assertEquals("3", text("tv_newtotal"));
        assertEquals("2", text("tv_newpending"));
    }

    /**
     * An edit sends the changed name, address and retailer photo. The fields not touched, such as
     * the birth date, email and shop photo, keep their stored values. The list shows the new name
     * afterwards.
     */
    @Test
    public void anEditIsStoredWithItsNewPhotoAndTheStoredOnesKept() throws Exception {
        loginAs("salesperson");
        open("btneditretailer", "Raipur", "Raipur", "Raipur");
        assertEquals(EditRetailerInformationActivity.class, app.current().getClass());
        pick("Asha Traders");
        assertEquals("Asha Verma", text("et_propname"));
        assertEquals("10 Jan", text("et_dob"));
        assertShownOnly();
        app.type("et_propname", "Asha Devi Verma");
        app.type("et_address", "14 Station Road");
        byte[] shop = photo("button_retphoto");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        assertEquals("Retailer information saved successfully", toast());
        JsonObject r = retailer("9000000001");
        assertEquals("Asha Devi Verma", str(r, "contactname"));
        assertEquals("14 Station Road", str(r, "opr_address"));
        assertEquals("10 Jan", str(r, "oprdob"));
        assertEquals("the stored email is loaded and sent back", "asha.traders@example.com", str(r, "opremail"));
        assertArrayEquals(shop, image(r, "retImageString"));
        // Only the retailer photo was retaken, so the shop photo entry still names the seeded
        // file.
        assertEquals("101_sb.jpg", str(r.getAsJsonObject("images"), "sbImageString"));
        open("btneditretailer", "Raipur", "Raipur", "Raipur");
        assertTrue(app.find(app.root(), "Asha Devi Verma") != null);
    }

    /** The update sends no firm name, village, district or state, so none of them can be typed over. */
    private void assertShownOnly() throws InterruptedException {
        // Each of these ids must be shown but disabled.
        for (String id : new String[] {"et_firmname", "et_village", "et_district", "et_state"}) {
            assertFalse(id, app.view(id).isEnabled());
        }
    }

    /**
     * Verifying stores the typed address, pincode and maize sales, keeps androidphone as "Yes" and
     * sets the status to verified. The home verified and pending counts then read 2 and 2.
     */
    @Test
    public void verifyingStoresTheCheckedDataAndCountsAsVerified() throws Exception {
        loginAs("salesperson");
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        assertEquals(ExistingRetailerVerificationActivity.class, app.current().getClass());
        pick("Asha Traders");
        click("Verify");
        assertEquals(VerifyRetailerActivity.class, app.current().getClass());
        // the Android-phone radio shows the stored androidphone ("Yes"), not the business type
        assertTrue(((RadioButton) app.find(app.root(), "radioyes")).isChecked());
        assertShownOnly();
        byte[] shop = photo("button_retphoto");
        app.type("et_address", "12 Station Road");
        app.type("et_pincode", "492001");
        app.type("et_maize", "60");
        select("spinner_pridist", "Raipur Seeds Agency");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        assertEquals("Record Verified", toast());
        JsonObject r = retailer("9000000001");
        assertEquals("verified", str(r, "status"));
        assertEquals("60", str(r.getAsJsonObject("sales"), "maize"));
        assertEquals("Yes", str(r, "androidphone"));
        assertTrue(image(r, "retImageString").length > 0);
        click("home");
        assertEquals("2", text("tv_extverify"));
        assertEquals("2", text("tv_extpending"));
    }

    /**
     * A retailer with scans in the last scheme can still be discontinued for a reason. It then
     * drops out of the verification list and the discontinued count becomes 2.
     */
    @Test
    public void aDiscontinuedRetailerLeavesTheListsAndCountsAsDiscontinued() throws Exception {
        loginAs("salesperson");
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        pick("Gupta Agro Agencies");
        click("Discontinue");
        assertEquals(DiscontinueRetailerActivity.class, app.current().getClass());
        assertEquals("Scanned", text("scanstatus"));
        select("spinner_reason", "Shop Closed");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        assertEquals("discontinued", str(retailer("9100000103"), "status"));
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        assertNull(app.find(app.root(), "Gupta Agro Agencies"));
        click("home");
        assertEquals("2", text("tv_extdiscontinue"));
    }

    /** Sets each field (id, text; a spinner if its id starts with "spinner") and submits: the toast the app shows. */
    void refused(String... idTextToast) throws Exception {
        // Arguments come in triples (id, text, expected toast); a length that is not a multiple of
        // 3 runs past the end. An id that starts with neither "spinner" nor "et_", such as "",
        // sets nothing and just submits. This is how the first, empty-form check is written.
        for (int i = 0; i < idTextToast.length; i += 3) {
            if (idTextToast[i].startsWith("spinner")) select(idTextToast[i], idTextToast[i + 1]);
            else if (idTextToast[i].startsWith("et_")) app.type(idTextToast[i], idTextToast[i + 1]);
            int shown = ShadowToast.shownToastCount();
            tap("button_submit");
            assertEquals(idTextToast[i + 2], toast());
            // Exactly one new toast per submit, so an earlier toast with the same text cannot pass
            // for this one.
            assertEquals(shown + 1, ShadowToast.shownToastCount());
        }
    }

    /**
     * As a FAT user, each submit is refused by the next unmet check, in the order the triples list
     * them. Only after all of them pass does the server's duplicate-mobile check refuse
     * 9000000001. The stored retailer names the chosen salesperson in spmobile and the FAT user's
     * mobile in addedby.
     */
    @Test
    public void addChecksItsFieldsInOrderAndAFatNamesTheSalesperson() throws Exception {
        loginAs("fat");
        open("btnaddretailer", null, null, null);
        tap("button_cardphoto");
        assertEquals("First Take Retailer Photo", toast());
        refused("", "", "Take Retailer Photo");
        photo("button_retphoto");
        refused("", "", "Enter Firm/Shop Name", "et_firmname", "Sai Krishi Seva", "Enter Proprietor Name",
                "et_propname", "Sai Prasad", "Enter Village Name", "et_village", "Arang", "Enter Tehsil / Taluka",
                "et_tehsil", "Arang", "Enter District", "et_district", "Raipur", "Enter Pin Code",
                "et_pincode", "49344", "Invalid Pin Code", "et_pincode", "493441", "Enter Mobile Number",
                "et_mobile", "981234567", "Invalid Mobile Number", "et_mobile", "9000000001", "Please fill atleast one crop quantity in Annual Retail Counter Sale section",
                "et_email", "sai@", "Invalid Email ID", "et_email", "", "Please fill atleast one crop quantity in Annual Retail Counter Sale section",
                "et_maize", "0", "Please enter valid quantity in Annual Retail Counter Sale section",
                "et_maize", "40", "Select Primary Distributor", "spinner_secdist", "Raipur Seeds Agency", "Select Primary Distributor",
                "spinner_pridist", "Raipur Seeds Agency", "Primary and secondary distributor should be different");
        // Clears the secondary distributor so the same-distributor check passes.
        select("spinner_secdist", "Select");
        select("spinner_sp", "Chetan Rao-9000000003");
        tap("button_submit");
        click("yes_submit");
        // the server refuses a mobile already registered; the form stays
        assertEquals("A retailer with the mobile number 9000000001 is already registered", toast());
        assertEquals(AddRetailerActivity.class, app.current().getClass());
        app.type("et_mobile", "9812345679");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        JsonObject r = retailer("9812345679");
        assertEquals("9000000003", str(r, "spmobile"));
        assertEquals("9000000004", str(r, "addedby"));
    }

    /**
     * Editing needs the retailer photo before the card photo, and the card photo before submit,
     * and a 6-digit pincode. A mobile already used by another retailer is refused by the server,
     * leaving the edit screen and its review open. After that, the saved retailer keeps its oprid
     * 107 and the final crop ticks, and its QR code RQV0107 now maps to the new mobile.
     */
    @Test
    public void editNeedsThePhotosAndKeepsMobilesUnique() throws Exception {
        loginAs("salesperson");
        open("btneditretailer", "Raipur", "Raipur", "Raipur");
        pick("Gupta Agro Agencies");
        tap("checkBox_paddy");
        refused("", "", "Take Retailer Photo");
        tap("button_cardphoto");
        assertEquals("First Take Retailer Photo", toast());
        photo("button_retphoto");
        refused("", "", "Take Letter Head / Bill / Visiting Card Photo");
        photo("button_cardphoto");
        photo("button_sbphoto");
        refused("et_pincode", "4920", "Invalid Pin Code");
        app.type("et_pincode", "492004");
        app.type("et_mobile", "9000000001");
        tap("button_submit");
        click("yes_submit");
        assertEquals("A retailer with the mobile number 9000000001 is already registered", toast());
        assertEquals(EditRetailerActivity.class, app.current().getClass());
        click("no_cancel"); // the review stays up after a refusal
        app.type("et_mobile", "9100000199");
        // Unticks Paddy, ticked earlier, and ticks Maize, so only Maize is sent.
        tap("checkBox_paddy");
        tap("checkBox_meize");
        tap("button_submit");
        click("yes_submit");
        assertEquals(HomeTransactionActivity.class, app.current().getClass());
        assertEquals(107, retailer("9100000199").get("oprid").getAsInt());
        assertEquals("Maize", str(retailer("9100000199"), "delcrop"));
        assertEquals("9100000199", server.store.mobileOfQr("RQV0107"));
    }

    /**
     * Verifying a distributor (DRT) runs the photo, pincode and crop-quantity checks. It sends
     * only the crops ticked at the moment of submit: Paddy is ticked early, then swapped for
     * Maize, so delcrop is "Maize".
     */
    @Test
    public void verifyChecksItsFieldsAndSendsTheCropsTickedAtTheEnd() throws Exception {
        loginAs("salesperson");
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        pick("Gupta Agro Agencies");
        click("Verify");
        // a distributor (DRT) names no distributors of its own
        assertNull(app.find(app.root(), "ll_pridist"));
        tap("checkBox_paddy");
        refused("", "", "Take Retailer Photo");
        photo("button_retphoto");
        refused("", "", "Enter Pin Code", "et_pincode", "492004", "Please fill atleast one crop quantity in Annual Retail Counter Sale section",
                "et_hybpaddy", "0", "Please enter valid quantity in Annual Retail Counter Sale section");
        // Clears the refused 0 so only the maize quantity is sent.
        app.type("et_hybpaddy", "");
        app.type("et_maize", "200");
        tap("checkBox_paddy");
        tap("checkBox_meize");
        tap("button_submit");
        click("yes_submit");
        assertEquals("Record Verified", toast());
        JsonObject r = retailer("9100000103");
        assertEquals("verified", str(r, "status"));
        assertEquals("Maize", str(r, "delcrop"));
    }

    /**
     * Asha Traders has 12 scanned bags in the last scheme, so discontinuing it is refused after a
     * reason is picked, and it stays pending. Hari Om Seeds, with no scans, also needs a
     * not-scanning reason before the discontinue reason is asked for. That reason is stored in
     * noscanres.
     */
    @Test
    public void discontinuingFollowsTheLastSchemesScans() throws Exception {
        loginAs("salesperson");
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        pick("Asha Traders");
        click("Discontinue");
        refused("", "", "Select Reason For Discontinue", "spinner_reason", "Not Dealing In Seeds",
                "You cannot discontinue this retailer. because last scheme scanned bags are : 12");
        click("back_nav");
        open("btnverifyretailer", "Raipur", "Raipur", "Raipur");
        pick("Hari Om Seeds");
        click("Discontinue");
        assertEquals("Not Scanned", text("scanstatus"));
        refused("", "", "Select not scanning reason", "spinner_noscanres", "No Stock Received", "Select Reason For Discontinue");
        select("spinner_reason", "Duplicate Entry");
        tap("button_submit");
        click("yes_submit");
        JsonObject r = retailer("9100000104");
        assertEquals("discontinued", str(r, "status"));
        assertEquals("No Stock Received", str(r, "noscanres"));
        assertEquals("pending", str(retailer("9000000001"), "status"));
        click("home");
        // After Hari Om Seeds is discontinued, the home screen's new-retailer total reads 1.
        assertEquals("1", text("tv_newtotal"));
    }
}
