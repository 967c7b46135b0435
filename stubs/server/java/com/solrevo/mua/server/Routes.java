/*
 * Stands in for the app's own server and the outside hosts it calls: the route table of
 * StandInServer. Paths, parameters and reply shapes follow the app's Retrofit interfaces
 * (api/*Server.java, api/pojo/StickerServer.java), its loopj calls (control/*, util/AsyncHttpUtil)
 * and its pojos. Not part of the app.
 */
package com.solrevo.mua.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.solrevo.mua.server.Data.b;
import static com.solrevo.mua.server.Data.d;
import static com.solrevo.mua.server.Data.i;
import static com.solrevo.mua.server.Data.live;
import static com.solrevo.mua.server.Data.now;
import static com.solrevo.mua.server.Data.s;
import static com.solrevo.mua.server.Data.sorted;
import static com.solrevo.mua.server.Data.page;
import static com.solrevo.mua.server.Data.visible;

class Routes {

    /** Notify categories the app acts on: 30 opens the sender, 40 opens the show. */
    static final int NOTIFY_FOLLOW = 30;
    static final int NOTIFY_SHOW = 40;

    private final StandInServer server;
    private final Data data;
    private final SecureRandom random = new SecureRandom();

    Routes(StandInServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        startRoutes();
        userRoutes();
        topicRoutes();
        showRoutes();
        commentRoutes();
        messageRoutes();
        goodsRoutes();
        storeRoutes();
        tagRoutes();
        uploadRoutes();
        signInRoutes();
        assetRoutes();
        pageRoutes();
    }

    // ---------------------------------------------------------------- start path

    private void startRoutes() {
        // MuaServer.active / deActive: one installation per device token; deActive has none and
        // changes the status of the user's installations of that device type.
        server.route("PUT", "/api/Installations", r -> {
            JsonObject body = r.body();
            String token = r.p("deviceToken");
            if (token == null) {
                int n = 0;
                for (JsonObject in : data.installations.values()) {
                    if (eq(r.p("userId"), s(in, "userId")) && eq(r.p("deviceType"), s(in, "deviceType"))) {
                        in.addProperty("status", r.p("status"));
                        in.addProperty("updated", now());
                        n++;
                    }
                }
                return obj("count", n);
            }
            JsonObject in = null;
            for (JsonObject o : data.installations.values()) {
                if (token.equals(s(o, "deviceToken"))) {
                    in = o;
                }
            }
            if (in == null) {
                in = data.add(data.installations, new JsonObject());
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                in.add(e.getKey(), e.getValue());
            }
            in.addProperty("status", r.p("status") == null ? "Active" : r.p("status"));
            in.addProperty("updated", now());
            return pub(in);
        });

        server.route("GET", "/api/stickers/online", r -> {
            JsonObject result = new JsonObject();
            result.add("marks", stickerGroups(data.stickers.getAsJsonArray("marks")));
            result.add("stickers", stickerGroups(data.stickers.getAsJsonArray("stickers")));
            return obj("result", result);
        });

        // ExperienceServer.getPage: newest published first.
        server.route("GET", "/view/experience", r -> {
            List<JsonObject> list = page(sorted(data.experiences.values(), "publishAt", false), "publishAt", false,
                    r.p("beforeId"), r.p("beforePublishAt"), r.p("limit", 10), null);
            JsonArray arr = new JsonArray();
            for (JsonObject e : list) {
                arr.add(data.experience(e, r.me()));
            }
            return obj("experiences", arr);
        });
    }

    private JsonArray stickerGroups(JsonArray groups) {
        JsonArray out = new JsonArray();
        for (JsonElement g : groups) {
            JsonObject group = new JsonObject();
            group.addProperty("name", s(g.getAsJsonObject(), "name"));
            JsonArray items = new JsonArray();
            for (JsonElement it : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = it.getAsJsonObject();
                JsonObject o = new JsonObject();
                JsonArray source = new JsonArray();
                for (JsonElement src : item.getAsJsonArray("source")) {
                    source.add(data.url(src.getAsString()));
                }
                o.add("source", source);
                o.addProperty("preview", data.url(s(item, "preview")));
                o.addProperty("svg", b(item, "svg"));
                o.addProperty("mark", b(item, "mark"));
                items.add(o);
            }
            group.add("items", items);
            out.add(group);
        }
        return out;
    }

    // ---------------------------------------------------------------- users

