/*
 * Opens each salesperson report through openReport, narrows it by district, location, retailer or
 * date, and compares the cells with figures the server derives from its seeded sales data and from
 * scans added here. The daily and periodical test first registers a paddy variety and scans its
 * coupons on chosen days, so the expected counts follow directly from those scans. The redemption
 * test reads the server's own computed redemption and checks the screen against it instead of
 * against fixed numbers.
 */
package in.renmeza.renmeza_retail.salesperson;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;


/**
 * The salesperson's reports (SalesPReportHome): target setting and placement (SPReportSelection),
 * sales return, daily and periodical sales (SalesPReport), redemption (notes 1.6, 1.10-1.18),
 * computed by the server from data/sales.json and the retailers' scans and orders (retail.json).
 */
public class SalesReportTest extends SalesSeasonBase {

    @Test
    public void targetAndPlacementReports() throws Exception {
        openReport("salesperson", "btnrettargetreport");
        select("spinner_district", "Raipur");
        select("spinner_loc", "Abhanpur");
        click("button_submit");
        assertEquals("Kisan Seva Kendra", text("textretailer"));
        assertEquals("Maize Seed", text("textcrop"));
        // 15 bags at 32 kg each give the 480 shown as quantity.
        assertEquals("15", text("textrbags"));
        assertEquals("480", text("textrqty"));
        // Two back presses leave the target report so the placement report button can be clicked.
        click("back_nav");
        click("back_nav");
        click("btnplacementreport");
        click("button_submit");
        // Rows are labelled by retailer name and mobile joined with a dash.
        click("Kisan Seva Kendra-9100000101");
        assertEquals("07-06-2024", cell("128", "textdate"));
        assertEquals("8", cell("256", "txtbags"));
    }

    @Test
    public void salesReturnReport() throws Exception {
        openReport("salesperson", "btnsrreport");
        click("button_submit");
        click("Kisan Seva Kendra-9100000101");
        assertEquals("Chhattisgarh Agri Distributors", cell("Maize Seed-VNR-4226", "txtdist"));
        assertEquals("64", cell("Maize Seed-VNR-4226", "textqty"));
        // Net is placement minus return, so 64 returned and 192 net means 256 was placed.
        assertEquals("192", cell("Maize Seed-VNR-4226", "textnetqty"));
    }

    /** A retailer's scan of a new coupon of a paddy variety of 6 kg bags worth 30 points. */
    private void scan(String retailer, String day) {
        // The code is "T" followed by the current number of coupons, so each call makes a new code
        // as long as no seeded coupon already uses it.
        String code = "T" + server.store.array("retail", "coupons").size();
        server.store.array("retail", "coupons").add(obj("code", code, "company", "V", "variety", "VNR-9001"));
        scanned(code, retailer, "V", day);
    }

    @Test
    public void dailyAndPeriodicalSalesReports() throws Exception {
        server.store.array("retail", "varieties").add(obj("company", "V", "crop", "Paddy", "variety", "VNR-9001", "ups", "6 Kg",
                "kgs", 6, "otpkpoints", 30, "kgspoints", 5.0));
        // Two scans fall on one day and a third later in the month, so the daily report for that
        // day counts 2 and the period covering the month counts 3.
        scan("9000000001", "2023-03-05");
        scan("9000000001", "2023-03-05");
        scan("9000000001", "2023-03-20");
        openReport("salesperson", "btndailyreport");
        pickDate("in_date", 5, 3, 2023);
        select("spinnerRetailer", "Asha Traders");
        click("subButton");
        assertEquals("Daily Report as on 5-3-2023", text("tvheader"));
        click("Asha Traders");
        assertEquals("2", cell("VNR-9001", "textnomp"));
        // Two coupons at 30 points each give 60.
        assertEquals("60", cell("Total", "textpoints"));
        click("back_nav");
        click("btnperiodicreport");
        pickDate("in_date", 31, 3, 2023);
        // An end date before the start date is refused with a toast, and the report does not open.
        pickDate("out_date", 1, 3, 2023);
        click("subButton");
        assertEquals("Please select proper date combination", toast());
        pickDate("in_date", 1, 3, 2023);
        pickDate("out_date", 31, 3, 2023);
        click("subButton");
        click("Asha Traders");
        assertEquals("3", cell("Total", "textnomp"));
        // Three 6 kg bags give 18.0 kg, and three coupons at 30 points give 90.
        assertEquals("18.0", cell("Total", "textkgs"));
        assertEquals("90", cell("Total", "textpoints"));
    }

    @Test
    public void redemptionReport() throws Exception {
        openReport("salesperson", "btnredemptionreport");
        select("spinner_district", "Raipur");
        select("spinner_loc", "Raipur");
        click("button_submit");
        JsonObject points = redemption("9000000001");
        // The expected text follows the server's redemption flag, 1 meaning Yes, so the check
        // holds for either value.
        assertEquals(points.get("redeemflg").getAsInt() == 1 ? "Yes" : "No", cell("Asha Traders", "textredemption"));
        click("Asha Traders");
        int scheme = points.get("bonuspoints").getAsInt(), pre = points.get("preschpoints").getAsInt();
        assertEquals(String.valueOf(scheme), text("footertextschmedpoints"));
        assertEquals(String.valueOf(pre), text("footertextpreschmedpoints"));
        // The total footer is the scheme points plus the pre-scheme points.
        assertEquals(String.valueOf(scheme + pre), text("footertexttotschmedpoints"));
        assertEquals(points.get("balpoints").getAsString(), text("footertextbalpoints"));
    }
}
