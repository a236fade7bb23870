// Part of the stand-in for the app's backend server (see README, "Stand-ins"): its data, sessions and OTPs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's memory: the tree of every data file (data/NAME.json, seeded at start and
 * changed in place by the pages), plus sessions, OTPs, device codes, device tokens and uploaded
 * images, which live in memory only.
 *
 * data/users.json: {"companies": {CODE: {primarycolor, secondcolor, compterms, oprextflg, compflg,
 * redeemflg, redackflg}}, "users": [{mobile1, password, name, role, rolesh, oprid, oprloc, oprstate,
 * territory, rettype, retqrcode, otpreq, apptncflg, gpsflg, compflg (number), noteaccess,
 * srcloseflg, "companies": [{compcode, tncflg, retqrcode (optional, else the user's)}]}]}.
 * data/notifications.json: {"notes": [{noteid, mobile1, compcode, title, massage, image, createdon,
 * readunreadflg}]}.
 */
public class Store {

    /** A login: its id, bound to the user's mobile and the device; verified once its OTP (if any) is right. */
    public static class Session {
        public final String id, mobile, deviceid;
        public boolean verified;
        /** The QR code of the last retailer whose OTP this session verified ("" if none). */
        public String retBar = "";

        Session(String id, String mobile, String deviceid) {
            this.id = id;
            this.mobile = mobile;
            this.deviceid = deviceid;
        }
    }

    /** How long an OTP is valid: the app counts down three minutes. */
    static final long OTP_MILLIS = 180_000;
    /** Days as the app's date pickers send them (sdate, edate) and as its screens show them. */
    public static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("d-M-yyyy"), SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Data file name (without .json) to its tree. */
    public final Map<String, JsonObject> files = new TreeMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Uploaded images by "FOLDER/NAME" (e.g. "retailers/R1_shop.jpg"), served at /images/FOLDER/NAME. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Retailer QR code to mobile, for retailers that are not app users (the users' own codes are found without it). */
    public final Map<String, String> qrMobiles = new ConcurrentHashMap<>();
    /** Push tokens registered by registerDevicePage, by the mobile/email sent. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> otps = new ConcurrentHashMap<>(); // mobile -> {code, issued millis}
    private final Map<String, String> lastOtps = new ConcurrentHashMap<>();
    private int deviceCodes;

    /** The data folder: the system property renmeza.data, else stubs/server/data (from the project root). */
    public static File dataFolder() {
        return new File(System.getProperty("renmeza.data", "stubs/server/data"));
    }

    static Store load(File folder) throws IOException {
        Store store = new Store();
        File[] list = folder.listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) throw new IOException("no data folder " + folder.getAbsolutePath());
        for (File f : list) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            store.files.put(f.getName().substring(0, f.getName().length() - 5), JsonParser.parseString(text).getAsJsonObject());
        }
        return store;
    }

    /** The tree of data/NAME.json (an empty one, kept, if there is no such file). */
    public JsonObject data(String name) {
        return files.computeIfAbsent(name, n -> new JsonObject());
    }

    /** A member array of a data file, created empty if absent. */
    public JsonArray array(String file, String member) {
        JsonObject root = data(file);
        if (!root.has(member)) root.add(member, new JsonArray());
        return root.getAsJsonArray(member);
    }

    // ---- users and companies

    public JsonArray users() {
        return array("users", "users");
    }

    /** The user with this mobile1, or null. */
    public JsonObject user(String mobile) {
        return find(users(), "mobile1", mobile);
    }

    /** The company's settings (colours, flags, terms), or null. */
    public JsonObject company(String code) {
        JsonObject companies = data("users").getAsJsonObject("companies");
        return companies == null || !companies.has(code) ? null : companies.getAsJsonObject(code);
    }

    /** The user's entry for the company (compcode, tncflg, ...), or null if not of that company. */
    public JsonObject userCompany(JsonObject user, String code) {
        for (JsonElement e : user.getAsJsonArray("companies")) {
            if (str(e.getAsJsonObject(), "compcode").equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The mobile of the retailer whose QR code this is (a user's own code, or one in qrMobiles), or null. */
    public String mobileOfQr(String qr) {
        if (qr.isEmpty()) return null;
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "retqrcode").equals(qr)) return str(u, "mobile1");
            for (JsonElement c : u.getAsJsonArray("companies")) {
                if (str(c.getAsJsonObject(), "retqrcode").equals(qr)) return str(u, "mobile1");
            }
        }
        return qrMobiles.get(qr);
    }

    /** Unread notifications of the user in the company (data/notifications.json). */
    public int unreadCount(String mobile, String compcode) {
        int n = 0;
        for (JsonElement e : array("notifications", "notes")) {
            JsonObject note = e.getAsJsonObject();
            if (str(note, "mobile1").equals(mobile) && str(note, "compcode").equalsIgnoreCase(compcode)
                    && note.get("readunreadflg").getAsInt() == 0) n++;
        }
        return n;
    }

    // ---- sessions

    /** A new session of the user on the device; it ends the user's earlier sessions. */
    public Session newSession(String mobile, String deviceid) {
        sessions.values().removeIf(s -> s.mobile.equals(mobile));
        Session s = new Session(Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()), mobile, deviceid);
        sessions.put(s.id, s);
        return s;
    }

    /** The live session with this id whose user is the mobile (any user when mobile is ""), or null. */
    public Session session(String id, String mobile) {
        Session s = id.isEmpty() ? null : sessions.get(id);
        return s != null && (mobile.isEmpty() || s.mobile.equals(mobile)) ? s : null;
    }

    /**
     * The user a page after login runs for: that of the form's live session which has passed its
     * OTP, found by its sessionid, or when none is sent, by mobile1 and deviceid; null if none.
     */
    public JsonObject liveUser(Form f) {
        for (Session s : sessions.values()) {
            boolean mine = f.get("sessionid").isEmpty()
                    ? s.mobile.equals(f.get("mobile1")) && s.deviceid.equals(f.get("deviceid"))
                    : s.id.equals(f.get("sessionid")) && (f.get("mobile1").isEmpty() || s.mobile.equals(f.get("mobile1")));
            if (mine && s.verified) return user(s.mobile);
        }
        return null;
    }

    // ---- SMS and OTPs

    /** "Sends" an SMS: prints it. */
    public void sms(String mobile, String text) {
        System.out.println("[server] SMS to " + mobile + ": " + text);
    }

    /** Issues a new 6-digit OTP to the mobile by SMS (replacing any earlier one) and returns it. */
    public String issueOtp(String mobile, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(mobile, new String[] {code, Long.toString(System.currentTimeMillis())});
        lastOtps.put(mobile, code);
        sms(mobile, code + " is your OTP " + purpose + ". It is valid for 3 minutes.");
        return code;
    }

    /** Checks the OTP of the mobile; a right one is used up. Returns null if right, else the refusal. */
    public String checkOtp(String mobile, String otp) {
        String[] issued = otps.get(mobile);
        if (issued == null) return "No OTP is pending, please resend OTP";
        if (System.currentTimeMillis() - Long.parseLong(issued[1]) > OTP_MILLIS) {
            otps.remove(mobile);
            return "OTP expired, please resend OTP";
        }
        if (!issued[0].equals(otp.trim())) return "Invalid OTP";
        otps.remove(mobile);
        return null;
    }

    /** The last OTP sent to the mobile (null if none), as the person reads it in the SMS. */
    public String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    /** A device code not issued before. */
    public synchronized String newDeviceCode() {
        return String.format("RMZ%08d", ++deviceCodes);
    }

    /** The days sdate..edate of the form (d-M-yyyy; edate "" or absent: the day sdate), or null if not dates. */
    public static LocalDate[] days(Form f) {
        try {
            LocalDate from = LocalDate.parse(f.get("sdate").trim(), PICKED);
            return new LocalDate[] {from, f.get("edate").trim().isEmpty() ? from : LocalDate.parse(f.get("edate").trim(), PICKED)};
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The first element whose members have the values (compared as text, ignoring case), or null. */
    public static JsonObject find(JsonArray array, String... membersAndValues) {
        for (JsonElement e : array) {
            boolean all = true;
            for (int i = 0; i < membersAndValues.length; i += 2) {
                all &= str(e.getAsJsonObject(), membersAndValues[i]).equalsIgnoreCase(membersAndValues[i + 1]);
            }
            if (all) return e.getAsJsonObject();
        }
        return null;
    }

    /** The member as text, "" if absent or null. */
    public static String str(JsonObject o, String member) {
        JsonElement e = o.get(member);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
