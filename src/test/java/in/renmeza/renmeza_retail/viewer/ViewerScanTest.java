/*
 * Covers a PS viewer's scan of a retailer in one test. The SO scans Bharat Agro's QR and enters
 * the OTP recorded for its mobile. The test then scans the same coupon twice and checks that only
 * the first scan shows points and that the store holds one scan for that mobile.
 */
package in.renmeza.renmeza_retail.viewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.vnrviewer.ViewerScanSuccessActivity;

/** A PS viewer scans a retailer's QR, gets the retailer's OTP, then scans coupons on his behalf. */
public class ViewerScanTest extends AppTest {

    @Test
    public void couponsAreCreditedToTheVerifiedRetailerOnce() throws Exception {
        loginAs("SO");
        // RQP0002 is Bharat Agro's QR, so the OTP is taken from 9000000002.
        scanFrom("btnscanner", "RQP0002");
        app.type("et_otp", server.lastOtp("9000000002"));
        click("btn_submit");
        assertEquals(ViewerScanSuccessActivity.class, app.current().getClass());
        assertEquals("Retailer : Bharat Agro", text("tv_retname"));
        scanFrom("scannerButton", "CPP0001");
        assertEquals("Cotton", text("tv_crop"));
        assertEquals("25", text("tv_schemepoints"));
        // The repeat scan shows no points, and the count below proves the coupon was credited only
        // once.
        scanFrom("scannerButton", "CPP0001");
        assertEquals("", text("tv_schemepoints"));
        int credited = 0;
        // Counts the stored retail scans whose mobile1 is Bharat Agro's.
        for (com.google.gson.JsonElement e : server.store.array("retail", "scans")) {
            if (e.getAsJsonObject().get("mobile1").getAsString().equals("9000000002")) credited++;
        }
        assertEquals(1, credited);
    }
}
