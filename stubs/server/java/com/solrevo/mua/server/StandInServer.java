/*
 * Stands in for the app's own server and for the outside hosts the app calls (the upload host,
 * the image host, the Weibo and WeChat sign-in APIs, the assets host and the web pages): one
 * small HTTP server on the loopback interface, with in-memory data seeded from seed.json. Not
 * part of the app.
 */
package com.solrevo.mua.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server and its router. Routes live in {@link Routes}; the data in {@link Data}.
 * <p/>
 * Hosts are kept apart by path prefixes of this one server: the app's server at the root, the
 * image host under img/, the upload host under qiniu/, Weibo under weibo and weibo-upload, WeChat
 * under weixin, the assets host under assets and the web pages under page/.
 */
public class StandInServer {

    private static StandInServer running;

    static final Gson GSON = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

    private final HttpServer http;
    private final String base;
    Data data = new Data();
    private final List<Route> routes = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Starts the one server of this JVM on a free loopback port (or returns the running one) and
     * points the app's host settings (the System properties util.AsyncHttpUtil reads) at it.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            running.setProperties();
        }
        return running;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data.imageBase = base + "img/";
        data.load();
        new Routes(this).register();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Every host setting points at this one server and differs only by path prefix, unlike the
     * real setup, where the Weibo API, the WeChat API and the upload host are separate hosts.
     */
    private void setProperties() {
        System.setProperty("mua.server", base);
        System.setProperty("mua.image.host", base + "img/");
        System.setProperty("mua.qiniu.upload", base + "qiniu/");
        System.setProperty("mua.weibo.api", base + "weibo");
        System.setProperty("mua.weibo.upload", base + "weibo-upload");
        System.setProperty("mua.weixin.api", base + "weixin");
        System.setProperty("mua.assets", base + "assets");
        System.setProperty("mua.page", base + "page/");
    }

    /**
     * Seeds the data afresh; the tests call it for each test class, so that one class does not see
     * what another one changed.
     */
    public synchronized void reset() throws IOException {
        // The data lives only in memory and is rebuilt from seed.json, so whatever the app wrote
        // is gone after a reset or a restart, unlike the real hosts, which keep stored data across
        // sessions.
        Data fresh = new Data();
        fresh.imageBase = base + "img/";
        fresh.load();
        data = fresh;
        routes.clear();
        new Routes(this).register();
    }

    /** "METHOD /path?query" of every request received, in order (tests read it). */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());

    /** The root of the app's server, "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return base;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    /** A route handler: returns a JsonElement (sent as JSON), a Reply, or null for 404. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    void route(String methods, String pattern, Handler handler) {
        for (String m : methods.split("\\|")) {
            routes.add(new Route(m, pattern, handler));
        }
    }

    private static String[] split(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    /** Literal parts match without case ("/api/Orders/new1"); {name} takes one part, {name*} the rest. */
    private static Map<String, String> match(Route route, String[] parts) {
        Map<String, String> vars = new HashMap<>();
        for (int k = 0; k < route.parts.length; k++) {
            String rp = route.parts[k];
            if (rp.startsWith("{") && rp.endsWith("*}")) {
                if (k >= parts.length) {
                    return null;
                }
                StringBuilder rest = new StringBuilder();
                for (int j = k; j < parts.length; j++) {
                    rest.append(j > k ? "/" : "").append(parts[j]);
                }
                vars.put(rp.substring(1, rp.length() - 2), rest.toString());
                return vars;
            }
            if (k >= parts.length) {
                return null;
            }
            if (rp.startsWith("{")) {
                vars.put(rp.substring(1, rp.length() - 1), parts[k]);
            } else if (!rp.equalsIgnoreCase(parts[k])) {
                return null;
            }
        }
        return parts.length == route.parts.length ? vars : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        Reply reply;
        try {
            Req r = new Req(ex);
            String[] parts = split(ex.getRequestURI().getRawPath());
            for (int k = 0; k < parts.length; k++) {
                parts[k] = decode(parts[k]);
            }
            Object result = null;
            boolean matched = false;
            for (Route route : routes) {
                if (!route.method.equals(r.method)) {
                    continue;
                }
                Map<String, String> vars = match(route, parts);
                if (vars != null) {
                    matched = true;
                    r.vars = vars;
                    synchronized (data) {
                        result = route.handler.handle(r);
                    }
                    break;
                }
            }
            if (!matched) {
                reply = error(404, "no route " + r.method + " " + ex.getRequestURI().getPath());
            } else if (result == null) {
                reply = error(404, "not found");
            } else if (result instanceof Reply) {
                reply = (Reply) result;
            } else {
                reply = new Reply(200, "application/json; charset=utf-8",
                        GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static Reply error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- request and reply

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error status. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One uploaded part of a multipart body. */
    static class Part {
        String name;
        String filename;
        String type;
        byte[] bytes;
    }

    static class Req {
        final String method;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        JsonElement json;
        Map<String, String> vars = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (body.length > 0) {
                if (type.startsWith("multipart/")) {
                    parseMultipart(body, type);
                } else if (type.contains("json")) {
                    json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
            }
        }

        /** The current user, as Agent adds it to every request. */
        String me() {
            String me = q("meId");
            return me == null || me.isEmpty() ? null : me;
        }

        /** A path variable. */
        String v(String name) {
            return vars.get(name);
        }

        /** A parameter from the path, the form, a JSON body, a multipart text part or the query. */
        String p(String name) {
            if (vars.containsKey(name)) {
                return vars.get(name);
            }
            List<String> f = form.get(name);
            if (f != null && !f.isEmpty()) {
                return f.get(0);
            }
            if (json != null && json.isJsonObject()) {
                String s = Data.s(json.getAsJsonObject(), name);
                if (s != null) {
                    return s;
                }
            }
            Part part = parts.get(name);
            if (part != null && part.filename == null) {
                return new String(part.bytes, StandardCharsets.UTF_8);
            }
            return q(name);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            if (query.containsKey(name)) {
                out.addAll(query.get(name));
            }
            if (form.containsKey(name)) {
                out.addAll(form.get(name));
            }
            return out;
        }

        int p(String name, int def) {
            String v = p(name);
            Double d = v == null ? null : Data.number(v);
            return d == null ? def : d.intValue();
        }

        /** The JSON body as an object, or the form fields as one (nested "a[b]" keys become objects). */
        JsonObject body() {
            if (json != null && json.isJsonObject()) {
                return json.getAsJsonObject();
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<String, List<String>> e : form.entrySet()) {
                String key = e.getKey();
                int open = key.indexOf('[');
                if (open > 0 && key.endsWith("]")) {
                    String outer = key.substring(0, open);
                    if (!o.has(outer) || !o.get(outer).isJsonObject()) {
                        o.add(outer, new JsonObject());
                    }
                    o.getAsJsonObject(outer).addProperty(key.substring(open + 1, key.length() - 1), e.getValue().get(0));
                } else {
                    o.addProperty(key, e.getValue().get(0));
                }
            }
            return o;
        }

        private static void parseForm(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decodeForm(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decodeForm(pair.substring(eq + 1));
                List<String> list = into.get(k);
                if (list == null) {
                    list = new ArrayList<>();
                    into.put(k, list);
                }
                list.add(v);
            }
        }

        private static String decodeForm(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = null;
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.startsWith("boundary=")) {
                    boundary = piece.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next boundary
                part.bytes = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
        }

        private static String attr(String header, String name) {
            String key = " " + name + "=\"";
            int i = header.indexOf(key);
            if (i < 0) {
                key = ";" + name + "=\"";
                i = header.indexOf(key);
            }
            if (i < 0) {
                return null;
            }
            int start = i + key.length();
            return header.substring(start, header.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
