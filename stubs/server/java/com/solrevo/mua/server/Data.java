/*
 * Stands in for the app's own server (and the upload, image, sign-in and assets hosts it talks
 * to): the in-memory data of StandInServer, seeded from seed.json, and the JSON views the app's
 * pojos read. Not part of the app.
 */
package com.solrevo.mua.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Every record is a JsonObject kept in insertion order; "_seq" orders records made at the same
 * time and "_deleted" hides a record while keeping it findable as a paging cursor. Views of users,
 * comments and messages carry the id also as "objectId", the key the loopj side's beans
 * (bean.BaseBean) read.
 */
class Data {

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    final Map<String, JsonObject> topics = new LinkedHashMap<>();
    final Map<String, JsonObject> tags = new LinkedHashMap<>();
    final Map<String, JsonObject> shows = new LinkedHashMap<>();
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    final Map<String, JsonObject> stars = new LinkedHashMap<>();
    final Map<String, JsonObject> votes = new LinkedHashMap<>();
    final Map<String, JsonObject> follows = new LinkedHashMap<>();
    final Map<String, JsonObject> pmessages = new LinkedHashMap<>();
    final Map<String, JsonObject> notifies = new LinkedHashMap<>();
    final Map<String, JsonObject> experiences = new LinkedHashMap<>();
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final Map<String, JsonObject> goodsStars = new LinkedHashMap<>();
    final Map<String, JsonObject> exchanges = new LinkedHashMap<>();
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    final Map<String, JsonObject> storeGoods = new LinkedHashMap<>();
    final Map<String, JsonObject> storyBooks = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> installations = new LinkedHashMap<>();
    final Map<String, JsonObject> feedbacks = new LinkedHashMap<>();
    final Map<String, JsonObject> reports = new LinkedHashMap<>();
    final Map<String, JsonObject> mengLogs = new LinkedHashMap<>();
    final Map<String, JsonObject> weiboStatuses = new LinkedHashMap<>();
    final List<JsonObject> headlines = new ArrayList<>();
    final List<JsonObject> goodsSections = new ArrayList<>();
    JsonObject stickers = new JsonObject();
    JsonObject mengRules = new JsonObject();
    JsonObject memoryConfig = new JsonObject();
    JsonObject bookLayouts = new JsonObject();

    /** Files of the image host by key, with their content types. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** Pictures the seed names, drawn when first asked for. */
    final Map<String, JsonObject> imageSpecs = new HashMap<>();
    /** Upload tokens handed out, and the sign-in hosts' tokens: token to uid or openid. */
    final Map<String, String> upTokens = new HashMap<>();
    final Map<String, String> weiboTokens = new HashMap<>();
    final Map<String, JsonObject> weiboAccounts = new HashMap<>();
    final Map<String, String> weixinTokens = new HashMap<>();
    final Map<String, String> weixinRefresh = new HashMap<>();
    final Map<String, JsonObject> weixinAccounts = new HashMap<>();

    /** Prefix of the image host, ending with "/"; picture keys without a scheme are put under it. */
    String imageBase = "";
    private long seq = 0;
    private long idCounter = 0;

    // ---------------------------------------------------------------- seed

