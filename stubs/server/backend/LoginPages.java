// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the login pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.top;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's login pages (LoginActivity, OTPActivity, the logouts of the homes,
 * NotificationTestActivity): log in by mobile and password or by a live session, device codes,
 * forgotten password, acceptance of the app terms and of a company's scheme T&C, login and
 * retailer OTPs, logout, push token registration. Users and companies: data/users.json.
 */
class LoginPages {

    private final Store store;

    LoginPages(BackendServer server) {
        store = server.store;
        server.page(this::login, ApiEndpoints.loginPage);
        server.page(this::deviceCode, ApiEndpoints.deviceCodePage);
        server.page(this::forgotPassword, ApiEndpoints.forgotPassPage);
        server.page(this::acceptAppTerms, ApiEndpoints.appUserAgreementPage);
        server.page(this::acceptSchemeTerms, ApiEndpoints.userAgreementPage);
        server.page(this::verifyOtp, ApiEndpoints.otpPage);
        server.page(this::resendOtp, ApiEndpoints.resendOtpPage);
        server.page(this::logout, ApiEndpoints.logoutPage);
        server.page(this::registerDevice, ApiEndpoints.registerDevicePage);
    }

    /**
     * mobile1 + password (a new session on deviceid), or mobile1 "" + password "" + sessionid +
     * deviceid (auto-login: only a live session of that device). A user with otpreq "yes" is sent
     * an OTP, and the session serves other pages only once it is verified (otpPage).
     */
    private String login(Form f) {
        JsonObject user;
        Store.Session session;
        if (f.get("mobile1").isEmpty() && f.get("password").isEmpty()) {
            session = store.session(f.get("sessionid"), "");
            if (session == null || !session.deviceid.equals(f.get("deviceid"))) return fail(STALE);
            user = store.user(session.mobile);
        } else {
            user = store.user(f.get("mobile1").trim());
            if (user == null) return fail("This mobile number is not registered");
            if (!str(user, "password").equals(f.get("password"))) return fail("Incorrect password, please try again");
            session = store.newSession(str(user, "mobile1"), f.get("deviceid"));
        }
        boolean otp = str(user, "otpreq").trim().equalsIgnoreCase("yes");
        session.verified = !otp;
        if (otp) store.issueOtp(str(user, "mobile1"), "to log in");

        JsonArray comparray = new JsonArray();
        boolean allAccepted = true;
        for (JsonElement e : user.getAsJsonArray("companies")) {
            JsonObject uc = e.getAsJsonObject();
            String code = str(uc, "compcode");
            JsonObject c = store.company(code);
            allAccepted &= str(uc, "tncflg").equals("1");
            comparray.add(obj("compcode", code,
                    "primarycolor", str(c, "primarycolor"), "secondcolor", str(c, "secondcolor"),
                    "compterms", str(c, "compterms"),
                    "retqrcode", uc.has("retqrcode") ? str(uc, "retqrcode") : str(user, "retqrcode"),
                    "oprextflg", str(c, "oprextflg"), "compflg", str(c, "compflg"),
                    "redeemflg", str(c, "redeemflg"), "redackflg", str(c, "redackflg"),
                    "unreadcount", store.unreadCount(str(user, "mobile1"), code)));
        }
        JsonObject answer = obj("name", str(user, "name"), "role", str(user, "role"),
                "mobile1", str(user, "mobile1"), "sessionid", session.id, "otpreq", str(user, "otpreq"),
                "oprstate", str(user, "oprstate"), "oprloc", str(user, "oprloc"),
                "retqrcode", str(user, "retqrcode"), "territory", str(user, "territory"),
                "rolesh", str(user, "rolesh"), "oprid", str(user, "oprid"),
                // the scheme T&C counts as accepted when every company of the user has it accepted
                "tncflg", allAccepted ? "1" : "0", "apptncflg", str(user, "apptncflg"),
                "password", str(user, "password"), "gpsflg", str(user, "gpsflg"),
                "compflg", user.get("compflg").getAsInt(), "noteaccess", str(user, "noteaccess"),
                "rettype", str(user, "rettype"), "srcloseflg", str(user, "srcloseflg"),
                "comparray", comparray);
        return ok(answer);
    }

