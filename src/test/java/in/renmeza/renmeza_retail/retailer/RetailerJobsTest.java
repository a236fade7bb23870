/*
 * Drives a retailer through the app's screens against the test server and checks the results on
 * screen and in the server's stored data. Each test logs in, clicks through by view id, and reads
 * the server state afterwards. Each test starts from the seeded store: the retailer's 1215 scheme
 * points, the gift catalogue and the seeded scans. A test may first change that store, for example
 * by adding an order, a scan or a sales return. TODAY is used for checks that must match the
 * server's day-month-year dates.
 */
package in.renmeza.renmeza_retail.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.redeempoints.GiftsCatlogueActivity;

/** Each retailer job, from the login to the server and back. */
public class RetailerJobsTest extends RetailerTest {

    /**
     * Same dd-MM-yyyy form as the app's toasts and the stored giftackdate, so it can be compared
     * as plain text.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    /**
     * Scanning the same coupon twice shows its details once, then a refusal dated today, and adds
     * its 40 scheme points only once: 1215 + 40 = 1255.
     */
    @Test
    public void scannedCouponIsCreditedOnce() throws Exception {
        loginAs("retailer");
        click("btnscanner");
        app.showToCamera("CPV0008");
        assertEquals("ScanSuccessActivity", screen());
        assertEquals("Maize", text("tv_crop"));
        assertEquals("VNR-4226", text("tv_variety"));
        assertEquals("4 Kg", text("tv_ups"));
        assertEquals("40", text("tv_schemepoints"));
        click("scannerButton");
        // Second scan of the same code: the app must refuse it, not credit it again.
        app.showToCamera("CPV0008");
        assertEquals("This coupon was already scanned on " + TODAY, toast());
        assertEquals(1215 + 40, redemption().get("balpoints").getAsInt());
    }

    /**
     * Turning gpsflg off makes the scanner ask for the shop location first. "No" stores nothing.
     * Leaving and coming back asks again, and "Yes" stores the faked GPS fix under the retailer's
     * mobile.
     */
    @Test
    public void confirmedShopLocationIsStored() throws Exception {
        server.store.user(RETAILER).addProperty("gpsflg", "No");
        app.gps(21.2514, 81.6296);
        loginAs("retailer");
        click("btnscanner");
        assertEquals("IS this your shop location?", dialogMessage());
        click("No");
        assertEquals("ScannerActivity", screen());
        assertEquals(0, retail("locations").size());
        // Back out to the home screen and let queued work run before clicking the scanner again.
        app.current().onBackPressed();
        app.step();
        click("btnscanner");
        click("Yes");
        assertEquals("ScannerActivity", screen());
        JsonObject saved = retail("locations").get(0).getAsJsonObject();
        assertEquals(RETAILER, saved.get("mobile1").getAsString());
        // A 1e-9 tolerance only absorbs double rounding, so the saved position must be the exact
        // fix given to app.gps.
        assertEquals(21.2514, saved.get("latitude").getAsDouble(), 1e-9);
        assertEquals(81.6296, saved.get("longitude").getAsDouble(), 1e-9);
    }

    /**
     * Starting the catalogue directly, without the list the home screen would pass in its intent,
     * makes it fetch the gifts itself. Both point totals then read "0".
     */
    @Test
    public void catalogueOpenedWithoutAListFetchesItAndShowsThePoints() throws Exception {
        loginAs("retailer");
        app.start(new Intent(app.current(), GiftsCatlogueActivity.class));
        app.step();
        assertEquals("Wall Clock", text("tv_productname"));
        assertEquals("0", text("tv_totalpoints"));
        assertEquals("0", text("tv_remainingpoints"));
    }

    /**
     * Opened from the home screen's redeem button, the catalogue is view only: it has no cart.
     */
    @Test
    public void catalogueShowsGiftsWithPointsAndImages() throws Exception {
        loginAs("retailer");
        click("redeemBtn");
        assertEquals("GiftsCatlogueActivity", screen());
        assertEquals("Wall Clock", text("tv_productname"));
        assertEquals("350", text("tv_productpoints"));
        assertNull("view only: no cart", app.find(app.root(), "cart"));
        ImageView image = (ImageView) app.find(app.root(), "imageViewProduct");
        // Different constant states mean the image view holds a drawable other than the no_preview
        // resource.
        assertNotSame("the server's image, not the placeholder",
                app.current().getDrawable(R.drawable.no_preview).getConstantState(), image.getDrawable().getConstantState());
    }

    /**
     * Two Wall Clocks at 350 points each redeem 700, leaving 1215 - 700 = 515. The screen shows
     * this before the order is placed and the server stores it after.
     */
    @Test
    public void orderedGiftsLowerTheBalance() throws Exception {
        openRedemption();
        assertEquals("1215", text("tv_totalpoints"));
        add("Wall Clock", 2);
        assertEquals("515", text("tv_remainingpoints"));
        click("cart");
        click("placeOrderBtn");
        click("OK");
        assertTrue(dialogMessage(), dialogMessage().startsWith("Success"));
        JsonObject state = redemption();
        assertEquals(700, state.get("redeempoints").getAsInt());
        assertEquals(515, state.get("balpoints").getAsInt());
    }