    private void userRoutes() {
        server.route("GET", "/api/users/{id}/info3", r -> data.user(user(r.v("id")), r.me()));
        // UserControl.getFromServer (loopj).
        server.route("GET", "/api/users/{id}/info/v2", r -> data.user(user(r.v("id")), r.me()));

        // UserServer.createUser and the loopj PUT of UserControl: signs a Weixin or Weibo user up,
        // or finds the one already signed up; "exist" tells which.
        server.route("PUT", "/api/users", r -> createUser(r.body()));

        server.route("POST", "/api/users/search", r -> {
            String text = r.p("text") == null ? "" : r.p("text");
            String me = r.p("me") != null ? r.p("me") : r.me();
            JsonArray arr = new JsonArray();
            for (JsonObject u : data.users.values()) {
                if (live(u) && s(u, "name") != null && s(u, "name").contains(text)) {
                    arr.add(data.userBase(u, me));
                }
            }
            return obj("results", arr);
        });

        // UserServer.superUsers: ?filter[where][role]=5.
        server.route("GET", "/api/users", r -> {
            String role = r.p("filter[where][role]");
            JsonArray arr = new JsonArray();
            for (JsonObject u : data.users.values()) {
                if (live(u) && (role == null || eq(role, String.valueOf(i(u, "role"))))) {
                    arr.add(data.user(u, r.me()));
                }
            }
            return arr;
        });

        // AllTopUserActivity (loopj): the super mums, role 5.
        server.route("GET", "/api/users/supermama", r -> {
            String me = r.me();
            JsonArray arr = new JsonArray();
            for (JsonObject u : data.users.values()) {
                if (live(u) && i(u, "role") == 5 && arr.size() < r.p("limit", 10)) {
                    arr.add(data.user(u, me));
                }
            }
            return arr;
        });

        // UserServer.topUser: recommended users, newest recommendation first, each with shows.
        server.route("GET", "/api/users/daren", r -> {
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.users.values(), "recommendAt", false), "recommendAt", false,
                    null, r.p("before"), r.p("limit", 10), u -> b(u, "recommend"));
            JsonArray arr = new JsonArray();
            for (JsonObject u : list) {
                JsonObject o = data.userBase(u, me);
                o.addProperty("recommendAt", s(u, "recommendAt"));
                o.addProperty("title", s(u, "title"));
                List<JsonObject> own = page(sorted(data.showsOf(s(u, "id")), "created", false), "created", false,
                        null, null, 4, sh -> visible(sh, me) && sh.getAsJsonArray("pics").size() > 0);
                o.add("shows", data.shows(own, me, 0));
                arr.add(o);
            }
            return arr;
        });

        // UserServer.recommendUsers: recommended or hot users that me does not follow yet.
        server.route("GET", "/api/users/recommendedUsers", r -> {
            String me = r.p("me") != null ? r.p("me") : r.me();
            JsonArray arr = new JsonArray();
            for (JsonObject u : data.users.values()) {
                String id = s(u, "id");
                if (live(u) && (b(u, "recommend") || b(u, "hot")) && !eq(id, me) && !data.follows(me, id)) {
                    arr.add(data.user(u, me));
                }
            }
            return obj("results", arr);
        });

        server.route("PUT", "/api/users/{uid}/updatewx", r -> {
            JsonObject u = user(r.v("uid"));
            JsonObject body = r.body();
            if (body.has("weixin") && body.get("weixin").isJsonObject()) {
                u.add("weixin", body.get("weixin"));
            }
            return data.user(u, r.me());
        });

        server.route("GET", "/api/users/{uid}/mengvalue", r -> obj("result", data.user(user(r.v("uid")), r.me())));

        server.route("GET", "/api/users/{uid}/profiles", r -> {
            user(r.v("uid"));
            return data.profilesOf(r.v("uid"));
        });

        server.route("POST", "/api/users/{uid}/profiles", r -> {
            user(r.v("uid"));
            JsonObject p = new JsonObject();
            p.addProperty("userId", r.v("uid"));
            p.addProperty("name", r.p("name"));
            p.addProperty("birthday", r.p("birthday"));
            p.addProperty("gender", r.p("gender", 0));
            return data.profile(data.add(data.profiles, p));
        });

        // UserServer.incMeng and UserControl.postMengValue: the value of the action comes from the
        // seed's mengRules; each action counts once per user and show.
        server.route("POST", "/api/mengvalues/{type}", r -> {
            String type = r.v("type");
            if (!data.mengRules.has(type)) {
                throw new StandInServer.Fail(404, "unknown meng action " + type);
            }
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            JsonObject u = user(uid);
            String showId = r.p("showId");
            boolean counted = false;
            for (JsonObject log : data.mengLogs.values()) {
                if (eq(uid, s(log, "userId")) && eq(type, s(log, "type")) && eq(showId, s(log, "showId"))) {
                    counted = true;
                }
            }
            double value = counted ? 0 : d(data.mengRules, type);
            if (!counted) {
                data.addMeng(u, value, type, showId);
            }
            JsonObject o = obj("userId", uid);
            o.addProperty("type", type);
            o.addProperty("inc", value);
            o.addProperty("mengValue", d(u, "mengValue"));
            return o;
        });

        server.route("PUT", "/api/relations/follow", r -> {
            String uid = r.p("userId");
            String other = r.p("otherId");
            user(uid);
            JsonObject target = user(other);
            JsonObject f = data.follow(uid, other);
            if (f == null) {
                f = new JsonObject();
                f.addProperty("userId", uid);
                f.addProperty("otherId", other);
                data.add(data.follows, f);
                data.notify(other, uid, NOTIFY_FOLLOW, "新粉丝", "关注了你", null);
            }
            JsonObject o = pub(f);
            o.addProperty("fansCount", data.fansCount(s(target, "id")));
            return o;
        });

        server.route("DELETE", "/api/relations/unfollow", r -> {
            JsonObject f = data.follow(r.p("userId"), r.p("otherId"));
            if (f != null) {
                f.addProperty("_deleted", true);
            }
            return obj("count", f == null ? 0 : 1);
        });

        // UserServer.followUsers: isFans=1 lists who follows meid, otherwise whom meid follows;
        // relationAt is the time of the follow and the paging cursor.
        server.route("GET", "/api/users/{meid}/followedUsers", r -> {
            final String uid = r.v("meid");
            final boolean fans = r.p("isFans", 0) == 1;
            List<JsonObject> list = page(sorted(data.follows.values(), "created", false), "created", false,
                    null, r.p("before"), r.p("limit", 10), f -> eq(uid, s(f, fans ? "otherId" : "userId")));
            JsonArray arr = new JsonArray();
            for (JsonObject f : list) {
                JsonObject u = data.get(data.users, s(f, fans ? "userId" : "otherId"));
                if (u != null) {
                    JsonObject o = data.user(u, r.me());
                    o.addProperty("relationAt", s(f, "created"));
                    arr.add(o);
                }
            }
            return obj("results", arr);
        });
    }

    private JsonObject createUser(JsonObject body) {
        JsonObject wx = body.has("weixin") && body.get("weixin").isJsonObject() ? body.getAsJsonObject("weixin") : null;
        JsonObject wb = body.has("weibo") && body.get("weibo").isJsonObject() ? body.getAsJsonObject("weibo") : null;
        if (wx == null && wb == null) {
            throw new StandInServer.Fail(400, "weixin or weibo required");
        }
        JsonObject u = null;
        for (JsonObject o : data.users.values()) {
            JsonObject owx = o.has("weixin") && o.get("weixin").isJsonObject() ? o.getAsJsonObject("weixin") : null;
            JsonObject owb = o.has("weibo") && o.get("weibo").isJsonObject() ? o.getAsJsonObject("weibo") : null;
            if (wx != null && owx != null && (eq(s(wx, "openid"), s(owx, "openid"))
                    || (s(wx, "unionid") != null && !s(wx, "unionid").isEmpty() && eq(s(wx, "unionid"), s(owx, "unionid"))))) {
                u = o;
            }
            if (wb != null && owb != null && eq(s(wb, "id"), s(owb, "id"))) {
                u = o;
            }
        }
        boolean exist = u != null;
        if (u == null) {
            u = new JsonObject();
            u.addProperty("role", 0);
            u.addProperty("level", 1);
            u.addProperty("mengValue", 0);
            u.addProperty("status", 0);
            u.addProperty("inviteCode", hex(3).toUpperCase());
            String code = s(body, "code");
            for (JsonObject o : data.users.values()) {
                if (code != null && !code.isEmpty() && (code.equals(s(o, "inviteCode")) || code.equals(s(o, "id")))) {
                    u.addProperty("invitedBy", s(o, "id"));
                }
            }
            data.add(data.users, u);
        }
        if (wx != null) {
            u.add("weixin", wx);
            u.addProperty("name", s(wx, "nickname"));
            u.addProperty("avatar", s(wx, "headimgurl"));
            u.addProperty("city", s(wx, "city"));
            u.addProperty("province", s(wx, "province"));
            u.addProperty("country", s(wx, "country"));
            u.addProperty("language", s(wx, "language"));
            u.addProperty("unionid", s(wx, "unionid"));
            u.addProperty("sex", i(wx, "sex"));
        } else {
            u.add("weibo", wb);
            u.addProperty("name", s(wb, "screen_name"));
            u.addProperty("avatar", s(wb, "avatar_large"));
            u.addProperty("city", s(wb, "location"));
            u.addProperty("sex", "m".equals(s(wb, "gender")) ? 1 : "f".equals(s(wb, "gender")) ? 2 : 0);
        }
        if (body.has("appChannel")) {
            u.add("appChannel", body.get("appChannel"));
        }
        JsonObject o = data.userBase(u, null);
        o.addProperty("exist", exist);
        return o;
    }

    // ---------------------------------------------------------------- topics

    private void topicRoutes() {
        // TopicServer.getTopicList: topics of the asked categories by index, highest first;
        // before is the index of the last topic held. Topics users post have no index: not listed.
        server.route("GET", "/view/home", r -> {
            final List<String> cats = r.all("topicCategory");
            cats.addAll(r.all("topicCategory[]"));
            List<JsonObject> list = page(sorted(data.topics.values(), "index", false), "index", false,
                    null, r.p("before"), r.p("limit", 10),
                    t -> t.has("index") && (cats.isEmpty() || cats.contains(String.valueOf(i(t, "category")))));
            JsonArray heads = new JsonArray();
            for (JsonObject h : data.headlines) {
                JsonObject o = Data.copy(h, "title", "action");
                o.addProperty("pic", data.url(s(h, "pic")));
                heads.add(o);
            }
            JsonArray topics = new JsonArray();
            for (JsonObject t : list) {
                topics.add(data.topic(t));
            }
            JsonObject o = new JsonObject();
            o.add("headlines", heads);
            o.add("topics", topics);
            return o;
        });

        server.route("GET", "/api/topics/byTagTitle", r -> {
            String title = r.p("title");
            JsonObject found = null;
            for (JsonObject t : data.topics.values()) {
                if (live(t) && found == null && t.has("tag") && eq(title, s(t.getAsJsonObject("tag"), "title"))) {
                    found = t;
                }
            }
            for (JsonObject t : data.topics.values()) {
                if (live(t) && found == null && eq(title, s(t, "title"))) {
                    found = t;
                }
            }
            JsonObject o = new JsonObject();
            o.add("result", found == null ? JsonNull.INSTANCE : data.topic(found));
            return o;
        });

        server.route("POST", "/api/topics/search", r -> {
            String text = r.p("text") == null ? "" : r.p("text");
            JsonArray arr = new JsonArray();
            for (JsonObject t : sorted(data.topics.values(), "index", false)) {
                if (live(t) && (contains(s(t, "title"), text) || contains(s(t, "des"), text))) {
                    arr.add(data.topic(t));
                }
            }
            return arr;
        });

        // TopicServer.postTopic: a new topic of the user (meId); cover is the uploaded picture's address.
        server.route("POST", "/api/topics", r -> {
            JsonObject t = obj("title", r.p("title"));
            t.addProperty("category", r.p("category", 0));
            t.addProperty("cover", r.p("cover"));
            t.addProperty("des", r.p("des"));
            t.addProperty("userId", r.me());
            return obj("result", data.topic(data.add(data.topics, t)));
        });

        // TopicServer.updateTopic: only the description changes.
        server.route("PUT", "/api/topics/{id}", r -> {
            JsonObject t = data.get(data.topics, r.v("id"));
            if (t == null) {
                return null;
            }
            t.addProperty("des", r.p("des"));
            return obj("result", data.topic(t));
        });

        server.route("GET", "/api/topics/{id}", r -> {
            JsonObject t = data.get(data.topics, r.v("id"));
            return t == null ? null : data.topic(t);
        });

        // TopicServer.getTopicShow: the topic's shows, newest first, optionally of one user.
        server.route("GET", "/api/topics/{id}/showlist1", r -> {
            final String topicId = r.v("id");
            final String userId = r.p("userId");
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.shows.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 10),
                    sh -> eq(topicId, s(sh, "topicId")) && visible(sh, me) && (userId == null || eq(userId, s(sh, "userId"))));
            return obj("results", data.shows(list, me, r.p("starCount", 0)));
        });

        // CommentControl (loopj): comments on a topic, as a plain array.
        server.route("GET", "/api/topics/{id}/comments", r -> data.comments(data.commentsOn("topicId", r.v("id")), r.me()));

        // TopicServer.getUserTopic: the topics the user has posted in.
        server.route("GET", "/api/users/{uid}/topics", r -> {
            Map<String, JsonObject> seen = new LinkedHashMap<>();
            for (JsonObject sh : sorted(data.showsOf(r.v("uid")), "created", false)) {
                JsonObject t = data.get(data.topics, s(sh, "topicId"));
                if (t != null && !seen.containsKey(s(t, "id"))) {
                    seen.put(s(t, "id"), data.topic(t));
                }
            }
            JsonArray arr = new JsonArray();
            for (JsonObject t : seen.values()) {
                arr.add(t);
            }
            return arr;
        });
    }

    // ---------------------------------------------------------------- shows

    private void showRoutes() {
        server.route("PUT|POST", "/api/shows", r -> obj("result", data.show(createShow(r.body(), r.me()), r.me(), 0)));
        server.route("PUT|POST", "/api/shows/pics", r -> obj("result", data.show(createShow(r.body(), r.me()), r.me(), 0)));

        server.route("GET", "/api/shows/{id}/info", r -> obj("result", data.show(show(r.v("id")), r.me(), r.p("starCount", 0))));

        server.route("PUT", "/api/shows/{id}/appendinfo", r -> {
            JsonObject sh = show(r.v("id"));
            if (r.p("note") != null) {
                sh.addProperty("note", r.p("note"));
            }
            sh.addProperty("updated", now());
            return data.show(sh, r.me(), 0);
        });

        server.route("DELETE", "/api/shows/{id}", r -> {
            show(r.v("id")).addProperty("_deleted", true);
            return noBody();
        });

        server.route("POST", "/api/shows/{id}/report", r -> {
            JsonObject rep = obj("showId", show(r.v("id")).get("id").getAsString());
            rep.addProperty("reporter", r.p("reporter"));
            rep.addProperty("userId", r.me());
            data.add(data.reports, rep);
            return noBody();
        });

        // ShowServer.byTag: shows with a picture tag of that title (and type, when given).
        server.route("GET", "/api/shows/bytag", r -> {
            final String title = r.p("title");
            final String type = r.p("type");
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.shows.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 10), sh -> visible(sh, me) && hasTag(sh, title, type));
            return obj("results", data.shows(list, me, r.p("starCount", 0)));
        });

        // ShowServer.flowed: the shows of the users uid follows.
        server.route("GET", "/api/users/{uid}/followedShows", r -> {
            final String uid = r.v("uid");
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.shows.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 10), sh -> visible(sh, me) && data.follows(uid, s(sh, "userId")));
            return obj("results", data.shows(list, me, r.p("starCount", 0)));
        });

        // ShowServer.myShow: the user's shows by tokenAt, newest first.
        server.route("GET", "/api/users/{uid}/shows", r -> {
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.showsOf(r.v("uid"), true), "tokenAt", false), "tokenAt", false,
                    r.p("beforeId"), r.p("beforeTokenAt"), r.p("limit", 20), sh -> visible(sh, me));
            return data.shows(list, me, r.p("starCount", 0));
        });

        // ShowServer.getPics: the user's shows with pictures as ShowPics, 20 a page by tokenAt.
        server.route("GET", "/api/users/{uid}/pics", r -> {
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.showsOf(r.v("uid"), true), "tokenAt", false), "tokenAt", false,
                    null, r.p("before"), r.p("limit", 20), sh -> visible(sh, me) && sh.getAsJsonArray("pics").size() > 0);
            JsonArray arr = new JsonArray();
            for (JsonObject sh : list) {
                JsonObject o = Data.copy(sh, "id", "note", "tokenAt");
                JsonArray pics = new JsonArray();
                for (JsonElement p : sh.getAsJsonArray("pics")) {
                    JsonObject pic = data.pic(p.getAsJsonObject());
                    pic.remove("tags");
                    pics.add(pic);
                }
                o.add("pics", pics);
                arr.add(o);
            }
            return arr;
        });

        // ShowServer.star and StarControl.insertBaseBean (loopj, URL_STAR): one star per user and show.
        StandInServer.Handler star = r -> {
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            JsonObject sh = show(r.p("showId"));
            user(uid);
            if (data.star(uid, s(sh, "id")) == null) {
                JsonObject st = obj("userId", uid);
                st.addProperty("showId", s(sh, "id"));
                data.add(data.stars, st);
                data.notify(s(sh, "userId"), uid, NOTIFY_SHOW, "新的亲亲", "亲了你的照片", s(sh, "id"));
            }
            return noBody();
        };
        server.route("PUT|POST", "/api/stars", star);
        server.route("PUT|POST", "/api/starshows", star);

        server.route("DELETE", "/api/users/{uid}/starshows/rel/{showId}", r -> {
            JsonObject st = data.star(r.v("uid"), r.v("showId"));
            if (st != null) {
                st.addProperty("_deleted", true);
            }
            return obj("count", st == null ? 0 : 1);
        });

        // ShowServer.vote: one vote per user and show; voting again moves the vote.
        server.route("POST", "/api/votes", r -> {
            String uid = r.p("meId") != null ? r.p("meId") : r.me();
            JsonObject sh = show(r.p("showId"));
            int index = r.p("index", -1);
            if (!sh.has("choices") || index < 0 || index >= sh.getAsJsonArray("choices").size()) {
                throw new StandInServer.Fail(400, "no such choice");
            }
            JsonObject v = data.vote(uid, s(sh, "id"));
            if (v == null) {
                v = obj("userId", uid);
                v.addProperty("showId", s(sh, "id"));
                data.add(data.votes, v);
            }
            v.addProperty("index", index);
            v.addProperty("text", r.p("text"));
            return data.show(sh, uid, 0).get("choices");
        });

        // StarServer.starredShow and StarControl (loopj): the user's shows that got stars, by the
        // time of the last star, each with up to starCount stars; the star users come alongside.
        server.route("GET", "/api/users/{uid}/showstars", r -> {
            String uid = r.v("uid");
            JsonObject u = user(uid);
            List<JsonObject> starred = new ArrayList<>();
            for (JsonObject sh : data.showsOf(uid)) {
                List<JsonObject> st = data.starsOf(s(sh, "id"));
                if (!st.isEmpty()) {
                    JsonObject o = obj("id", s(sh, "id"));
                    o.addProperty("lastStarAt", s(st.get(0), "created"));
                    o.add("_seq", sh.get("_seq"));
                    starred.add(o);
                }
            }
            int starCount = r.p("starCount", 32);
            List<JsonObject> list = page(sorted(starred, "lastStarAt", false), "lastStarAt", false,
                    null, r.p("before"), r.p("limit", 10), null);
            Map<String, JsonObject> users = new LinkedHashMap<>();
            JsonArray shows = new JsonArray();
            for (JsonObject o : list) {
                JsonObject sh = data.shows.get(s(o, "id"));
                List<JsonObject> st = data.starsOf(s(o, "id"));
                JsonObject v = Data.copy(o, "id", "lastStarAt");
                v.addProperty("pic", s(data.show(sh, r.me(), 0), "pic"));
                v.addProperty("starUsersCount", st.size());
                JsonArray stars = new JsonArray();
                for (int k = 0; k < st.size() && k < starCount; k++) {
                    String starUid = s(st.get(k), "userId");
                    JsonObject star1 = obj("id", s(st.get(k), "id"));
                    star1.addProperty("showId", s(o, "id"));
                    star1.addProperty("userId", starUid);
                    star1.add("user", obj("id", starUid));
                    stars.add(star1);
                    users.put(starUid, data.userBase(starUid, r.me()));
                }
                v.add("stars", stars);
                shows.add(v);
            }
            if (r.p("before") == null && eq(uid, r.me())) {
                u.addProperty("rmuaAt", now());
            }
            JsonArray us = new JsonArray();
            for (JsonObject o : users.values()) {
                us.add(o);
            }
            JsonObject results = new JsonObject();
            results.add("users", us);
            results.add("shows", shows);
            return obj("results", results);
        });
    }

    /**
     * ShowServer's star, delete and report take their reply as okhttp's Response, which Gson
     * cannot build; an empty body reaches the callback as null without Gson.
     */
    private static StandInServer.Reply noBody() {
        return new StandInServer.Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    private JsonObject createShow(JsonObject body, String me) {
        String uid = s(body, "userId") != null ? s(body, "userId") : me;
        user(uid);
        JsonObject sh = new JsonObject();
        sh.addProperty("userId", uid);
        for (String k : new String[]{"topicId", "note", "profileId"}) {
            if (s(body, k) != null) {
                sh.addProperty(k, s(body, k));
            }
        }
        if (s(body, "topicId") != null && data.get(data.topics, s(body, "topicId")) == null) {
            throw new StandInServer.Fail(404, "no topic " + s(body, "topicId"));
        }
        sh.addProperty("category", i(body, "category"));
        sh.addProperty("hide", b(body, "hide"));
        JsonArray pics = new JsonArray();
        if (body.has("pics") && body.get("pics").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("pics")) {
                JsonObject p = new JsonObject();
                if (e.isJsonPrimitive()) {
                    p.addProperty("pic", e.getAsString());
                    p.addProperty("w", 0);
                    p.addProperty("h", 0);
                    p.add("tags", new JsonArray());
                } else {
                    JsonObject in = e.getAsJsonObject();
                    p.addProperty("pic", s(in, "pic"));
                    p.addProperty("w", i(in, "w"));
                    p.addProperty("h", i(in, "h"));
                    JsonArray ts = new JsonArray();
                    if (in.has("tags") && in.get("tags").isJsonArray()) {
                        for (JsonElement te : in.getAsJsonArray("tags")) {
                            JsonObject t = Data.copy(te.getAsJsonObject(), "title", "type", "x", "y", "direct");
                            ts.add(t);
                            if (data.findTag(s(t, "title"), i(t, "type")) == null && s(t, "title") != null) {
                                JsonObject tag = Data.copy(te.getAsJsonObject(), "title", "type", "pic", "des", "url");
                                data.add(data.tags, tag);
                            }
                        }
                    }
                    p.add("tags", ts);
                }
                pics.add(p);
            }
        }
        sh.add("pics", pics);
        if (body.has("choices") && body.get("choices").isJsonArray()) {
            JsonArray choices = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("choices")) {
                String text = e.isJsonPrimitive() ? e.getAsString() : s(e.getAsJsonObject(), "text");
                choices.add(obj("text", text));
            }
            sh.add("choices", choices);
        }
        String created = now();
        sh.addProperty("created", created);
        sh.addProperty("tokenAt", s(body, "tokenAt") != null ? s(body, "tokenAt") : created);
        return data.add(data.shows, sh);
    }

    private boolean hasTag(JsonObject sh, String title, String type) {
        for (JsonElement p : sh.getAsJsonArray("pics")) {
            JsonObject pic = p.getAsJsonObject();
            if (pic.has("tags")) {
                for (JsonElement t : pic.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject();
                    if (eq(title, s(tag, "title")) && (type == null || d(tag, "type") == Double.parseDouble(type))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- comments

    private void commentRoutes() {
        // CommentServer.put and CommentControl.insertBaseBean (loopj): the new comment.
        server.route("PUT|POST", "/api/comments", r -> {
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            user(uid);
            String body = r.p("body");
            if (body == null || body.isEmpty()) {
                throw new StandInServer.Fail(400, "body required");
            }
            JsonObject c = obj("userId", uid);
            c.addProperty("body", body);
            for (String k : new String[]{"showId", "goodsId", "experienceId", "topicId", "referUserId", "referUserName"}) {
                String v = r.p(k);
                if (v != null && !v.isEmpty() && !v.equals("null")) {
                    c.addProperty(k, v);
                }
            }
            if (c.has("showId")) {
                show(s(c, "showId"));
            }
            return data.comment(data.add(data.comments, c), r.me());
        });

        // CommentServer.delete, ExperienceServer.deleteComment (which reads a String) and
        // ShowServer.deleteComment: answers with the id of the deleted comment as a JSON string.
        server.route("DELETE", "/api/comments/{id}", r -> {
            JsonObject c = data.get(data.comments, r.v("id"));
            if (c == null) {
                return null;
            }
            c.addProperty("_deleted", true);
            return new JsonPrimitive(s(c, "id"));
        });

        server.route("GET", "/api/shows/{id}/commentlist", r -> obj("results",
                data.comments(pageOf(data.commentsOn("showId", r.v("id")), r.p("before"), r.p("limit", 10)), r.me())));
        server.route("GET", "/api/experiences/{id}/commentlist", r -> obj("results",
                data.comments(pageOf(data.commentsOn("experienceId", r.v("id")), r.p("before"), r.p("limit", 10)), r.me())));
        server.route("GET", "/api/goods/{id}/commentlist", r -> obj("results",
                data.comments(pageOf(data.commentsOn("goodsId", r.v("id")), r.p("before"), r.p("limit", 100)), r.me())));
        // CommentControl (loopj): plain arrays.
        server.route("GET", "/api/shows/{id}/comments", r -> data.comments(data.commentsOn("showId", r.v("id")), r.me()));
        server.route("GET", "/api/goods/{id}/comments", r -> data.comments(data.commentsOn("goodsId", r.v("id")), r.me()));
    }

    /** A page of a newest-first list of comments, after the one with id before (deleted ones included). */
    private List<JsonObject> pageOf(List<JsonObject> liveNewestFirst, String before, int limit) {
        if (before == null) {
            return liveNewestFirst.subList(0, Math.min(limit, liveNewestFirst.size()));
        }
        JsonObject cursor = data.comments.get(before);
        if (cursor == null) {
            return new ArrayList<>();
        }
        List<JsonObject> all = new ArrayList<>(liveNewestFirst);
        if (!all.contains(cursor)) {
            all.add(cursor);
        }
        return page(sorted(all, "created", false), "created", false, before, null, limit, null);
    }

    // ---------------------------------------------------------------- messages

    private void messageRoutes() {
        // PmServer.send and MessageControl.sendChatMessage (loopj): the new message.
        server.route("POST", "/api/pmessages", r -> {
            String from = r.p("fromUserId");
            user(from);
            JsonObject m = obj("fromUserId", from);
            m.addProperty("toUserId", r.p("toUserId"));
            m.addProperty("body", r.p("body"));
            m.addProperty("read", false);
            return data.message(data.add(data.pmessages, m), r.me());
        });

        // PmServer.session and MessageControl (loopj): the messages between me and other, newest
        // first, before or after a message id; me's incoming ones are read from then on.
        server.route("GET", "/api/pmessages/session", r -> {
            final String me = r.p("me") != null ? r.p("me") : r.me();
            final String other = r.p("other");
            List<JsonObject> all = sorted(data.pmessages.values(), "created", false);
            List<JsonObject> list = page(all, "created", false, r.p("before"), null, r.p("limit", 10), m -> between(m, me, other));
            String after = r.p("after");
            if (after != null && data.pmessages.containsKey(after)) {
                List<JsonObject> newer = new ArrayList<>();
                for (JsonObject m : all) {
                    if (after.equals(s(m, "id"))) {
                        break;
                    }
                    if (live(m) && between(m, me, other)) {
                        newer.add(m);
                    }
                }
                list = newer.subList(Math.max(0, newer.size() - r.p("limit", 10)), newer.size());
            }
            JsonArray arr = new JsonArray();
            for (JsonObject m : list) {
                arr.add(data.message(m, me));
            }
            for (JsonObject m : data.pmessages.values()) {
                if (eq(me, s(m, "toUserId")) && eq(other, s(m, "fromUserId"))) {
                    m.addProperty("read", true);
                }
            }
            JsonObject u = data.get(data.users, me);
            if (u != null) {
                u.addProperty("rpmsgAt", now());
            }
            return obj("results", arr);
        });

        // MessageControl.loadUnreadChatMessage (loopj): the unread messages to uid.
        server.route("GET", "/api/users/{uid}/unreadpmsg", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject m : sorted(data.pmessages.values(), "created", false)) {
                if (live(m) && eq(r.v("uid"), s(m, "toUserId")) && !b(m, "read")) {
                    arr.add(data.message(m, r.v("uid")));
                }
            }
            return arr;
        });

        // MsgServer.getNotify and MessageControl (loopj): notifications to uid, newest first; the
        // first page marks them seen.
        server.route("GET", "/api/users/{uid}/notify", r -> {
            final String uid = r.v("uid");
            JsonObject u = user(uid);
            String seen = s(u, "rnotifyAt");
            List<JsonObject> list = page(sorted(data.notifies.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 10), n -> eq(uid, s(n, "toUserId")));
            JsonArray arr = new JsonArray();
            for (JsonObject n : list) {
                JsonObject o = Data.copy(n, "id", "action", "body", "category", "created", "fromUserId", "showId", "title");
                o.addProperty("objectId", s(n, "id"));
                o.addProperty("isNew", seen == null || s(n, "created").compareTo(seen) > 0);
                o.add("fromUser", s(n, "fromUserId") == null ? JsonNull.INSTANCE : data.userBase(s(n, "fromUserId"), uid));
                JsonObject sh = data.get(data.shows, s(n, "showId"));
                o.add("show", sh == null ? JsonNull.INSTANCE : data.show(sh, uid, 0));
                arr.add(o);
            }
            if (r.p("before") == null) {
                u.addProperty("rnotifyAt", now());
            }
            return obj("results", arr);
        });

        // MsgServer.getComment and MessageControl (loopj): comments on uid's shows by others and
        // replies to uid, newest first; the first page marks them seen.
        server.route("GET", "/api/users/{uid}/showcomments", r -> {
            final String uid = r.v("uid");
            JsonObject u = user(uid);
            String seen = s(u, "rcmtAt");
            List<JsonObject> list = page(sorted(data.comments.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 20), c -> commentToMe(c, uid));
            JsonArray arr = new JsonArray();
            for (JsonObject c : list) {
                JsonObject sh = data.shows.get(s(c, "showId"));
                JsonObject o = Data.copy(c, "id", "body", "created", "showId", "userId", "referUserId", "referUserName");
                o.addProperty("objectId", s(c, "id"));
                o.addProperty("isNew", seen == null || s(c, "created").compareTo(seen) > 0);
                o.addProperty("ownerId", s(sh, "userId"));
                o.add("show", data.show(sh, uid, 0));
                o.add("user", data.userBase(s(c, "userId"), uid));
                arr.add(o);
            }
            if (r.p("before") == null) {
                u.addProperty("rcmtAt", now());
            }
            return obj("results", arr);
        });

        // MessageControl.getLatestMessageCount (loopj): comments to uid and notifications newer
        // than the one with id where[id][gt].
        server.route("GET", "/api/users/{uid}/messages/count", r -> {
            String uid = r.v("uid");
            String gt = r.p("where[id][gt]");
            JsonObject cursor = gt == null ? null : data.comments.containsKey(gt) ? data.comments.get(gt) : data.notifies.get(gt);
            String after = cursor == null ? "" : s(cursor, "created");
            int n = 0;
            for (JsonObject c : data.comments.values()) {
                if (live(c) && commentToMe(c, uid) && s(c, "created").compareTo(after) > 0) {
                    n++;
                }
            }
            for (JsonObject no : data.notifies.values()) {
                if (live(no) && eq(uid, s(no, "toUserId")) && s(no, "created").compareTo(after) > 0) {
                    n++;
                }
            }
            return obj("count", n);
        });

        // MessageServer.contacts: everyone uid has messages with, latest conversation first.
        server.route("GET", "/api/users/{uid}/contacts", r -> {
            String uid = r.v("uid");
            Map<String, JsonObject> byUser = new LinkedHashMap<>();
            for (JsonObject m : sorted(data.pmessages.values(), "created", false)) {
                if (!live(m) || !(eq(uid, s(m, "fromUserId")) || eq(uid, s(m, "toUserId")))) {
                    continue;
                }
                String other = eq(uid, s(m, "fromUserId")) ? s(m, "toUserId") : s(m, "fromUserId");
                JsonObject c = byUser.get(other);
                if (c == null) {
                    c = new JsonObject();
                    c.add("user", data.userBase(other, uid));
                    c.add("lastMessage", data.message(m, uid));
                    c.addProperty("unreadCount", 0);
                    byUser.put(other, c);
                }
                if (eq(uid, s(m, "toUserId")) && !b(m, "read")) {
                    c.addProperty("unreadCount", i(c, "unreadCount") + 1);
                }
            }
            JsonArray arr = new JsonArray();
            for (JsonObject c : byUser.values()) {
                arr.add(c);
            }
            return obj("results", arr);
        });

        // MessageServer.msgstatus: what is new since uid last looked.
        server.route("GET", "/api/users/{uid}/msgstatus", r -> {
            String uid = r.v("uid");
            JsonObject u = user(uid);
            int comments = 0;
            int notifies = 0;
            int pms = 0;
            int stars = 0;
            for (JsonObject c : data.comments.values()) {
                if (live(c) && commentToMe(c, uid) && newer(c, u, "rcmtAt")) {
                    comments++;
                }
            }
            for (JsonObject n : data.notifies.values()) {
                if (live(n) && eq(uid, s(n, "toUserId")) && newer(n, u, "rnotifyAt")) {
                    notifies++;
                }
            }
            for (JsonObject m : data.pmessages.values()) {
                if (live(m) && eq(uid, s(m, "toUserId")) && !b(m, "read")) {
                    pms++;
                }
            }
            for (JsonObject st : data.stars.values()) {
                JsonObject sh = data.get(data.shows, s(st, "showId"));
                if (live(st) && sh != null && eq(uid, s(sh, "userId")) && newer(st, u, "rmuaAt")) {
                    stars++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("commentNewCount", comments);
            o.addProperty("notifyNewCount", notifies);
            o.addProperty("pmsgNewCount", pms);
            o.addProperty("starNewCount", stars);
            return obj("result", o);
        });

        server.route("POST", "/api/feedbacks", r -> pub(data.add(data.feedbacks, r.body())));
    }

    private static boolean between(JsonObject m, String a, String b) {
        return (eq(a, s(m, "fromUserId")) && eq(b, s(m, "toUserId"))) || (eq(b, s(m, "fromUserId")) && eq(a, s(m, "toUserId")));
    }

    private boolean commentToMe(JsonObject c, String uid) {
        if (eq(uid, s(c, "userId"))) {
            return false;
        }
        JsonObject sh = data.get(data.shows, s(c, "showId"));
        return sh != null && (eq(uid, s(sh, "userId")) || eq(uid, s(c, "referUserId")));
    }

    private static boolean newer(JsonObject o, JsonObject user, String seenField) {
        String seen = s(user, seenField);
        return seen == null || s(o, "created").compareTo(seen) > 0;
    }

    // ---------------------------------------------------------------- goods and exchange

    private void goodsRoutes() {
        server.route("GET", "/api/goods/{id}/info", r -> {
            JsonObject g = data.get(data.goods, r.v("id"));
            return g == null ? null : obj("result", data.goods(g, r.me()));
        });

        // GoodsServer.byAge and GoodsControl (loopj): the goods of one age section, newest first.
        server.route("GET", "/api/goods/byAge", r -> {
            final String section = r.p("ageSection");
            List<JsonObject> list = page(sorted(data.goods.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 20), g -> section == null || eq(section, s(g, "sectionId")));
            JsonArray arr = new JsonArray();
            for (JsonObject g : list) {
                arr.add(data.goods(g, r.me()));
            }
            return obj("results", arr);
        });

        // ExplorerServer.getMainPage: one group per age section with its first goods.
        server.route("GET", "/view/explorer/v3", r -> {
            JsonArray groups = new JsonArray();
            for (JsonObject sec : data.goodsSections) {
                JsonObject gr = Data.copy(sec, "id", "title");
                JsonArray gs = new JsonArray();
                for (JsonObject g : sorted(data.goods.values(), "created", false)) {
                    if (live(g) && eq(s(sec, "id"), s(g, "sectionId")) && gs.size() < 4) {
                        gs.add(data.goods(g, r.me()));
                    }
                }
                gr.add("goodses", gs);
                groups.add(gr);
            }
            return obj("goodsGroups", groups);
        });

        // GoodsControl.fav / unFav (loopj).
        server.route("PUT|POST", "/api/stargoodses", r -> {
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            user(uid);
            if (data.get(data.goods, r.p("goodsId")) == null) {
                return null;
            }
            JsonObject st = data.goodsStar(uid, r.p("goodsId"));
            if (st == null) {
                st = obj("userId", uid);
                st.addProperty("goodsId", r.p("goodsId"));
                data.add(data.goodsStars, st);
            }
            return pub(st);
        });
        server.route("DELETE", "/api/users/{uid}/stargoodses/rel/{goodsId}", r -> {
            JsonObject st = data.goodsStar(r.v("uid"), r.v("goodsId"));
            if (st != null) {
                st.addProperty("_deleted", true);
            }
            return obj("count", st == null ? 0 : 1);
        });

        // ExchangeServer.list: offers by value, lowest first.
        server.route("GET", "/api/exchanges", r -> {
            List<JsonObject> list = page(sorted(data.exchanges.values(), "value", true), "value", true,
                    r.p("beforeId"), r.p("beforeValue"), r.p("limit", 20), null);
            JsonArray arr = new JsonArray();
            for (JsonObject x : list) {
                arr.add(data.exchange(x, r.me()));
            }
            return obj("results", arr);
        });

        // ExchangeServer.exchange: pays the offer's value from me's meng value, takes one from
        // stock and makes the record (with a code for code offers).
        server.route("POST", "/api/exchanges/exchange", r -> {
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            JsonObject u = user(uid);
            JsonObject x = data.get(data.exchanges, r.p("exchangeId"));
            if (x == null) {
                return null;
            }
            if (data.recordOf(uid, s(x, "id")) != null) {
                throw new StandInServer.Fail(409, "already exchanged");
            }
            if (i(x, "count") < 1) {
                throw new StandInServer.Fail(409, "out of stock");
            }
            if (d(u, "mengValue") < d(x, "value")) {
                throw new StandInServer.Fail(402, "not enough meng value");
            }
            String addressId = r.p("addressId");
            if (b(x, "needAddress") && addressId != null && data.get(data.addresses, addressId) == null) {
                throw new StandInServer.Fail(404, "no address " + addressId);
            }
            data.addMeng(u, -d(x, "value"), "exchange", null);
            x.addProperty("count", i(x, "count") - 1);
            JsonObject rec = obj("userId", uid);
            rec.addProperty("exchangeId", s(x, "id"));
            rec.addProperty("state", 0);
            if (addressId != null) {
                rec.addProperty("addressId", addressId);
            }
            if (i(x, "type") == 1) {
                rec.addProperty("code", hex(4).toUpperCase());
            }
            return obj("result", data.record(data.add(data.records, rec), uid));
        });

        server.route("GET", "/api/exchanges/records", r -> {
            final String me = r.me();
            List<JsonObject> list = page(sorted(data.records.values(), "created", false), "created", false,
                    r.p("before"), null, r.p("limit", 20), rec -> eq(me, s(rec, "userId")));
            JsonArray arr = new JsonArray();
            for (JsonObject rec : list) {
                arr.add(data.record(rec, me));
            }
            return obj("results", arr);
        });

        server.route("GET", "/api/users/{uid}/addresses", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject a : sorted(data.addresses.values(), "created", false)) {
                if (live(a) && eq(r.v("uid"), s(a, "userId"))) {
                    arr.add(data.address(a));
                }
            }
            return arr;
        });

        server.route("PUT|POST", "/api/addresses", r -> {
            String uid = r.p("userId") != null ? r.p("userId") : r.me();
            user(uid);
            JsonObject a = obj("userId", uid);
            a.addProperty("addressee", r.p("addressee"));
            a.addProperty("mobile", r.p("mobile"));
            a.addProperty("location", r.p("location"));
            return data.address(data.add(data.addresses, a));
        });
    }

    // ---------------------------------------------------------------- memory store

    private void storeRoutes() {
        server.route("GET", "/api/goods/muamemory1", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject m : data.storeGoods.values()) {
                if (live(m)) {
                    arr.add(data.memoryMeta(m));
                }
            }
            return arr;
        });

        server.route("GET", "/api/storybooks", r -> {
            JsonArray arr = new JsonArray();
            for (JsonObject sb : data.storyBooks.values()) {
                JsonObject o = Data.copy(sb, "id", "title", "orientation", "photoCount", "des");
                o.addProperty("cover", data.url(s(sb, "cover")));
                JsonArray pics = new JsonArray();
                for (JsonElement p : sb.getAsJsonArray("pics")) {
                    pics.add(data.url(p.getAsString()));
                }
                o.add("pics", pics);
                arr.add(o);
            }
            return arr;
        });

        // MemoryStoreServer.reserve: the goods, me's latest address and meng value.
        server.route("POST", "/api/orders/reserve", r -> {
            JsonObject u = user(r.me());
            JsonObject m = data.get(data.storeGoods, r.p("goodsId"));
            if (m == null) {
                return null;
            }
            JsonObject o = new JsonObject();
            JsonObject addr = latestAddress(r.me());
            o.add("address", addr == null ? JsonNull.INSTANCE : data.address(addr));
            o.addProperty("mengValue", d(u, "mengValue"));
            o.add("goods", data.memoryMeta(m));
            return o;
        });

        // MemoryStoreServer.order: the order stays unpaid; the credential is for its channel.
        server.route("POST", "/api/Orders/new1", r -> {
            JsonObject body = r.body();
            String uid = s(body, "userId") != null ? s(body, "userId") : r.me();
            user(uid);
            JsonObject m = data.get(data.storeGoods, s(body, "goodsId"));
            if (m == null) {
                throw new StandInServer.Fail(404, "no goods " + s(body, "goodsId"));
            }
            JsonObject order = Data.copy(body, "goodsId", "mmType", "addressId", "message", "amount", "muaMemory", "channel");
            order.addProperty("userId", uid);
            order.addProperty("totalFee", d(m, "price") * Math.max(1, i(body, "amount")));
            order.addProperty("paid", false);
            order.addProperty("state", 0);
            data.add(data.orders, order);
            return orderResult(order);
        });

        server.route("POST", "/api/orders/pay", r -> {
            JsonObject order = data.get(data.orders, r.p("orderId"));
            return order == null ? null : orderResult(order);
        });

        // The payment providers' notices to this server (Alipay's notify_url, WeChat's pay
        // notify): an order becomes paid only when its provider says so.
        server.route("POST", "/api/orders/notify/alipay", r -> {
            JsonObject order = data.get(data.orders, r.p("out_trade_no"));
            if (order == null) {
                return null;
            }
            if ("TRADE_SUCCESS".equals(r.p("trade_status"))) {
                paid(order, null);
            }
            return new JsonObject();
        });
        server.route("POST", "/api/orders/notify/wx", r -> {
            JsonObject order = null;
            for (JsonObject o : data.orders.values()) {
                if (eq(r.p("prepay_id"), s(o, "prepayId"))) {
                    order = o;
                }
            }
            if (order == null) {
                return null;
            }
            if ("SUCCESS".equals(r.p("result_code"))) {
                paid(order, r.p("transaction_id"));
            }
            return new JsonObject();
        });

        server.route("POST", "/api/orders/list", r -> {
            String uid = r.p("meId");
            JsonArray arr = new JsonArray();
            for (JsonObject o : sorted(data.orders.values(), "created", false)) {
                if (live(o) && eq(uid, s(o, "userId"))) {
                    JsonObject h = Data.copy(o, "id", "paid", "timePaid", "state", "muaMemory", "totalFee", "amount", "wxTransactionId");
                    if (h.has("muaMemory") && h.get("muaMemory").isJsonObject()) {
                        JsonObject memory = h.getAsJsonObject("muaMemory").deepCopy();
                        memory.addProperty("pic", data.url(s(memory, "pic")));
                        h.add("muaMemory", memory);
                    }
                    JsonObject a = data.get(data.addresses, s(o, "addressId"));
                    h.add("address", a == null ? JsonNull.INSTANCE : data.address(a));
                    arr.add(h);
                }
            }
            return arr;
        });
    }

    private JsonObject latestAddress(String uid) {
        JsonObject latest = null;
        for (JsonObject a : sorted(data.addresses.values(), "created", false)) {
            if (latest == null && live(a) && eq(uid, s(a, "userId"))) {
                latest = a;
            }
        }
        return latest;
    }

    private static void paid(JsonObject order, String wxTransactionId) {
        order.addProperty("paid", true);
        order.addProperty("timePaid", now());
        if (wxTransactionId != null) {
            order.addProperty("wxTransactionId", wxTransactionId);
        }
    }

    /** {id, credential}: WeChat prepay fields for "wx", an Alipay order string otherwise; the order keeps its
     * latest prepay id, which WeChat's notice names. */
    private JsonObject orderResult(JsonObject order) throws Exception {
        JsonObject cre = new JsonObject();
        String id = s(order, "id");
        String fee = String.format(Locale.US, "%.2f", d(order, "totalFee"));
        // WeChat's app payment request also carries a package field set to Sign=WXPay, which this
        // credential leaves out.
        if ("wx".equals(s(order, "channel"))) {
            cre.addProperty("appid", "standin-wx");
            cre.addProperty("partnerid", "standin-partner");
            cre.addProperty("prepayid", "wx" + id + hex(2));
            order.addProperty("prepayId", s(cre, "prepayid"));
            cre.addProperty("noncestr", hex(8));
            cre.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat signs the sorted key=value pairs, with the merchant's API key appended, using
            // MD5 or HMAC-SHA256. This sign is a plain SHA-1 hex digest of four values joined with
            // no separators and no key.
            cre.addProperty("sign", sha1(s(cre, "appid") + s(cre, "prepayid") + s(cre, "noncestr") + s(cre, "timestamp")));
        } else {
            String info = "out_trade_no=\"" + id + "\"&subject=\"mua memory\"&total_fee=\"" + fee + "\"";
            // This order string says sign_type RSA, but its sign is a hex SHA-1 of the fields
            // before it. A real Alipay order string carries a Base64 RSA signature made with the
            // merchant's private key.
            cre.addProperty("payinfo", info + "&sign=\"" + sha1(info) + "\"&sign_type=\"RSA\"");
        }
        JsonObject o = obj("id", id);
        o.add("credential", cre);
        return o;
    }

    // ---------------------------------------------------------------- tags and brands

    private void tagRoutes() {
        // TagServer.search and TagControl (loopj, GET or POST): tags whose title contains title.
        server.route("POST|GET", "/api/tags/search", r -> {
            String title = r.p("title") == null ? "" : r.p("title");
            String type = r.p("type");
            JsonArray arr = new JsonArray();
            for (JsonObject t : data.tags.values()) {
                if (live(t) && contains(s(t, "title"), title) && (type == null || i(t, "type") == Double.parseDouble(type))
                        && arr.size() < r.p("limit", 20)) {
                    arr.add(data.tag(t));
                }
            }
            return obj("results", arr);
        });

        // TagServer.recommend and TagControl.getRecommendTag (loopj): tags of a type, most used first.
        server.route("GET", "/api/tags/recommend", r -> {
            String type = r.p("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : data.tags.values()) {
                if (live(t) && (type == null || i(t, "type") == Double.parseDouble(type))) {
                    JsonObject o = data.tag(t);
                    o.addProperty("_uses", uses(s(t, "title")));
                    o.add("_seq", t.get("_seq"));
                    list.add(o);
                }
            }
            JsonArray arr = new JsonArray();
            for (JsonObject o : sorted(list, "_uses", false)) {
                if (arr.size() < r.p("limit", 40)) {
                    o.remove("_uses");
                    o.remove("_seq");
                    arr.add(o);
                }
            }
            return obj("results", arr);
        });

        server.route("GET", "/api/tags/{id}", r -> {
            JsonObject t = data.get(data.tags, r.v("id"));
            return t == null ? null : data.tag(t);
        });

        // TagServer.findBrandByTitle and TagControl (loopj): one brand tag under "results".
        server.route("GET|POST", "/api/brands/info", r -> {
            JsonObject t = data.findTag(r.p("title"), 10);
            JsonObject o = new JsonObject();
            o.add("results", t == null ? JsonNull.INSTANCE : data.tag(t));
            return o;
        });

        // TagServer.recommendBrand: ?filter[order]=title ASC (or DESC).
        server.route("GET", "/api/brands", r -> {
            String order = r.p("filter[order]");
            boolean desc = order != null && order.toUpperCase().endsWith("DESC");
            List<JsonObject> brands = new ArrayList<>();
            for (JsonObject t : data.tags.values()) {
                if (live(t) && i(t, "type") == 10) {
                    brands.add(t);
                }
            }
            JsonArray arr = new JsonArray();
            for (JsonObject t : sorted(brands, "title", !desc)) {
                arr.add(data.brand(t));
            }
            return arr;
        });

        server.route("POST|GET", "/api/brands/search", r -> {
            String title = r.p("title") == null ? "" : r.p("title");
            JsonArray arr = new JsonArray();
            for (JsonObject t : data.tags.values()) {
                if (live(t) && i(t, "type") == 10 && contains(s(t, "title"), title) && arr.size() < r.p("limit", 20)) {
                    arr.add(data.brand(t));
                }
            }
            return obj("results", arr);
        });
    }

    private int uses(String title) {
        int n = 0;
        for (JsonObject sh : data.shows.values()) {
            if (visible(sh, null) && hasTag(sh, title, null)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- upload and image host

    private void uploadRoutes() {
        server.route("POST", "/api/uptoken", r -> {
            // Qiniu upload tokens carry an access key, an HMAC signature and an encoded put policy
            // with a bucket and a deadline. This token is only random hex recorded in upTokens,
            // and nothing in this stub ever expires it.
            String token = "standin:" + hex(12);
            data.upTokens.put(token, now());
            return obj("uptoken", token);
        });

        // The upload host: multipart token + file (+ key); answers {key, hash}.
        server.route("POST", "/qiniu", r -> {
            StandInServer.Part token = r.parts.get("token");
            StandInServer.Part file = r.parts.get("file");
            // The only check here is that the token was handed out by /api/uptoken. Qiniu instead
            // checks the token's signature, its bucket and its deadline against the put policy.
            if (token == null || !data.upTokens.containsKey(new String(token.bytes, StandardCharsets.UTF_8))) {
                return new StandInServer.Reply(401, "application/json; charset=utf-8",
                        "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            }
            if (file == null) {
                return new StandInServer.Reply(400, "application/json; charset=utf-8",
                        "{\"error\":\"file is empty\"}".getBytes(StandardCharsets.UTF_8));
            }
            String hash = etag(file.bytes);
            String key = r.p("key") != null ? r.p("key") : hash;
            data.files.put(key, file.bytes);
            data.fileTypes.put(key, file.type != null ? file.type : "application/octet-stream");
            JsonObject o = obj("key", key);
            o.addProperty("hash", hash);
            return o;
        });

        // The image host; ?imageInfo answers the picture's size and format.
        server.route("GET", "/img/{key*}", r -> {
            byte[] bytes = data.file(r.v("key"));
            if (bytes == null) {
                return null;
            }
            // Qiniu's imageInfo reads the format from the picture itself, so it can also report
            // gif, bmp and others, and it adds size and colorModel. This stub gives only width,
            // height, and a format taken from the stored content type: png when that type ends in
            // png, jpeg for anything else.
            if (r.query.containsKey("imageInfo")) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img == null) {
                    throw new StandInServer.Fail(400, "not a picture");
                }
                String type = data.fileTypes.get(r.v("key"));
                JsonObject o = new JsonObject();
                o.addProperty("width", img.getWidth());
                o.addProperty("height", img.getHeight());
                o.addProperty("format", type != null && type.endsWith("png") ? "png" : "jpeg");
                return o;
            }
            return new StandInServer.Reply(200, data.fileTypes.get(r.v("key")), bytes);
        });
    }

    // ---------------------------------------------------------------- Weibo and WeChat

    private void signInRoutes() {
        // Weibo users/show: the account of uid (or of the token's uid); a token is bound to the
        // uid it is first shown with.
        server.route("GET", "/weibo/2/users/show.json", r -> weiboAccount(weiboUid(r.p("access_token"), r.p("uid"))));

        // Weibo's statuses/upload requires the pic part. This stub also stores a status without a
        // picture and then leaves original_pic out of the reply.
        server.route("POST", "/weibo-upload/2/statuses/upload.json", r -> {
            String uid = weiboUid(r.p("access_token"), null);
            JsonObject st = obj("text", r.p("status"));
            st.addProperty("uid", uid);
            st.addProperty("created_at", weiboDate(new Date()));
            StandInServer.Part pic = r.parts.get("pic");
            data.add(data.weiboStatuses, st);
            if (pic != null) {
                String key = "weibo/" + s(st, "id") + ".jpg";
                data.files.put(key, pic.bytes);
                data.fileTypes.put(key, "image/jpeg");
                st.addProperty("original_pic", data.url(key));
            }
            JsonObject o = Data.copy(st, "id", "text", "created_at", "original_pic");
            o.add("user", weiboAccount(uid));
            return o;
        });

        // WeChat: a code gives a fresh token for the one WeChat user of that app id.
        server.route("GET", "/weixin/sns/oauth2/access_token", r -> {
            // Unlike WeChat, this stub does not consume the code and does not check the app
            // secret. The openid depends on appid alone, so the same app id always yields the same
            // openid and the same account.
            String openid = weixinOpenid(r.p("appid"));
            return weixinToken(openid, "rt" + hex(12));
        });

        server.route("GET", "/weixin/sns/oauth2/refresh_token", r -> {
            String refresh = r.p("refresh_token");
            String openid = data.weixinRefresh.get(refresh);
            // WeChat rejects an unknown refresh token with an error. This stub falls back to the
            // app id's openid and issues a fresh access token under the refresh token it was
            // given.
            if (openid == null) {
                openid = weixinOpenid(r.p("appid"));
            }
            return weixinToken(openid, refresh);
        });

        server.route("GET", "/weixin/sns/userinfo", r -> {
            String openid = data.weixinTokens.get(r.p("access_token"));
            // WeChat answers an invalid access token with an error. This stub binds any unknown
            // token to the openid named in the request and returns that account. A token already
            // known keeps its bound openid whatever openid is sent.
            if (openid == null) {
                openid = r.p("openid");
                data.weixinTokens.put(r.p("access_token"), openid);
            }
            return weixinAccount(openid);
        });
    }

    private String weiboUid(String token, String uid) throws Exception {
        // The Weibo API rejects an access token it never issued. This stub accepts any token,
        // including a null one, and binds it on first use. A later request with the same token
        // gets the bound uid even if it names another uid.
        String bound = data.weiboTokens.get(token);
        if (bound != null) {
            return bound;
        }
        // With no uid given, the uid comes from the SHA-1 of the token, reduced to at most ten
        // digits. The same token therefore maps to the same uid even before it is bound.
        String id = uid != null ? uid : String.valueOf(Math.abs(new java.math.BigInteger(sha1(String.valueOf(token)), 16).longValue() % 10000000000L));
        data.weiboTokens.put(token, id);
        return id;
    }

    private JsonObject weiboAccount(String uid) {
        JsonObject a = data.weiboAccounts.get(uid);
        // Weibo's users/show returns an error for a uid that does not exist. This stub makes up an
        // account for any uid on first sight and keeps it in weiboAccounts.
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", uid);
            a.addProperty("screen_name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
            a.addProperty("location", "");
            a.addProperty("description", "");
            a.addProperty("url", "");
            a.addProperty("gender", "n");
            a.addProperty("followers_count", 0);
            a.addProperty("friends_count", 0);
            a.addProperty("statuses_count", 0);
            a.addProperty("created_at", weiboDate(new Date()));
            a.addProperty("avatar_large", data.url("avatar/weibo.png"));
            a.addProperty("lang", "zh-cn");
            data.weiboAccounts.put(uid, a);
        }
        int statuses = 0;
        for (JsonObject st : data.weiboStatuses.values()) {
            if (uid.equals(s(st, "uid"))) {
                statuses++;
            }
        }
        a.addProperty("statuses_count", statuses);
        return a;
    }

    private static String weiboDate(Date d) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(d);
    }

    private String weixinOpenid(String appid) throws Exception {
        return "o" + sha1("weixin:" + appid).substring(0, 27);
    }

    private JsonObject weixinToken(String openid, String refresh) {
        String access = "at" + hex(12);
        data.weixinTokens.put(access, openid);
        data.weixinRefresh.put(refresh, openid);
        JsonObject o = obj("access_token", access);
        // WeChat access tokens stop working after expires_in seconds. This stub keeps them in
        // weixinTokens with no expiry.
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", refresh);
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", s(weixinAccount(openid), "unionid"));
        return o;
    }

    private JsonObject weixinAccount(String openid) {
        JsonObject a = data.weixinAccounts.get(openid);
        if (a == null) {
            a = obj("openid", openid);
            a.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
            a.addProperty("sex", 1);
            a.addProperty("language", "zh_CN");
            a.addProperty("city", "");
            a.addProperty("province", "");
            a.addProperty("country", "中国");
            a.addProperty("headimgurl", data.url("avatar/weixin.png"));
            a.add("privilege", new JsonArray());
            // WeChat gives one user the same unionid across all apps of one developer account.
            // Here the unionid follows the openid, which is built from the app id, so the same
            // user gets a different unionid in each app.
            a.addProperty("unionid", "u" + openid.substring(1));
            data.weixinAccounts.put(openid, a);
        }
        return a;
    }

    // ---------------------------------------------------------------- assets host

    private void assetRoutes() {
        // SourceServer.getMemoryConfig: per mmLayout the latest layout files, as URLs on this host.
        server.route("GET", "/assets/mua/config.json", r -> {
            JsonObject out = new JsonObject();
            String assets = server.getBaseUrl() + "assets/mua/";
            for (Map.Entry<String, JsonElement> e : data.memoryConfig.entrySet()) {
                JsonObject in = e.getValue().getAsJsonObject();
                JsonObject c = new JsonObject();
                for (String k : new String[]{"latest", "latest1"}) {
                    if (in.has(k)) {
                        JsonObject item = in.getAsJsonObject(k);
                        JsonObject o = obj("version", s(item, "version"));
                        o.addProperty("url", assets + s(item, "file"));
                        c.add(k, o);
                    }
                }
                c.add("layouts", in.has("layouts") ? in.get("layouts") : new JsonObject());
                out.add(e.getKey(), c);
            }
            return out;
        });

        // SourceServer.getBookLayout: the seed's sizes and fonts; page layouts the seed leaves out
        // are laid out here as grids on the paper.
        server.route("GET", "/assets/mua/{file}", r -> {
            if (!data.bookLayouts.has(r.v("file"))) {
                return null;
            }
            JsonObject in = data.bookLayouts.getAsJsonObject(r.v("file"));
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            int w = i(in, "paperWidth");
            int h = i(in, "paperHeight");
            for (int n = 0; n <= 9; n++) {
                if (!o.has("layout_" + n)) {
                    JsonArray list = new JsonArray();
                    list.add(gridLayout(n, w, h));
                    o.add("layout_" + n, list);
                }
            }
            return o;
        });
    }

    /** n pictures in a grid above a description line; n = 0 is the cover: one picture and a title. */
    private static JsonObject gridLayout(int n, int w, int h) {
        int m = w / 20;
        JsonObject page = new JsonObject();
        JsonArray pics = new JsonArray();
        if (n == 0) {
            pics.add(frame(m, m, w - 2 * m, h * 7 / 10));
            page.add("title", text("center", frame(m, h * 3 / 4, w - 2 * m, h / 10)));
        } else {
            int cols = (int) Math.ceil(Math.sqrt(n));
            int rows = (n + cols - 1) / cols;
            int cellW = (w - m * (cols + 1)) / cols;
            int cellH = (h * 8 / 10 - m * (rows + 1)) / rows;
            for (int k = 0; k < n; k++) {
                pics.add(frame(m + (k % cols) * (cellW + m), m + (k / cols) * (cellH + m), cellW, cellH));
            }
            page.add("des", text("left", frame(m, h * 84 / 100, w - 2 * m, h / 10)));
        }
        page.add("pic", pics);
        return page;
    }

    private static JsonArray frame(int l, int t, int w, int h) {
        JsonArray f = new JsonArray();
        f.add(l);
        f.add(t);
        f.add(w);
        f.add(h);
        return f;
    }

    private static JsonObject text(String align, JsonArray frame) {
        JsonObject o = obj("align", align);
        o.add("frame", frame);
        return o;
    }

    // ---------------------------------------------------------------- web pages

    private void pageRoutes() {
        server.route("GET", "/page/experience/{id}", r -> {
            JsonObject e = data.get(data.experiences, r.v("id"));
            return e == null ? null : html(s(e, "title"), s(e, "html") != null ? s(e, "html") : "<p>" + esc(s(e, "des")) + "</p>");
        });

        server.route("GET", "/page/meng/meng_introduce.html", r -> {
            StringBuilder b = new StringBuilder("<h2>萌值</h2><ul>");
            for (Map.Entry<String, JsonElement> e : data.mengRules.entrySet()) {
                b.append("<li>").append(esc(e.getKey())).append(": +").append(e.getValue().getAsString()).append("</li>");
            }
            return html("萌值", b.append("</ul>").toString());
        });

        // ArticleActivity.startShowSuperUser: the rules page lists the current recommended users.
        server.route("GET", "/page/info/tobesuperman", r -> {
            StringBuilder b = new StringBuilder("<h2>达人</h2><ul>");
            for (JsonObject u : sorted(data.users.values(), "recommendAt", false)) {
                if (live(u) && b(u, "recommend")) {
                    b.append("<li>").append(esc(s(u, "name"))).append(" · ").append(esc(s(u, "title"))).append("</li>");
                }
            }
            return html("达人规则", b.append("</ul>").toString());
        });

        // ArticleActivity.startCheckin: one check-in a day earns the "checkin" meng value.
        server.route("GET", "/daily/checkin/{uid}", r -> {
            JsonObject u = user(r.v("uid"));
            String today = now().substring(0, 10);
            boolean done = false;
            for (JsonObject log : data.mengLogs.values()) {
                if (eq(r.v("uid"), s(log, "userId")) && "checkin".equals(s(log, "type")) && s(log, "created").startsWith(today)) {
                    done = true;
                }
            }
            if (!done) {
                data.addMeng(u, d(data.mengRules, "checkin"), "checkin", null);
            }
            return html("每日签到", "<p>" + (done ? "今天已经签到过了" : "签到成功 +" + (int) d(data.mengRules, "checkin"))
                    + "</p><p>萌值: " + (int) d(u, "mengValue") + "</p>");
        });

        // ArticleActivity.startLottery: one draw a day of 1 to 10 meng value.
        server.route("GET", "/daily/lottery/{uid}", r -> {
            JsonObject u = user(r.v("uid"));
            String today = now().substring(0, 10);
            JsonObject drawn = null;
            for (JsonObject log : data.mengLogs.values()) {
                if (eq(r.v("uid"), s(log, "userId")) && "lottery".equals(s(log, "type")) && s(log, "created").startsWith(today)) {
                    drawn = log;
                }
            }
            String head = "今天已经抽过了";
            if (drawn == null) {
                data.addMeng(u, 1 + random.nextInt(10), "lottery", null);
                head = "手气";
                for (JsonObject log : data.mengLogs.values()) {
                    if (eq(r.v("uid"), s(log, "userId")) && "lottery".equals(s(log, "type"))) {
                        drawn = log;
                    }
                }
            }
            return html("拼手气", "<p>" + head + ": +" + (int) d(drawn, "value") + "</p><p>萌值: " + (int) d(u, "mengValue") + "</p>");
        });

        StandInServer.Handler showPage = r -> {
            JsonObject sh = data.get(data.shows, r.v("id"));
            if (sh == null || b(sh, "hide")) {
                return null;
            }
            JsonObject v = data.show(sh, null, 0);
            StringBuilder b = new StringBuilder("<p>").append(esc(s(v.getAsJsonObject("user"), "name"))).append("</p>");
            for (JsonElement p : v.getAsJsonArray("pics")) {
                b.append("<img src=\"").append(esc(s(p.getAsJsonObject(), "pic"))).append("\" width=\"100%\">");
            }
            b.append("<p>").append(esc(s(v, "note"))).append("</p><p>亲").append(i(v, "starUsersCount"))
                    .append(" 评论").append(i(v, "commentCount")).append("</p>");
            return html(s(v, "note"), b.toString());
        };
        server.route("GET", "/show/{id}", showPage);
        server.route("GET", "/m/show/{id}", showPage);

        server.route("GET", "/topic/{id}", r -> {
            JsonObject t = data.get(data.topics, r.v("id"));
            if (t == null) {
                return null;
            }
            JsonObject v = data.topic(t);
            return html(s(v, "title"), "<img src=\"" + esc(s(v, "cover")) + "\" width=\"100%\"><p>" + esc(s(v, "des"))
                    + "</p><p>" + i(v, "showCount") + " 张照片</p>");
        });
    }

    private static StandInServer.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject user(String id) {
        JsonObject u = data.get(data.users, id);
        if (u == null) {
            throw new StandInServer.Fail(404, "no user " + id);
        }
        return u;
    }

    private JsonObject show(String id) {
        JsonObject sh = data.get(data.shows, id);
        if (sh == null) {
            throw new StandInServer.Fail(404, "no show " + id);
        }
        return sh;
    }

    /** A record without its internal fields. */
    private static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, value == null ? null : value.toString());
        }
        return o;
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static boolean contains(String s, String part) {
        return s != null && s.contains(part);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The upload host's hash of a small file: URL-safe Base64 of 0x16 and the SHA-1 of the bytes. */
    private static String etag(byte[] bytes) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(bytes);
        byte[] t = new byte[d.length + 1];
        // The 0x16 prefix and a single SHA-1 over the whole file match Qiniu's hash only for files
        // of up to 4 MB. Qiniu hashes larger files block by block under a 0x96 prefix, so uploads
        // over 4 MB get a different hash here than Qiniu would give.
        t[0] = 0x16;
        System.arraycopy(d, 0, t, 1, d.length);
        return Base64.getUrlEncoder().encodeToString(t);
    }
}