    void load() throws IOException {
        JsonObject seed = readSeed();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            imageSpecs.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("svgs").entrySet()) {
            files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            fileTypes.put(e.getKey(), "image/svg+xml");
        }
        mengRules = seed.getAsJsonObject("mengRules");
        stickers = seed.getAsJsonObject("stickers");
        memoryConfig = seed.getAsJsonObject("memoryConfig");
        bookLayouts = seed.getAsJsonObject("bookLayouts");
        for (JsonElement e : seed.getAsJsonArray("headlines")) {
            headlines.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("goodsSections")) {
            goodsSections.add(e.getAsJsonObject());
        }
        fill(users, seed, "users");
        fill(profiles, seed, "profiles");
        fill(tags, seed, "tags");
        fill(topics, seed, "topics");
        fill(shows, seed, "shows");
        fill(comments, seed, "comments");
        fill(stars, seed, "stars");
        fill(votes, seed, "votes");
        fill(follows, seed, "follows");
        fill(pmessages, seed, "pmessages");
        fill(notifies, seed, "notifies");
        fill(experiences, seed, "experiences");
        fill(goods, seed, "goods");
        fill(exchanges, seed, "exchanges");
        fill(addresses, seed, "addresses");
        fill(storeGoods, seed, "storeGoods");
        fill(storyBooks, seed, "storyBooks");
        fill(records, seed, "records");
        fill(orders, seed, "orders");
    }

    private JsonObject readSeed() throws IOException {
        File f = new File("stubs/server/seed.json");
        InputStream in = f.exists() ? new FileInputStream(f) : Data.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found (stubs/server/seed.json or classpath /seed.json)");
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private void fill(Map<String, JsonObject> into, JsonObject seed, String name) {
        JsonArray arr = seed.getAsJsonArray(name);
        if (arr == null) {
            return;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("id")) {
                o.addProperty("id", newId());
            }
            o.addProperty("_seq", ++seq);
            into.put(s(o, "id"), o);
        }
    }

    /** The bytes of a file on the image host, drawing a seed picture the first time; null if unknown. */
    byte[] file(String key) throws IOException {
        if (!files.containsKey(key) && imageSpecs.containsKey(key)) {
            JsonObject spec = imageSpecs.get(key);
            boolean png = key.endsWith(".png");
            files.put(key, drawImage(i(spec, "w"), i(spec, "h"), s(spec, "color"), png ? "png" : "jpg"));
            fileTypes.put(key, png ? "image/png" : "image/jpeg");
        }
        return files.get(key);
    }

    /** A plain picture of one colour, encoded as PNG or JPEG. */
    static byte[] drawImage(int w, int h, String color, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- records

    /** Adds a new record with a fresh id (unless it has one) and the current time as created. */
    JsonObject add(Map<String, JsonObject> into, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", newId());
        }
        if (!o.has("created")) {
            o.addProperty("created", now());
        }
        o.addProperty("_seq", ++seq);
        into.put(s(o, "id"), o);
        return o;
    }

    /** 24 hex digits: seconds since 1970, then a counter. */
    synchronized String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter);
    }

    static String now() {
        return iso(new Date());
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static boolean live(JsonObject o) {
        return o != null && !b(o, "_deleted");
    }

    JsonObject get(Map<String, JsonObject> from, String id) {
        JsonObject o = id == null ? null : from.get(id);
        return live(o) ? o : null;
    }

    /**
     * Records sorted by a field, newest (largest) first unless asc; ties keep insertion order
     * (newer first when descending). Deleted records stay in, so they can still serve as cursors.
     */
    static List<JsonObject> sorted(Collection<JsonObject> all, final String field, final boolean asc) {
        List<JsonObject> list = new ArrayList<>(all);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = compareValues(a.get(field), b.get(field));
                if (c == 0) {
                    c = Long.compare(a.get("_seq").getAsLong(), b.get("_seq").getAsLong());
                }
                return asc ? c : -c;
            }
        });
        return list;
    }

    static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) {
            return b == null || b.isJsonNull() ? 0 : -1;
        }
        if (b == null || b.isJsonNull()) {
            return 1;
        }
        Double x = number(a.getAsString());
        Double y = number(b.getAsString());
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    static Double number(String v) {
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Filters records; a page then starts after the cursor. */
    interface Keep {
        boolean keep(JsonObject o);
    }

    /**
     * One page of a sorted list: the records after the one with id beforeId, or else after the
     * value beforeValue of the sort field; live records that pass keep, at most limit of them.
     */
    static List<JsonObject> page(List<JsonObject> sorted, String field, boolean asc, String beforeId,
                                 String beforeValue, int limit, Keep keep) {
        int start = 0;
        boolean found = false;
        if (beforeId != null) {
            for (int k = 0; k < sorted.size(); k++) {
                if (beforeId.equals(s(sorted.get(k), "id"))) {
                    start = k + 1;
                    found = true;
                    break;
                }
            }
        }
        if (!found && beforeValue != null) {
            start = sorted.size();
            JsonPrimitive cursor = new JsonPrimitive(beforeValue);
            for (int k = 0; k < sorted.size(); k++) {
                int c = compareValues(sorted.get(k).get(field), cursor);
                if (asc ? c > 0 : c < 0) {
                    start = k;
                    break;
                }
            }
        } else if (!found && beforeId != null) {
            start = sorted.size();
        }
        List<JsonObject> out = new ArrayList<>();
        for (int k = start; k < sorted.size() && out.size() < limit; k++) {
            JsonObject o = sorted.get(k);
            if (live(o) && (keep == null || keep.keep(o))) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- relations and counts

    JsonObject follow(String userId, String otherId) {
        for (JsonObject f : follows.values()) {
            if (live(f) && userId.equals(s(f, "userId")) && otherId.equals(s(f, "otherId"))) {
                return f;
            }
        }
        return null;
    }

    boolean follows(String userId, String otherId) {
        return userId != null && otherId != null && follow(userId, otherId) != null;
    }

    int fansCount(String uid) {
        int n = 0;
        for (JsonObject f : follows.values()) {
            if (live(f) && uid.equals(s(f, "otherId"))) {
                n++;
            }
        }
        return n;
    }

    int followCount(String uid) {
        int n = 0;
        for (JsonObject f : follows.values()) {
            if (live(f) && uid.equals(s(f, "userId"))) {
                n++;
            }
        }
        return n;
    }

    List<JsonObject> showsOf(String uid) {
        return showsOf(uid, false);
    }

    /** The user's shows; with deleted ones too when they are to serve as paging cursors. */
    List<JsonObject> showsOf(String uid, boolean withDeleted) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sh : shows.values()) {
            if ((withDeleted || live(sh)) && uid.equals(s(sh, "userId"))) {
                out.add(sh);
            }
        }
        return out;
    }

    List<JsonObject> starsOf(String showId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : sorted(stars.values(), "created", false)) {
            if (live(st) && showId.equals(s(st, "showId"))) {
                out.add(st);
            }
        }
        return out;
    }

    JsonObject star(String userId, String showId) {
        for (JsonObject st : stars.values()) {
            if (live(st) && showId.equals(s(st, "showId")) && userId != null && userId.equals(s(st, "userId"))) {
                return st;
            }
        }
        return null;
    }

    JsonObject vote(String userId, String showId) {
        for (JsonObject v : votes.values()) {
            if (live(v) && showId.equals(s(v, "showId")) && userId != null && userId.equals(s(v, "userId"))) {
                return v;
            }
        }
        return null;
    }

    /** Live comments on one target (showId, experienceId, goodsId or topicId), newest first. */
    List<JsonObject> commentsOn(String field, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : sorted(comments.values(), "created", false)) {
            if (live(c) && id.equals(s(c, field))) {
                out.add(c);
            }
        }
        return out;
    }

    /** Shows that can be listed to me: not deleted, and not hidden unless they are my own. */
    static boolean visible(JsonObject show, String me) {
        return live(show) && (!b(show, "hide") || (me != null && me.equals(s(show, "userId"))));
    }

    void addMeng(JsonObject user, double value, String type, String showId) {
        user.addProperty("mengValue", d(user, "mengValue") + value);
        JsonObject log = new JsonObject();
        log.addProperty("userId", s(user, "id"));
        log.addProperty("type", type);
        log.addProperty("value", value);
        log.addProperty("showId", showId);
        add(mengLogs, log);
    }

    void notify(String toUserId, String fromUserId, int category, String title, String body, String showId) {
        if (toUserId == null || toUserId.equals(fromUserId)) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("toUserId", toUserId);
        n.addProperty("fromUserId", fromUserId);
        n.addProperty("category", category);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("showId", showId);
        add(notifies, n);
    }

    // ---------------------------------------------------------------- views

    String url(String key) {
        if (key == null || key.isEmpty() || key.contains("://")) {
            return key;
        }
        return imageBase + key;
    }

    JsonObject userBase(JsonObject u, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(u, "id"));
        o.addProperty("objectId", s(u, "id"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("avatar", url(s(u, "avatar")));
        o.addProperty("isFollowed", follows(me, s(u, "id")));
        o.addProperty("recommend", b(u, "recommend"));
        return o;
    }

    JsonObject userBase(String uid, String me) {
        JsonObject u = users.get(uid);
        if (u == null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", uid);
            o.addProperty("objectId", uid);
            return o;
        }
        return userBase(u, me);
    }

    /** The full user: counts are computed from shows, stars and follows. */
    JsonObject user(JsonObject u, String me) {
        String uid = s(u, "id");
        JsonObject o = userBase(u, me);
        List<JsonObject> own = showsOf(uid);
        int pics = 0;
        int starCount = 0;
        Map<String, JsonObject> topicsOf = new LinkedHashMap<>();
        for (JsonObject sh : own) {
            pics += sh.has("pics") ? sh.getAsJsonArray("pics").size() : 0;
            starCount += starsOf(s(sh, "id")).size();
            JsonObject t = get(topics, s(sh, "topicId"));
            if (t != null) {
                JsonObject tm = new JsonObject();
                tm.addProperty("id", s(t, "id"));
                tm.addProperty("title", s(t, "title"));
                tm.addProperty("cover", url(s(t, "cover")));
                topicsOf.put(s(t, "id"), tm);
            }
        }
        for (String k : new String[]{"created", "inviteCode", "rcmtAt", "rmcAt", "rmuaAt", "rnotifyAt",
                "rpmsgAt", "title", "city", "province", "country", "language", "unionid", "recommendAt"}) {
            if (u.has(k)) {
                o.add(k, u.get(k));
            }
        }
        o.addProperty("fansCount", fansCount(uid));
        o.addProperty("followCount", followCount(uid));
        o.addProperty("hot", b(u, "hot"));
        o.addProperty("level", i(u, "level"));
        o.addProperty("mengValue", d(u, "mengValue"));
        o.addProperty("picCount", pics);
        o.addProperty("role", i(u, "role"));
        o.addProperty("showCount", own.size());
        o.addProperty("starCount", starCount);
        o.addProperty("status", i(u, "status"));
        o.addProperty("sex", i(u, "sex"));
        if (u.has("weixin") && u.get("weixin").isJsonObject()) {
            o.addProperty("weixin", s(u.getAsJsonObject("weixin"), "openid"));
        }
        o.add("profiles", profilesOf(uid));
        JsonArray ts = new JsonArray();
        for (JsonObject t : topicsOf.values()) {
            ts.add(t);
        }
        o.add("topics", ts);
        return o;
    }

    JsonArray profilesOf(String uid) {
        JsonArray arr = new JsonArray();
        for (JsonObject p : profiles.values()) {
            if (live(p) && uid.equals(s(p, "userId"))) {
                arr.add(profile(p));
            }
        }
        return arr;
    }

    JsonObject profile(JsonObject p) {
        return copy(p, "id", "name", "birthday", "gender", "userId");
    }

    JsonObject topic(JsonObject t) {
        JsonObject o = copy(t, "id", "title", "titleEn", "des", "stickerId",
                "shareWBDescription", "shareWXDescription", "category", "hot", "award", "index", "created");
        o.addProperty("audioUrl", url(s(t, "audioUrl")));
        o.addProperty("cover", url(s(t, "cover")));
        o.addProperty("longPic", url(s(t, "longPic")));
        int count = 0;
        for (JsonObject sh : shows.values()) {
            if (visible(sh, null) && s(t, "id").equals(s(sh, "topicId"))) {
                count++;
            }
        }
        o.addProperty("showCount", count);
        if (t.has("tag")) {
            o.add("tag", tag(t.getAsJsonObject("tag")));
        }
        return o;
    }

    /** A tag as placed on a picture or stored, completed from the stored tag of that title and type. */
    JsonObject tag(JsonObject t) {
        JsonObject known = findTag(s(t, "title"), i(t, "type"));
        JsonObject o = new JsonObject();
        o.addProperty("id", known != null ? s(known, "id") : s(t, "id"));
        o.addProperty("title", s(t, "title"));
        o.addProperty("type", i(t, "type"));
        JsonObject from = known != null ? known : t;
        o.addProperty("pic", url(orEmpty(s(from, "pic"))));
        o.addProperty("des", orEmpty(s(from, "des")));
        o.addProperty("url", orEmpty(s(from, "url")));
        o.addProperty("x", d(t, "x"));
        o.addProperty("y", d(t, "y"));
        o.addProperty("direct", i(t, "direct"));
        return o;
    }

    JsonObject findTag(String title, int type) {
        for (JsonObject t : tags.values()) {
            if (live(t) && title != null && title.equals(s(t, "title")) && i(t, "type") == type) {
                return t;
            }
        }
        return null;
    }

    JsonObject brand(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(t, "id"));
        o.addProperty("title", s(t, "title"));
        o.addProperty("pic", url(s(t, "pic")));
        return o;
    }

    JsonObject pic(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("pic", url(s(p, "pic")));
        o.add("w", p.has("w") ? p.get("w") : new JsonPrimitive(0));
        o.add("h", p.has("h") ? p.get("h") : new JsonPrimitive(0));
        JsonArray ts = new JsonArray();
        if (p.has("tags") && p.get("tags").isJsonArray()) {
            for (JsonElement t : p.getAsJsonArray("tags")) {
                ts.add(tag(t.getAsJsonObject()));
            }
        }
        o.add("tags", ts);
        return o;
    }

    /** A show as the viewer me sees it; starCount star users come with it. */
    JsonObject show(JsonObject sh, String me, int starCount) {
        String id = s(sh, "id");
        JsonObject o = copy(sh, "id", "note", "created", "tokenAt", "category", "topicId", "userId", "profileId");
        JsonArray pics = new JsonArray();
        if (sh.has("pics")) {
            for (JsonElement p : sh.getAsJsonArray("pics")) {
                pics.add(pic(p.getAsJsonObject()));
            }
        }
        o.add("pics", pics);
        o.addProperty("pic", pics.size() > 0 ? s(pics.get(0).getAsJsonObject(), "pic") : "");
        List<JsonObject> cs = commentsOn("showId", id);
        o.addProperty("commentCount", cs.size());
        JsonArray latest = new JsonArray();
        for (int k = 0; k < cs.size() && k < 3; k++) {
            latest.add(comment(cs.get(k), me));
        }
        o.add("comments", latest);
        List<JsonObject> st = starsOf(id);
        o.addProperty("starUsersCount", st.size());
        o.addProperty("stared", star(me, id) != null);
        if (starCount > 0) {
            JsonArray su = new JsonArray();
            for (int k = 0; k < st.size() && k < starCount; k++) {
                su.add(userBase(s(st.get(k), "userId"), me));
            }
            o.add("starUsers", su);
        }
        JsonObject myVote = vote(me, id);
        o.addProperty("chosedIndex", myVote == null ? -1 : i(myVote, "index"));
        if (sh.has("choices")) {
            JsonArray choices = new JsonArray();
            JsonArray stored = sh.getAsJsonArray("choices");
            for (int k = 0; k < stored.size(); k++) {
                int count = 0;
                for (JsonObject v : votes.values()) {
                    if (live(v) && id.equals(s(v, "showId")) && i(v, "index") == k) {
                        count++;
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("text", s(stored.get(k).getAsJsonObject(), "text"));
                c.addProperty("count", count);
                choices.add(c);
            }
            o.add("choices", choices);
        }
        o.add("user", userBase(s(sh, "userId"), me));
        JsonObject p = get(profiles, s(sh, "profileId"));
        o.add("profile", p == null ? JsonNull.INSTANCE : profile(p));
        JsonObject t = get(topics, s(sh, "topicId"));
        if (t != null) {
            o.addProperty("topicTitle", s(t, "title"));
        }
        return o;
    }

    JsonArray shows(List<JsonObject> list, String me, int starCount) {
        JsonArray arr = new JsonArray();
        for (JsonObject sh : list) {
            arr.add(show(sh, me, starCount));
        }
        return arr;
    }

    JsonObject comment(JsonObject c, String me) {
        JsonObject o = copy(c, "id", "body", "created", "userId", "showId", "goodsId", "experienceId",
                "topicId", "referUserId", "referUserName");
        o.addProperty("objectId", s(c, "id"));
        o.add("user", userBase(s(c, "userId"), me));
        return o;
    }

    JsonArray comments(List<JsonObject> list, String me) {
        JsonArray arr = new JsonArray();
        for (JsonObject c : list) {
            arr.add(comment(c, me));
        }
        return arr;
    }

    JsonObject message(JsonObject m, String me) {
        JsonObject o = copy(m, "id", "body", "created", "fromUserId", "toUserId");
        o.addProperty("objectId", s(m, "id"));
        o.addProperty("isNew", !b(m, "read"));
        o.add("fromUser", userBase(s(m, "fromUserId"), me));
        o.add("toUser", userBase(s(m, "toUserId"), me));
        return o;
    }

    JsonObject experience(JsonObject e, String me) {
        JsonObject o = copy(e, "id", "title", "des", "publishAt", "updated");
        List<JsonObject> list = new ArrayList<>();
        if (e.has("showIds")) {
            for (JsonElement id : e.getAsJsonArray("showIds")) {
                JsonObject sh = get(shows, id.getAsString());
                if (visible(sh, me)) {
                    list.add(sh);
                }
            }
        }
        o.add("shows", shows(list, me, 0));
        o.addProperty("commentCount", commentsOn("experienceId", s(e, "id")).size());
        return o;
    }

    JsonObject exchange(JsonObject x, String me) {
        JsonObject o = copy(x, "id", "goodsId", "title", "value", "count", "type", "needAddress");
        o.addProperty("pic", url(s(x, "pic")));
        o.addProperty("exchanged", recordOf(me, s(x, "id")) != null);
        return o;
    }

    JsonObject recordOf(String me, String exchangeId) {
        for (JsonObject r : records.values()) {
            if (live(r) && me != null && me.equals(s(r, "userId")) && exchangeId.equals(s(r, "exchangeId"))) {
                return r;
            }
        }
        return null;
    }

    JsonObject record(JsonObject r, String me) {
        JsonObject o = copy(r, "id", "code", "created", "expressNo", "state");
        JsonObject x = exchanges.get(s(r, "exchangeId"));
        o.add("exchange", x == null ? JsonNull.INSTANCE : exchange(x, me));
        JsonObject a = addresses.get(s(r, "addressId"));
        o.add("addressObj", a == null ? JsonNull.INSTANCE : address(a));
        return o;
    }

    JsonObject address(JsonObject a) {
        return copy(a, "id", "addressee", "mobile", "location", "userId");
    }

    JsonObject goods(JsonObject g, String me) {
        JsonObject o = copy(g, "id", "title", "des", "info", "url", "price", "sectionId");
        if (!o.has("info")) {
            o.addProperty("info", "");
        }
        o.addProperty("pic", url(s(g, "pic")));
        JsonArray pics = new JsonArray();
        if (g.has("pics")) {
            for (JsonElement p : g.getAsJsonArray("pics")) {
                pics.add(pic(p.getAsJsonObject()));
            }
        }
        o.add("pics", pics);
        JsonObject x = get(exchanges, s(g, "exchangeId"));
        o.add("exchange", x == null ? JsonNull.INSTANCE : exchange(x, me));
        o.addProperty("exchanged", x != null && recordOf(me, s(x, "id")) != null);
        o.addProperty("stared", goodsStar(me, s(g, "id")) != null);
        o.addProperty("commentCount", commentsOn("goodsId", s(g, "id")).size());
        return o;
    }

    JsonObject goodsStar(String me, String goodsId) {
        for (JsonObject st : goodsStars.values()) {
            if (live(st) && me != null && me.equals(s(st, "userId")) && goodsId.equals(s(st, "goodsId"))) {
                return st;
            }
        }
        return null;
    }

    JsonObject memoryMeta(JsonObject m) {
        JsonObject o = copy(m, "id", "title", "mmLayout", "mmType", "price", "mmMengValue", "mmShowCount",
                "muaMemory", "des", "status");
        o.addProperty("mmShelfPic", url(s(m, "mmShelfPic")));
        o.addProperty("mmLongPic", url(s(m, "mmLongPic")));
        o.addProperty("mmShelfCover", url(s(m, "mmShelfCover")));
        return o;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        Double n = v == null ? null : number(v);
        return n == null ? 0 : n;
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return v != null && (v.equals("true") || v.equals("1"));
    }
}
