/*
 * Checks the VNR viewer reports against six stored March coupon scans set up before each test.
 * Each test picks 1 to 31 March, submits, and reads the row count and footer totals. The zero-fill
 * test adds scans on the period's last day and the day after it, to show where the period ends and
 * when the bonus applies.
 */
package in.renmeza.renmeza_retail.viewer;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The VNR viewer's reports, computed from the stored coupon scans. */
public class VnrReportTest extends ViewerTest {

    /** March 2023: Asha Traders and Kisan Seva Kendra (Raipur) and Durg Beej Kendra (Durg) scanned coupons. */
    @Before
    public void scans() {
        // Six coupons in all, four of them from Asha Traders (9000000001).
        for (String code : new String[] {"CPV0001", "CPV0002", "CPV0003"}) scanned(code, "9000000001", "V", "2023-03-10");
        scanned("CPV0008", "9000000001", "V", "2023-03-20");
        scanned("CPV0004", "9100000101", "V", "2023-03-15");
        scanned("CPV0009", "9100000106", "V", "2023-03-15");
    }

    private void selection(String button) throws Exception {
        openReport("viewer", button);
        pickDate("text_fromdate", 1, 3, 2023);
        // Every test uses 1 to 31 March, so a scan on 1 April falls outside the period.
        pickDate("text_todate", 31, 3, 2023);
    }

    @Test
    public void cropVarietyReport() throws Exception {
        selection("btnperiodicreport");
        click("subButton");
        assertEquals(2, rows("listViewVnr"));
        assertEquals("6", footer("listViewVnr", "footertotalnomp"));
        // All six coupons give 200 points. The Raipur retailer report counts 5 coupons for 160, so
        // the remaining coupon is worth 40.
        assertEquals("200", footer("listViewVnr", "footertotalpoints"));
    }

    /** Zero fill lists every variety; the period ends with its last day; a retailer's 5 paddy bags earn the paddy bonus. */
    @Test
    public void zeroFillPeriodAndBonus() throws Exception {
        // The two scans on 31 March count and the one on 1 April does not: points rise from 200 to
        // 230, and the bonus of 25 gives a gross of 255.
        scanned("CPV0006", "9000000001", "V", "2023-03-31");
        scanned("CPV0007", "9000000001", "V", "2023-03-31");
        scanned("CPV0010", "9000000001", "V", "2023-04-01");
        selection("btnperiodicreport");
        // Yes turns on zero fill, which raises the rows from 2 to 4 because varieties with no
        // scans are listed too.
        app.click("Yes");
        click("subButton");
        assertEquals(4, rows("listViewVnr"));
        assertEquals("230", footer("listViewVnr", "footertotalpoints"));
        assertEquals("25", footer("listViewVnr", "footerbonuspoints"));
        assertEquals("255", footer("listViewVnr", "footergross"));
    }

    @Test
    public void retailerWiseReport() throws Exception {
        selection("btnretailerreport");
        select("spinner_state", "Chhattisgarh");
        select("spinner_territory", "Raipur");
        click("subButton");
        assertEquals(2, rows("listViewRet"));
        assertEquals("5", footer("listViewRet", "footertotalnomp"));
        assertEquals("160", footer("listViewRet", "footertotalpoints"));
    }
}
