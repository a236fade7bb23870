// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the notification pages.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.network.ApiEndpoints;

/**
 * The backend stand-in's notification pages (NotificationActivity, NotificationDetailsActivity,
 * SendNotificationToUserActivity): a user's notifications of a company, deleting and reading them,
 * and sending one (with an optional Base64 image) to the company's users picked by state, role and
 * name, stored for each of them unread. Notes: data/notifications.json (see {@link Store}).
 */
class NotificationPages {

    private final Store store;

    NotificationPages(BackendServer server) {
        store = server.store;
        server.page(this::show, ApiEndpoints.notificationShowPage);
        server.page(this::clear, ApiEndpoints.notificationClearPage);
        server.page(this::read, ApiEndpoints.notificationReadPage);
        server.page(this::roles, ApiEndpoints.roleListPage);
        server.page(this::persons, ApiEndpoints.personListPage);
        server.page(this::send, ApiEndpoints.singlePushPage);
    }

    /**
     * The user of the list pages, which send mobile1 with sessionid and deviceid "": a user who
     * has a verified session on some device; null if none.
     */
    private JsonObject reader(Form f) {
        for (Store.Session s : store.sessions.values()) {
            if (s.verified && s.mobile.equals(f.get("mobile1"))) return store.user(s.mobile);
        }
        return null;
    }

    private JsonArray notes() {
        return store.array("notifications", "notes");
    }

    /** The notes of the mobile in the company, newest first: {"error":false,"notearray":[...]} at the top level. */
    private String list(String mobile, String compcode) {
        JsonArray array = new JsonArray();
        for (JsonElement e : notes()) {
            JsonObject n = e.getAsJsonObject();
            if (!str(n, "mobile1").equals(mobile) || !str(n, "compcode").equalsIgnoreCase(compcode)) continue;
            array.add(obj("noteid", n.get("noteid").getAsInt(), "title", str(n, "title"), "massage", str(n, "massage"),
                    "image", str(n, "image"), "createdon", str(n, "createdon"),
                    "readunreadflg", n.get("readunreadflg").getAsInt(), "compcode", str(n, "compcode")));
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = array.size() - 1; i >= 0; i--) newestFirst.add(array.get(i));
        return top(obj("notearray", newestFirst));
    }

    private String show(Form f) {
        JsonObject user = reader(f);
        if (user == null) return fail(STALE);
        return list(str(user, "mobile1"), f.get("compcode"));
    }

    /** Deletes the user's notes whose ids are in noteid ("7,12") and answers the remaining ones. */
    private String clear(Form f) {
        JsonObject user = reader(f);
        if (user == null) return fail(STALE);
        List<String> ids = Arrays.asList(f.get("noteid").split(","));
        JsonArray notes = notes();
        for (int i = notes.size() - 1; i >= 0; i--) {
            JsonObject n = notes.get(i).getAsJsonObject();
            if (str(n, "mobile1").equals(str(user, "mobile1")) && ids.contains(str(n, "noteid"))) notes.remove(i);
        }
        return list(str(user, "mobile1"), f.get("compcode"));
    }

    /** Marks the user's note noteid read. */
    private String read(Form f) {
        JsonObject user = reader(f);
        if (user == null) return fail(STALE);
        for (JsonElement e : notes()) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "mobile1").equals(str(user, "mobile1")) && str(n, "noteid").equals(f.get("noteid"))) {
                n.addProperty("readunreadflg", 1);
                return ok("Notification marked as read");
            }
        }
        return fail("No such notification");
    }

    /** True when the value is "ALL" (any) or equals the field of the user. */
    private static boolean is(JsonObject user, String field, String value) {
        return value.equalsIgnoreCase("ALL") || str(user, field).equalsIgnoreCase(value);
    }

    /** The users of the company other than the sender, in the state and of the role and name picked. */
    private List<JsonObject> recipients(JsonObject sender, String compcode, String state, String role, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.users()) {
            JsonObject u = e.getAsJsonObject();
            if (u != sender && store.userCompany(u, compcode) != null && is(u, "oprstate", state) && is(u, "role", role) && is(u, "name", name)) list.add(u);
        }
        return list;
    }

    private String names(Form f, String key, boolean roles) {
        JsonObject user = store.liveUser(f);
        if (user == null) return fail(STALE);
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject u : recipients(user, f.get("compcode"), roles ? "ALL" : f.get("statesel"), roles ? "ALL" : f.get("rolesel"), "ALL")) {
            names.add(str(u, roles ? "role" : "name"));
        }
        return BackendServer.names(key, names);
    }

    /** The roles of the company's users. */
    private String roles(Form f) {
        return names(f, "rolearray", true);
    }

    /** The names of the company's users of the role (rolesel) in the state (statesel). */
    private String persons(Form f) {
        return names(f, "namesarray", false);
    }

    /**
     * Stores the notification (title, message, imginbase) unread for each user picked by
     * statelist, rolelist and namelist ("ALL" = any); the app reads a top-level message.
     */
    private String send(Form f) {
        JsonObject sender = store.liveUser(f);
        if (sender == null) return fail(STALE);
        if (str(sender, "noteaccess").equalsIgnoreCase("No")) return fail("You may not send notifications");
        if (f.get("title").trim().isEmpty() || f.get("message").trim().isEmpty()) return fail("Title and message are required");
        String compcode = f.get("compcode");
        List<JsonObject> to = recipients(sender, compcode, f.get("statelist"), f.get("rolelist"), f.get("namelist"));
        if (to.isEmpty()) return fail("No user matches the selection");
        int id = 0;
        for (JsonElement e : notes()) id = Math.max(id, e.getAsJsonObject().get("noteid").getAsInt());
        String now = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).format(new Date());
        for (JsonObject u : to) {
            notes().add(obj("noteid", ++id, "mobile1", str(u, "mobile1"), "compcode", compcode, "title", f.get("title").trim(),
                    "massage", f.get("message").trim(), "image", f.get("imginbase"), "createdon", now, "readunreadflg", 0));
        }
        return top(obj("message", "Notification sent to " + to.size() + (to.size() == 1 ? " user" : " users")));
    }
}
