// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the cnf's and the admin's pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.SHOWN;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's pages of the cnf (seed transfer) and the admin: activation and
 * deactivation of seed-bag barcodes, a bag's status, the consignments dispatched to and received
 * from parties, the transfer reports, and the admin's look-up of a retailer by its QR code.
 *
 * data/transfer.json: {"parties": [{name, mobile, type (CNF|DRT), state}], "bags": [{barcode,
 * compcode, crop, variety, lotno, ups (pack size), kgs, points, activestate (Active|Inactive), holder
 * (mobile; "" in transit)}], "scans": [{barcode, mobile, scantype (activate|deactivate), date
 * (yyyy-MM-dd)}], "nexttrid", "consignments": [{trid, mobile (who made it), mode (dispatch|recieve),
 * partymobile, state, torole, varietylist, bags [barcodes], status (open|dispatched|received),
 * date}]}. The retailers (for the admin): SalesPages' registry.
 */
class TransferPages {

    private final Store store;
    private final RetailerPages coupons;

    TransferPages(BackendServer server) {
        store = server.store;
        coupons = new RetailerPages(store);
        server.page(this::scan, ApiEndpoints.barcodeScanPage);
        server.page(this::status, ApiEndpoints.barcodeStatusPage);
        server.page(this::report, ApiEndpoints.cnfDailyReportPage, ApiEndpoints.retDailyReportPageDummy);
        server.page(this::pending, ApiEndpoints.cnfHomeListPage);
        server.page(this::states, ApiEndpoints.cnfStateListPage);
        server.page(this::varieties, ApiEndpoints.cnfVarietyListPage);
        server.page(this::parties, ApiEndpoints.cnfPartyListPage);
        server.page(this::bagList, ApiEndpoints.cnfTransCanListPage);
        server.page(this::finalSubmit, ApiEndpoints.cnfFinalSubmitPage);
        server.page(this::retailerOfQr, ApiEndpoints.qrCodeScanAdminPage);
    }

    /**
     * Without scantype: a retailer's coupon scan (RetailerPages). Else a seed bag scanned by the
     * cnf: activate / deactivate it, or add it to / remove it from a consignment (addbag /
     * removebag; a consignment is made by its first bag, trid "0").
     */
    private String scan(Form f) {
        if (!f.has("scantype")) return coupons.scanCoupon(f);
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String type = f.get("scantype").toLowerCase();
        if (type.equals("addbag") || type.equals("removebag")) return packBag(f, user, type.equals("addbag"));
        JsonObject bag = bag(f.get("barcode"));
        if (bag == null) return fail("Invalid barcode " + f.get("barcode"));
        boolean activate = type.equals("activate");
        if (!activate && !type.equals("deactivate")) return fail("Unknown scan type " + f.get("scantype"));
        if (str(bag, "activestate").equals(activate ? "Active" : "Inactive")) {
            return fail("Barcode " + str(bag, "barcode") + " is already " + (activate ? "active" : "inactive"));
        }
        bag.addProperty("activestate", activate ? "Active" : "Inactive");
        store.array("transfer", "scans").add(obj("barcode", str(bag, "barcode"), "mobile", str(user, "mobile1"),
                "scantype", type, "date", LocalDate.now().toString()));
        return ok(obj("crop", str(bag, "crop"), "variety", str(bag, "variety"), "ups", str(bag, "ups"),
                "scantype", f.get("scantype"), "barcode", str(bag, "barcode"), "cnfid", str(user, "oprid"),
                "message", "Barcode " + str(bag, "barcode") + (activate ? " activated" : " deactivated")));
    }

    /** A bag's details and its state (activestate: Active / Inactive). */
    private String status(Form f) {
        JsonObject bag = bag(f.get("barcode"));
        if (bag == null) return fail("Invalid barcode " + f.get("barcode"));
        return ok(obj("crop", str(bag, "crop"), "variety", str(bag, "variety"), "ups", str(bag, "ups"),
                "barcode", str(bag, "barcode"), "activestate", str(bag, "activestate"),
                "message", "Barcode " + str(bag, "barcode") + " is " + str(bag, "activestate").toLowerCase()));
    }

    /**
     * The user's activations or deactivations (scantype) from sdate to edate ("" = sdate only,
     * dates d-M-yyyy), by crop, variety and pack size: packs (nomp) and their points.
     */
    private String report(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        Map<String, int[]> rows = new LinkedHashMap<>();
        for (JsonElement e : store.array("transfer", "scans")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(str(s, "date"));
            if (!str(s, "mobile").equals(str(user, "mobile1")) || !str(s, "scantype").equalsIgnoreCase(f.get("scantype"))
                    || day.isBefore(days[0]) || day.isAfter(days[1])) continue;
            JsonObject bag = bag(str(s, "barcode"));
            int[] row = rows.computeIfAbsent(str(bag, "crop") + "\n" + str(bag, "variety") + "\n" + str(bag, "ups"), k -> new int[2]);
            row[0]++;
            row[1] += bag.get("points").getAsInt();
        }
        if (rows.isEmpty()) return fail("No " + f.get("scantype").toLowerCase() + " scans in this period");
        JsonArray array = new JsonArray();
        for (Map.Entry<String, int[]> r : rows.entrySet()) {
            String[] key = r.getKey().split("\n");
            array.add(obj("crop", key[0], "variety", key[1], "ups", key[2],
                    "nomp", Integer.toString(r.getValue()[0]), "points", Integer.toString(r.getValue()[1])));
        }
        return ok(obj("array", array, "message", "Report"));
    }