    /**
     * Seeds one unacknowledged order line (giftackflg 0, empty date). After the retailer ticks and
     * submits it, the line must carry flag 1 and today's date. The screen then shows it ticked and
     * locked, and the submit button is gone.
     */
    @Test
    public void acknowledgedGiftIsMarkedReceived() throws Exception {
        order("{giftid: 1, giftname: 'Wall Clock', giftimg: 'wallclock', giftpoint: 350, giftqty: 1, gifttotpts: 350,"
                + " giftackflg: 0, giftackdate: '', giftbrands: []}");
        loginAs("retailer");
        click("ackBtn");
        assertEquals("AcknowledgementActivity", screen());
        click("checboxAck");
        click("submitBtn");
        click("Yes");
        assertTrue(dialogMessage().contains("Successfully submitted"));
        click("OK");
        JsonObject line = redemption().getAsJsonArray("array").get(0).getAsJsonObject();
        assertEquals(1, line.get("giftackflg").getAsInt());
        assertEquals(TODAY, line.get("giftackdate").getAsString());
        CheckBox received = (CheckBox) app.find(app.root(), "checboxAck");
        assertTrue(received.isChecked());
        assertFalse(received.isEnabled());
        assertNull("all received: nothing left to submit", app.find(app.root(), "submitBtn"));
    }

    /**
     * Three coupons scanned today are totalled in the daily report: 3 bags, 16.0 kg and 100
     * points, with VNR-2245 in the first row.
     */
    @Test
    public void dailyReportCountsTodaysScans() throws Exception {
        scanToday("CPV0001", "CPV0002", "CPV0009");
        loginAs("retailer");
        click("btnreport");
        assertNull("the salesperson's reports are hidden", app.find(app.root(), "btnsrreport"));
        click("btndailyreport");
        click("in_date");
        click("OK");
        click("subButton");
        assertEquals("VNR-2245", text("textvariety"));
        assertEquals("2", text("textnomp"));
        assertEquals("3", text("texttotalbag"));
        assertEquals("16.0", text("texttotkgs"));
        assertEquals("100", text("texttotalpoints"));
    }

    /**
     * The report's final points are 190 scanned - 80 returned + 25 paddy bonus + 1000 brought =
     * 1135. The 80 comes from the one return dated inside 1-11-2024 to 30-11-2024: 8 kg, or 2
     * packs at 40 points. The return dated 01-12-2024 falls after the period and is left out.
     */
    @Test
    public void periodicReportAddsBonusAndBroughtPointsLessSalesReturns() throws Exception {
        // a salesperson's sales returns of the retailer: 8 kg of VNR-4226 (2 packs of 4 kg, 40 points each) in the period, one after it
        server.store.array("sales", "salesreturns").add(JsonParser.parseString("{retmobileno: '" + RETAILER + "', status: 'Complete',"
                + " distributors: ['Raipur Seeds Agency'], rows: [{drtname: '', crop: 'Maize Seed', variety: 'VNR-4226', plqty: 32, srqty: 8, date: '15-11-2024'},"
                + " {drtname: 'Raipur Seeds Agency', crop: 'Maize Seed', variety: 'VNR-4226', plqty: 32, srqty: 8, date: '01-12-2024'}]}"));
        openReport("retailer", "btnperiodicreport");
        pickDate("in_date", 1, 11, 2024);
        pickDate("out_date", 30, 11, 2024);
        click("subButton");
        assertEquals("Periodical Report from 1-11-2024 to 30-11-2024", text("tvheader"));
        assertEquals("5", text("textnomp"));
        assertEquals("190", text("footertotalpoints"));
        assertEquals("25", text("footerbonuspointspaddy"));
        assertEquals("80", text("footersalesreturns"));
        assertEquals("2", text("footerbagsalesreturns"));
        // 110 is 190 - 80: scanned points less the returned packs' points, before the bonus and
        // brought points are added.
        assertEquals("110", text("footerrecalculatedpoints"));
        assertEquals("1000", text("footerrecalculatedbrought"));
        assertEquals("1135", text("footerfinalpoints"));
    }

    /**
     * An acknowledged order of two buckets at 150 points totals 300 points, so the balance is 1215
     * - 300 = 915.
     */
    @Test
    public void redemptionReportShowsTheOrderAndPoints() throws Exception {
        order("{giftid: 2, giftname: 'Steel Bucket', giftimg: 'bucket', giftpoint: 150, giftqty: 2, gifttotpts: 300,"
                + " giftackflg: 1, giftackdate: '02-01-2025', giftbrands: []}");
        openReport("retailer", "btnredemptionreport");
        assertEquals("Steel Bucket", text("textproduct"));
        assertEquals("300", text("textpoints"));
        assertEquals("Yes", text("textack"));
        assertEquals("300", text("footertextredpoints"));
        assertEquals("1215", text("footertexttotschmedpoints"));
        assertEquals("915", text("footertextbalpoints"));
    }

    /**
     * Logs in as a second retailer by mobile and password, not through loginAs. That retailer's
     * table lists PS-Kaveri varieties.
     */
    @Test
    public void pointsTableListsTheVarietiesOfCompanyPs() throws Exception {
        app.launch();
        app.logIn("9000000002", "ret2345");
        click("pointsTableBtn");
        assertEquals("PS-Kaveri", text("textvariety"));
        assertEquals("25", text("textnomp"));
        assertEquals("55.5", text("textkgs"));
    }

    /** Coupons the retailer scanned today. */
    private void scanToday(String... codes) {
        // The date is passed in ISO yyyy-MM-dd form from LocalDate.toString(), not the dd-MM-yyyy
        // form of TODAY.
        for (String code : codes) scanned(code, RETAILER, "V", LocalDate.now().toString());
    }
}