    /** A device code for a phone that gives no id of its own. */
    private String deviceCode(Form f) {
        return ok(obj("devicecode", store.newDeviceCode()));
    }

    /** Sends the password of the registered mobile by SMS. */
    private String forgotPassword(Form f) {
        JsonObject user = store.user(f.get("mobile1").trim());
        if (user == null) return fail("This mobile number is not registered");
        store.sms(str(user, "mobile1"), "Your password is " + str(user, "password"));
        return ok(obj("message", "Your password has been sent to your registered mobile number",
                "mobile1", str(user, "mobile1")));
    }

    /** The app's Terms of Use (the app sends compcode "V" whatever the company): apptncflg becomes "1". */
    private String acceptAppTerms(Form f) {
        JsonObject user = store.user(f.get("mobile1"));
        if (user == null) return fail("This mobile number is not registered");
        user.addProperty("apptncflg", "1");
        return ok("Terms of use accepted");
    }

    /** The scheme T&C of one company: the user's tncflg for it becomes "1". */
    private String acceptSchemeTerms(Form f) {
        JsonObject user = store.user(f.get("mobile1"));
        if (user == null) return fail("This mobile number is not registered");
        JsonObject uc = store.userCompany(user, f.get("compcode"));
        if (uc == null) return fail("You are not registered with company " + f.get("compcode"));
        uc.addProperty("tncflg", "1");
        return ok("Terms and conditions accepted");
    }

    /**
     * retBar "": the login OTP of mobile1 for its session (which then becomes verified). Else the
     * OTP sent to the retailer whose QR code is retBar, for a verified session.
     */
    private String verifyOtp(Form f) {
        Store.Session session = store.session(f.get("sessionid"), f.get("mobile1"));
        if (session == null) return fail(STALE);
        String retBar = f.get("retBar");
        if (retBar.isEmpty()) {
            String refused = store.checkOtp(session.mobile, f.get("otp"));
            if (refused != null) return fail(refused);
            session.verified = true;
            return ok("OTP verified");
        }
        if (!session.verified) return fail(STALE);
        String retailer = store.mobileOfQr(retBar);
        if (retailer == null) return fail("No retailer has the QR code " + retBar);
        String refused = store.checkOtp(retailer, f.get("otp"));
        if (refused != null) return fail(refused);
        session.retBar = retBar;
        return ok("Retailer verified");
    }

    /** A new OTP: to the session's user (retBar "") or to the retailer whose QR code is retBar. */
    private String resendOtp(Form f) {
        Store.Session session = store.session(f.get("sessionid"), f.get("mobile1"));
        if (session == null) return fail(STALE);
        String retBar = f.get("retBar");
        if (retBar.isEmpty()) {
            store.issueOtp(session.mobile, "to log in");
        } else {
            String retailer = store.mobileOfQr(retBar);
            if (retailer == null || !session.verified) return fail(retailer == null ? "No retailer has the QR code " + retBar : STALE);
            store.issueOtp(retailer, "for the visit of your salesperson");
        }
        return ok("OTP has been sent to the registered mobile number");
    }

    /** Ends the session (if still live); a user whose session has already ended is logged out too. */
    private String logout(Form f) {
        if (store.user(f.get("mobile1")) == null) return fail("This mobile number is not registered");
        if (store.session(f.get("sessionid"), f.get("mobile1")) != null) store.sessions.remove(f.get("sessionid"));
        return ok("You have been logged out");
    }

    /** The push token of a device (email = the user's mobile); the app reads a top-level message. */
    private String registerDevice(Form f) {
        if (f.get("email").isEmpty() || f.get("token").isEmpty()) return fail("Email and token are required");
        store.tokens.put(f.get("email"), f.get("token"));
        return top(obj("message", "Device registered successfully"));
    }
}
