/*
 * Checks the retailer visit in two tests. In the first, the salesperson scans a retailer QR,
 * enters the OTP the server recorded for that retailer's mobile, then scans a coupon. The test
 * asserts that the points shown match the rise in the retailer's stored balance. The second runs
 * the codes that must be refused, each leaving the scanner open. It then checks that a retailer
 * who has no app login gets its OTP on its registered mobile.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.common.OTPActivity;

/** The retailer visit: the retailer's QR, the OTP sent to the retailer, then coupons scanned on its behalf. */
public class SalesVisitTest extends AppTest {

    /**
     * Reads the balpoints field that redemption gives for the mobile. It is read before and after
     * a scan to measure the credit.
     */
    private int balance(String mobile) {
        return redemption(mobile).get("balpoints").getAsInt();
    }

    private void scanner() throws Exception {
        click("btnscanner");
        assertEquals(ScannerActivity.class, app.current().getClass());
    }

    @Test
    public void theRetailersOtpOpensTheVisitAndItsCouponsAreCreditedToIt() throws Exception {
        // The balance is taken before logging in, so the difference covers only the coupon scanned
        // below (30 points).
        int before = balance("9000000001");
        loginAs("salesperson");
        scanner();
        app.showToCamera("RQV0001");
        assertEquals(OTPActivity.class, app.current().getClass());
        app.type("et_otp", server.lastOtp("9000000001"));
        click("btn_submit");
        assertEquals(ScanSuccessSalesPActivity.class, app.current().getClass());
        assertEquals("Retailer : Asha Traders", text("tv_retname"));
        click("scannerButton");
        app.showToCamera("CPV0001");
        assertEquals(ScanSuccessSalesPActivity.class, app.current().getClass());
        assertEquals("30", text("tv_schemepoints"));
        assertEquals("VNR-2245", text("tv_variety"));
        assertEquals(before + 30, balance("9000000001"));
    }

    @Test
    public void onlyALiveRetailerOfTheCompanyIsSentAnOtp() throws Exception {
        loginAs("salesperson");
        // Each pair is a scanned code and the toast it must produce.
        String[][] refused = {{"RQX9999", "Invalid retailer QR code"}, {"RQP0002", "Invalid retailer QR code"},
                {"RQV0106", "This retailer has been discontinued"}};
        for (String[] code : refused) {
            scanner();
            app.showToCamera(code[0]);
            assertEquals(code[1], toast());
            assertEquals(ScannerActivity.class, app.current().getClass());
            // Back, then one step, returns to the hub, because scanner() opens the scanner through
            // the hub's btnscanner.
            app.current().onBackPressed();
            app.step();
        }
        // a retailer of the registry who is no app user gets the OTP on its registered mobile
        scanner();
        app.showToCamera("RQV0105");
        assertEquals(OTPActivity.class, app.current().getClass());
        // The OTP goes to 9100000101, the registered mobile of the retailer behind RQV0105.
        assertNotNull(server.lastOtp("9100000101"));
    }
}
