/*
 * Checks the PS viewer reports against four stored PS scans set up before each test. Each test
 * opens a report or the hierarchy selection, picks a date range, and reads the list footer totals.
 * The totals differ only by which scans fall inside the dates and under the logged-in manager.
 * That lets the tests together work out each coupon's points and kilograms.
 */
package in.renmeza.renmeza_retail.viewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import in.renmeza.renmeza_retail.psviewer.PsReportSelectionActivity;

/** The PS viewers' reports, computed from the stored scans of the retailers under each manager. */
public class PsReportTest extends ViewerTest {

    /** Bharat Agro (SO Lata Kumari's) and Mohan Seeds (SO Meena Devi's) scanned PS coupons in December 2023. */
    @Before
    public void scans() {
        // Bharat Agro (9000000002) has three scans, two on the 10th and one on the 12th. Mohan
        // Seeds (9000000013) has one scan, on the 10th.
        scanned("CPP0001", "9000000002", "PS", "2023-12-10");
        scanned("CPP0003", "9000000002", "PS", "2023-12-10");
        scanned("CPP0004", "9000000002", "PS", "2023-12-12");
        scanned("CPP0002", "9000000013", "PS", "2023-12-10");
    }

    @Test
    public void retailerReport() throws Exception {
        openReport("NSM", "btnretailerreport");
        pickDate("text_fromdate", 10, 12, 2023);
        pickDate("text_todate", 12, 12, 2023);
        select("spinner_retailer", "Bharat Agro");
        click("subButton");
        assertEquals("Bharat Agro", text("textretailer"));
        // Bharat Agro's three coupons give 45 points but only 2 rows, so the report groups scans
        // rather than listing one row per coupon.
        assertEquals(2, rows("listViewRetPS"));
        assertEquals("45", footer("listViewRetPS", "footertotalpoints"));
        assertEquals("2.45", footer("listViewRetPS", "footertotalkgs"));
    }

    @Test
    public void cropVarietyDailyReport() throws Exception {
        openReport("NSM", "btncropdailyreport");
        pickDate("text_fromdate", 10, 12, 2023);
        click("subButton");
        assertEquals("Crop Variety wise Daily Report (Qty Wise)", text("tvheader"));
        // Only the 10th is picked, which covers CPP0001, CPP0003 and CPP0002 for 60 points and 1.9
        // kg. The periodical test adds CPP0004 from the 12th and gets 70 and 2.9, so that coupon
        // carries 10 points and 1 kg.
        assertEquals("60", footer("listViewpsreport", "footertotalpoints"));
        assertEquals("1.9", footer("listViewpsreport", "footertotalkgs"));
    }

    @Test
    public void cropVarietyPeriodicalReport() throws Exception {
        openReport("NSM", "btncropperiodicreport");
        pickDate("text_fromdate", 10, 12, 2023);
        pickDate("text_todate", 12, 12, 2023);
        // The Descriptive choice is picked before submit, and the header then names that mode.
        app.click("Descriptive");
        click("subButton");
        assertEquals("Crop Variety wise Periodical Report (Discriptive)", text("tvheader"));
        assertEquals("70", footer("listViewpsreport", "footertotalpoints"));
        assertEquals("2.9", footer("listViewpsreport", "footertotalkgs"));
    }

    @Test
    public void hierarchySelection() throws Exception {
        loginAs("NSM");
        app.start(new Intent(app.current(), PsReportSelectionActivity.class));
        app.step();
        // Each pick narrows the next spinner down the hierarchy until spinner_so lists the
        // retailers, among them Bharat Agro.
        select("spinner_state", "Indira Das");
        // After the first pick, the next spinner holds 2 entries.
        assertEquals(2, ((Spinner) app.find(app.root(), "spinner_retailer")).getCount());
        select("spinner_retailer", "Jatin Sinha");
        select("spinner_territory", "Kiran Yadav");
        select("spinner_dealer", "Lata Kumari");
        select("spinner_so", "Bharat Agro");
        pickDate("text_fromdate", 10, 12, 2023);
        pickDate("text_todate", 12, 12, 2023);
        click("subButton");
        // These are Bharat Agro's three coupons, 45 points, the same as the retailer report.
        assertEquals("3", footer("listViewVnr", "footertotalnomp"));
        assertEquals("45", footer("listViewVnr", "footertotalpoints"));
    }

    /** Below the NSM the levels above the user's stay empty; his report covers the retailers under him. */
    @Test
    public void aTsmSelectsUnderHimself() throws Exception {
        loginAs("TSM");
        app.start(new Intent(app.current(), PsReportSelectionActivity.class));
        app.step();
        pickDate("text_fromdate", 10, 12, 2023);
        pickDate("text_todate", 12, 12, 2023);
        click("subButton");
        // The total is 45, which is Bharat Agro alone, so Mohan Seeds' 25-point coupon lies
        // outside this TSM's retailers.
        assertEquals("45", footer("listViewVnr", "footertotalpoints"));
    }
}
