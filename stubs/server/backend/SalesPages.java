// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the salesperson's retailer pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's pages of the salesperson's retailer work (SalesPersonHomeFragment,
 * ScannerActivity, AddRetailerActivity, EditRetailerActivity, VerifyRetailerActivity,
 * DiscontinueRetailerActivity, SelectRetInfoActivity and the lists; the viewer's retailer QR scan):
 * the retailer's QR visit (OTP to the retailer), the dashboard counts, the area and distributor
 * lists, adding, editing, verifying and discontinuing retailers, with their photos.
 *
 * data/retailers.json, the retailer registry: {"states": [{name, code}], "territories": [{name,
 * state}], "districts": [{name, state}], "locations": [{name, territory, district}],
 * "distributors": [{name, mobile, state, companies: [code]}], "salespersons": [{name, mobile,
 * state, territory, companies}], "nextoprid", "retailers": [{oprid (number), oprname (firm),
 * contactname (proprietor), shortname, oprmobile1, opremail, opr_address, village, tehsil, oprloc
 * (location), oprdistrict, territory, oprstate, opr_pinno, oprdob, oprdoa, androidphone
 * ("Yes"/"No"), oprrettype ("RET"/"DRT"), qrcodes {company code: the retailer's QR code of that
 * company}, spmobile (its salesperson), addedby (who registered a new one), pridist, secdist,
 * delcrop, sales {maize, hybpaddy, respaddy, hybcorn, pearlmillet, hybmustard, resmustard,
 * reswheat}, images {retImageString, vcImageString, sbImageString, aadhaarImageString,
 * pancardImageString, slImageString: file names under images/retailers/, "" if none}, newret
 * (added through the app), status ("pending", "verified", "discontinued"), disconreason, noscanres,
 * lastschbags, lastschbalpoints (bags scanned and points left in the last scheme)}],
 * "discontinuereasons", "noscanreasons"}. The static methods are the registry's accessors, for
 * the other page groups too.
 */
public class SalesPages {

    /** The photo slots of a retailer: the upload part names, also the keys of its "images". */
    private static final String[] PHOTOS = {"retImageString", "vcImageString", "sbImageString", "aadhaarImageString", "pancardImageString", "slImageString"};
    /** The eight annual counter sale quantities, by the names the forms post them under. */
    private static final String[] SALES = {"maize", "hybpaddy", "respaddy", "hybcorn", "pearlmillet", "hybmustard", "resmustard", "reswheat"};

    private final Store store;
    /** The retailer (mobile) whose details each user (mobile) opened last: what a save edits when the mobile was changed. */
    private final Map<String, String> opened = new ConcurrentHashMap<>();

