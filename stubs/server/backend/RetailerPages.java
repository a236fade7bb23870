// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the retailer's pages.
package backend;

import static backend.BackendServer.STALE;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.SHOWN;
import static backend.Store.find;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's retailer pages: coupon scans (by the retailer itself, or by a salesperson
 * or viewer for the retailer whose OTP the session verified), the shop location, the gift
 * catalogue, gift orders (redemption and carry forward), acknowledgements, the retailer's
 * purchase and redemption reports and the points table. Data: data/retail.json, {"varieties":
 * [{company, crop, variety, ups, kgs (per bag), otpkpoints (per bag), kgspoints}], "coupons":
 * [{code, company, variety}], "bonuses": [{company, crop, bags, points}: points for every "bags"
 * bags of the crop], "preschemes": [{mobile1, company, points}: brought from the last scheme],
 * "gifts": [{company, giftid, giftname, giftimg, giftpoint, giftmaxpoint, giftrange, giftmaxqty,
 * giftbrands}], "scans": [{code, mobile1 (the retailer), compcode, date (yyyy-MM-dd), by}],
 * "orders": [{mobile1, compcode, date, cfd, lines: [{giftid, giftname, giftimg, giftpoint,
 * giftqty, gifttotpts, giftackflg, giftackdate, giftbrands}] (none when carried forward)}], "locations": [{mobile1, compcode,
 * latitude, longitude, date}]}.
 * Other page groups use {@link #scanCoupon}, {@link #redemption}, {@link #purchases} and
 * {@link #bonus} through {@code new RetailerPages(server.store)}.
 */
public class RetailerPages {

    static final String CARRY_FORWARD = "Carry forward all points to next scheme";

    private final Store store;

    /** For the page groups that call the public methods; registers nothing. */
    public RetailerPages(Store store) {
        this.store = store;
    }

    RetailerPages(BackendServer server) {
        this(server.store);
        server.page(this::scanCoupon, ApiEndpoints.qrCodeScanPage, ApiEndpoints.SCAN_COUPON);
        server.page(this::saveCoordinates, ApiEndpoints.saveCoordinatesPage);
        server.page(this::catalog, ApiEndpoints.giftCatalogPage);
        server.page(this::redeemState, ApiEndpoints.giftRedeemPage, ApiEndpoints.GET_PRODUCTS);
        server.page(this::order, ApiEndpoints.giftRedOrderPage, ApiEndpoints.REDEEM_GIFTS);
        server.page(this::acknowledge, ApiEndpoints.giftAckUpdatePage);
        server.page(this::redemptionReport, ApiEndpoints.giftRedeemRepPage);
        server.page(this::purchaseReport, ApiEndpoints.retPeriodReportPage, ApiEndpoints.retDailyReportPage);
        server.page(this::pointsTable, ApiEndpoints.varietyPointsListPage);
    }

    // ---- coupons

    /**
     * A coupon scan (qrCodeScanPage, SCAN_COUPON, barcodeScanPage without scantype): barcode, compcode,
     * and retBar "" (the session's user is the retailer) or the QR code of the retailer whose OTP
     * the session verified. Credits the coupon's points once, to that retailer; answers crop,
     * variety, ups, schpoints and message.
     */
    public String scanCoupon(Form f) {
        Store.Session session = store.session(f.get("sessionid"), f.get("mobile1"));
        if (session == null || !session.verified) return fail(STALE);
        String retBar = f.get("retBar"), compcode = f.get("compcode");
        String retailer = retBar.isEmpty() ? session.mobile : store.mobileOfQr(retBar);
        if (!retBar.isEmpty() && (retailer == null || !retBar.equals(session.retBar))) {
            return fail("Please scan and verify the retailer's QR code first");
        }
        JsonObject user = store.user(retailer);
        if (retBar.isEmpty() && !str(user, "role").equalsIgnoreCase("retailer")) {
            return fail("Only a retailer can scan coupons for himself");
        }
        if (user != null && store.userCompany(user, compcode) == null) {
            return fail("The retailer is not registered in scheme " + compcode);
        }
        JsonObject coupon = find(array("coupons"), "code", f.get("barcode").trim());
        if (coupon == null || !str(coupon, "company").equalsIgnoreCase(compcode)) {
            return fail("Invalid coupon code " + f.get("barcode").trim());
        }
        JsonObject scanned = find(array("scans"), "code", str(coupon, "code"));
        if (scanned != null) {
            return fail("This coupon was already scanned on " + LocalDate.parse(str(scanned, "date")).format(SHOWN));
        }
        JsonObject variety = variety(coupon);
        array("scans").add(obj("code", str(coupon, "code"), "mobile1", retailer, "compcode", str(coupon, "company"),
                "date", LocalDate.now().toString(), "by", session.mobile));
        int points = variety.get("otpkpoints").getAsInt();
        return ok(obj("crop", str(variety, "crop"), "variety", str(variety, "variety"), "ups", str(variety, "ups"),
                "schpoints", points, "message", "Coupon scanned successfully: " + points + " points credited"));
    }

    // ---- shop location

    /** mobile1 + deviceid (no sessionid), compcode, latitude, longitude: the retailer's shop location. */
    private String saveCoordinates(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(f.get("latitude"));
            longitude = Double.parseDouble(f.get("longitude"));
        } catch (NumberFormatException e) {
            return fail("The location is not known yet");
        }
        array("locations").add(obj("mobile1", str(user, "mobile1"), "compcode", f.get("compcode"),
                "latitude", latitude, "longitude", longitude, "date", LocalDate.now().toString()));
        user.addProperty("gpsflg", "Yes");
        return ok("Shop location saved");
    }

    // ---- gifts

    /** The company's gift catalogue (view only). */
    private String catalog(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        return ok(obj("array", gifts(f.get("compcode"))));
    }

    /**
     * giftRedeemPage / GET_PRODUCTS: once the retailer has ordered, the order and points of
     * {@link #redemption}; before, the flags, the points available (bonuspoints) and the catalogue.
     */
    private String redeemState(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String mobile = str(user, "mobile1"), compcode = f.get("compcode");
        JsonObject state = redemption(mobile, compcode);
        if (order(mobile, compcode) == null) {
            state.addProperty("bonuspoints", state.get("balpoints").getAsInt());
            state.add("array", gifts(compcode));
        }
        return ok(state);
    }

    /**
     * giftRedOrderPage / REDEEM_GIFTS: giftString "giftid*points*qty*pay*brand,..." checked again
     * against the catalogue (points, caps, DTH and PayTM prices) and the points available; the
     * carry-forward gift carries all points to the next scheme instead.
     */
    private String order(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String mobile = str(user, "mobile1"), compcode = f.get("compcode");
        if (order(mobile, compcode) != null) return fail("Your gifts are already redeemed in this scheme");
        JsonObject company = store.company(compcode);
        if (company == null || !str(company, "compflg").equals("0") || !str(company, "redeemflg").equals("1")) {
            return fail("Gift redemption is not open");
        }
        int available = redemption(mobile, compcode).get("balpoints").getAsInt();
        JsonArray lines = new JsonArray();
        boolean carryForward = false;
        int total = 0;
        for (String item : f.get("giftString").split(",")) {
            String[] p = item.split("\\*");
            JsonObject gift = p.length == 5 ? find(gifts(compcode), "giftid", p[0].trim()) : null;
            if (gift == null) return fail("Unknown gift in the order: " + item);
            int point = gift.get("giftpoint").getAsInt(), maxPoints = gift.get("giftmaxpoint").getAsInt();
            int maxQty = gift.get("giftmaxqty").getAsInt(), qty = Integer.parseInt(p[2].trim());
            String name = str(gift, "giftname");
            if (Integer.parseInt(p[1].trim()) != point) return fail("The points of " + name + " have changed, please order again");
            int pay;
            if (name.equalsIgnoreCase(CARRY_FORWARD)) {
                carryForward = true;
                pay = 0;
            } else if (qty < 1) {
                return fail("Add minimum 1 quantity of " + name);
            } else if (name.equalsIgnoreCase("PayTM Voucher")) {
                pay = qty;
            } else if (name.equalsIgnoreCase("DTH Recharge")) {
                pay = point + (qty - 1) * 50;
            } else {
                if (qty > maxQty) return fail("You Can buy only " + maxQty + " items of " + name);
                pay = point * qty;
            }
            if (maxPoints != 0 && pay > maxPoints) return fail("You Can Redeem Only " + maxPoints + " Points for " + name);
            total += pay;
            JsonArray brands = new JsonArray();
            if (!p[4].trim().isEmpty() && !p[4].trim().equals("brand")) brands.add(obj("giftbrand", p[4].trim()));
            lines.add(obj("giftid", gift.get("giftid").getAsInt(), "giftname", name, "giftimg", str(gift, "giftimg"),
                    "giftpoint", point, "giftqty", qty, "gifttotpts", pay, "giftackflg", 0, "giftackdate", "",
                    "giftbrands", brands));
        }
        if (carryForward && lines.size() > 1) return fail("Carry forward can not be ordered with other gifts");
        if (total > available) return fail("You do not have enough points to order gifts");
        array("orders").add(obj("mobile1", mobile, "compcode", compcode, "date", LocalDate.now().toString(),
                "cfd", carryForward, "lines", carryForward ? new JsonArray() : lines));
        return ok(carryForward ? "Success<br>Your " + available + " points are carried forward to the next scheme"
                : "Success<br>Your gifts are ordered: " + total + " points redeemed, " + (available - total) + " points left");
    }

    /** ackstring "giftid,giftid": those gifts of the retailer's order are received. */
    private String acknowledge(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        JsonObject order = order(str(user, "mobile1"), f.get("compcode"));
        if (order == null) return fail("You have no redeemed gifts to acknowledge");
        for (String id : f.get("ackstring").split(",")) {
            JsonObject line = find(order.getAsJsonArray("lines"), "giftid", id.trim());
            if (line == null) return fail("Gift " + id + " is not in your order");
            if (line.get("giftackflg").getAsInt() == 0) {
                line.addProperty("giftackflg", 1);
                line.addProperty("giftackdate", LocalDate.now().format(SHOWN));
            }
        }
        return ok("Acknowledgement saved");
    }

    /**
     * A retailer's redemption in the company: compflg, redeemflg, redackflg, cfdtype ("Yes" when
     * carried forward), redeempoints, balpoints (pre-scheme + scheme - redeemed), preschpoints,
     * bonuspoints (the scheme's points: coupons and crop bonuses), cfdpoints (carried) and array
     * (the ordered gifts). compflg and redeemflg are 1 once ordered; before, the company's (a closed
     * scheme is not open for redemption).
     */
    public JsonObject redemption(String mobile, String compcode) {
        JsonObject order = order(mobile, compcode), company = store.company(compcode);
        int pre = 0, redeemed = 0, ackd = 0;
        JsonObject prescheme = find(array("preschemes"), "mobile1", mobile, "company", compcode);
        if (prescheme != null) pre = prescheme.get("points").getAsInt();
        Map<JsonObject, Integer> rows = purchases(mobile, compcode, LocalDate.MIN, LocalDate.MAX);
        int scheme = bonus(compcode, rows, null);
        for (Map.Entry<JsonObject, Integer> row : rows.entrySet()) scheme += row.getValue() * row.getKey().get("otpkpoints").getAsInt();
        JsonArray lines = order == null ? new JsonArray() : order.getAsJsonArray("lines");
        for (JsonElement e : lines) {
            redeemed += e.getAsJsonObject().get("gifttotpts").getAsInt();
            ackd += e.getAsJsonObject().get("giftackflg").getAsInt();
        }
        boolean cfd = order != null && order.get("cfd").getAsBoolean();
        int compflg = order != null ? 1 : company == null ? 0 : Integer.parseInt(str(company, "compflg"));
        int redeemflg = order != null ? 1 : company == null || compflg == 1 ? 0 : Integer.parseInt(str(company, "redeemflg"));
        int balance = pre + scheme - redeemed;
        return obj("compflg", compflg, "redeemflg", redeemflg, "redackflg", order != null && ackd == lines.size() ? 1 : 0,
                "cfdtype", cfd ? "Yes" : "No", "redeempoints", redeemed, "balpoints", balance, "preschpoints", pre,
                "bonuspoints", scheme, "cfdpoints", cfd ? balance : 0, "array", lines.deepCopy());
    }

    /** The retailer's own redemption report. */
    private String redemptionReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        return ok(redemption(str(user, "mobile1"), f.get("compcode")));
    }

    // ---- reports

    /**
     * The coupons the retailer scanned from sdate to edate (d-M-yyyy; edate "" = sdate), one row per
     * variety: crop, variety, ups, nomp (bags), qtyinkgs, points, and on every row the crop bonuses
     * of the period; then a trailer: srpoints, srbags (the retailer's sales returns of the period,
     * {@link #salesReturns}), compflg, extpoints (brought from the last scheme), recalbonus.
     */
    private String purchaseReport(Form f) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        String mobile = str(user, "mobile1"), compcode = f.get("compcode");
        LocalDate[] days = Store.days(f);
        if (days == null) return fail("Please select proper dates");
        Map<JsonObject, Integer> rows = purchases(mobile, compcode, days[0], days[1]);
        int paddy = bonus(compcode, rows, "Paddy"), maize = bonus(compcode, rows, "Maize");
        JsonArray array = new JsonArray();
        for (Map.Entry<JsonObject, Integer> row : rows.entrySet()) {
            JsonObject v = row.getKey();
            int bags = row.getValue();
            array.add(obj("crop", str(v, "crop"), "variety", str(v, "variety"), "ups", str(v, "ups"), "nomp", bags,
                    "qtyinkgs", bags * v.get("kgs").getAsDouble(), "points", bags * v.get("otpkpoints").getAsInt(),
                    "bonuspoints", paddy + maize, "bonuspointspaddy", paddy, "bonuspointsmaize", maize));
        }
        JsonObject company = store.company(compcode);
        int[] returned = salesReturns(mobile, compcode, days[0], days[1]);
        array.add(obj("srpoints", returned[1], "srbags", returned[0], "compflg", company == null ? 0 : Integer.parseInt(str(company, "compflg")),
                "extpoints", redemption(mobile, compcode).get("preschpoints").getAsInt(), "recalbonus", paddy + maize));
        return ok(obj("array", array));
    }

    /** The points of each variety of the company (mobile1 + deviceid, no sessionid). */
    private String pointsTable(Form f) {
        if (store.liveUser(f) == null) return fail(STALE);
        JsonArray array = new JsonArray();
        for (JsonElement e : array("varieties")) {
            JsonObject v = e.getAsJsonObject();
            if (!str(v, "company").equalsIgnoreCase(f.get("compcode"))) continue;
            array.add(obj("crop", str(v, "crop"), "variety", str(v, "variety"), "ups", str(v, "ups"),
                    "otpkpoints", v.get("otpkpoints").getAsInt(), "kgspoints", v.get("kgspoints").getAsDouble()));
        }
        return ok(obj("varietypointsarray", array));
    }

    // ---- data

    /**
     * The bags per variety (the company's varieties of data/retail.json, in their order; none
     * without bags) of the coupons credited to the retailer in the company in the days: what the
     * purchase, sales and viewer reports count.
     */
    public Map<JsonObject, Integer> purchases(String mobile, String compcode, LocalDate from, LocalDate to) {
        Map<JsonObject, Integer> rows = new LinkedHashMap<>();
        for (JsonElement e : array("varieties")) {
            if (str(e.getAsJsonObject(), "company").equalsIgnoreCase(compcode)) rows.put(e.getAsJsonObject(), 0);
        }
        for (JsonElement e : array("scans")) {
            JsonObject scan = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(str(scan, "date"));
            if (!str(scan, "mobile1").equals(mobile) || !str(scan, "compcode").equalsIgnoreCase(compcode)
                    || day.isBefore(from) || day.isAfter(to)) continue;
            rows.merge(variety(find(array("coupons"), "code", str(scan, "code"))), 1, Integer::sum);
        }
        rows.values().removeIf(n -> n == 0);
        return rows;
    }

    /**
     * The bags (whole packs of the variety) of the retailer's sales returns in the days (data/sales.json,
     * rows of the company's varieties) and their points at the variety's points per pack.
     */
    private int[] salesReturns(String mobile, String compcode, LocalDate from, LocalDate to) {
        int bags = 0, points = 0;
        for (JsonElement e : store.array("sales", "salesreturns")) {
            if (!str(e.getAsJsonObject(), "retmobileno").equals(mobile)) continue;
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject(), v = find(array("varieties"), "variety", str(row, "variety"));
                LocalDate day = LocalDate.parse(str(row, "date"), SHOWN);
                if (v == null || !str(v, "company").equalsIgnoreCase(compcode) || day.isBefore(from) || day.isAfter(to)) continue;
                int n = (int) (row.get("srqty").getAsDouble() / v.get("kgs").getAsDouble());
                bags += n;
                points += n * v.get("otpkpoints").getAsInt();
            }
        }
        return new int[] {bags, points};
    }

    /**
     * The crop bonus of the bags per variety: for each rule of the company (of the crop; every
     * crop's for null), its points for every full "bags" bags of the crop.
     */
    public int bonus(String compcode, Map<JsonObject, Integer> rows, String crop) {
        int points = 0;
        for (JsonElement e : array("bonuses")) {
            JsonObject rule = e.getAsJsonObject();
            if (!str(rule, "company").equalsIgnoreCase(compcode) || crop != null && !str(rule, "crop").equalsIgnoreCase(crop)) continue;
            int bags = 0;
            for (Map.Entry<JsonObject, Integer> row : rows.entrySet()) {
                if (str(row.getKey(), "crop").equalsIgnoreCase(str(rule, "crop"))) bags += row.getValue();
            }
            points += bags / rule.get("bags").getAsInt() * rule.get("points").getAsInt();
        }
        return points;
    }

    private JsonObject order(String mobile, String compcode) {
        return find(array("orders"), "mobile1", mobile, "compcode", compcode);
    }

    /** The company's gifts in the catalogue shape. */
    private JsonArray gifts(String compcode) {
        JsonArray gifts = new JsonArray();
        for (JsonElement e : array("gifts")) {
            if (!str(e.getAsJsonObject(), "company").equalsIgnoreCase(compcode)) continue;
            JsonObject gift = e.getAsJsonObject().deepCopy();
            gift.remove("company");
            gifts.add(gift);
        }
        return gifts;
    }

    private JsonObject variety(JsonObject coupon) {
        return find(array("varieties"), "variety", str(coupon, "variety"));
    }

    private JsonArray array(String member) {
        return store.array("retail", member);
    }
}
