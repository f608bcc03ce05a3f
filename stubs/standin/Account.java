/* Stand-in for the chat back end, which can't be had here: one chat account's live state (agents,
 * visitors, chats, chat history, shortcuts, tags, settings, roles), the data nodes the app's
 * parsers read (com.zopim.model.mem.*), the handlers that answer every socket request of
 * app.socket.ChatRequestSender with a "raw" reply from this state, and a visitor-side Java API
 * (addVisitor, startChat, visitorSays, ...) so tests and runs can play the visitors.
 * Every method runs under the server's lock; changes are pushed to each logged-in agent session
 * that may see them (role permissions account / department / own / none). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Session;

public final class Account {

    static final List<String> STATUSES = Arrays.asList("online", "away", "invisible", "offline");

    /** An agent of the account, as loaded from the data file and changed by the app. */
    public static final class Agent {
        final String id;
        String email, password, ssoToken, firstName, lastName, displayName, title, role;
        final Set<Long> departments = new LinkedHashSet<>();
        final Set<String> listening = new HashSet<>();
        final Set<String> left = new HashSet<>(); // visitor chats it left: out of its view until it joins or listens again
        String status = "offline";
        boolean enabled = true, passwordRotation;
        /** Second sign-in factor of the sign-in service ("two_factor": app, sms or email), or null. */
        String twoFactor;
        long lastLogin;
        JsonObject pushRegistration;

        Agent(String id) { this.id = id; }
        public String id() { return id; }
        public String email() { return email; }
        public String displayName() { return displayName; }
        public String title() { return title; }
        public String status() { return status; }
        public JsonObject pushRegistration() { return pushRegistration == null ? null : pushRegistration.deepCopy(); }
        String nick() { return "agent:" + id; }
    }

    static final class Visitor {
        final String nick;
        final JsonObject props = new JsonObject(); // wire keys: display_name$string, email$string, page_url$string ...
        String state = "online", lastMsg, lastMsgId;
        Long dept;
        final LinkedHashSet<String> agents = new LinkedHashSet<>();
        int unread;
        long requestedAt;
        boolean triggered;

        Visitor(String nick) { this.nick = nick; }
        String name() { String n = str(props, "display_name$string"); return n == null ? nick : n; }
        String channel() { return nick.replace("visitor:", "#supportchat:"); }
    }

    static final class Chat {
        final String channel, visitorNick;
        final String[] pair; // the two agent ids of an agent-to-agent chat
        Long dept;
        boolean chatting = true;
        final TreeMap<Long, JsonObject> log = new TreeMap<>();
        final LinkedHashSet<String> members = new LinkedHashSet<>(), typing = new LinkedHashSet<>(),
                tags = new LinkedHashSet<>(), agentsEver = new LinkedHashSet<>();
        String rating, comment;
        JsonObject meta; // the support ticket made from the chat
        long start = System.currentTimeMillis();

        Chat(String channel, String visitorNick, String[] pair) {
            this.channel = channel;
            this.visitorNick = visitorNick;
            this.pair = pair;
        }
        boolean isAgentChat() { return pair != null; }
        boolean hasAgent() {
            for (String m : members) if (m.startsWith("agent:")) return true;
            return false;
        }
    }

    /** An archived chat session (the "past chats" / history). */
    static final class Archived {
        final String id;
        String visitorNick, visitorName, visitorEmail, visitorNotes, countryCode, rating, comment;
        String startedBy = "visitor", chatStatus = "completed", type = "chat";
        long ts, endTs;
        Long dept;
        boolean unread, deleted;
        final LinkedHashSet<String> tags = new LinkedHashSet<>(), agentIds = new LinkedHashSet<>();
        final TreeMap<Long, JsonObject> log = new TreeMap<>();

        Archived(String id) { this.id = id; }
    }

    final StandInServer server;
    final Object lock;
    final long id;
    final String key, subdomain;
    String pkg, operatingHours;
    JsonObject settings;
    final Map<Long, String> departments = new LinkedHashMap<>();
    final List<String> predefinedTags = new ArrayList<>();
    final Map<String, JsonObject> shortcuts = new LinkedHashMap<>();
    final Map<String, Map<String, String>> roles = new HashMap<>();
    final Map<String, Agent> agents = new LinkedHashMap<>();
    final Map<String, Visitor> visitors = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, Archived> history = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final Set<String> banned = new LinkedHashSet<>();
    /** The products the account has ("products", default chat): the sign-in token exchange asks for one of them. */
    final Set<String> products = new LinkedHashSet<>();
    /** The sign-in options of its agents ("sign_in", default zendesk = email and password; google, office_365, remote). */
    final List<String> signIn = new ArrayList<>();
    private long counter = 100;

    Account(StandInServer server, JsonObject d) {
        this.server = server;
        this.lock = server;
        id = d.has("id") ? d.get("id").getAsLong() : 1;
        key = strOr(d, "key", "KEY" + id);
        subdomain = strOr(d, "subdomain", "acme");
        pkg = strOr(d, "package", "enterprise");
        operatingHours = strOr(d, "operating_hours_state", "active");
        settings = d.has("settings") ? d.getAsJsonObject("settings").deepCopy() : o(
                "widget2", o("rating", o("enabled$bool", true)),
                "file_sending", o("enabled$bool", true, "allowed_extensions$string", "png,jpg,pdf,txt"));
        if (d.has("departments")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("departments").entrySet()) {
                departments.put(Long.valueOf(e.getKey()), e.getValue().getAsString());
            }
        }
        if (d.has("products")) products.addAll(strings(d.getAsJsonArray("products")));
        else products.add("chat");
        if (d.has("sign_in")) signIn.addAll(strings(d.getAsJsonArray("sign_in")));
        else signIn.add("zendesk");
        if (d.has("tags")) for (JsonElement t : d.getAsJsonArray("tags")) predefinedTags.add(t.getAsString());
        if (d.has("shortcuts")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("shortcuts").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                JsonObject w = o("shortcut$string", e.getKey(), "msg$string", str(s, "msg"), "account_id$int", id);
                if (s.has("options")) w.addProperty("options$string", str(s, "options"));
                w.add("tags", set(strings(s.getAsJsonArray("tags"))));
                shortcuts.put(e.getKey(), w);
            }
        }
        if (d.has("roles")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("roles").entrySet()) {
                Map<String, String> perms = new HashMap<>();
                for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                    perms.put(p.getKey(), p.getValue().getAsString());
                }
                roles.put(e.getKey(), perms);
            }
        }
        if (d.has("agents")) {
            for (JsonElement e : d.getAsJsonArray("agents")) {
                JsonObject j = e.getAsJsonObject();
                Agent a = new Agent(str(j, "id"));
                a.email = str(j, "email");
                a.password = str(j, "password");
                a.ssoToken = str(j, "sso_token");
                a.firstName = strOr(j, "first_name", "");
                a.lastName = strOr(j, "last_name", "");
                a.displayName = strOr(j, "display_name", (a.firstName + " " + a.lastName).trim());
                a.title = strOr(j, "title", "");
                a.role = str(j, "role");
                a.status = strOr(j, "status", "offline");
                a.enabled = !j.has("enabled") || j.get("enabled").getAsBoolean();
                a.passwordRotation = j.has("password_rotation_required") && j.get("password_rotation_required").getAsBoolean();
                a.twoFactor = str(j, "two_factor");
                if (j.has("departments")) for (JsonElement x : j.getAsJsonArray("departments")) a.departments.add(x.getAsLong());
                agents.put(a.id, a);
            }
        }
        if (d.has("visitors")) {
            for (JsonElement e : d.getAsJsonArray("visitors")) {
                JsonObject j = e.getAsJsonObject();
                JsonObject wire = new JsonObject();
                for (String k : new String[] {"email", "phone", "notes", "page_url", "page_title", "country_code",
                        "country_name", "city", "region", "browser", "platform", "ip", "referrer"}) {
                    if (j.has(k)) wire.addProperty(k + "$string", str(j, k));
                }
                Visitor v = newVisitor("visitor:" + str(j, "id"), strOr(j, "name", "Visitor"),
                        j.has("department") ? j.get("department").getAsLong() : null, wire);
                v.state = strOr(j, "state", "online");
            }
        }
        if (d.has("history")) {
            for (JsonElement e : d.getAsJsonArray("history")) {
                JsonObject j = e.getAsJsonObject();
                Archived h = new Archived(str(j, "id"));
                h.visitorNick = "visitor:" + strOr(j, "visitor", h.id);
                h.visitorName = strOr(j, "visitor_name", "Visitor");
                h.visitorEmail = str(j, "visitor_email");
                h.visitorNotes = strOr(j, "visitor_notes", "");
                h.countryCode = str(j, "country_code");
                h.ts = j.has("ts") ? j.get("ts").getAsLong() : System.currentTimeMillis();
                h.dept = j.has("department") ? j.get("department").getAsLong() : null;
                h.rating = str(j, "rating");
                h.comment = str(j, "comment");
                h.unread = j.has("unread") && j.get("unread").getAsBoolean();
                h.tags.addAll(strings(j.getAsJsonArray("tags")));
                h.agentIds.addAll(strings(j.getAsJsonArray("agents")));
                long t = h.ts;
                if (j.has("messages")) {
                    for (JsonElement m : j.getAsJsonArray("messages")) {
                        JsonObject mj = m.getAsJsonObject();
                        String from = strOr(mj, "from", "visitor");
                        Agent a = agents.get(from);
                        String nick = a != null ? a.nick() : h.visitorNick;
                        JsonObject le = entry("chat.msg", nick, a != null ? a.displayName : h.visitorName, t);
                        le.addProperty("msg$string", str(mj, "msg"));
                        h.log.put(t, le);
                        t += 30000;
                    }
                }
                h.endTs = t;
                history.put(h.id, h);
            }
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    /** Builds an object from key/value pairs; null values stay as JSON null. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(j, String.valueOf(kv[i]), kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        if (v == null) j.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) j.add(k, (JsonElement) v);
        else if (v instanceof Number) j.add(k, new JsonPrimitive((Number) v));
        else if (v instanceof Boolean) j.add(k, new JsonPrimitive((Boolean) v));
        else j.add(k, new JsonPrimitive(String.valueOf(v)));
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String strOr(JsonObject j, String k, String def) {
        String s = str(j, k);
        return s == null ? def : s;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    /** A set-like map {"x$bool":true}, as the app reads departments, agents and tag sets. */
    static JsonObject set(Collection<?> keys) {
        JsonObject j = new JsonObject();
        for (Object k : keys) j.addProperty(k + "$bool", true);
        return j;
    }

    static String line(String path, JsonElement update) {
        return o("path", path, "update", update).toString();
    }

    static JsonObject entry(String type, String nick, String displayName, long ts) {
        return o("type$string", type, "nick$string", nick, "display_name$string", displayName, "timestamp$int", ts);
    }

    // ------------------------------------------------------------------ permissions and visibility

    String perm(Agent a, String name) {
        Map<String, String> r = a.role == null ? null : roles.get(a.role);
        String v = r == null ? null : r.get(name);
        return v == null ? "account" : v;
    }

    /** account: all; department: the agent's departments (or own); own: only where involved; none/no: nothing. */
    boolean allowed(Agent a, String name, Long dept, boolean own) {
        switch (perm(a, name)) {
            case "none": case "no": return false;
            case "own": return own;
            case "department": return own || (dept != null && a.departments.contains(dept));
            default: return true;
        }
    }

    boolean canSeeVisitor(Agent a, Visitor v) {
        return v.agents.contains(a.id) || allowed(a, "visitor.list", v.dept, false);
    }

    boolean canSeeChat(Agent a, Chat c) {
        if (c.isAgentChat()) return c.pair[0].equals(a.id) || c.pair[1].equals(a.id);
        if (c.members.contains(a.nick()) || a.listening.contains(c.channel)) return true;
        if (a.left.contains(c.channel)) return false;
        Visitor v = visitors.get(c.visitorNick);
        if (v == null || !canSeeVisitor(a, v)) return false;
        return allowed(a, "visitor.listen", c.dept, false)
                || ("incoming".equals(v.state) && allowed(a, "visitor.join", c.dept, false));
    }

    boolean canSeeHistory(Agent a, Archived h, String perm) {
        return !h.deleted && allowed(a, perm, h.dept, h.agentIds.contains(a.id));
    }

    // ------------------------------------------------------------------ data nodes

    JsonObject rolePermissions(Agent a) {
        JsonObject p = new JsonObject();
        String[] names = {"visitor.edit.note", "visitor.edit.phone", "visitor.edit.name", "visitor.edit.email",
                "visitor.ban", "visitor.list", "visitor.join", "visitor.listen", "tag.create", "tag.delete",
                "transcript.read", "transcript.list", "transcript.delete", "transcript.edit.unread",
                "transcript.export.meta", "transcript.export.bulk"};
        for (String n : names) {
            String[] parts = n.split("\\.");
            JsonObject node = p;
            for (int i = 0; i < parts.length - 1; i++) {
                if (!node.has(parts[i])) node.add(parts[i], new JsonObject());
                node = node.getAsJsonObject(parts[i]);
            }
            node.addProperty(parts[parts.length - 1] + "$string", perm(a, n));
        }
        return p;
    }

    JsonObject profileNode(Agent a, String status) {
        return o("nick$string", a.id, "display_name$string", a.displayName, "first_name$string", a.firstName,
                "last_name$string", a.lastName, "name$string", a.displayName, "type$string", "agent",
                "email$string", a.email, "title$string", a.title, "account_key$string", key,
                "last_login$time", a.lastLogin, "status$string", status, "operating_hours_state$string", operatingHours,
                "settings", o("avatar_path$string", "", "chat_distribution", o("pull", o("limit_concurrent_chats$bool", false),
                        "max_concurrent_chats$int", 0, "limit_type$string", "account")),
                "departments", set(a.departments),
                "role", o("enabled$bool", true, "permissions", rolePermissions(a)));
    }

    JsonObject agentNode(Agent a) {
        return o("display_name$string", a.displayName, "first_name$string", a.firstName, "last_name$string", a.lastName,
                "name$string", a.displayName, "email$string", a.email == null ? "" : a.email, "title$string", a.title,
                "enabled$bool", a.enabled, "status$string", a.status, "settings", o("avatar_path$string", ""),
                "departments", set(a.departments));
    }

    String servedPretty(Visitor v) {
        List<String> names = new ArrayList<>();
        for (String id : v.agents) if (agents.containsKey(id)) names.add(agents.get(id).displayName);
        return names.isEmpty() ? null : String.join(", ", names);
    }

    JsonObject requestInfo(Visitor v) {
        if (v.lastMsgId == null) return null;
        return o("last_visitor_msg", o("msg$string", v.lastMsg, "msg_id$string", v.lastMsgId), "unread$int", v.unread);
    }

    JsonObject visitorNode(Visitor v) {
        JsonObject j = v.props.deepCopy();
        j.addProperty("state$string", v.state);
        if (v.dept != null) j.addProperty("channel_department_id$int", v.dept);
        j.add("agents", v.agents.isEmpty() ? JsonNull.INSTANCE : set(v.agents));
        put(j, "served_pretty$string", servedPretty(v));
        put(j, "request_info", "incoming".equals(v.state) || v.unread > 0 ? requestInfo(v) : null);
        j.addProperty("trigger_activated$bool", v.triggered);
        return j;
    }

    JsonObject membersView(Chat c, Agent viewer) {
        JsonObject m = new JsonObject();
        for (String n : c.members) {
            m.add(n, o("typing$bool", c.typing.contains(n) && !n.equals(viewer.nick())));
        }
        return m;
    }

    JsonObject chatNode(Chat c, Agent viewer) {
        JsonObject j = o("chatting$bool", c.chatting);
        if (c.isAgentChat()) {
            j.addProperty("nick$string", "agent:" + (c.pair[0].equals(viewer.id) ? c.pair[1] : c.pair[0]));
        } else if (c.dept != null) {
            j.addProperty("department_id$int", c.dept);
            put(j, "department_name$string", departments.get(c.dept));
        }
        j.add("members", membersView(c, viewer));
        JsonObject tags = new JsonObject();
        for (String t : c.tags) tags.addProperty(t + "$bool", 1);
        j.add("tags", tags);
        j.add("log", logNode(c.log));
        if (c.meta != null) j.add("meta", c.meta.deepCopy());
        if (!c.isAgentChat()) {
            JsonObject sessions = new JsonObject();
            for (Archived h : history.values()) {
                if (!h.deleted && c.visitorNick.equals(h.visitorNick)) {
                    sessions.add(h.id, o("start$time", h.ts, "agents$string", agentNames(h.agentIds, ", "),
                            "type$int", "offline_msg".equals(h.type) ? 2 : 1, "log", logNode(h.log)));
                }
            }
            if (sessions.size() > 0) j.add("sessions", sessions);
        }
        return j;
    }

    static JsonObject logNode(Map<Long, JsonObject> log) {
        JsonObject j = new JsonObject();
        for (Map.Entry<Long, JsonObject> e : log.entrySet()) j.add(String.valueOf(e.getKey()), e.getValue().deepCopy());
        return j;
    }

    String agentNames(Collection<String> ids, String sep) {
        List<String> names = new ArrayList<>();
        for (String i : ids) names.add(agents.containsKey(i) ? agents.get(i).displayName : i);
        return String.join(sep, names);
    }

    JsonObject shortcutsNode() {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonObject> e : shortcuts.entrySet()) j.add(e.getKey(), e.getValue().deepCopy());
        return j;
    }

    JsonObject tagsNode() {
        return o("predefined$string", String.join(",", predefinedTags));
    }

    JsonObject historyResult(Archived h) {
        int visitorMsgs = 0, agentMsgs = 0;
        String preview = null;
        for (JsonObject e : h.log.values()) {
            if (!"chat.msg".equals(str(e, "type$string"))) continue;
            String nick = str(e, "nick$string");
            if (nick != null && nick.startsWith("visitor:")) {
                visitorMsgs++;
                if (preview == null) preview = str(e, "msg$string");
            } else {
                agentMsgs++;
            }
        }
        JsonObject j = o("visitor_name$string", h.visitorName, "visitor_email$string", h.visitorEmail,
                "visitor_notes$string", h.visitorNotes, "visitor_id$string", h.visitorNick.replace("visitor:", ""),
                "ts$int", h.ts, "end_ts$string", iso(h.endTs), "update_ts$string", iso(h.endTs),
                "duration$int", (h.endTs - h.ts) / 1000, "preview$string", preview, "rating$string", h.rating,
                "comment$string", h.comment, "chat_status$string", h.chatStatus, "started_by$string", h.startedBy,
                "triggered$bool", false, "type$string", h.type, "unread$bool", h.unread, "deleted$bool", h.deleted,
                "account_id$int", id, "country_code$string", h.countryCode, "tags", set(h.tags),
                "msgs", o("total$int", visitorMsgs + agentMsgs, "visitor$int", visitorMsgs, "agent$int", agentMsgs));
        if (h.dept != null) j.addProperty("department_id$int", h.dept);
        if (!h.agentIds.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String a : h.agentIds) names.add(agentNames(List.of(a), ""));
            j.add("agent_names", set(names));
        }
        return j;
    }

    /** A history time as the app reads the *_ts strings: ISO 8601 (UTC) to the second. */
    static String iso(long millis) {
        return java.time.Instant.ofEpochMilli(millis).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    JsonObject historyDetail(Archived h) {
        JsonObject r = historyResult(h);
        JsonObject j = o("message$string", str(r, "preview$string"), "timestamp$int", h.ts, "comment$string", h.comment,
                "rating$string", h.rating, "unread$bool", h.unread, "duration$int", (h.endTs - h.ts) / 1000,
                "account_id$int", id, "started_by$string", h.startedBy, "triggered$bool", false, "deleted$bool", h.deleted,
                "visitor", o("name$string", h.visitorName, "email$string", h.visitorEmail, "notes$string", h.visitorNotes),
                "history", logNode(h.log));
        if (r.has("agent_names")) j.add("agent_names", r.get("agent_names"));
        return j;
    }

    // ------------------------------------------------------------------ pushing

    /** Sends the visitor's change to each session that may see it: the fragment to those that
     * already have the visitor, the whole visitor to those that don't, null to those that lose it. */
    void syncVisitor(Visitor v, JsonObject fragment) {
        boolean exists = visitors.get(v.nick) == v;
        for (Session s : sessions) {
            boolean had = s.sentVisitors.contains(v.nick);
            if (exists && canSeeVisitor(s.agent, v)) {
                s.add("livechat.visitors", v.nick, had && fragment != null ? fragment.deepCopy() : visitorNode(v));
                s.sentVisitors.add(v.nick);
            } else if (had) {
                s.add("livechat.visitors", v.nick, null);
                s.sentVisitors.remove(v.nick);
            }
        }
    }

    /** As syncVisitor, for a chat channel; withMembers adds each viewer's members/typing view. */
    void syncChat(Chat c, JsonObject fragment, boolean withMembers, Agent except) {
        boolean exists = chats.get(c.channel) == c;
        for (Session s : sessions) {
            if (s.agent == except) continue;
            boolean had = s.sentChannels.contains(c.channel);
            if (exists && canSeeChat(s.agent, c)) {
                JsonObject u;
                if (had && fragment != null) {
                    u = fragment.deepCopy();
                    if (withMembers) u.add("members", membersView(c, s.agent));
                    if (c.isAgentChat()) u.addProperty("nick$string", str(chatNode(c, s.agent), "nick$string"));
                } else {
                    u = chatNode(c, s.agent);
                    // a pending local entry the fragment deletes must also be deleted in the full view
                    JsonObject fl = fragment == null ? null : fragment.getAsJsonObject("log");
                    if (fl != null) for (Map.Entry<String, JsonElement> e : fl.entrySet()) {
                        if (e.getValue().isJsonNull()) u.getAsJsonObject("log").add(e.getKey(), JsonNull.INSTANCE);
                    }
                }
                s.add("livechat.channels", c.channel, u);
                s.sentChannels.add(c.channel);
            } else if (had) {
                s.add("livechat.channels", c.channel, null);
                s.sentChannels.remove(c.channel);
            }
        }
    }

    void syncChat(Chat c, JsonObject fragment, boolean withMembers) {
        syncChat(c, fragment, withMembers, null);
    }

    void pushAgent(Agent a, JsonObject fragment) {
        for (Session s : sessions) s.add("livechat.agents", a.id, fragment.deepCopy());
    }

    void pushProfile(Agent a, JsonObject fragment) {
        for (Session s : sessions) if (s.agent == a) s.line("profile", fragment.deepCopy());
    }

    /** Sends what each session has gathered, one frame per session. */
    void flush() {
        for (Session s : sessions) {
            if (s.pending.isEmpty()) continue;
            if (s.conn != null) s.conn.sendData(new ArrayList<>(s.pending));
            s.pending.clear();
        }
    }

    long append(Chat c, JsonObject e, Long avoid) {
        long k = Math.max(System.currentTimeMillis(), c.log.isEmpty() ? 0 : c.log.lastKey() + 1);
        if (avoid != null && k == avoid) k++;
        e.addProperty("timestamp$int", k);
        c.log.put(k, e);
        return k;
    }

    static JsonObject logOf(long k, JsonObject e) {
        JsonObject j = new JsonObject();
        j.add(String.valueOf(k), e.deepCopy());
        return j;
    }

    // ------------------------------------------------------------------ sessions

    /** A session (new or resumed by cookie) got a connection: log it in and push the full state. */
    void attach(Session s, StandInServer.Conn conn) {
        s.conn = conn;
        s.pending.clear();
        s.sentVisitors.clear();
        s.sentChannels.clear();
        if (!sessions.contains(s)) sessions.add(s);
        Agent a = s.agent;
        a.lastLogin = System.currentTimeMillis();
        boolean statusChanged = !s.status.equals(a.status);
        a.status = s.status;
        conn.sendData(List.of(line("connection", o("logged_in$bool", true, "wsid$string", s.wsid,
                "hostname$string", conn.host, "status_code$string", null, "start", o("package$string", pkg)))));
        List<String> full = new ArrayList<>();
        full.add(line("settings", settings.deepCopy()));
        full.add(line("profile", profileNode(a, s.status)));
        JsonObject ag = new JsonObject();
        for (Agent x : agents.values()) ag.add(x.id, agentNode(x));
        full.add(line("livechat.agents", ag));
        JsonObject vs = new JsonObject();
        for (Visitor v : visitors.values()) {
            if (canSeeVisitor(a, v)) {
                vs.add(v.nick, visitorNode(v));
                s.sentVisitors.add(v.nick);
            }
        }
        full.add(line("livechat.visitors", vs));
        JsonObject cs = new JsonObject();
        for (Chat c : chats.values()) {
            if (canSeeChat(a, c)) {
                cs.add(c.channel, chatNode(c, a));
                s.sentChannels.add(c.channel);
            }
        }
        full.add(line("livechat.channels", cs));
        full.add(line("livechat.shortcuts", shortcutsNode()));
        full.add(line("livechat.tags", tagsNode()));
        conn.sendData(full);
        conn.sendData(List.of(line("connection", o("loaded$bool", true, "progress$int", 100))));
        if (statusChanged) {
            for (Session o : sessions) if (o != s) o.add("livechat.agents", a.id, o("status$string", a.status));
        }
        flush();
    }

    /** The session's socket went away; the session itself stays until it ends or resumes by cookie. */
    void detached(Session s) {
        s.conn = null;
        s.pending.clear();
        Agent a = s.agent;
        for (Chat c : chats.values()) {
            if (c.typing.remove(a.nick())) syncChat(c, new JsonObject(), true);
        }
        if (!connected(a) && !"offline".equals(a.status)) {
            a.status = "offline";
            pushAgent(a, o("status$string", "offline"));
        }
        flush();
    }

    /** The session is over (logout, displaced by another login, expired). */
    void ended(Session s, boolean tellOthers) {
        sessions.remove(s);
        s.conn = null;
        if (tellOthers && !connected(s.agent) && !"offline".equals(s.agent.status)) {
            s.agent.status = "offline";
            pushAgent(s.agent, o("status$string", "offline"));
        }
        flush();
    }

    boolean connected(Agent a) {
        for (Session s : sessions) if (s.agent == a && s.conn != null) return true;
        return false;
    }

    Agent agentByEmail(String email) {
        for (Agent a : agents.values()) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    // ------------------------------------------------------------------ requests

    private static JsonObject ok(Object... extra) {
        JsonObject r = o(extra);
        r.addProperty("__status", "ok");
        return r;
    }

    private static JsonObject failed() {
        return o("__status", "failed");
    }

    private static JsonObject forbidden() {
        return o("__status", "failed", "__statusCode", 403);
    }

    /** Handles one request of a logged-in session: changes state, pushes the changes, then the raw reply. */
    void handle(Session s, JsonObject req) {
        StandInServer.Conn conn = s.conn; // a logout drops it from the session; the reply still goes out
        if (server.unanswered.contains(String.valueOf(str(req, "__type")))) return;
        JsonObject reply;
        try {
            reply = dispatch(s, req);
        } catch (RuntimeException ex) {
            server.log("request " + req + " failed: " + ex);
            reply = failed();
        }
        flush();
        if (req.has("__messageID") && conn != null) {
            JsonObject raw = reply.deepCopy();
            raw.add("__messageID", req.get("__messageID"));
            conn.sendData(List.of(o("raw", raw).toString()));
        }
    }

    private JsonObject dispatch(Session s, JsonObject req) {
        Agent a = s.agent;
        String type = String.valueOf(str(req, "__type"));
        String channel = str(req, "channel"), nick = str(req, "nick");
        Chat c = channel == null ? null : chats.get(channel);
        switch (type) {
            case "set_dashboard_status": {
                String st = str(req, "status");
                if (!STATUSES.contains(st)) return failed();
                s.status = st;
                a.status = st;
                server.lastDashboardStatus = st;
                pushProfile(a, o("status$string", st));
                pushAgent(a, o("status$string", st));
                return ok();
            }
            case "chat.serve_next": {
                Visitor best = null;
                for (Visitor v : visitors.values()) {
                    if ("incoming".equals(v.state) && canSeeVisitor(a, v) && allowed(a, "visitor.join", v.dept, false)
                            && (best == null || v.requestedAt < best.requestedAt)) best = v;
                }
                if (best == null) return failed();
                join(a, best);
                return ok("visitor_nick", best.nick, "channel", best.channel());
            }
            case "chat.invite": {
                if (nick == null) return failed();
                if (nick.startsWith("visitor:")) {
                    Visitor v = visitors.get(nick);
                    if (v == null) return failed();
                    if (!allowed(a, "visitor.join", v.dept, v.agents.contains(a.id))) return forbidden();
                    join(a, v);
                    return ok("visitor_nick", v.nick, "channel", v.channel());
                }
                Agent t = nick.startsWith("agent:") ? agents.get(nick.substring(6)) : null;
                if (t == null || t == a || !t.enabled || "offline".equals(t.status)) return failed();
                if (channel != null) {
                    if (c == null || c.isAgentChat() || !c.members.contains(a.nick())) return failed();
                    Visitor v = visitors.get(c.visitorNick);
                    if (v == null) return failed();
                    join(t, v);
                    return ok("visitor_nick", v.nick, "channel", c.channel);
                }
                Chat ac = agentChat(a, t);
                return ok("channel", ac.channel);
            }
            case "chat.listen": {
                Visitor v = nick == null ? null : visitors.get(nick);
                if (c == null && v != null) c = chats.get(v.channel());
                if (c == null && v == null) return failed();
                Long dept = c != null ? c.dept : v.dept;
                if (!allowed(a, "visitor.listen", dept, c != null && c.members.contains(a.nick()))) return forbidden();
                if (c != null) {
                    a.listening.add(c.channel);
                    a.left.remove(c.channel);
                    s.add("livechat.channels", c.channel, chatNode(c, a));
                    s.sentChannels.add(c.channel);
                }
                return ok("channel", c != null ? c.channel : v.channel(), "visitor_nick", v != null ? v.nick : c.visitorNick);
            }
            case "chat.msg": {
                String msg = str(req, "msg");
                if (c == null || msg == null || !c.members.contains(a.nick())) return failed();
                Long clientKey = req.has("timestamp") ? req.get("timestamp").getAsLong() : null;
                JsonObject e = entry("chat.msg", a.nick(), a.displayName, 0);
                e.addProperty("msg$string", msg);
                if (str(req, "options") != null) e.addProperty("options$string", str(req, "options"));
                long k = append(c, e, clientKey);
                JsonObject log = new JsonObject();
                if (clientKey != null) log.add(String.valueOf(clientKey), JsonNull.INSTANCE);
                log.add(String.valueOf(k), e.deepCopy());
                boolean wasTyping = c.typing.remove(a.nick());
                syncChat(c, o("log", log), wasTyping);
                Visitor v = c.visitorNick == null ? null : visitors.get(c.visitorNick);
                if (v != null && v.unread > 0) {
                    v.unread = 0;
                    syncVisitor(v, o("request_info", requestInfo(v)));
                }
                return ok();
            }
            case "chat.action.typing": {
                if (c == null || !c.members.contains(a.nick())) return failed();
                boolean typing = req.has("typing") && req.get("typing").getAsBoolean();
                if (typing ? c.typing.add(a.nick()) : c.typing.remove(a.nick())) {
                    syncChat(c, new JsonObject(), true, a);
                }
                return ok();
            }
            case "chat.leave": {
                if (c == null) return failed();
                if (!c.members.contains(a.nick())) {
                    a.listening.remove(c.channel);
                    syncChat(c, new JsonObject(), false);
                    return ok();
                }
                leave(a, c);
                return ok();
            }
            case "chat.tag": {
                if (c == null) return failed();
                LinkedHashSet<String> now = new LinkedHashSet<>();
                if (req.has("tags")) for (String t : strings(req.getAsJsonArray("tags"))) if (!t.trim().isEmpty()) now.add(t.trim());
                List<String> before = new ArrayList<>(c.tags);
                JsonObject tags = new JsonObject();
                for (String t : before) tags.addProperty(t + "$bool", now.contains(t) ? 1 : 0);
                for (String t : now) tags.addProperty(t + "$bool", 1);
                c.tags.clear();
                c.tags.addAll(now);
                JsonObject e = entry("chat.tag", a.nick(), a.displayName, 0);
                e.add("tags", set(before));
                e.add("new_tags", set(now));
                long k = append(c, e, null);
                syncChat(c, o("tags", tags, "log", logOf(k, e)), false);
                return ok();
            }
            case "chat_tags.get":
                s.line("livechat.tags", tagsNode());
                return ok();
            case "chat.request.rating": {
                if (c == null || !c.members.contains(a.nick())) return failed();
                JsonObject e = entry("chat.request.rating", a.nick(), a.displayName, 0);
                long k = append(c, e, null);
                syncChat(c, o("log", logOf(k, e)), false);
                return ok();
            }
            case "chat.email_chat_transcript": {
                if (c == null || str(req, "email") == null) return failed();
                // In this stub the transcript is only added to the outbox list, which outbox()
                // returns as copies, and no e-mail is sent; the chat service's transcript request
                // mails it to the given address.
                outbox.add(o("kind", "chat_transcript", "to", str(req, "email"), "by", a.id, "channel", c.channel,
                        "log", logNode(c.log)));
                return ok();
            }
            case "ban_visitor": {
                Visitor v = nick == null ? null : visitors.get(nick);
                if (v == null) return failed();
                if (!allowed(a, "visitor.ban", v.dept, v.agents.contains(a.id))) return forbidden();
                banned.add(v.nick);
                Chat vc = chats.get(v.channel());
                if (vc != null) endChat(vc);
                visitors.remove(v.nick);
                syncVisitor(v, null);
                return ok();
            }
            case "client.update_visitor_scribe":
                return updateVisitorProfile(a, req);
            case "client.save_agent_preferences": {
                String email = str(req, "email");
                if (email != null) {
                    Agent other = agentByEmail(email);
                    if (other != null && other != a) return failed();
                    a.email = email;
                }
                if (str(req, "display_name") != null) a.displayName = str(req, "display_name");
                if (str(req, "title") != null) a.title = str(req, "title");
                pushProfile(a, o("display_name$string", a.displayName, "name$string", a.displayName,
                        "email$string", a.email, "title$string", a.title));
                pushAgent(a, o("display_name$string", a.displayName, "name$string", a.displayName,
                        "email$string", a.email, "title$string", a.title));
                return ok();
            }
            case "chat.translate": {
                if (c == null || !req.has("log")) return failed();
                String from = strOr(req, "from", "auto"), to = strOr(req, "to", "en");
                JsonObject log = new JsonObject();
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("log").entrySet()) {
                    JsonObject le = c.log.get(Long.valueOf(e.getKey()));
                    if (le == null) continue;
                    // In this stub the translation is the sent text with the target code in
                    // brackets in front, so "hola" sent with to "en" is stored as "[en] hola", and
                    // the from code is stored unchanged as the language (default "auto"); the chat
                    // service's translate request returns text actually translated into the target
                    // language.
                    le.addProperty("msg_translated$string", "[" + to + "] " + e.getValue().getAsString());
                    le.addProperty("msg_lang_code$string", from);
                    log.add(e.getKey(), le.deepCopy());
                }
                syncChat(c, o("log", log), false);
                return ok();
            }
            case "history.search_v2":
                return searchHistory(s, req);
            case "history.fetch_session": {
                Archived h = history.get(String.valueOf(str(req, "id")));
                if (h == null || h.deleted) return failed();
                if (!canSeeHistory(a, h, "transcript.read")) return forbidden();
                s.line("livechat.history.sessions", o(h.id, historyDetail(h)));
                return ok();
            }
            case "history.set_status":
            case "history.delete_sessions": {
                boolean delete = type.equals("history.delete_sessions");
                List<Archived> hs = new ArrayList<>();
                for (String i : strings(req.getAsJsonArray("ids"))) {
                    Archived h = history.get(i);
                    if (h == null || h.deleted) return failed();
                    if (!canSeeHistory(a, h, delete ? "transcript.delete" : "transcript.edit.unread")) return forbidden();
                    hs.add(h);
                }
                for (Archived h : hs) {
                    if (delete) h.deleted = true;
                    else h.unread = req.has("unread") && req.get("unread").getAsInt() != 0;
                }
                return ok();
            }
            case "history.bulk_email_transcript":
            case "history.export_session_info": {
                String perm = type.equals("history.bulk_email_transcript") ? "transcript.export.bulk" : "transcript.export.meta";
                List<String> ids = strings(req.getAsJsonArray("query"));
                for (String i : ids) {
                    Archived h = history.get(i);
                    if (h == null || h.deleted) return failed();
                    if (!canSeeHistory(a, h, perm)) return forbidden();
                }
                // As with single transcripts, in this stub the bulk e-mail or export is only added
                // to the outbox list and nothing is mailed.
                outbox.add(o("kind", type, "to", req.get("emails"), "by", a.id, "sessions", req.get("query")));
                return ok();
            }
            case "android.push.register":
                a.pushRegistration = req.deepCopy();
                s.pushRegistration = req.deepCopy();
                return ok();
            case "android.push.unregister":
                a.pushRegistration = null;
                s.pushRegistration = null;
                return ok();
            case "android.push.enable":
                s.pushEnabled = true;
                return ok();
            case "logout":
                server.endSession(s, true);
                return ok();
            default:
                return failed();
        }
    }

    private JsonObject updateVisitorProfile(Agent a, JsonObject req) {
        String wanted = str(req, "id");
        Visitor v = null;
        for (Visitor x : visitors.values()) {
            if (x.nick.replaceFirst("-", ".").replaceAll("visitor:", "").equals(wanted)) v = x;
        }
        if (v == null) return failed();
        String[][] fields = {{"name", "display_name$string", "visitor.edit.name"}, {"email", "email$string", "visitor.edit.email"},
                {"phone", "phone$string", "visitor.edit.phone"}, {"notes", "notes$string", "visitor.edit.note"}};
        JsonObject change = new JsonObject();
        for (String[] f : fields) {
            if (!req.has(f[0])) continue;
            String value = strOr(req, f[0], "");
            if (value.equals(strOr(v.props, f[1], ""))) continue;
            if (!allowed(a, f[2], v.dept, v.agents.contains(a.id))) return forbidden();
            change.addProperty(f[1], value);
        }
        String oldName = v.name(), oldEmail = str(v.props, "email$string");
        for (Map.Entry<String, JsonElement> e : change.entrySet()) v.props.add(e.getKey(), e.getValue());
        if (change.size() > 0) syncVisitor(v, change);
        Chat c = chats.get(v.channel());
        if (c != null) {
            JsonObject log = new JsonObject();
            if (change.has("display_name$string")) {
                JsonObject e = entry("chat.changename", v.nick, oldName, 0);
                e.addProperty("new_display_name$string", v.name());
                log.add(String.valueOf(append(c, e, null)), e.deepCopy());
            }
            if (change.has("email$string")) {
                JsonObject e = entry("chat.changeemail", v.nick, v.name(), 0);
                e.addProperty("new_email$string", str(v.props, "email$string"));
                if (oldEmail != null) e.addProperty("email$string", oldEmail);
                log.add(String.valueOf(append(c, e, null)), e.deepCopy());
            }
            if (log.size() > 0) syncChat(c, o("log", log), false);
        }
        return ok();
    }

    private static final Pattern FILTER = Pattern.compile("(agent_names|tags):\"((?:[^\"\\\\]|\\\\.)*)\"|ts:\\[(\\S+) TO (\\S+)\\]");

    /** history.search_v2: q as history.HistoryQueryBuilder writes it:
     * (free text) AND agent_names:"name" AND tags:"tag" AND ts:[from TO to]. */
    private JsonObject searchHistory(Session s, JsonObject req) {
        Agent a = s.agent;
        String listPerm = perm(a, "transcript.list");
        if (listPerm.equals("none") || listPerm.equals("no")) return forbidden();
        String q = strOr(req, "q", "");
        List<String> agentNames = new ArrayList<>(), tags = new ArrayList<>();
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        Matcher m = FILTER.matcher(q);
        StringBuffer rest = new StringBuffer();
        while (m.find()) {
            if (m.group(1) != null) {
                String value = m.group(2).replace("\\\"", "\"").replace("\\\\", "\\");
                (m.group(1).equals("tags") ? tags : agentNames).add(value);
            } else {
                if (!m.group(3).equals("*")) from = Long.parseLong(m.group(3));
                if (!m.group(4).equals("*")) to = Long.parseLong(m.group(4));
            }
            m.appendReplacement(rest, " ");
        }
        m.appendTail(rest);
        String free = rest.toString().replaceAll("(^|\\s)AND(?=\\s|$)", " ").trim();
        if (free.startsWith("(") && free.endsWith(")")) free = free.substring(1, free.length() - 1).trim();
        List<Archived> found = new ArrayList<>();
        for (Archived h : history.values()) {
            if (!canSeeHistory(a, h, "transcript.list") || h.ts < from || h.ts > to) continue;
            if (!h.tags.containsAll(tags)) continue;
            List<String> names = new ArrayList<>();
            for (String i : h.agentIds) names.add(agentNames(List.of(i), "").toLowerCase(Locale.ROOT));
            boolean agentsOk = true;
            for (String n : agentNames) agentsOk &= names.contains(n.toLowerCase(Locale.ROOT));
            if (!agentsOk) continue;
            if (!free.isEmpty()) {
                StringBuilder hay = new StringBuilder(h.id + " " + h.visitorName + " " + h.visitorEmail + " "
                        + h.visitorNotes + " " + String.join(" ", h.tags) + " " + String.join(" ", names));
                for (JsonObject e : h.log.values()) hay.append(' ').append(strOr(e, "msg$string", ""));
                String text = hay.toString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String term : free.toLowerCase(Locale.ROOT).split("\\s+")) all &= text.contains(term.replace("\"", ""));
                if (!all) continue;
            }
            found.add(h);
        }
        Comparator<Archived> byTs = Comparator.comparingLong(h -> h.ts);
        found.sort(strOr(req, "sort", "ts:desc").endsWith("asc") ? byTs : byTs.reversed());
        int start = req.has("start") ? req.get("start").getAsInt() : 0, rows = req.has("rows") ? req.get("rows").getAsInt() : 30;
        JsonObject results = new JsonObject();
        for (int i = Math.max(0, start); i < Math.min(found.size(), start + rows); i++) {
            results.add(found.get(i).id, historyResult(found.get(i)));
        }
        int deleted = 0;
        for (Archived h : history.values()) if (h.deleted) deleted++;
        s.line("livechat.history", o("__status$string", "ok", "start$int", start, "numFound$int", found.size(),
                "numDeleted$int", deleted, "results", results));
        return ok();
    }

    // ------------------------------------------------------------------ chat life cycle

    Visitor newVisitor(String nick, String name, Long dept, JsonObject wire) {
        Visitor v = new Visitor(nick);
        v.props.addProperty("display_name$string", name);
        v.props.addProperty("start$time", System.currentTimeMillis());
        if (wire != null) for (Map.Entry<String, JsonElement> e : wire.entrySet()) v.props.add(e.getKey(), e.getValue());
        v.dept = dept;
        visitors.put(nick, v);
        return v;
    }

    Chat visitorChat(Visitor v) {
        Chat c = chats.get(v.channel());
        if (c == null) {
            c = new Chat(v.channel(), v.nick, null);
            c.dept = v.dept;
            chats.put(c.channel, c);
            c.members.add(v.nick);
            JsonObject e = entry("chat.memberjoin", v.nick, v.name(), 0);
            append(c, e, null);
        }
        return c;
    }

    Chat agentChat(Agent a, Agent b) {
        String lo = a.id.compareTo(b.id) < 0 ? a.id : b.id, hi = lo.equals(a.id) ? b.id : a.id;
        String channel = "#agentchat:" + lo + "-" + hi;
        Chat c = chats.get(channel);
        if (c == null) {
            c = new Chat(channel, null, new String[] {lo, hi});
            chats.put(channel, c);
        }
        c.chatting = true;
        for (Agent x : new Agent[] {a, b}) {
            if (c.members.add(x.nick())) {
                JsonObject e = entry("chat.memberjoin", x.nick(), x.displayName, 0);
                append(c, e, null);
            }
        }
        syncChat(c, null, true);
        return c;
    }

    void join(Agent a, Visitor v) {
        Chat c = visitorChat(v);
        if (c.members.contains(a.nick())) return;
        v.agents.add(a.id);
        v.state = "served";
        v.unread = 0;
        syncVisitor(v, o("state$string", "served", "agents", set(v.agents), "served_pretty$string", servedPretty(v),
                "request_info", null));
        c.members.add(a.nick());
        c.agentsEver.add(a.id);
        c.chatting = true;
        a.listening.remove(c.channel);
        a.left.remove(c.channel);
        JsonObject e = entry("chat.memberjoin", a.nick(), a.displayName, 0);
        long k = append(c, e, null);
        syncChat(c, o("chatting$bool", true, "log", logOf(k, e)), true);
    }

    void leave(Agent a, Chat c) {
        c.members.remove(a.nick());
        c.typing.remove(a.nick());
        a.listening.remove(c.channel);
        JsonObject e = entry("chat.memberleave", a.nick(), a.displayName, 0);
        long k = append(c, e, null);
        if (c.isAgentChat()) {
            c.chatting = c.hasAgent();
            syncChat(c, o("chatting$bool", c.chatting, "log", logOf(k, e)), true);
            if (!c.hasAgent()) {
                chats.remove(c.channel);
                syncChat(c, null, false);
            }
            return;
        }
        a.left.add(c.channel); // the chat leaves the agent's list (its session is sent the channel's removal)
        syncChat(c, o("log", logOf(k, e)), true);
        Visitor v = visitors.get(c.visitorNick);
        if (v != null) {
            v.agents.remove(a.id);
            if (v.agents.isEmpty()) v.state = "online";
            syncVisitor(v, o("agents", v.agents.isEmpty() ? null : set(v.agents), "state$string", v.state,
                    "served_pretty$string", servedPretty(v)));
        }
        if (!c.hasAgent()) endChat(c);
    }

    /** Ends a visitor chat: archives it into the history and removes the channel. */
    void endChat(Chat c) {
        c.chatting = false;
        Visitor v = visitors.get(c.visitorNick);
        Archived h = new Archived("S-" + (++counter));
        h.visitorNick = c.visitorNick;
        h.visitorName = v != null ? v.name() : c.visitorNick;
        h.visitorEmail = v != null ? str(v.props, "email$string") : null;
        h.visitorNotes = v != null ? strOr(v.props, "notes$string", "") : "";
        h.countryCode = v != null ? str(v.props, "country_code$string") : null;
        h.ts = c.log.isEmpty() ? c.start : c.log.firstKey();
        h.endTs = System.currentTimeMillis();
        h.dept = c.dept;
        h.rating = c.rating;
        h.comment = c.comment;
        h.tags.addAll(c.tags);
        h.agentIds.addAll(c.agentsEver);
        h.log.putAll(c.log);
        h.chatStatus = c.agentsEver.isEmpty() ? "missed" : "completed";
        history.put(h.id, h);
        chats.remove(c.channel);
        for (Agent a : agents.values()) {
            a.listening.remove(c.channel);
            a.left.remove(c.channel);
        }
        if (v != null) {
            v.agents.clear();
            if (!"offline".equals(v.state)) v.state = "online";
            v.unread = 0;
            syncVisitor(v, o("agents", null, "state$string", v.state, "served_pretty$string", null, "request_info", null));
        }
        syncChat(c, null, false);
    }

    // ------------------------------------------------------------------ visitor-side API (tests, runs)

    /** Adds a visitor browsing the site; wireProps may hold node keys such as "page_url$string". Returns its nick. */
    public String addVisitor(String name, Long department, JsonObject wireProps) {
        synchronized (lock) {
            String nick = "visitor:" + (++counter) + "-" + Integer.toHexString(ThreadLocalRandom.current().nextInt(0x1000, 0xffff));
            Visitor v = newVisitor(nick, name, department, wireProps);
            syncVisitor(v, null);
            flush();
            return nick;
        }
    }

    public String addVisitor(String name) {
        return addVisitor(name, null, null);
    }

    /** Merges node keys into the visitor (e.g. page_url$string, state$string, channel_department_id$int) and pushes them. */
    public void updateVisitor(String nick, JsonObject wireProps) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            JsonObject fragment = wireProps.deepCopy();
            for (Map.Entry<String, JsonElement> e : wireProps.entrySet()) {
                if (e.getKey().equals("state$string")) v.state = e.getValue().getAsString();
                else if (e.getKey().equals("channel_department_id$int")) v.dept = e.getValue().isJsonNull() ? null : e.getValue().getAsLong();
                else if (e.getKey().equals("trigger_activated$bool")) v.triggered = e.getValue().getAsBoolean();
                else v.props.add(e.getKey(), e.getValue());
            }
            syncVisitor(v, fragment);
            flush();
        }
    }

    /** The visitor asks for a chat with a first message; returns the channel. */
    public String startChat(String nick, String firstMessage) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            boolean fresh = !chats.containsKey(v.channel());
            Chat c = visitorChat(v);
            if (v.agents.isEmpty()) {
                v.state = "incoming";
                v.requestedAt = System.currentTimeMillis();
            }
            say(v, c, firstMessage, fresh);
            flush();
            return c.channel;
        }
    }

    /** A visitor message in the visitor's chat (a chat is started if there is none). */
    public void visitorSays(String nick, String message) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            if (!chats.containsKey(v.channel())) {
                startChat(nick, message);
                return;
            }
            say(v, chats.get(v.channel()), message, false);
            flush();
        }
    }

    /** An agent (signed in elsewhere) opens a chat with another agent, as its chat.invite of "agent:<id>" would; returns the channel. */
    public String agentStartsChat(String fromIdOrEmail, String toIdOrEmail) {
        synchronized (lock) {
            Chat c = agentChat(agent(fromIdOrEmail), agent(toIdOrEmail));
            flush();
            return c.channel;
        }
    }

    /** An agent (signed in elsewhere) leaves a chat, as its chat.leave would. */
    public void agentLeaves(String agentIdOrEmail, String channel) {
        synchronized (lock) {
            Agent a = agent(agentIdOrEmail);
            Chat c = chats.get(channel);
            if (c == null || !c.members.contains(a.nick())) throw new IllegalArgumentException(a.id + " not in " + channel);
            leave(a, c);
            flush();
        }
    }

    /** An agent (signed in elsewhere) says something in a chat it is a member of, as its chat.msg would. */
    public void agentSays(String agentIdOrEmail, String channel, String message) {
        synchronized (lock) {
            Agent a = agent(agentIdOrEmail);
            Chat c = chats.get(channel);
            if (c == null || !c.members.contains(a.nick())) throw new IllegalArgumentException(a.id + " not in " + channel);
            JsonObject e = entry("chat.msg", a.nick(), a.displayName, 0);
            e.addProperty("msg$string", message);
            long k = append(c, e, null);
            c.typing.remove(a.nick());
            syncChat(c, o("log", logOf(k, e)), true);
            flush();
        }
    }

    private void say(Visitor v, Chat c, String message, boolean fresh) {
        JsonObject e = entry("chat.msg", v.nick, v.name(), 0);
        e.addProperty("msg$string", message);
        v.lastMsg = message;
        v.lastMsgId = "m" + (++counter);
        e.addProperty("msg_id$string", v.lastMsgId);
        v.unread++;
        long k = append(c, e, null);
        c.typing.remove(v.nick);
        syncVisitor(v, o("state$string", v.state, "request_info", requestInfo(v)));
        syncChat(c, fresh ? null : o("chatting$bool", true, "log", logOf(k, e)), true);
    }

    public void visitorTyping(String nick, boolean typing) {
        synchronized (lock) {
            Chat c = chats.get(visitor(nick).channel());
            if (c == null) return;
            if (typing ? c.typing.add(nick) : c.typing.remove(nick)) syncChat(c, new JsonObject(), true);
            flush();
        }
    }

    /** The visitor rates the chat ("good" / "bad"), optionally with a comment after the rating. */
    public void visitorRates(String nick, String rating, String comment) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            Chat c = chats.get(v.channel());
            if (c == null) throw new IllegalStateException("no chat for " + nick);
            JsonObject log = new JsonObject();
            JsonObject e = entry("chat.rating", v.nick, v.name(), 0);
            e.addProperty("new_rating$string", rating);
            log.add(String.valueOf(append(c, e, null)), e.deepCopy());
            c.rating = rating;
            if (comment != null) {
                JsonObject ce = entry("chat.comment", v.nick, v.name(), 0);
                ce.addProperty("new_comment$string", comment);
                log.add(String.valueOf(append(c, ce, null)), ce.deepCopy());
                c.comment = comment;
            }
            syncChat(c, o("log", log), false);
            flush();
        }
    }

    /** A trigger speaks to the visitor (log entry from agent:trigger, trigger_activated on the visitor). */
    public void triggerMessage(String nick, String message) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            boolean fresh = !chats.containsKey(v.channel());
            Chat c = visitorChat(v);
            JsonObject e = entry("chat.msg", "agent:trigger", "Trigger", 0);
            e.addProperty("msg$string", message);
            long k = append(c, e, null);
            v.triggered = true;
            syncVisitor(v, o("trigger_activated$bool", true));
            syncChat(c, fresh ? null : o("log", logOf(k, e)), false);
            flush();
        }
    }

    /** A visitor sends a file: it is served by the stand-in and shows as a visitor file entry. */
    public String visitorSendsFile(String nick, String name, String mimeType, byte[] data) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            Chat c = visitorChat(v);
            String url = server.storeFile(name, mimeType, data);
            fileEntry(c, v.nick, v.name(), name, mimeType, data.length, url);
            flush();
            return url;
        }
    }

    void fileEntry(Chat c, String nick, String displayName, String name, String mime, int size, String url) {
        JsonObject e = entry("chat.msg", nick, displayName, 0);
        e.addProperty("msg$string", name);
        JsonObject att = o("name$string", name, "display_name$string", name, "mime_type$string", mime,
                "size$int", size, "url$string", url);
        if (mime != null && mime.startsWith("image/")) att.addProperty("thumb$string", url);
        e.add("attachment", att);
        long k = append(c, e, null);
        syncChat(c, o("log", logOf(k, e)), false);
    }

    /** The support integration makes a ticket of the visitor's chat: the chat's meta names it. Returns its id. */
    public long chatBecomesTicket(String nick) {
        synchronized (lock) {
            Chat c = chats.get(visitor(nick).channel());
            long ticket = ++counter;
            c.meta = o("zendesk", o("create_task_status$string", "SUCCESS", "ticket_id$int", ticket,
                    "ticket_created_at$int", System.currentTimeMillis() / 1000));
            syncChat(c, o("meta", c.meta.deepCopy()), false);
            flush();
            return ticket;
        }
    }

    /** The visitor leaves the site: the chat (if any) ends and the visitor is removed. */
    public void visitorLeaves(String nick) {
        synchronized (lock) {
            Visitor v = visitor(nick);
            Chat c = chats.get(v.channel());
            if (c != null) {
                JsonObject e = entry("chat.memberleave", v.nick, v.name(), 0);
                long k = append(c, e, null);
                c.members.remove(v.nick);
                syncChat(c, o("log", logOf(k, e)), true);
                endChat(c);
            }
            visitors.remove(nick);
            syncVisitor(v, null);
            flush();
        }
    }

    /** Changes another agent's status as if that agent did it elsewhere. */
    public void setAgentStatus(String agentIdOrEmail, String status) {
        synchronized (lock) {
            Agent a = agent(agentIdOrEmail);
            a.status = status;
            for (Session s : sessions) if (s.agent == a) s.status = status;
            pushProfile(a, o("status$string", status));
            pushAgent(a, o("status$string", status));
            flush();
        }
    }

    /** Sets an agent's password (and clears a required password rotation). */
    public void setPassword(String agentIdOrEmail, String password) {
        synchronized (lock) {
            Agent a = agent(agentIdOrEmail);
            a.password = password;
            a.passwordRotation = false;
        }
    }

    // ------------------------------------------------------------------ accessors

    public long id() { return id; }

    public Agent agent(String idOrEmail) {
        synchronized (lock) {
            Agent a = agents.get(idOrEmail);
            if (a == null) a = agentByEmail(idOrEmail);
            if (a == null) throw new IllegalArgumentException("no agent " + idOrEmail);
            return a;
        }
    }

    Visitor visitor(String nick) {
        Visitor v = visitors.get(nick);
        if (v == null) throw new IllegalArgumentException("no visitor " + nick);
        return v;
    }

    public List<String> visitorNicks() {
        synchronized (lock) { return new ArrayList<>(visitors.keySet()); }
    }

    /** The visitor as the node the app gets, or null if there is no such visitor. */
    public JsonObject visitorSnapshot(String nick) {
        synchronized (lock) {
            Visitor v = visitors.get(nick);
            return v == null ? null : visitorNode(v);
        }
    }

    public List<String> channels() {
        synchronized (lock) { return new ArrayList<>(chats.keySet()); }
    }

    /** The live chat's log entries (by channel or visitor nick), oldest first; empty if no chat. */
    public List<JsonObject> chatLog(String channelOrNick) {
        synchronized (lock) {
            Chat c = chats.get(channelOrNick.replace("visitor:", "#supportchat:"));
            List<JsonObject> out = new ArrayList<>();
            if (c != null) for (JsonObject e : c.log.values()) out.add(e.deepCopy());
            return out;
        }
    }

    /** What the visitor has been told by agents and triggers in the live chat. */
    public List<String> messagesToVisitor(String nick) {
        List<String> out = new ArrayList<>();
        for (JsonObject e : chatLog(nick)) {
            String n = str(e, "nick$string");
            if ("chat.msg".equals(str(e, "type$string")) && n != null && n.startsWith("agent:")) out.add(str(e, "msg$string"));
        }
        return out;
    }

    public Set<String> chatTags(String channel) {
        synchronized (lock) {
            Chat c = chats.get(channel);
            return c == null ? Set.of() : new LinkedHashSet<>(c.tags);
        }
    }

    /** Archived session ids (not deleted), in insertion order. */
    public List<String> historyIds() {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            for (Archived h : history.values()) if (!h.deleted) out.add(h.id);
            return out;
        }
    }

    /** An archived session as the search result node, or null. */
    public JsonObject historySnapshot(String id) {
        synchronized (lock) {
            Archived h = history.get(id);
            return h == null ? null : historyResult(h);
        }
    }

    /** Transcripts and exports the app asked to e-mail. */
    public List<JsonObject> outbox() {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject j : outbox) out.add(j.deepCopy());
            return out;
        }
    }

    public Set<String> bannedVisitors() {
        synchronized (lock) { return new LinkedHashSet<>(banned); }
    }

    /** The account settings node (wire form); change it with setSettings to push it to the agents. */
    public JsonObject settings() {
        synchronized (lock) { return settings.deepCopy(); }
    }

    public void setSettings(JsonObject wireSettings) {
        synchronized (lock) {
            for (Map.Entry<String, JsonElement> e : wireSettings.entrySet()) settings.add(e.getKey(), e.getValue());
            for (Session s : sessions) s.line("settings", wireSettings.deepCopy());
            flush();
        }
    }
}
