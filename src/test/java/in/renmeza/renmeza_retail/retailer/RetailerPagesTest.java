package in.renmeza.renmeza_retail.retailer;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.BackendServer;
import backend.RetailerPages;

/** The server's own checks of orders and coupons, posted as the app posts them (no screen needed). */
public class RetailerPagesTest {
    private static final String RETAILER = RetailerTest.RETAILER;
    private BackendServer server;

    @Before
    public void start() {
        server = BackendServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void orderIsCheckedAgainAgainstTheCatalogueAndTheBalance() throws Exception {
        String session = logIn(RETAILER, "ret1234");
        server.store.company("V").addProperty("redeemflg", "0");
        assertEquals("Gift redemption is not open", order(session, "1*350*1*350*brand"));
        server.store.company("V").addProperty("redeemflg", "1");
        assertEquals("You Can buy only 1 items of Knapsack Sprayer", order(session, "3*900*2*1800*brand"));
        assertEquals("The points of Wall Clock have changed, please order again", order(session, "1*100*1*100*brand"));
        assertEquals("You Can Redeem Only 450 Points for DTH Recharge", order(session, "4*300*5*500*Tata Sky"));
        assertEquals("You do not have enough points to order gifts", order(session, "3*900*1*900*brand,1*350*1*350*brand"));
        assertEquals(1215, points("balpoints"));
        assertEquals("Success<br>Your gifts are ordered: 1200 points redeemed, 15 points left",
                order(session, "3*900*1*900*brand,5*1*300*300*brand"));
        assertEquals(15, points("balpoints"));
        assertEquals("Your gifts are already redeemed in this scheme", order(session, "2*150*1*150*brand"));
    }

    @Test
    public void couponIsCreditedOnceToTheRetailerTheSalespersonVerified() throws Exception {
        String salesperson = "9000000003", session = logIn(salesperson, "sp3456");
        assertEquals("Please scan and verify the retailer's QR code first", scan(salesperson, session, "RQV0001", "CPV0001"));
        post("resendOtpPage", "mobile1", salesperson, "sessionid", session, "retBar", "RQV0001");
        post("otpPage", "mobile1", salesperson, "sessionid", session, "retBar", "RQV0001", "otp", server.lastOtp(RETAILER));
        assertEquals("Invalid coupon code CPP0001", scan(salesperson, session, "RQV0001", "CPP0001"));
        assertEquals("Coupon scanned successfully: 30 points credited", scan(salesperson, session, "RQV0001", "CPV0001"));
        assertEquals(1215 + 30, points("balpoints"));
        String own = logIn(RETAILER, "ret1234");
        assertEquals("This coupon was already scanned on " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                scan(RETAILER, own, "", "CPV0001"));
        assertEquals(1215 + 30, points("balpoints"));
    }

    private int points(String member) {
        return new RetailerPages(server.store).redemption(RETAILER, "V").get(member).getAsInt();
    }

    private String logIn(String mobile, String password) throws Exception {
        return post("loginPage", "mobile1", mobile, "password", password, "deviceid", "device-" + mobile)
                .getAsJsonObject("user").get("sessionid").getAsString();
    }

    private String order(String session, String giftString) throws Exception {
        return message(post("giftRedOrderPage", "mobile1", RETAILER, "sessionid", session, "deviceid", "device-" + RETAILER,
                "giftString", giftString, "compcode", "V"));
    }

    private String scan(String mobile, String session, String retBar, String coupon) throws Exception {
        return message(post("SCAN_COUPON", "retBar", retBar, "mobile1", mobile, "barcode", coupon, "sessionid", session,
                "deviceid", "device-" + mobile, "compcode", "V"));
    }

    private static String message(JsonObject answer) {
        return answer.get("error").getAsBoolean() ? answer.get("error_msg").getAsString()
                : answer.getAsJsonObject("user").get("message").getAsString();
    }

    /** Posts the form to the page as Volley does and reads the JSON answer. */
    private JsonObject post(String page, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.root() + page).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