    /**
     * The consignments waiting for the user in the mode (scantype dispatch / recieve): its own
     * not yet submitted; in recieve mode also those dispatched to it and not yet received.
     */
    private String pending(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String me = str(user, "mobile1");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("transfer", "consignments")) {
            JsonObject c = e.getAsJsonObject();
            String other;
            if (str(c, "mobile").equals(me) && str(c, "status").equals("open") && str(c, "mode").equalsIgnoreCase(f.get("scantype"))) {
                other = str(c, "partymobile");
            } else if (f.get("scantype").equalsIgnoreCase("recieve") && str(c, "partymobile").equals(me) && str(c, "status").equals("dispatched")) {
                other = str(c, "mobile");
            } else {
                continue;
            }
            JsonObject party = party(other);
            list.add(obj("date", LocalDate.parse(str(c, "date")).format(SHOWN), "party", str(party, "name") + "-" + other,
                    "state", str(party, "state"), "trid", str(c, "trid"), "varietylist", str(c, "varietylist"),
                    "torole", str(party, "type")));
        }
        if (list.size() == 0) return fail("No pending consignment");
        return ok(obj("transdetarray", list, "message", "Pending consignments"));
    }

    /** The states of the parties the user can send to or receive from. */
    private String states(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonArray states = new JsonArray();
        for (JsonElement e : store.array("transfer", "parties")) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "mobile").equals(str(user, "mobile1")) && !states.contains(p.get("state"))) states.add(p.get("state"));
        }
        return ok(obj("statearray", states, "message", "States"));
    }

    /** The varieties of the bags the user holds, as CROP=VARIETY. */
    private String varieties(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonArray names = new JsonArray();
        for (JsonElement e : store.array("transfer", "bags")) {
            JsonObject b = e.getAsJsonObject();
            String name = str(b, "crop") + "=" + str(b, "variety");
            if (str(b, "holder").equals(str(user, "mobile1")) && !names.contains(new JsonPrimitive(name))) names.add(name);
        }
        if (names.size() == 0) return fail("You hold no seed bags");
        return ok(obj("varietynamearray", names, "message", "Varieties"));
    }

    /** The parties of the state and type (typesel CNF / DRT), the user aside. */
    private String parties(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonArray names = new JsonArray();
        for (JsonElement e : store.array("transfer", "parties")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "state").equals(f.get("statesel")) && str(p, "type").equalsIgnoreCase(f.get("typesel"))
                    && !str(p, "mobile").equals(str(user, "mobile1"))) {
                names.add(obj("username", str(p, "name"), "usermob", str(p, "mobile")));
            }
        }
        if (names.size() == 0) return fail("No " + f.get("typesel") + " in " + f.get("statesel"));
        return ok(obj("namesarray", names, "message", "Parties"));
    }

    /** The bags of a consignment by crop, variety and lot: number of bags and kgs. */
    private String bagList(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonObject c = consignment(f.get("trid"), str(user, "mobile1"));
        if (c == null || c.getAsJsonArray("bags").size() == 0) return fail("No bags scanned");
        Map<String, double[]> rows = new LinkedHashMap<>();
        for (JsonElement code : c.getAsJsonArray("bags")) {
            JsonObject bag = bag(code.getAsString());
            double[] row = rows.computeIfAbsent(str(bag, "crop") + "\n" + str(bag, "variety") + "\n" + str(bag, "lotno"), k -> new double[2]);
            row[0]++;
            row[1] += bag.get("kgs").getAsDouble();
        }
        JsonArray array = new JsonArray();
        for (Map.Entry<String, double[]> r : rows.entrySet()) {
            String[] key = r.getKey().split("\n");
            array.add(obj("crop", key[0], "variety", key[1], "lotno", key[2],
                    "nob", Integer.toString((int) r.getValue()[0]), "qty", number(r.getValue()[1])));
        }
        return ok(obj("transdetarray", array, "message", "Bags"));
    }

    /**
     * Adds the bag to the user's open consignment trid (or to a new one: trid "0", with party,
     * state, roletype, varietylist and mode) or removes it. A dispatch takes the user's own bags of
     * the chosen varieties; a receipt takes the party's bags.
     */
    private String packBag(Form f, JsonObject user, boolean add) {
        String me = str(user, "mobile1");
        JsonObject c = consignment(f.get("trid"), me);
        if (c == null && !f.get("trid").equals("0")) return fail("No such consignment");
        if (c != null && (!str(c, "mobile").equals(me) || !str(c, "status").equals("open"))) return fail("This consignment has been submitted");
        JsonObject bag = bag(f.get("barcode"));
        if (bag == null) return fail("Invalid barcode " + f.get("barcode"));
        String code = str(bag, "barcode");
        if (!add) {
            if (c == null || !c.getAsJsonArray("bags").remove(new JsonPrimitive(code))) {
                return fail("Bag " + code + " is not in this consignment");
            }
            return ok(obj("trid", str(c, "trid"), "message", "Bag " + code + " removed"));
        }
        boolean dispatch = (c == null ? f.get("mode") : str(c, "mode")).equalsIgnoreCase("dispatch");
        String varieties = c == null ? f.get("varietylist") : str(c, "varietylist");
        String from = dispatch ? me : c == null ? f.get("party") : str(c, "partymobile");
        if (!str(bag, "holder").equals(from)) return fail("Bag " + code + " is not with " + (dispatch ? "you" : "the party"));
        if (dispatch && !Arrays.asList(varieties.split(",")).contains(str(bag, "variety"))) {
            return fail("Variety " + str(bag, "variety") + " is not in this consignment");
        }
        JsonObject holding = holding(code);
        if (holding != null) return fail("Bag " + code + " is already in consignment " + str(holding, "trid"));
        if (c == null) {
            JsonObject data = store.data("transfer");
            int trid = data.get("nexttrid").getAsInt();
            data.addProperty("nexttrid", trid + 1);
            c = obj("trid", Integer.toString(trid), "mobile", me, "mode", f.get("mode").toLowerCase(),
                    "partymobile", f.get("party"), "state", f.get("state"), "torole", f.get("roletype"),
                    "varietylist", varieties, "bags", new JsonArray(), "status", "open", "date", LocalDate.now().toString());
            store.array("transfer", "consignments").add(c);
        }
        c.getAsJsonArray("bags").add(code);
        return ok(obj("trid", str(c, "trid"), "message", "Bag " + code + " added"));
    }

    /**
     * Submits a consignment: the user's own open one is dispatched (its bags go in transit,
     * pending for the party) or received; one dispatched to the user is received. Received bags
     * are the user's.
     */
    private String finalSubmit(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String me = str(user, "mobile1");
        JsonObject c = consignment(f.get("trid"), me);
        if (c == null) return fail("No such consignment");
        if (c.getAsJsonArray("bags").size() == 0) return fail("Please check, no barcode scanned.");
        boolean mine = str(c, "mobile").equals(me);
        if (mine ? !str(c, "status").equals("open") : !str(c, "status").equals("dispatched")) return fail("This consignment has been submitted");
        boolean dispatch = mine && str(c, "mode").equals("dispatch");
        for (JsonElement code : c.getAsJsonArray("bags")) bag(code.getAsString()).addProperty("holder", dispatch ? "" : me);
        c.addProperty("status", dispatch ? "dispatched" : "received");
        if (mine) c.addProperty("date", LocalDate.now().toString());
        return ok("Consignment " + str(c, "trid") + (dispatch ? " dispatched" : " received"));
    }

    /** The admin's scan of a retailer's QR code: the retailer's name, state, district and location. */
    private String retailerOfQr(Form f) {
        JsonObject r = SalesPages.retailerOfQr(store, f.get("barcode"));
        if (r == null) return fail("No retailer has the QR code " + f.get("barcode"));
        return ok(obj("cname", str(r, "oprname"), "retstate", str(r, "oprstate"), "retdistrict", str(r, "oprdistrict"),
                "retloc", str(r, "oprloc"), "message", "Retailer of QR code " + f.get("barcode")));
    }

    // ---- look-ups

    private JsonObject bag(String barcode) {
        for (JsonElement e : store.array("transfer", "bags")) {
            if (str(e.getAsJsonObject(), "barcode").equals(barcode.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The consignment trid that the mobile made or that was dispatched to it, or null. */
    private JsonObject consignment(String trid, String mobile) {
        for (JsonElement e : store.array("transfer", "consignments")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "trid").equals(trid) && (str(c, "mobile").equals(mobile)
                    || str(c, "partymobile").equals(mobile) && !str(c, "status").equals("open"))) return c;
        }
        return null;
    }

    /** The open or dispatched consignment that holds the bag, or null. */
    private JsonObject holding(String barcode) {
        for (JsonElement e : store.array("transfer", "consignments")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "status").equals("received") && c.getAsJsonArray("bags").contains(new JsonPrimitive(barcode))) return c;
        }
        return null;
    }

    /** The party with the mobile (name, type, state), else the user of that mobile as a CNF. */
    private JsonObject party(String mobile) {
        JsonObject party = Store.find(store.array("transfer", "parties"), "mobile", mobile);
        if (party != null) return party;
        JsonObject u = store.user(mobile);
        return obj("name", u == null ? mobile : str(u, "name"), "type", "CNF", "state", u == null ? "" : str(u, "oprstate"));
    }

    /** A quantity as the app shows it: "20" for whole numbers, else "2.5". */
    private static String number(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }
}