    SalesPages(BackendServer server) {
        store = server.store;
        for (JsonElement e : retailers(store)) {
            JsonObject r = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> qr : r.getAsJsonObject("qrcodes").entrySet()) store.qrMobiles.put(qr.getValue().getAsString(), str(r, "oprmobile1"));
        }
        server.page(this::visit, ApiEndpoints.retQrCodeScanPage, ApiEndpoints.VERIFY_RETAILER);
        server.page(this::retailerChart, ApiEndpoints.newRetListChartPage);
        server.page(this::reconciliation, ApiEndpoints.retListSpredmRepPage);
        server.page(f -> list(f, "statearray", u -> names(array(store, "states"), null, null)), ApiEndpoints.GET_STATES);
        server.page(f -> list(f, "drtarray", u -> people(u, f.get("compcode"), "distributors")), ApiEndpoints.GET_DISTRIBUTORS, ApiEndpoints.drtListPage);
        server.page(f -> list(f, "statearray", u -> people(u, f.get("compcode"), "salespersons")), ApiEndpoints.GET_SALESPERSONS);
        server.page(f -> list(f, "territoryarray", u -> territories(store, f.get("state"))), ApiEndpoints.TERRITORY_LIST_URL, ApiEndpoints.territoryListNewPage);
        server.page(f -> list(f, "districttarray", u -> districts(store, f.get("state"))), ApiEndpoints.DISTRICT_LIST_URL, ApiEndpoints.districtListPage);
        server.page(f -> list(f, "locarray", u -> locations(store, f.get("territory"), f.get("district"))), ApiEndpoints.LOCATION_LIST_URL, ApiEndpoints.territoryWiseLocPage);
        server.page(this::retailerList, ApiEndpoints.RETAILER_LIST);
        server.page(this::details, ApiEndpoints.existingRetDetailsPage);
        server.page(this::add, ApiEndpoints.addRetailerPage);
        server.page(this::save, ApiEndpoints.saveRetailerPage);
        server.page(this::verify, ApiEndpoints.existingRetUpdatePage);
        server.page(this::reasons, ApiEndpoints.DISCONTINUE_REASON_LIST);
        server.page(this::discontinue, ApiEndpoints.DISCONTINUE_RETAILER);
    }

    // ---- the registry's accessors

    /** Every retailer record of the registry. */
    public static JsonArray retailers(Store store) {
        return array(store, "retailers");
    }

    /** The retailer whose mobile this is, or null. */
    public static JsonObject retailer(Store store, String mobile) {
        return Store.find(retailers(store), "oprmobile1", mobile);
    }

    /** The retailer whose QR code (of any company) this is, or null. */
    public static JsonObject retailerOfQr(Store store, String qr) {
        for (JsonElement e : retailers(store)) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().getAsJsonObject("qrcodes").entrySet()) {
                if (c.getValue().getAsString().equals(qr)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The retailers of the company in the area, discontinued ones too (their "status" says so);
     * a territory, district or location that is "", "ALL" or "Select" stands for any.
     */
    public static List<JsonObject> retailersIn(Store store, String compcode, String territory, String district, String location) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : retailers(store)) {
            JsonObject r = e.getAsJsonObject();
            if (ofCompany(r, compcode) && is(r, "territory", territory) && is(r, "oprdistrict", district) && is(r, "oprloc", location)) list.add(r);
        }
        return list;
    }

    /** The retailers of the company that the salesperson (mobile) serves or has registered. */
    public static List<JsonObject> retailersOf(Store store, String mobile, String compcode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : retailersIn(store, compcode, "", "", "")) {
            if (str(r, "spmobile").equals(mobile) || str(r, "addedby").equals(mobile)) list.add(r);
        }
        return list;
    }

    /** The names of the state's territories (every territory for "", "ALL" or "Select"). */
    public static List<String> territories(Store store, String state) {
        return names(array(store, "territories"), "state", state);
    }

    /** The names of the state's districts. */
    public static List<String> districts(Store store, String state) {
        return names(array(store, "districts"), "state", state);
    }

    /** The names of the locations of the territory in the district (any district for "", "ALL" or "Select"). */
    public static List<String> locations(Store store, String territory, String district) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(store, "locations")) {
            JsonObject l = e.getAsJsonObject();
            if (is(l, "territory", territory) && is(l, "district", district)) list.add(str(l, "name"));
        }
        return list;
    }

    /** A retailer as the lists show it, with extra fields (name, value pairs). */
    public static JsonObject row(JsonObject r, Object... more) {
        JsonObject row = obj("oprname", str(r, "oprname"), "contactname", str(r, "contactname"), "oprloc", str(r, "oprloc"),
                "oprdistrict", str(r, "oprdistrict"), "oprmobile", str(r, "oprmobile1"), "oprid", str(r, "oprid"), "oprtype", str(r, "oprrettype"));
        JsonObject extra = obj(more);
        for (String k : extra.keySet()) row.add(k, extra.get(k));
        return row;
    }

    /** True if the retailer belongs to the company (has its QR code); any company for "". */
    public static boolean ofCompany(JsonObject retailer, String compcode) {
        return compcode.isEmpty() || retailer.getAsJsonObject("qrcodes").has(compcode);
    }

    // ---- pages

    /**
     * The retailer's QR code scanned at the shop (barcode): for a live session, an OTP is sent to
     * the retailer's mobile (OTPActivity then checks it, LoginPages.verifyOtp); answers its name.
     */
    private String visit(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject r = retailerOfQr(store, f.get("barcode").trim());
        if (r == null || !ofCompany(r, f.get("compcode"))) return fail("Invalid retailer QR code");
        if (str(r, "status").equals("discontinued")) return fail("This retailer has been discontinued");
        store.issueOtp(str(r, "oprmobile1"), "for the visit of your salesperson");
        return ok(obj("name", str(r, "oprname"), "message", "OTP has been sent to the retailer's registered mobile number"));
    }

    /** The dashboard's retailer counts of the user: existing and new ones, verified, discontinued, with targets. */
    private String retailerChart(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        int[] n = new int[7];
        for (JsonObject r : retailersOf(store, str(user, "mobile1"), f.get("compcode"))) {
            String status = str(r, "status");
            int base = r.get("newret").getAsBoolean() ? 0 : 3;
            if (base == 0 && status.equals("discontinued")) continue;
            n[base]++;
            if (status.equals("verified")) n[base + 1]++;
            if (status.equals("discontinued")) n[5]++;
            if (status.equals("verified") && hasTarget(r)) n[base == 0 ? 2 : 6]++;
        }
        return ok(obj("retchartarray", obj("totalnewret", n[0], "newretvfy", n[1], "totalnewrettarget", n[2],
                "totalextret", n[3], "extretvfy", n[4], "totalextretdiscon", n[5], "totalextrettarget", n[6])));
    }

    /**
     * The user's sales reconciliation counts (the dashboard: retchartarray) and, for the area
     * posted (the redemption report: territory, district, location), its retailers' points (array).
     */
    private String reconciliation(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        int total = 0, complete = 0;
        for (JsonObject r : retailersOf(store, str(user, "mobile1"), f.get("compcode"))) {
            if (str(r, "status").equals("discontinued")) continue;
            total++;
            if (returnComplete(r)) complete++;
        }
        JsonArray array = new JsonArray();
        if (f.has("territory")) {
            for (JsonObject r : retailersIn(store, f.get("compcode"), f.get("territory"), f.get("district"), f.get("location"))) {
                if (!str(r, "status").equals("discontinued")) array.add(redemption(r, f.get("compcode")));
            }
        }
        return ok(obj("retchartarray", obj("totalret", total, "srcomlete", complete, "srending", total - complete), "array", array));
    }

    /** For a live session, the names under the key, with the message the screens require. */
    private String list(Form f, String key, Function<JsonObject, List<String>> names) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        return BackendServer.names(key, names.apply(user));
    }

    /** The company's retailers (not discontinued) of the territory, district and location. */
    private String retailerList(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : retailersIn(store, f.get("compcode"), f.get("territory"), f.get("district"), f.get("location"))) {
            String status = str(r, "status");
            if (status.equals("discontinued")) continue;
            array.add(row(r, "msgline1", "Status : " + Character.toUpperCase(status.charAt(0)) + status.substring(1),
                    "msgline2", "Last scheme : " + str(r, "lastschbags") + " bags scanned, " + str(r, "lastschbalpoints") + " points left",
                    "totbagsscn", str(r, "lastschbags"), "lastschbalpoints", str(r, "lastschbalpoints")));
        }
        if (array.size() == 0) return fail("No retailers found");
        return ok(obj("array", array));
    }

    /** One retailer's record (retmobileno), as Edit and Verify fill their forms from it. */
    private String details(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonObject r = retailer(store, f.get("retmobileno"));
        if (r == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        opened.put(str(user, "mobile1"), f.get("retmobileno"));
        JsonObject sp = person(str(r, "spmobile"));
        JsonObject spUser = store.user(str(r, "spmobile"));
        JsonObject row = obj("oprid", r.get("oprid").getAsInt(), "oprname", str(r, "oprname"), "contactname", str(r, "contactname"),
                "shortname", str(r, "shortname"), "oprstate", str(r, "oprstate"), "oprstatecode", stateCode(str(r, "oprstate")),
                "oprdistrict", str(r, "oprdistrict"), "oprloc", str(r, "oprloc"), "oprmobile1", str(r, "oprmobile1"),
                "opremail", str(r, "opremail"), "spid", spUser == null ? "" : str(spUser, "oprid"),
                "spname", sp == null ? "" : str(sp, "name"), "oprrole", "retailer", "oprstatus", str(r, "status"),
                "androidphone", str(r, "androidphone"), "oprdob", str(r, "oprdob"), "oprdoa", str(r, "oprdoa"),
                "oprrettype", str(r, "oprrettype"), "oprlinktodrt", str(r, "pridist"), "oprdrtname", str(r, "secdist"),
                "opr_address", str(r, "opr_address"), "opr_pinno", str(r, "opr_pinno"));
        for (String p : PHOTOS) row.addProperty(p, str(r.getAsJsonObject("images"), p));
        JsonArray array = new JsonArray();
        array.add(row);
        return ok(obj("array", array));
    }

    /** A new retailer (multipart, AddRetailerActivity): pending, of the salesperson posted (spname "name-mobile"). */
    private String add(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return upload(true, STALE);
        String mobile = f.get("mobile").trim();
        if (retailer(store, mobile) != null) return upload(true, "A retailer with the mobile number " + mobile + " is already registered");
        if (photo(f, "retImageString") == null) return upload(true, "Take Retailer Photo");
        String sp = f.get("spname").substring(f.get("spname").lastIndexOf('-') + 1);
        JsonObject person = person(sp);
        String territory = str(person == null ? user : person, "territory");
        int oprid = store.data("retailers").get("nextoprid").getAsInt();
        store.data("retailers").addProperty("nextoprid", oprid + 1);
        JsonObject r = obj("oprid", oprid, "oprname", f.get("firmname"), "contactname", f.get("propname"),
                "shortname", "", "oprmobile1", mobile, "opremail", f.get("e_mail"), "opr_address", f.get("address"),
                "village", f.get("village"), "tehsil", f.get("tehsil"), "oprloc", f.get("village"), "oprdistrict", f.get("district"),
                "territory", territory, "oprstate", f.get("state"), "opr_pinno", f.get("pincode"), "oprdob", f.get("dob"),
                "oprdoa", f.get("doma"), "androidphone", f.get("androidsts"), "oprrettype", f.get("bustype"),
                "qrcodes", obj(f.get("compcode"), String.format("RQ%s%04d", f.get("compcode"), oprid)),
                "spmobile", person == null ? "" : sp, "addedby", str(user, "mobile1"),
                "pridist", dist(f.get("pridist")), "secdist", dist(f.get("secdist")), "delcrop", f.get("delcrop"),
                "sales", new JsonObject(), "images", new JsonObject(), "newret", true, "status", "pending",
                "disconreason", "", "noscanres", "", "lastschbags", "0", "lastschbalpoints", "0");
        for (String s : SALES) r.getAsJsonObject("sales").addProperty(s, f.get(s));
        for (String p : PHOTOS) r.getAsJsonObject("images").addProperty(p, "");
        storePhotos(r, f, null);
        if (locations(store, territory, f.get("district")).stream().noneMatch(l -> l.equalsIgnoreCase(f.get("village")))) {
            array(store, "locations").add(obj("name", f.get("village"), "territory", territory, "district", f.get("district")));
        }
        retailers(store).add(r);
        store.qrMobiles.put(String.format("RQ%s%04d", f.get("compcode"), oprid), mobile);
        return upload(false, "Retailer " + f.get("firmname") + " added successfully");
    }

    /**
     * The edit of a retailer (multipart, EditRetailerActivity). The form names no retailer: it is
     * the one whose details the user opened last (the form is filled from them), else the one with
     * the mobile posted. Photo slots whose status is "Yes" take the photo sent.
     */
    private String save(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return upload(true, STALE);
        String mobile = f.get("mobile").trim();
        JsonObject r = retailer(store, opened.getOrDefault(str(user, "mobile1"), ""));
        if (r == null) r = retailer(store, mobile);
        if (r == null) return upload(true, "No retailer has the mobile number " + mobile);
        if (!str(r, "oprmobile1").equals(mobile) && retailer(store, mobile) != null) {
            return upload(true, "A retailer with the mobile number " + mobile + " is already registered");
        }
        changeMobile(r, mobile);
        set(r, "contactname", f.get("propname"), "opr_address", f.get("address"), "tehsil", f.get("tehsil"),
                "opr_pinno", f.get("pincode"), "oprdob", date(f, "dob", r, "oprdob"), "oprdoa", date(f, "doma", r, "oprdoa"),
                "androidphone", f.get("androidsts"), "opremail", f.get("e_mail"), "delcrop", f.get("delcrop"));
        storePhotos(r, f, "Yes");
        return upload(false, "Retailer information saved successfully");
    }

    /** The verification of an existing retailer (extmobileno): its data as checked at the shop, photos as Base64 JPEG text. */
    private String verify(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject r = retailer(store, f.get("extmobileno"));
        if (r == null) return fail("No retailer has the mobile number " + f.get("extmobileno"));
        if (str(r, "status").equals("discontinued")) return fail("This retailer has been discontinued");
        String mobile = f.get("mobile").trim();
        if (!mobile.equals(str(r, "oprmobile1")) && retailer(store, mobile) != null) {
            return fail("A retailer with the mobile number " + mobile + " is already registered");
        }
        changeMobile(r, mobile);
        set(r, "contactname", f.get("propname"), "opr_address", f.get("address"), "opr_pinno", f.get("pincode"),
                "tehsil", f.get("tehsil"), "oprdob", date(f, "dob", r, "oprdob"), "oprdoa", date(f, "doma", r, "oprdoa"), "androidphone", f.get("androidsts"),
                "opremail", f.get("e_mail"), "delcrop", f.get("delcrop"), "pridist", dist(f.get("pridist")),
                "secdist", dist(f.get("secdist")), "status", "verified");
        for (String s : SALES) r.getAsJsonObject("sales").addProperty(s, f.get(s));
        for (String p : new String[] {"retImageString", "sbImageString", "vcImageString"}) {
            if (!f.get(p).isEmpty()) image(r, p, Base64.getMimeDecoder().decode(f.get(p)));
        }
        return ok("Retailer verified successfully");
    }

    private String reasons(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        return ok(obj("Discontinue", array(store, "discontinuereasons"), "Not Scanned", array(store, "noscanreasons")));
    }

    /** Discontinues the retailer (retmobileno) for the reason given. */
    private String discontinue(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject r = retailer(store, f.get("retmobileno"));
        if (r == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        if (!array(store, "discontinuereasons").contains(new JsonPrimitive(f.get("disconreason")))) {
            return fail("Select Reason For Discontinue");
        }
        set(r, "status", "discontinued", "disconreason", f.get("disconreason"), "noscanres", dist(f.get("noscanres")));
        return ok("Retailer " + str(r, "oprname") + " discontinued");
    }

    /** True if the retailer's target is submitted (data/sales.json "targets", kept by SalesReportPages). */
    private boolean hasTarget(JsonObject r) {
        return salesEntry("targets", r, "Submitted");
    }

    /** True if the retailer's sales reconciliation is complete (data/sales.json "salesreturns"). */
    private boolean returnComplete(JsonObject r) {
        return salesEntry("salesreturns", r, "Complete");
    }

    /** True if data/sales.json's list has an entry of the retailer (retmobileno) with that status. */
    private boolean salesEntry(String list, JsonObject r, String status) {
        for (JsonElement e : store.array("sales", list)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "retmobileno").equals(str(r, "oprmobile1")) && str(o, "status").equalsIgnoreCase(status)) return true;
        }
        return false;
    }

    /** The retailer's row of the redemption report: its points and redemption in the company (RetailerPages). */
    private JsonObject redemption(JsonObject r, String compcode) {
        JsonObject points = new RetailerPages(store).redemption(str(r, "oprmobile1"), compcode);
        JsonObject row = obj("oprname", str(r, "oprname"), "oprloc", str(r, "oprloc"), "oprmobile", str(r, "oprmobile1"));
        for (String k : new String[] {"redeemflg", "cfdtype", "bonuspoints", "cfdpoints", "redeempoints", "balpoints"}) row.add(k, points.get(k));
        return row;
    }

    // ---- helpers

    private static JsonArray array(Store store, String member) {
        return store.array("retailers", member);
    }

    /** The "name" of each record whose member equals the value ("", "ALL" or "Select": all). */
    private static List<String> names(JsonArray records, String member, String value) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : records) {
            if (member == null || is(e.getAsJsonObject(), member, value)) list.add(str(e.getAsJsonObject(), "name"));
        }
        return list;
    }

    /** True if the member equals the value, ignoring case; "", "ALL" and "Select" match anything. */
    private static boolean is(JsonObject o, String member, String value) {
        return value.isEmpty() || value.equalsIgnoreCase("ALL") || value.equalsIgnoreCase("Select") || str(o, member).equalsIgnoreCase(value);
    }

    private String stateCode(String state) {
        for (JsonElement e : array(store, "states")) {
            if (str(e.getAsJsonObject(), "name").equals(state)) return str(e.getAsJsonObject(), "code");
        }
        return "";
    }

    /** The distributors or salespersons ("name-mobile") of the user's state and the company. */
    private List<String> people(JsonObject user, String compcode, String member) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(store, member)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "state").equals(str(user, "oprstate")) && o.getAsJsonArray("companies").contains(new JsonPrimitive(compcode))) {
                list.add(member.equals("salespersons") ? str(o, "name") + "-" + str(o, "mobile") : str(o, "name"));
            }
        }
        return list;
    }

    /** The registry's salesperson with this mobile, or null. */
    private JsonObject person(String mobile) {
        return Store.find(array(store, "salespersons"), "mobile", mobile);
    }

    /** A distributor or reason chosen in a spinner: "" for its "Select". */
    private static String dist(String chosen) {
        return chosen.equalsIgnoreCase("Select") ? "" : chosen;
    }

    /** A date picked anew on the form, else (none picked: "") the one stored, which the forms show beside the picker. */
    private static String date(Form f, String field, JsonObject r, String member) {
        return f.get(field).isEmpty() ? str(r, member) : f.get(field);
    }

    private static void set(JsonObject r, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) r.addProperty(namesAndValues[i], namesAndValues[i + 1]);
    }

    /** A retailer's new mobile: its QR codes now lead to it. */
    private void changeMobile(JsonObject r, String mobile) {
        opened.replaceAll((user, opened) -> opened.equals(str(r, "oprmobile1")) ? mobile : opened);
        r.addProperty("oprmobile1", mobile);
        for (Map.Entry<String, JsonElement> qr : r.getAsJsonObject("qrcodes").entrySet()) store.qrMobiles.put(qr.getValue().getAsString(), mobile);
    }

    /** The last file part of that name, or null. */
    private static Form.Upload photo(Form f, String name) {
        Form.Upload last = null;
        for (Form.Upload u : f.files) if (u.name.equals(name)) last = u;
        return last;
    }

    /** Stores the photos sent for the retailer (only the slots whose status part, e.g. retImageStatus, is the given one, if any). */
    private void storePhotos(JsonObject r, Form f, String status) {
        for (String p : PHOTOS) {
            Form.Upload u = photo(f, p);
            if (u != null && (status == null || f.get(p.replace("String", "Status")).equals(status))) image(r, p, u.bytes);
        }
    }

    /** Stores a photo as images/retailers/OPRID_SLOT.jpg and names it in the retailer's record. */
    private void image(JsonObject r, String slot, byte[] bytes) {
        String name = r.get("oprid").getAsInt() + "_" + slot + ".jpg";
        store.images.put("retailers/" + name, bytes);
        r.getAsJsonObject("images").addProperty(slot, name);
    }

    /** The answer of the two uploads, read by Gson as ApiResult: the message is under "user" either way. */
    private static String upload(boolean error, String message) {
        JsonObject o = JsonParser.parseString(ok(message)).getAsJsonObject();
        o.addProperty("error", error);
        if (error) o.addProperty("error_msg", message);
        return o.toString();
    }
}
