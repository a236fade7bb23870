// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the viewers' pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.names;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.PICKED;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's viewer pages (VNR and PS report screens, the notification sender's
 * states): the lists of crops, varieties, states, territories and retailers, the PS hierarchy
 * lookups (ZSM, ASM, TSM, SO, retailer) and the viewer reports, computed from the coupon scans of
 * data/retail.json ({@link RetailerPages#purchases}, {@link RetailerPages#bonus}) and the retailer
 * registry (SalesPages). Data:
 * data/viewers.json, {"ps": [{zsm, asm, tsm, so, retailers: [mobile1...]}]}: the chain of
 * managers above each PS sales officer and the retailers he serves (names as the PS users').
 * A PS manager (role NSM, ZSM, ASM, TSM or SO) sees the retailers under him, an NSM or any other
 * viewer all of the company's. A filter "" or "ALL" stands for any.
 */
class ViewerPages {

    /** The PS levels under the NSM, in the order of the lookups (the retailers come last). */
    private static final List<String> LEVELS = Arrays.asList("zsm", "asm", "tsm", "so");

    private final Store store;
    private final RetailerPages coupons;

    ViewerPages(BackendServer server) {
        store = server.store;
        coupons = new RetailerPages(store);
        server.page(this::crops, ApiEndpoints.cropListPage);
        server.page(this::varieties, ApiEndpoints.varietyListPage);
        server.page(this::states, ApiEndpoints.stateListPage, ApiEndpoints.getStateListPage);
        server.page(this::territories, ApiEndpoints.territoryListPage, ApiEndpoints.getTerritoryListPage);
        server.page(this::retailerNames, ApiEndpoints.retailerListPage, ApiEndpoints.getRetailerListPage);
        server.page(this::retailerIds, ApiEndpoints.repRetailerListPage);
        server.page(f -> lookup(f, 0), ApiEndpoints.zsmLookupKey);
        server.page(f -> lookup(f, 1), ApiEndpoints.asmLookupKey);
        server.page(f -> lookup(f, 2), ApiEndpoints.tsmLookupKey);
        server.page(f -> lookup(f, 3), ApiEndpoints.soLookupKey);
        server.page(f -> lookup(f, 4), ApiEndpoints.retLookupKey);
        server.page(this::cropVarietyReport, ApiEndpoints.cropVarietyWiseRepPage);
        server.page(this::retailerReport, ApiEndpoints.retailerWiseRepPage);
        server.page(this::quantityReport, ApiEndpoints.cropVarietyWiseRepListPage);
        server.page(this::retailerCropReport, ApiEndpoints.cropVarietyRetWiseRepPage);
    }

    // ---- the PS hierarchy and the viewer's retailers

    private static boolean any(String value) {
        return value.trim().isEmpty() || value.trim().equalsIgnoreCase("ALL");
    }

    private static boolean is(JsonObject o, String member, String value) {
        return any(value) || str(o, member).equalsIgnoreCase(value.trim());
    }

    /** The PS chains under the user: those naming him at his level (every chain for others). */
    private List<JsonObject> chains(JsonObject user) {
        int level = LEVELS.indexOf(str(user, "role").toLowerCase());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("viewers", "ps")) {
            if (level < 0 || str(e.getAsJsonObject(), LEVELS.get(level)).equals(str(user, "name"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** True if a chain serving the retailer has this manager at the level. */
    private boolean under(JsonObject retailer, int level, String manager) {
        for (JsonElement e : store.array("viewers", "ps")) {
            JsonObject chain = e.getAsJsonObject();
            if (str(chain, LEVELS.get(level)).equalsIgnoreCase(manager.trim())
                    && chain.getAsJsonArray("retailers").contains(retailer.get("oprmobile1"))) return true;
        }
        return false;
    }

    /** The company's retailers the user sees (a PS manager: those of his chains). */
    private List<JsonObject> retailers(JsonObject user, String compcode) {
        boolean manager = LEVELS.contains(str(user, "role").toLowerCase());
        Collection<JsonElement> mobiles = new ArrayList<>();
        for (JsonObject chain : chains(user)) chain.getAsJsonArray("retailers").forEach(mobiles::add);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : SalesPages.retailersIn(store, compcode, "", "", "")) {
            if (!manager || mobiles.contains(r.get("oprmobile1"))) list.add(r);
        }
        return list;
    }

    /**
     * The user's retailers in the state and territory; the PS hierarchy screen sends its ZSM in
     * state and its ASM in territory, which match the retailers under them.
     */
    private List<JsonObject> retailersIn(JsonObject user, String compcode, String state, String territory) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : retailers(user, compcode)) {
            if ((is(r, "oprstate", state) || under(r, 0, state)) && (is(r, "territory", territory) || under(r, 1, territory))) list.add(r);
        }
        return list;
    }

    // ---- lists

    /** The company's varieties of the crop, in the catalogue's order. */
    private List<JsonObject> varieties(String compcode, String crop, String variety) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("retail", "varieties")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "company").equalsIgnoreCase(compcode) && is(v, "crop", crop) && is(v, "variety", variety)) list.add(v);
        }
        return list;
    }

    private String crops(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        LinkedHashSet<String> crops = new LinkedHashSet<>();
        for (JsonObject v : varieties(f.get("compcode"), "", "")) crops.add(str(v, "crop"));
        return names("cropnamearray", crops);
    }

    private String varieties(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        List<String> names = new ArrayList<>();
        for (JsonObject v : varieties(f.get("compcode"), f.get("cropname"), "")) names.add(str(v, "variety"));
        return names("varietynamearray", names);
    }

    /** The states of the company's users and retailers (the notification sender's and the VNR report's). */
    private String states(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        TreeSet<String> states = new TreeSet<>();
        for (JsonElement e : store.users()) {
            if (store.userCompany(e.getAsJsonObject(), f.get("compcode")) != null) states.add(str(e.getAsJsonObject(), "oprstate"));
        }
        for (JsonObject r : SalesPages.retailersIn(store, f.get("compcode"), "", "", "")) states.add(str(r, "oprstate"));
        return names("statearray", states);
    }

    /** The territories of the user's retailers in the state. */
    private String territories(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        TreeSet<String> territories = new TreeSet<>();
        for (JsonObject r : retailersIn(user, f.get("compcode"), f.get("state"), "")) territories.add(str(r, "territory"));
        return names("territoryarray", territories);
    }

    /** The names of the user's retailers in the state and territory (sent back as "retailer"). */
    private String retailerNames(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        List<String> names = new ArrayList<>();
        for (JsonObject r : retailersIn(user, f.get("compcode"), f.get("state"), f.get("territory"))) names.add(str(r, "oprname"));
        return names("retailerarray", names);
    }

    /** The user's retailers as {retid, retname} (the PS retailer report sends retid back). */
    private String retailerIds(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonObject r : retailers(user, f.get("compcode"))) array.add(obj("retid", r.get("oprid").getAsInt(), "retname", str(r, "oprname")));
        return ok(obj("retailerarray", array));
    }

    /**
     * The managers of the level under the user's chains that match the picks above it (zsm, asm,
     * tsm, so); at depth 4 the names of their retailers. All in "statearray".
     */
    private String lookup(Form f, int depth) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (JsonObject chain : chains(user)) {
            boolean match = true;
            for (int i = 0; i < depth; i++) match &= is(chain, LEVELS.get(i), f.get(LEVELS.get(i)));
            if (!match) continue;
            if (depth < LEVELS.size()) {
                names.add(str(chain, LEVELS.get(depth)));
            } else {
                for (JsonElement m : chain.getAsJsonArray("retailers")) {
                    JsonObject r = SalesPages.retailer(store, m.getAsString());
                    if (r != null && SalesPages.ofCompany(r, f.get("compcode"))) names.add(str(r, "oprname"));
                }
            }
        }
        return names("statearray", names);
    }

    // ---- reports

    /** Bags, points and kilograms of one report row. */
    private static class Row {
        final JsonObject variety;
        int bags, points;
        double kgs;

        Row(JsonObject variety) {
            this.variety = variety;
        }
    }

    /** The sums of the rows' bags, points and kilograms. */
    private static Row total(Collection<Row> rows) {
        Row total = new Row(null);
        for (Row r : rows) {
            total.bags += r.bags;
            total.points += r.points;
            total.kgs += r.kgs;
        }
        return total;
    }

    /**
     * Rows per variety (the company's varieties of the crop and variety picked, in the catalogue's
     * order) of the coupons credited to the retailers in the days; rows without bags are kept only
     * when zeroFill.
     */
    private Map<String, Row> rows(Form f, Collection<JsonObject> retailers, LocalDate[] days, boolean zeroFill) {
        Map<String, Row> rows = new LinkedHashMap<>();
        for (JsonObject v : varieties(f.get("compcode"), f.get("cropname"), f.get("varietyname"))) rows.put(str(v, "variety"), new Row(v));
        for (JsonObject r : retailers) {
            for (Map.Entry<JsonObject, Integer> p : coupons.purchases(str(r, "oprmobile1"), f.get("compcode"), days[0], days[1]).entrySet()) {
                Row row = rows.get(str(p.getKey(), "variety"));
                if (row == null) continue;
                row.bags += p.getValue();
                row.points += p.getValue() * row.variety.get("otpkpoints").getAsInt();
                row.kgs += p.getValue() * row.variety.get("kgs").getAsDouble();
            }
        }
        if (!zeroFill) rows.values().removeIf(r -> r.bags == 0);
        return rows;
    }

    /** The crop bonuses of the rows (RetailerPages' rule). */
    private int bonus(String compcode, Collection<Row> rows) {
        Map<JsonObject, Integer> bags = new LinkedHashMap<>();
        for (Row r : rows) bags.put(r.variety, r.bags);
        return coupons.bonus(compcode, bags, null);
    }

    /** The retailers' crop bonuses, each retailer's counted on his own bags of the days (as his own report does). */
    private int bonus(Form f, Collection<JsonObject> retailers, LocalDate[] days) {
        int points = 0;
        for (JsonObject r : retailers) points += bonus(f.get("compcode"), rows(f, Arrays.asList(r), days, false).values());
        return points;
    }

    private static String period(LocalDate[] days) {
        return days[0].equals(days[1]) ? "on " + days[0].format(PICKED) : "from " + days[0].format(PICKED) + " to " + days[1].format(PICKED);
    }

    /**
     * The crop/variety report (VnrReportActivity): state, territory, retailer (name), cropname,
     * varietyname, zerofill ("Yes" keeps varieties without scans), sdate, edate. Each row:
     * crop, variety, ups, nomp, points (integer text), the totals, and the bonus of the retailers'
     * crop bonuses.
     */
    private String cropVarietyReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        List<JsonObject> retailers = new ArrayList<>();
        for (JsonObject r : retailersIn(user, f.get("compcode"), f.get("state"), f.get("territory"))) {
            if (is(r, "oprname", f.get("retailer"))) retailers.add(r);
        }
        Map<String, Row> rows = rows(f, retailers, days, f.get("zerofill").equalsIgnoreCase("Yes"));
        Row total = total(rows.values());
        int bonus = bonus(f, retailers, days);
        JsonArray array = new JsonArray();
        for (Row r : rows.values()) {
            array.add(obj("crop", str(r.variety, "crop"), "variety", str(r.variety, "variety"), "ups", str(r.variety, "ups"),
                    "nomp", String.valueOf(r.bags), "points", String.valueOf(r.points), "totnomp", String.valueOf(total.bags),
                    "totpoints", String.valueOf(total.points), "bonuspoints", String.valueOf(bonus)));
        }
        return ok(obj("array", array, "message", total.bags + " bags scanned " + period(days)));
    }

    /**
     * The retailer-wise report (VnrRetWiseReportActivity): one row per retailer of the state,
     * territory and retailer picked who scanned coupons in the days, with the running totals
     * (the last row's are the report's).
     */
    private String retailerReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        JsonArray array = new JsonArray();
        int bags = 0, points = 0;
        for (JsonObject r : retailersIn(user, f.get("compcode"), f.get("state"), f.get("territory"))) {
            if (!is(r, "oprname", f.get("retailer"))) continue;
            Row ret = total(rows(f, Arrays.asList(r), days, false).values());
            if (ret.bags == 0) continue;
            bags += ret.bags;
            points += ret.points;
            array.add(obj("retailer", str(r, "oprname"), "phoneno", str(r, "oprmobile1"), "linkedto", str(r, "pridist"),
                    "location", str(r, "oprloc"), "nomp", String.valueOf(ret.bags), "points", String.valueOf(ret.points),
                    "totalnomp", String.valueOf(bags), "totalpoints", String.valueOf(points)));
        }
        return ok(obj("array", array, "message", array.size() + " retailers scanned coupons " + period(days)));
    }

    /** The numbers of a PS report row (crop, variety, bags, points, kilograms and the totals). */
    private static JsonObject psRow(Row r, int bags, int points, double kgs, int bonus) {
        return obj("crop", str(r.variety, "crop"), "variety", str(r.variety, "variety"), "ups", str(r.variety, "ups"),
                "nomp", r.bags, "points", r.points, "kgs", r.kgs, "totnomp", bags, "totpoints", points, "totkgs", kgs, "bonuspoints", bonus);
    }

    /**
     * The PS crop/variety report (PSCropVarietyQtyWiseReportActivity) of the user's retailers:
     * sdate, edate ("" = a daily report), cropname, varietyname, zerofill; area carries the kind
     * (quantity-wise or descriptive), which the rows do not depend on: a variety has one pack size.
     */
    private String quantityReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        List<JsonObject> retailers = retailers(user, f.get("compcode"));
        Map<String, Row> rows = rows(f, retailers, days, f.get("zerofill").equalsIgnoreCase("Yes"));
        Row total = total(rows.values());
        int bonus = bonus(f, retailers, days);
        JsonArray array = new JsonArray();
        for (Row r : rows.values()) array.add(psRow(r, total.bags, total.points, total.kgs, bonus));
        return ok(obj("array", array, "message", total.bags + " bags scanned " + period(days)));
    }

    /**
     * The PS retailer report (PSRetailerReportActivity): the retailer (retid) of the user's, his
     * rows per variety of the crop and variety picked in the days; each row names the retailer,
     * totnomp is the row's bags.
     */
    private String retailerCropReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        JsonObject retailer = null;
        for (JsonObject r : retailers(user, f.get("compcode"))) if (str(r, "oprid").equals(f.get("retailer").trim())) retailer = r;
        if (retailer == null) return fail("Please select a retailer");
        Map<String, Row> rows = rows(f, Arrays.asList(retailer), days, false);
        Row total = total(rows.values());
        int bonus = bonus(f.get("compcode"), rows.values());
        JsonArray array = new JsonArray();
        for (Row r : rows.values()) {
            JsonObject row = psRow(r, r.bags, total.points, total.kgs, bonus);
            row.addProperty("retailer", str(retailer, "oprname"));
            row.addProperty("phoneno", str(retailer, "oprmobile1"));
            row.addProperty("linkedto", str(retailer, "pridist"));
            row.addProperty("location", str(retailer, "oprloc"));
            array.add(row);
        }
        return ok(obj("array", array, "message", array.size() + " varieties " + period(days)));
    }
}
