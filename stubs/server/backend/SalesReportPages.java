// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the salesperson's season pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's pages of the salesperson's season work (RetTargetHome/VarietyList/
 * Preview, PlacementRetList, PlacementCropVarietyList, the sales return screens, the target,
 * placement, sales return and redemption reports): retailers' targets, the placements they
 * received, their sales returns (reconciliation) against those placements, and the reports
 * computed from them. Retailers, areas and distributors are the registry's ({@link SalesPages});
 * the daily and periodical sales reports count the retailers' coupon scans of data/retail.json
 * ({@link RetailerPages#purchases}, {@link RetailerPages#bonus}), and the redemption report is
 * {@link RetailerPages#redemption}.
 *
 * data/sales.json: {"varieties": {crop: [variety]}, "lastyear": {retailer mobile: {crop: bags
 * scanned last year}}, "targets": [{retmobileno, status ("Draft"/"Submitted"), rows: [{crop,
 * variety, bags, qty, tsbags, tsqty}]}], "placements": [{retmobileno, crop, variety, bags, qty,
 * date}], "salesreturns": [{retmobileno, status ("In-Progress"/"Complete"), distributors: [name],
 * rows: [{drtname ("" for a DRT's own return), crop, variety, plqty, srqty, date}]}]}. Crops are
 * "Paddy Seed" (bags of 30 kg) and "Maize Seed" (32 kg); quantities are whole kg; dates dd-MM-yyyy.
 */
public class SalesReportPages {

    private final Store store;
    private final RetailerPages coupons;

    SalesReportPages(BackendServer server) {
        store = server.store;
        coupons = new RetailerPages(store);
        server.page(this::targetRetailers, ApiEndpoints.extRetListTargetPage);
        server.page(this::targetVarieties, ApiEndpoints.targetVarietyListPage);
        server.page(this::setTarget, ApiEndpoints.extRetTargetUpdatePage);
        server.page(this::submitTargets, ApiEndpoints.targetSubmissionPage);
        server.page(this::targetReport, ApiEndpoints.retTargetDetailsPage);
        server.page(this::placementRetailers, ApiEndpoints.placementRetailerList);
        server.page(this::savePlacement, ApiEndpoints.savePlacementPage);
        server.page(this::placementReport, ApiEndpoints.placementReportPage);
        server.page(this::returnRetailers, ApiEndpoints.retListSrDataPage);
        server.page(this::setDistributors, ApiEndpoints.srDistAddPage);
        server.page(this::varietyNames, ApiEndpoints.srWiseVarietyListPage);
        server.page(this::distributorReturns, ApiEndpoints.drtWiseSrVarietyListPage);
        server.page(this::cropReturns, ApiEndpoints.srVarietyListPage);
        server.page(this::saveReturn, ApiEndpoints.saveSalesReturnPage);
        server.page(this::submitReturn, ApiEndpoints.finalSubmitPage, ApiEndpoints.submitSalesReturnPage);
        server.page(this::returnReport, ApiEndpoints.retSrDataRepPage);
        server.page(this::salesRetailers, ApiEndpoints.retListPage, ApiEndpoints.retListAltPage);
        server.page(this::salesReport, ApiEndpoints.spDailyReportPage);
        server.page(this::redemptionReport, ApiEndpoints.redemptionReport);
    }

    // ---- targets

    /** The user's retailers of the type (RET/DRT), with last year's scanned bags per crop. */
    private String targetRetailers(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : SalesPages.retailersOf(store, str(user, "mobile1"), f.get("compcode"))) {
            if (str(r, "status").equals("discontinued") || !str(r, "oprrettype").equalsIgnoreCase(f.get("type"))) continue;
            JsonObject last = data().has("lastyear") && data().getAsJsonObject("lastyear").has(mobile(r))
                    ? data().getAsJsonObject("lastyear").getAsJsonObject(mobile(r)) : new JsonObject();
            StringBuilder crops = new StringBuilder();
            for (String crop : data().getAsJsonObject("varieties").keySet()) {
                crops.append(crops.length() == 0 ? "" : "=").append(crop).append('-').append(last.has(crop) ? last.get(crop).getAsInt() : 0);
            }
            JsonObject targets = entry("targets", mobile(r), false);
            array.add(SalesPages.row(r, "msgline1", "Target : " + (targets == null ? "Not set" : str(targets, "status")),
                    "msgline2", "Last scheme : " + str(r, "lastschbags") + " bags scanned", "cropnamelist", crops.toString(),
                    "lastschbalpoints", str(r, "lastschbalpoints")));
        }
        return ok(obj("array", array));
    }

    /** "crop=variety=bagsize=targetbags=targetqty=tsbags=tsqty" for each variety of the crop ("ALL": every crop). */
    private String targetVarieties(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject targets = entry("targets", f.get("retmobileno"), false);
        JsonArray array = new JsonArray();
        for (String crop : data().getAsJsonObject("varieties").keySet()) {
            if (!f.get("cropname").equalsIgnoreCase("ALL") && !crop.equalsIgnoreCase(f.get("cropname"))) continue;
            for (JsonElement v : data().getAsJsonObject("varieties").getAsJsonArray(crop)) {
                JsonObject t = targets == null ? null : row(targets, "", crop, v.getAsString());
                array.add(crop + "=" + v.getAsString() + "=" + bagSize(crop) + "=" + num(t, "bags") + "=" + num(t, "qty")
                        + "=" + num(t, "tsbags") + "=" + num(t, "tsqty"));
            }
        }
        return ok(obj("varietynamearray", array));
    }

    /** One variety's target (and a DRT's total sale); blank values count as 0. The targets become a draft again. */
    private String setTarget(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        if (SalesPages.retailer(store, f.get("retmobileno")) == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        if (!isVariety(f.get("cropname"), f.get("varietyname"))) return fail("Unknown variety " + f.get("varietyname"));
        JsonObject targets = entry("targets", f.get("retmobileno"), true);
        JsonObject t = row(targets, "", f.get("cropname"), f.get("varietyname"));
        if (t == null) {
            t = obj("crop", f.get("cropname"), "variety", f.get("varietyname"));
            targets.getAsJsonArray("rows").add(t);
        }
        t.addProperty("bags", whole(f.get("rettargetbag")));
        t.addProperty("qty", whole(f.get("rettargetqty")));
        t.addProperty("tsbags", whole(f.get("tsbag")));
        t.addProperty("tsqty", whole(f.get("tsqty")));
        targets.addProperty("status", "Draft");
        return ok("Success");
    }

    /** The final submission of a retailer's targets: at least one variety must have bags. */
    private String submitTargets(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject targets = entry("targets", f.get("retmobileno"), false);
        boolean any = false;
        if (targets != null) for (JsonElement t : targets.getAsJsonArray("rows")) any |= t.getAsJsonObject().get("bags").getAsLong() > 0;
        if (!any) return fail("You have not set target of this retailer");
        targets.addProperty("status", "Submitted");
        return ok("Target submitted successfully");
    }

    /** Per retailer of the area (or the one retmobileno) and crop: submitted target bags/qty (r) and total sale bags/qty (w). */
    private String targetReport(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : area(f)) {
            JsonObject targets = entry("targets", mobile(r), false);
            if (targets == null || !str(targets, "status").equals("Submitted")) continue;
            for (String crop : data().getAsJsonObject("varieties").keySet()) {
                long[] sum = new long[4];
                for (JsonElement e : targets.getAsJsonArray("rows")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!str(t, "crop").equals(crop)) continue;
                    sum[0] += t.get("bags").getAsLong();
                    sum[1] += t.get("qty").getAsLong();
                    sum[2] += t.get("tsbags").getAsLong();
                    sum[3] += t.get("tsqty").getAsLong();
                }
                if (sum[0] + sum[2] == 0) continue;
                array.add(obj("oprname", str(r, "oprname"), "oprmobile1", mobile(r), "oprrettype", str(r, "oprrettype"), "crop", crop,
                        "rbags", sum[0], "rqty", sum[1], "wbags", sum[2], "wqty", sum[3]));
            }
        }
        if (array.size() == 0) return fail("No target found");
        return ok(obj("array", array));
    }

    // ---- placements

    /** The area's retailers of the type. */
    private String placementRetailers(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : area(f)) {
            if (str(r, "oprrettype").equalsIgnoreCase(f.get("type"))) array.add(SalesPages.row(r));
        }
        if (array.size() == 0) return fail("No retailers found");
        return ok(obj("array", array));
    }

    /** One placement the retailer received today: bags and kg of a variety. */
    private String savePlacement(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        if (SalesPages.retailer(store, f.get("retmobileno")) == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        if (!isVariety(f.get("cropname"), f.get("varietyname"))) return fail("Select variety");
        long bags = whole(f.get("bags")), qty = whole(f.get("qty"));
        if (bags <= 0 || qty <= 0) return fail("Enter valid placement qty");
        store.array("sales", "placements").add(obj("retmobileno", f.get("retmobileno"), "crop", f.get("cropname"),
                "variety", f.get("varietyname"), "bags", bags, "qty", qty, "date", today()));
        return ok("Placement saved successfully");
    }

    /** Per retailer of the area (or the one retmobileno): its placements (tdate, crop, variety, rbags, rqty). */
    private String placementReport(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : area(f)) {
            JsonArray parray = new JsonArray();
            for (JsonElement e : store.array("sales", "placements")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "retmobileno").equals(mobile(r))) {
                    parray.add(obj("tdate", str(p, "date"), "crop", str(p, "crop"), "variety", str(p, "variety"),
                            "rbags", str(p, "bags"), "rqty", str(p, "qty")));
                }
            }
            if (parray.size() > 0) array.add(obj("oprname", str(r, "oprname"), "oprmobile1", mobile(r), "parray", parray));
        }
        return ok(obj("array", array));
    }

    // ---- sales returns

    /**
     * The area's retailers of the type (RET, DRT or ALL) whose return is in the status
     * (In-Progress or Complete); srmtflg "2" once a RET retailer's distributors are chosen, else "0".
     */
    private String returnRetailers(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : area(f)) {
            JsonObject sr = entry("salesreturns", mobile(r), false);
            String status = sr == null ? "In-Progress" : str(sr, "status");
            if (!f.get("type").equalsIgnoreCase("ALL") && !str(r, "oprrettype").equalsIgnoreCase(f.get("type"))) continue;
            if (!status.equalsIgnoreCase(f.get("srstatus"))) continue;
            boolean chosen = sr != null && sr.getAsJsonArray("distributors").size() > 0;
            array.add(SalesPages.row(r, "srmtflg", chosen ? "2" : "0"));
        }
        if (array.size() == 0) return fail("No retailers found");
        return ok(obj("array", array));
    }

    /** The distributors a RET retailer returns to: the first noofdist of the names posted. */
    private String setDistributors(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        if (SalesPages.retailer(store, f.get("retmobileno")) == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        String[] names = f.get("distributors").split(",");
        int n = (int) whole(f.get("noofdist"));
        if (n < 1 || n > names.length) return fail("Select Distributor");
        Set<String> chosen = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            if (!isDistributor(names[i].trim())) return fail("Select Distributor");
            chosen.add(names[i].trim());
        }
        JsonArray distributors = new JsonArray();
        for (String d : chosen) distributors.add(d);
        entry("salesreturns", f.get("retmobileno"), true).add("distributors", distributors);
        return ok(chosen.size() + " distributors added");
    }

    /** The names of the crop's varieties. */
    private String varietyNames(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray varieties = data().getAsJsonObject("varieties").getAsJsonArray(f.get("cropname"));
        if (varieties == null) return fail("Unknown crop " + f.get("cropname"));
        return ok(obj("varietynamearray", varieties));
    }

    /** Per chosen distributor of the RET retailer: its sales return rows. */
    private String distributorReturns(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonObject sr = entry("salesreturns", f.get("retmobileno"), false);
        if (sr == null) return fail("Choose the distributors first");
        JsonArray array = new JsonArray();
        for (JsonElement d : sr.getAsJsonArray("distributors")) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : sr.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject();
                if (str(row, "drtname").equals(d.getAsString())) rows.add(figures(str(row, "crop"), str(row, "variety"), row.get("plqty").getAsLong(), row.get("srqty").getAsLong()));
            }
            array.add(obj("distname", d.getAsString(), "varietyarray", rows));
        }
        return ok(obj("varietynamearray", array));
    }

    /**
     * Every variety of the crop for a DRT's own return: its saved figures, else the placement it
     * received (blank when none) and blank return figures.
     */
    private String cropReturns(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        String crop = f.get("cropname");
        JsonArray varieties = data().getAsJsonObject("varieties").getAsJsonArray(crop);
        if (varieties == null) return fail("Unknown crop " + crop);
        JsonObject sr = entry("salesreturns", f.get("retmobileno"), false);
        JsonArray array = new JsonArray();
        for (JsonElement v : varieties) {
            JsonObject row = sr == null ? null : row(sr, "", crop, v.getAsString());
            JsonObject line;
            if (row != null) {
                line = figures(crop, v.getAsString(), row.get("plqty").getAsLong(), row.get("srqty").getAsLong());
            } else {
                long placed = 0;
                for (JsonElement e : store.array("sales", "placements")) {
                    JsonObject p = e.getAsJsonObject();
                    if (str(p, "retmobileno").equals(f.get("retmobileno")) && str(p, "crop").equals(crop) && str(p, "variety").equals(v.getAsString())) placed += p.get("qty").getAsLong();
                }
                line = obj("crop", crop, "variety", v.getAsString(), "plbags", placed == 0 ? "" : placed / bagSize(crop), "plqty", placed == 0 ? "" : placed,
                        "srbags", "", "srqty", "", "srbagsqty", "", "netbags", "", "netqty", "", "netbagsqty", "");
            }
            line.addProperty("ups", bagSize(crop) + " KG");
            line.addProperty("mpwt", bagSize(crop));
            array.add(line);
        }
        return ok(obj("varietynamearray", array));
    }

    /** One variety's placement and sales return (of a distributor, or drtname "" for a DRT); SR may not exceed placement. */
    private String saveReturn(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        if (SalesPages.retailer(store, f.get("retmobileno")) == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        String crop = f.get("cropname"), variety = f.get("varietyname"), drt = f.get("drtname");
        if (!isVariety(crop, variety)) return fail("Select variety");
        if (f.get("plqty").trim().isEmpty()) return fail("Enter placement qty");
        if (f.get("srqty").trim().isEmpty()) return fail("Enter sales return qty");
        long pl = whole(f.get("plqty")), sr = whole(f.get("srqty"));
        if (sr > pl) return fail("SR qty should not greater than placement qty");
        JsonObject entry = entry("salesreturns", f.get("retmobileno"), true);
        if (!drt.isEmpty() && !entry.getAsJsonArray("distributors").contains(new com.google.gson.JsonPrimitive(drt))) {
            return fail(drt + " is not a distributor of this retailer");
        }
        JsonObject row = row(entry, drt, crop, variety);
        if (row == null) {
            row = obj("drtname", drt, "crop", crop, "variety", variety);
            entry.getAsJsonArray("rows").add(row);
        }
        row.addProperty("plqty", pl);
        row.addProperty("srqty", sr);
        row.addProperty("date", today());
        return ok("Sales return saved successfully");
    }

    /** The final submission of a retailer's sales return: every chosen distributor needs a row; the return becomes Complete. */
    private String submitReturn(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        if (SalesPages.retailer(store, f.get("retmobileno")) == null) return fail("No retailer has the mobile number " + f.get("retmobileno"));
        JsonObject sr = entry("salesreturns", f.get("retmobileno"), true);
        for (JsonElement d : sr.getAsJsonArray("distributors")) {
            boolean has = false;
            for (JsonElement e : sr.getAsJsonArray("rows")) has |= str(e.getAsJsonObject(), "drtname").equals(d.getAsString());
            if (!has) return fail("Enter all distributor data");
        }
        sr.addProperty("status", "Complete");
        return ok("Sales reconciliation submitted successfully");
    }

    /** Per retailer of the area with a complete return (retmobileno "ALL" or "name-mobile"): its rows. */
    private String returnReport(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : area(f)) {
            JsonObject sr = entry("salesreturns", mobile(r), false);
            if (sr == null || !str(sr, "status").equals("Complete")) continue;
            JsonArray rows = new JsonArray();
            for (JsonElement e : sr.getAsJsonArray("rows")) {
                JsonObject row = e.getAsJsonObject();
                long pl = row.get("plqty").getAsLong(), srq = row.get("srqty").getAsLong();
                rows.add(obj("date", str(row, "date"), "crop", str(row, "crop"), "variety", str(row, "variety"),
                        "dist", str(row, "drtname"), "qty", pl, "srqty", srq, "netqty", pl - srq));
            }
            array.add(obj("oprname", str(r, "oprname"), "oprmobile", mobile(r), "dataarray", rows));
        }
        if (array.size() == 0) return fail("No sales reconciliation found");
        return ok(obj("array", array));
    }

    // ---- sales and redemption reports (the retailers' coupon scans and orders: data/retail.json, RetailerPages)

    /** The user's retailers (retid = oprid, retname) with coupons scanned from sdate to edate (d-M-yyyy; edate "" = that day); retid other than "0" picks one. */
    private String salesRetailers(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper date combination");
        JsonArray array = new JsonArray();
        for (JsonObject r : SalesPages.retailersOf(store, str(user, "mobile1"), f.get("compcode"))) {
            if (f.has("retid") && !f.get("retid").equals("0") && !str(r, "oprid").equals(f.get("retid"))) continue;
            if (!coupons.purchases(mobile(r), f.get("compcode"), days[0], days[1]).isEmpty()) array.add(obj("retid", r.get("oprid").getAsInt(), "retname", str(r, "oprname")));
        }
        return ok(obj("array", array));
    }

    /**
     * One retailer's (retid) coupons of the period, per variety: crop, variety, ups, nomp (bags),
     * qtyinkgs, points, bonuspoints (the crop bonuses); then a trailer with the totals.
     */
    private String salesReport(Form f) {
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper date combination");
        JsonObject retailer = Store.find(SalesPages.retailers(store), "oprid", f.get("retid"));
        if (retailer == null) return fail("No retailer has the id " + f.get("retid"));
        Map<JsonObject, Integer> bags = coupons.purchases(mobile(retailer), f.get("compcode"), days[0], days[1]);
        int bonus = coupons.bonus(f.get("compcode"), bags, null), points = 0, nomp = 0;
        JsonArray array = new JsonArray();
        double kgs = 0;
        for (Map.Entry<JsonObject, Integer> b : bags.entrySet()) {
            JsonObject v = b.getKey();
            int n = b.getValue(), p = n * v.get("otpkpoints").getAsInt();
            double q = n * v.get("kgs").getAsDouble();
            array.add(obj("crop", str(v, "crop"), "variety", str(v, "variety"), "ups", str(v, "ups"), "nomp", n,
                    "qtyinkgs", q, "points", String.valueOf(p), "bonuspoints", bonus));
            nomp += n;
            points += p;
            kgs += q;
        }
        array.add(obj("totnomp", nomp, "totpoints", points, "totkgs", kgs, "bonuspoints", bonus));
        return ok(obj("array", array));
    }

    /** A retailer's (mobile1) redemption, for the salesperson whose live session is sessionid. */
    private String redemptionReport(Form f) {
        Store.Session session = store.session(f.get("sessionid"), "");
        if (session == null || !session.verified) return fail(STALE);
        if (SalesPages.retailer(store, f.get("mobile1")) == null) return fail("No retailer has the mobile number " + f.get("mobile1"));
        return ok(coupons.redemption(f.get("mobile1"), f.get("compcode")));
    }

    // ---- helpers

    private JsonObject data() {
        return store.data("sales");
    }

    private static String mobile(JsonObject retailer) {
        return str(retailer, "oprmobile1");
    }

    /** The company's retailers (not discontinued) of the area posted; retmobileno, if sent and not "ALL", picks one ("name-mobile" too). */
    private List<JsonObject> area(Form f) {
        String one = f.get("retmobileno").substring(f.get("retmobileno").lastIndexOf('-') + 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : SalesPages.retailersIn(store, f.get("compcode"), f.get("territory"), f.get("district"), f.get("location"))) {
            if (!str(r, "status").equals("discontinued") && (one.isEmpty() || one.equalsIgnoreCase("ALL") || mobile(r).equals(one))) list.add(r);
        }
        return list;
    }

    /** The retailer's entry of the member (targets, salesreturns), created empty if asked; else null if none. */
    private JsonObject entry(String member, String retailer, boolean create) {
        JsonArray list = store.array("sales", member);
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "retmobileno").equals(retailer)) return e.getAsJsonObject();
        }
        if (!create) return null;
        JsonObject entry = obj("retmobileno", retailer, "status", member.equals("targets") ? "Draft" : "In-Progress", "rows", new JsonArray());
        if (member.equals("salesreturns")) entry.add("distributors", new JsonArray());
        list.add(entry);
        return entry;
    }

    /** The entry's row of the distributor (drtname; targets have none), crop and variety, or null. */
    private static JsonObject row(JsonObject entry, String drt, String crop, String variety) {
        for (JsonElement e : entry.getAsJsonArray("rows")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "drtname").equals(drt) && str(row, "crop").equals(crop) && str(row, "variety").equals(variety)) return row;
        }
        return null;
    }

    /** A return row as the screens read it: bags and the kg left over, of placement, return and net (placement - return). */
    private JsonObject figures(String crop, String variety, long pl, long sr) {
        int size = bagSize(crop);
        long net = pl - sr;
        return obj("crop", crop, "variety", variety, "plbags", pl / size, "plqty", pl, "srbags", sr / size, "srqty", sr,
                "srbagsqty", sr % size, "netbags", net / size, "netqty", net, "netbagsqty", net % size);
    }

    /** The member as whole-number text, "0" when absent. */
    private static String num(JsonObject o, String member) {
        return o == null || !o.has(member) ? "0" : String.valueOf(o.get(member).getAsLong());
    }

    /** A quantity the app sends ("45", "45.0", "", "Auto Fill") as whole kg or bags; 0 when not a number. */
    static long whole(String text) {
        try {
            return Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Kg in a bag of the crop: 30 for Paddy Seed, 32 for Maize Seed. */
    private static int bagSize(String crop) {
        return crop.trim().equalsIgnoreCase("Maize Seed") ? 32 : 30;
    }

    private boolean isVariety(String crop, String variety) {
        JsonArray varieties = data().getAsJsonObject("varieties").getAsJsonArray(crop);
        return varieties != null && varieties.contains(new com.google.gson.JsonPrimitive(variety));
    }

    private boolean isDistributor(String name) {
        for (JsonElement e : store.array("retailers", "distributors")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) return true;
        }
        return false;
    }

    private static String today() {
        return LocalDate.now().format(Store.SHOWN);
    }
}
