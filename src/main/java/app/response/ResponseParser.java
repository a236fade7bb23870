/*
 * Turns JSON response strings into lists, flags, messages and report objects for the UI. It does
 * this through one shared instance. Most methods check a top-level boolean "error": on false they
 * read data, mostly from a nested "user" object; on true they read "error_msg", which several of
 * them show as a toast. Every method catches JSONException and returns what it has built so far,
 * which may be partial, empty or a default value. The points-and-gifts, gift-catalog and
 * notification parsers also write derived values into UserPrefs as a side effect of parsing.
 */
package app.response;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.adapter.GiftEntry;
import app.adapter.Product;
import app.adapter.Product2;
import app.adapter.NotificationItem;
import app.adapter.ReportRow;
import app.model.CompanyFlags;
import app.model.CompanyItem;
import app.model.ConfirmationItem;
import app.model.CropWeightItem;
import app.core.lib.model.ReportData;
import app.adapter.RetailerEntry;
import app.network.UiUtils;
import app.session.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Created eagerly when the class loads, and the private constructor blocks any other instance,
     * so every caller of getInstance shares this one object.
     */
    private static final ResponseParser instance = new ResponseParser();

    private ResponseParser() {
    }

    /**
     * Returns the shared parser; it keeps no per-call state, so callers can reuse it freely.
     */
    public static ResponseParser getInstance() {
        return instance;
    }

    /**
     * Builds a filter list from user.varietynamearray. The list always starts with the entry
     * "ALL", followed by the server values in order; for ["A","B"] the result is ["ALL","A","B"].
     */
    public ArrayList<String> parseVarietyNames(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        // Inserted before parsing, so a failed parse or an error response still leaves a one-entry
        // list with "ALL" at index 0.
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            // getBoolean throws JSONException if "error" is missing or not boolean-like. The catch
            // below then returns the list holding only "ALL".
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("varietynamearray");
                for (int i = 0; i < array.length(); i++) {
                    // array.get(i).toString() turns any element type into text, so numeric entries
                    // such as 5 become "5".
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                // Shows the server's error text on the given activity; the returned list then
                // holds only "ALL".
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same shape as parseVarietyNames, but reads user.statearray; the result is "ALL" followed by
     * each state value.
     */
    public ArrayList<String> parseStateFilter(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Collapses a response into one string: "Success" when error is false, the error_msg text when
     * true, and "" when the JSON can't be parsed or a key is missing.
     */
    public String parseStatus(String json) {
        String message = "";
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                // A fixed word rather than server text, so callers can compare the result against
                // "Success" to tell success from failure.
                message = "Success";
            } else {
                message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
    /**
     * Returns user.message on success or error_msg on failure. Unlike parseErrorOrMessage, the
     * success text comes from the nested "user" object; a parse failure yields "".
     */
    public String parseMessage(String json) {
        String message = "";
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                message = response.getString("message");
            } else {
                message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Reads the company, redeem and redeem-acknowledge flags plus cfdtype from "user". The four
     * point arguments are passed as 0. The method returns null only when parsing throws before a
     * CompanyFlags is built, so callers must handle null.
     */
    public CompanyFlags parseCompanyFlags(Context context, String json) {
        CompanyFlags flags = null;
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                int comflag = response.getInt("compflg");
                int redflag = response.getInt("redeemflg");
                int redackflag = response.getInt("redackflg");
                String cfdtype = response.getString("cfdtype");

                // The last four constructor arguments are the point counters that
                // parsePointsAndGifts fills from the response; here they are zeroed.
                flags = new CompanyFlags(comflag, redflag, redackflag, cfdtype, 0, 0, 0, 0);
            } else {
                // An error response still yields a non-null, all-zero flags object, so callers see
                // zero flags rather than null.
                flags = new CompanyFlags(0, 0, 0, "", 0, 0, 0, 0);
                String message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flags;
    }

    /**
     * Parses the gift list with its point totals. It also stores a full CompanyFlags, with redeem,
     * balance, prescheme and bonus points, in UserPrefs under "mainflag".
     */
    public ArrayList<GiftEntry> parsePointsAndGifts(Context context, String json) {
        ArrayList<GiftEntry> entries = new ArrayList<>();
        Log.v("JSON", json);
        try {
            Log.v("JSON", json);
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");

                int comflag = response.getInt("compflg");
                int redflag = response.getInt("redeemflg");
                int redackflag = response.getInt("redackflg");
                int redeempoints = response.getInt("redeempoints");
                int balpoints = response.getInt("balpoints");
                int preschpoints = response.getInt("preschpoints");
                int bonuspoints = response.getInt("bonuspoints");
                String cfdtype = response.getString("cfdtype");
                // The flags are saved before the gift array is read. If a later gift entry fails
                // to parse, the preferences are already updated while the returned list holds only
                // the gifts parsed before the failure.
                CompanyFlags flags = new CompanyFlags(comflag, redflag, redackflag, cfdtype, redeempoints, balpoints, preschpoints, bonuspoints);
                UserPrefs preferences = new UserPrefs(context);
                preferences.saveObject("mainflag", flags);

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int code = item.getInt("giftid");
                    String name = item.getString("giftname");
                    String image = item.getString("giftimg");
                    int point = item.getInt("giftpoint");
                    int qty = item.getInt("giftqty");
                    int totpts = item.getInt("gifttotpts");
                    int acknflag = item.getInt("giftackflg");
                    String date = item.getString("giftackdate");

                    // Each gift must carry a "giftbrands" array, or getJSONArray throws and stops
                    // the whole parse. An empty array simply gives an empty brands list.
                    JSONArray array2 = item.getJSONArray("giftbrands");
                    ArrayList<String> brands = new ArrayList<>();
                    if (array2.length() != 0) {
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject item2 = array2.getJSONObject(j);
                            String brand = item2.getString("giftbrand");
                            brands.add(brand);
                        }
                    }

                    // The constructor argument order differs from the read order: brands comes
                    // sixth, then the total points, the acknowledge flag and the acknowledge date.
                    entries.add(new GiftEntry(code, name, image, point, qty, brands, totpts, acknflag, date));
                }
            } else {
                String message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Same behaviour as parseStateFilter: "ALL" plus each entry of user.statearray, with a toast
     * on an error response.
     */
    public ArrayList<String> parseStateFilter2(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Maps each element of user.cnfarray to a ConfirmationItem of id and name. No "ALL" entry is
     * added, so an error or parse failure returns an empty list.
     */
    public ArrayList<ConfirmationItem> parseConfirmations(Activity activity, String json) {
        ArrayList<ConfirmationItem> names = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("cnfarray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // cnfid must be numeric for getInt; it is then stored as its decimal string,
                    // so 7 becomes "7".
                    String code = String.valueOf(item.getInt("cnfid"));
                    String name = item.getString("cnfname");
                    names.add(new ConfirmationItem(code, name));
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Parses the company list without checking an "error" field. It reads the top-level "CompObj"
     * array, so a response without that key gives an empty list.
     */
    public ArrayList<CompanyItem> parseCompanies(String json) {
        ArrayList<CompanyItem> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // Each company object must have every key read below. One missing key throws, and the
            // companies after it are dropped while earlier ones stay in the list.
            JSONArray list = obj.getJSONArray("CompObj");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String id = item.getString("compcode");
                String color1 = item.getString("primarycolor");
                if (color1 == null) {
                    color1 = "#FF29923c";
                }
                String color2 = item.getString("secondcolor");
                if (color2 == null) {
                    color2 = "#C69B10";
                }
                String desc = item.getString("compterms");
                String flag = item.getString("retqrcode");
                String flag2 = item.getString("oprextflg");
                String flag3 = item.getString("compflg");
                String flag4 = item.getString("redeemflg");
                String flag5 = item.getString("redackflg");
                // The unread count is read as an integer and passed on as text, so 3 becomes "3".
                String count = String.valueOf(item.getInt("unreadcount"));
                items.add(new CompanyItem(id, color1, color2, desc, flag, flag2, flag3, flag4, flag5, count));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds the crop filter list from user.cropnamearray, with "ALL" first, in the same way as
     * the other name lists.
     */
    public ArrayList<String> parseCropNames(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("cropnamearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Parses crop rows into Product objects. On success it also toasts user.message, so the user
     * sees the server text whether the call succeeded or failed.
     */
    public ArrayList<Product> parseCropEntries(Activity activity, String json) {
        ArrayList<Product> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");
                // Runs before the rows are parsed, so the toast appears even if a later row fails.
                UiUtils.getInstance().showToast(activity, message);

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    // Every field is read with getString, which also turns numeric JSON values
                    // into text; the counts and points stay strings in Product.
                    String crop = item.getString("crop");
                    String variety = item.getString("variety");
                    String ups = item.getString("ups");
                    String nomp = item.getString("nomp");
                    String points = item.getString("points");
                    String totnomp = item.getString("totnomp");
                    String totpoints = item.getString("totpoints");
                    String bonuspoints = item.getString("bonuspoints");

                    // The first argument is a 1-based serial number from the loop index, so the
                    // third row gets "3" whatever the server sends.
                    items.add(new Product(String.valueOf(i + 1), crop, variety, ups, nomp, points, totnomp, totpoints, bonuspoints));
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Parses the same kind of crop rows as parseCropEntries, but keeps counts and points as int
     * and weights as double in CropWeightItem, and also reads kgs and totkgs.
     */
    public ArrayList<CropWeightItem> parseCropWeightEntries(Activity activity, String json) {
        ArrayList<CropWeightItem> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");
                UiUtils.getInstance().showToast(activity, message);

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    String crop = item.getString("crop");
                    String variety = item.getString("variety");
                    String ups = item.getString("ups");
                    // Here the numbers are read with getInt and getDouble, so a value that can't
                    // be read as a number throws and ends the loop. Rows already added are kept.
                    int nomp = item.getInt("nomp");
                    int points = item.getInt("points");
                    double kgs = item.getDouble("kgs");
                    int totnomp = item.getInt("totnomp");
                    int totpoints = item.getInt("totpoints");
                    double totkgs = item.getDouble("totkgs");
                    int bonuspoints = item.getInt("bonuspoints");

                    items.add(new CropWeightItem(String.valueOf(i + 1), crop, variety, ups, nomp, points, kgs, totnomp, totpoints, totkgs, bonuspoints));
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds the name filter list from user.namesarray, with "ALL" first.
     */
    public ArrayList<String> parseNames(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("namesarray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Parses notifications from the top-level "notearray", which is not nested under "user". It
     * reformats each createdon value, counts unread items and saves that count in UserPrefs.
     */
    public ArrayList<NotificationItem> parseNotes(Activity activity, String json) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                // Counts the items whose read flag is 0; the total is saved only after the loop
                // finishes.
                int count = 0;

                JSONArray array = obj.getJSONArray("notearray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    String id = String.valueOf(item.getInt("noteid"));
                    String title = item.getString("title");
                    String msg = item.getString("massage");
                    String url = item.getString("image");
                    String date = item.getString("createdon");
                    // createdon must split on spaces into at least three pieces. The first piece
                    // must split on "-" into at least three parts, or the indexing below throws an
                    // exception that the JSONException handler does not catch.
                    String[] pieces = date.split(" ");

                    // Reverse the date part's order and append the remaining two parts
                    String[] pieces3 = pieces[0].split("-");
                    date = pieces3[2] + "-" + pieces3[1] + "-" + pieces3[0];
                    date = date + " " + pieces[1] + " " + pieces[2];

                    String flag = String.valueOf(item.getInt("readunreadflg"));

                    // The flag is compared as a string, so only a numeric value of exactly 0
                    // counts as unread.
                    if (flag.equals("0")) {
                        count++;
                    }

                    String compcode = item.getString("compcode");

                    items.add(new NotificationItem(id, title, msg, url, date, flag, compcode));
                }

                // Reached only when every item parsed. If any item throws, the stored unread count
                // keeps its earlier value.
                UserPrefs preferences = new UserPrefs(activity);
                preferences.saveValue(String.valueOf(count), "unread_noti_count");

            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Like parseMessage, but the success text is the top-level "message" rather than user.message.
     * It returns null, not "", when parsing fails.
     */
    public String parseErrorOrMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                // Returns directly from inside the try, so the trailing return null is reached
                // only through the catch.
                return obj.getString("message");
            } else {
                return obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the redeemable gift catalog. It first stores user.bonuspoints in UserPrefs as both
     * the total points and the user points.
     */
    public ArrayList<Product2> parseGiftCatalog(Context context, String json) {
        ArrayList<Product2> gifts = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                // The value comes from the "bonuspoints" key, and that same number is saved
                // through both setters.
                int totpts = response.getInt("bonuspoints");
                UserPrefs prefs = new UserPrefs(context);
                // Both preference writes happen before the gift array is read, so they stay saved
                // even if a gift entry later fails to parse.
                prefs.saveTotalPoint(String.valueOf(totpts));
                prefs.saveUserPoints(String.valueOf(totpts));

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int code = item.getInt("giftid");
                    String name = item.getString("giftname");
                    String image = item.getString("giftimg");
                    int point = item.getInt("giftpoint");
                    int maxpt = item.getInt("giftmaxpoint");
                    int range = item.getInt("giftrange");
                    int maxqty = item.getInt("giftmaxqty");

                    JSONArray array2 = item.getJSONArray("giftbrands");
                    ArrayList<String> brands = new ArrayList<>();
                    if (array2.length() != 0) {
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject item2 = array2.getJSONObject(j);
                            String brand = item2.getString("giftbrand");
                            brands.add(brand);
                        }
                    }

                    // The eighth constructor argument is always 0 here. The brands list is
                    // collected from each gift's "giftbrands" array, which may be empty but must
                    // be present.
                    gifts.add(new Product2(code, name, image, point, maxpt, range, maxqty, 0, brands));
                }
            } else {
                String message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gifts;
    }

    /**
     * Parses the same gift structure as parseGiftCatalog but writes nothing to UserPrefs. On an
     * error response it returns an empty list without showing anything.
     */
    public ArrayList<Product2> parseGifts(Context context, String json) {
        ArrayList<Product2> gifts = new ArrayList<>();
        Log.v("JSON", json);
        try {
            Log.v("JSON", json);
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int code = item.getInt("giftid");
                    String name = item.getString("giftname");
                    String image = item.getString("giftimg");
                    int point = item.getInt("giftpoint");
                    int maxpt = item.getInt("giftmaxpoint");
                    int range = item.getInt("giftrange");
                    int maxqty = item.getInt("giftmaxqty");

                    JSONArray array2 = item.getJSONArray("giftbrands");
                    ArrayList<String> brands = new ArrayList<>();
                    if (array2.length() != 0) {
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject item2 = array2.getJSONObject(j);
                            String brand = item2.getString("giftbrand");
                            brands.add(brand);
                        }
                    }

                    gifts.add(new Product2(code, name, image, point, maxpt, range, maxqty, 0, brands));
                }
            } else {
                String message = obj.getString("error_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gifts;
    }

    /**
     * Parses retailer report rows into ReportRow objects, keeping every value as text. Like
     * parseCropEntries, it toasts the server message on success as well as on error.
     */
    public ArrayList<ReportRow> parseRetailers(Activity activity, String json) {
        ArrayList<ReportRow> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");
                // The success message is shown before the rows are read, so it appears even if a
                // later row fails.
                UiUtils.getInstance().showToast(activity, message);

                JSONArray array = response.getJSONArray("array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    String retailer = item.getString("retailer");
                    String phoneno = item.getString("phoneno");
                    String linkedto = item.getString("linkedto");
                    String location = item.getString("location");
                    String nomp = item.getString("nomp");
                    String points = item.getString("points");
                    // The totals come from "totalnomp" and "totalpoints", unlike the crop parsers,
                    // which use "totnomp" and "totpoints".
                    String totnomp = item.getString("totalnomp");
                    String totpts = item.getString("totalpoints");

                    // The first field is the 1-based serial number, "1" for the first retailer.
                    items.add(new ReportRow(String.valueOf(i + 1), retailer, phoneno, linkedto, location, nomp, points, totnomp, totpts));
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Another "ALL" plus user.statearray list, identical in behaviour to parseStateFilter.
     */
    public ArrayList<String> parseStateFilter3(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds a retailer-name filter from user.retailerarray, treating each element as plain text
     * with "ALL" first.
     */
    public ArrayList<String> parseRetailerNames(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("retailerarray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Reads user.retailerarray as objects with retid and retname, not plain strings, and adds no
     * "ALL" entry.
     */
    public ArrayList<RetailerEntry> parseRetailerList(Activity activity, String json) {
        ArrayList<RetailerEntry> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");

                JSONArray array = response.getJSONArray("retailerarray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    // retid must be numeric; a non-numeric id throws and ends the list at the
                    // previous retailer.
                    int code = item.getInt("retid");
                    String name = item.getString("retname");

                    items.add(new RetailerEntry(code, name));
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds one ReportData: a list of crop rows plus retailer details that are taken from the
     * rows themselves.
     */
    public ReportData parseReportData(Activity activity, String json) {
        ReportData data = new ReportData();
        ArrayList<CropWeightItem> items = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");

                JSONArray array = response.getJSONArray("array");

                // These start as "" so an empty array still sets empty retailer details instead of
                // leaving them unset.
                String retailer = "";
                String phoneno = "";
                String linkedto = "";
                String location = "";

                for (int i = 0; i < array.length(); i++) {

                    CropWeightItem entry = new CropWeightItem();

                    JSONObject item = array.getJSONObject(i);

                    // Overwritten on every row, so after the loop the header holds the values from
                    // the last row. With rows for two retailers, only the second one's details
                    // survive.
                    retailer = item.getString("retailer");
                    phoneno = item.getString("phoneno");
                    linkedto = item.getString("linkedto");
                    location = item.getString("location");

                    // The setters are called one by one in the order shown. The ups and nomp
                    // fields of CropWeightItem are not set here.
                    entry.setSrNo(String.valueOf(i + 1));
                    entry.setCrop(item.getString("crop"));
                    entry.setVariety(item.getString("variety"));
                    entry.setTotNomp(item.getInt("totnomp"));
                    entry.setPoints(item.getInt("points"));
                    entry.setKgs(item.getDouble("kgs"));
                    entry.setTotPoints(item.getInt("totpoints"));
                    entry.setTotKgs(item.getDouble("totkgs"));
                    entry.setBonusPoints(item.getInt("bonuspoints"));

                    items.add(entry);
                }

                // Runs only after all rows parsed. A JSONException inside the loop skips these
                // setters, and the data is returned with no items set.
                data.setRetailerName(retailer);
                data.setMobile(phoneno);
                data.setLinkedTo(linkedto);
                data.setLocation(location);
                data.setItems(items);
            } else {
                String message = obj.getString("error_msg");
                // Sets the empty list on an error response so callers get an empty list from the
                // returned data.
                data.setItems(items);
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the role filter list from user.rolearray, with "ALL" first.
     */
    public ArrayList<String> parseRoles(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("rolearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Identical to parseStateFilter: "ALL" followed by each user.statearray entry, with a toast on
     * error.
     */
    public ArrayList<String> parseStateFilter4(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Also identical to parseStateFilter. A change to how state lists are parsed has to be made in
     * each of these copies.
     */
    public ArrayList<String> parseStateFilter5(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds the territory filter list from user.territoryarray, with "ALL" at index 0.
     */
    public ArrayList<String> parseTerritories(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("territoryarray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Identical to the other state-filter parsers: "ALL" plus user.statearray, or just "ALL" on an
     * error or parse failure.
     */
    public ArrayList<String> parseStateFilter6(Activity activity, String json) {
        ArrayList<String> items = new ArrayList<>();
        items.add("ALL");
        try {
            JSONObject obj = new JSONObject(json);
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONObject response = obj.getJSONObject("user");
                String message = response.getString("message");

                JSONArray array = response.getJSONArray("statearray");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.get(i).toString());
                }
            } else {
                String message = obj.getString("error_msg");
                UiUtils.getInstance().showToast(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
