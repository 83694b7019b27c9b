/*
 * SiteServer - a small stand-in for the app's site (*.app.example), plain JDK only.
 *
 * Run:   java stubs/server/siteserver/SiteServer.java <port> <data folder>
 * Tests: SiteServer s = SiteServer.start(0, new File("stubs/server/data"));  ... s.port() ...  s.stop();
 * Point the app at it with the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * A proxied request carries the absolute URI (http://m.app.example/HairShow/Load/1); a plain relative
 * request is routed by its Host header, or by its path alone when the host is not a site host
 * (e.g. 127.0.0.1:<port>). Doubled slashes in paths count as single; API paths match without case.
 *
 * State lives in memory only. It is loaded at start from <data folder>/site.json (an absent file means
 * an empty site) and every answer is computed from it. Shape of site.json (every list optional):
 *
 * {
 *   "users":    [ {"id": 1, "name": "Lin"} ],
 *   "shows":    [ {"id": 1, "userId": 2, "description": "text",
 *                  "videoAddr": "/hairshow/video/1.mp4",   // "" for a picture-only show
 *                  "thumbUrl": "/hairshow/thumb/1.png",     // served also as <thumbUrl>@!quan-300
 *                  "videoWidth": 360, "videoHeight": 640,
 *                  "videoSize": 1234,                       // optional: default = size of the file
 *                  "playCount": 10,                         // plays before start; visits add to it
 *                  "longitude": 113.32, "latitude": 23.12,  // optional: shows without them are never "near"
 *                  "createTime": "2016-05-01 10:00" } ],
 *   "comments": [ {"id": 1, "showId": 1, "userId": 3, "content": "text", "isAnonymous": false,
 *                  "replyId": 0,                            // id of the comment replied to, 0 = none
 *                  "createTime": "2016-05-02 09:30"} ],
 *   "follows":  [ {"userId": 1, "authorId": 2} ],          // user 1 follows author 2
 *   "likes":    [ {"userId": 1, "showId": 2} ],            // PointCount of a show = its number of likes
 *   "essays":   [ {"id": 1, "userId": 1, "createTime": "...", "fields": {"content": "text", "pic": ["a", "b"]}} ],
 *   "visits":   [ {"pid": 1, "userId": 1, "url": "and/HairShow/Detail/1", "start": "...", "end": "..."} ]
 * }
 *
 * Times are strings "yyyy-MM-dd HH:mm" (new items get the current time); lists of shows and comments
 * sort newest first by that text, then by id. Derived values: PointCount = likes of the show,
 * CommentCount = its comments, PlayCount = playCount + stat visits opened for and/HairShow/Detail/<id>.
 *
 * Endpoints (POST, form-urlencoded or multipart, UTF-8; query-string parameters count too; GET also
 * accepted; names of parameters match without case). Replies are application/json; charset=utf-8,
 * {"Tips": text, "IsSuccess": bool, "Data": ...}:
 *   m./HairShow/Load/{page}          type 0 (followed, userId) | 1 (hot: PointCount desc) | 2 (near: lon, lat)
 *                                    -> Data = page of 10 shows; Reserve = create time (0, 1) or distance
 *                                    ("850m", "1.2km") (2); Tips "yes" when no page follows, else "no"
 *   m./HairShow/GetHairShow/{id}     userId -> Data = show with IsPoint/IsFocus, Tips = share URL
 *                                    http://m.app.example/HairShow/Detail/{id}; unknown id -> IsSuccess false
 *   m./HairShow/SetUpCollect/{id}    userId, isCollect 1|0 -> like / unlike (false when nothing changes);
 *                                    Data = new PointCount
 *   m./Other/SetUpFocus/{authorId}   userId -> follow
 *   m./HairShow/DeleteHairShow/{id}  userId -> only the owner; its comments and likes go with it
 *   m./Other/LoadComment/{id}        pageIndex -> Data = page of 10 comments, newest first; Tips "no" while
 *                                    another page follows, else "yes"
 *   m./Other/Add/{id}                userId (a known user), content, replyId, isAnonymous 1|0 -> stored,
 *                                    Data = [the comment]; anonymous comments show UserId 0, UserName "匿名用户"
 *   stat./re/ipage.ashx              ?userId=&url= -> {"pid": "<new visit>"}; ?id=<pid> -> closes it,
 *                                    {"pid": "<pid>", "closed": true|false}
 *   q.m./Home/AddEssay/              any fields; content non-empty, userId a known user -> stored with
 *                                    all its fields (and uploaded files); Data = http://q.m.app.example/Home/Detail/<id>
 *   q.m./Home/Essays                 GET -> Data = the stored essays (site.json shape)
 *   GET|HEAD of any other path       the file of that path in the data folder, with Content-Length (and
 *                                    single byte ranges); a name ending "@!<style>" falls back to the name
 *                                    without it; 404 when absent. Any host.
 *
 * In-process accessors: port(), stop(), essays(), visits(), snapshot() (the whole state as JSON text in
 * the site.json shape).
 */
package siteserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteServer {

    public static final String HOST_M = "m.app.example";
    public static final String HOST_Q = "q.m.app.example";
    public static final String HOST_STAT = "stat.app.example";
    /** Share URL base of a show (the app's ServerContent.URL_HAIRSHOW_DETAIL). */
    public static final String SHOW_DETAIL_URL = "http://m.app.example/HairShow/Detail";
    /** Page of a stored essay (the app's ServerContent.URL_ESSAY_DETAIL). */
    public static final String ESSAY_DETAIL_URL = "http://q.m.app.example/Home/Detail/";
    public static final int SHOW_PAGE_SIZE = 10;
    public static final int COMMENT_PAGE_SIZE = 10;
    public static final String ANONYMOUS_NAME = "匿名用户";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean verbose;

    // ------------------------------------------------------------------ start / stop / accessors

    /** Starts on 127.0.0.1:{@code port} (0 = any free port), state loaded from {@code dataDir/site.json}. */
    public static SiteServer start(int port, File dataDir) throws IOException {
        return new SiteServer(port, dataDir);
    }

    private SiteServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        File site = new File(this.dataDir, "site.json");
        this.state = site.isFile()
                ? State.load(Json.parse(new String(Files.readAllBytes(site.toPath()), StandardCharsets.UTF_8)))
                : new State();
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SiteServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File dataDir() {
        return dataDir;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The stored posts (from site.json and AddEssay), oldest first. */
    public List<Essay> essays() {
        synchronized (state) {
            return List.copyOf(state.essays);
        }
    }

    /** The page visits opened (and closed) through stat./re/ipage.ashx. */
    public List<Visit> visits() {
        synchronized (state) {
            List<Visit> out = new ArrayList<>();
            for (Visit v : state.visits.values()) out.add(v.copy());
            return out;
        }
    }

    /** The whole current state as JSON text, in the shape of site.json. */
    public String snapshot() {
        synchronized (state) {
            return Json.write(state.toJson());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/siteserver/SiteServer.java <port> <data folder>");
            System.exit(2);
        }
        File dir = new File(args[1]);
        if (!dir.isDirectory()) {
            System.err.println("no such data folder: " + dir);
            System.exit(2);
        }
        SiteServer s = start(Integer.parseInt(args[0]), dir);
        s.verbose = true;
        System.out.println("SiteServer on 127.0.0.1:" + s.port() + ", data " + s.dataDir
                + " (point the app at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ model

    public static final class User {
        public final int id;
        public final String name;

        User(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Show {
        public final int id, userId, videoWidth, videoHeight, playCount;
        public final Integer videoSize;
        public final Double longitude, latitude;
        public final String description, videoAddr, thumbUrl, createTime;

        Show(Map<String, Object> m) {
            id = Json.reqInt(m, "id", "show");
            userId = Json.reqInt(m, "userId", "show " + id);
            description = Json.str(m, "description", "");
            videoAddr = Json.str(m, "videoAddr", "");
            thumbUrl = Json.str(m, "thumbUrl", "");
            videoWidth = Json.integer(m, "videoWidth", 0);
            videoHeight = Json.integer(m, "videoHeight", 0);
            videoSize = m.get("videoSize") == null ? null : Json.integer(m, "videoSize", 0);
            playCount = Json.integer(m, "playCount", 0);
            longitude = Json.dbl(m, "longitude");
            latitude = Json.dbl(m, "latitude");
            createTime = Json.str(m, "createTime", "");
        }

        Map<String, Object> toJson() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", id);
            o.put("userId", userId);
            o.put("description", description);
            o.put("videoAddr", videoAddr);
            o.put("thumbUrl", thumbUrl);
            o.put("videoWidth", videoWidth);
            o.put("videoHeight", videoHeight);
            if (videoSize != null) o.put("videoSize", videoSize);
            o.put("playCount", playCount);
            if (longitude != null) o.put("longitude", longitude);
            if (latitude != null) o.put("latitude", latitude);
            o.put("createTime", createTime);
            return o;
        }
    }

    public static final class Comment {
        public final int id, showId, userId, replyId;
        public final boolean anonymous;
        public final String content, createTime;

        Comment(int id, int showId, int userId, String content, boolean anonymous, int replyId, String createTime) {
            this.id = id;
            this.showId = showId;
            this.userId = userId;
            this.content = content;
            this.anonymous = anonymous;
            this.replyId = replyId;
            this.createTime = createTime;
        }

        Map<String, Object> toJson() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", id);
            o.put("showId", showId);
            o.put("userId", userId);
            o.put("content", content);
            o.put("isAnonymous", anonymous);
            o.put("replyId", replyId);
            o.put("createTime", createTime);
            return o;
        }
    }

    /** A file part of a multipart post. */
    public static final class Upload {
        public final String field, fileName, contentType;
        private final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public byte[] bytes() {
            return bytes.clone();
        }

        public int size() {
            return bytes.length;
        }
    }

    /** A post stored by AddEssay: every field as sent (a repeated field keeps all its values). */
    public static final class Essay {
        public final int id, userId;
        public final String createTime;
        public final Map<String, List<String>> fields;
        public final List<Upload> files;

        Essay(int id, int userId, String createTime, Map<String, List<String>> fields, List<Upload> files) {
            this.id = id;
            this.userId = userId;
            this.createTime = createTime;
            this.fields = Collections.unmodifiableMap(fields);
            this.files = List.copyOf(files);
        }

        /** First value of a field (name matched without case), or null. */
        public String field(String name) {
            for (Map.Entry<String, List<String>> e : fields.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        Map<String, Object> toJson() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", id);
            o.put("userId", userId);
            o.put("createTime", createTime);
            Map<String, Object> f = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : fields.entrySet())
                f.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue());
            o.put("fields", f);
            List<Object> fl = new ArrayList<>();
            for (Upload u : files) {
                Map<String, Object> um = new LinkedHashMap<>();
                um.put("field", u.field);
                um.put("fileName", u.fileName);
                um.put("contentType", u.contentType);
                um.put("size", u.size());
                fl.add(um);
            }
            o.put("files", fl);
            return o;
        }
    }

    public static final class Visit {
        public final int pid, userId;
        public final String url, start;
        public volatile String end;

        Visit(int pid, int userId, String url, String start, String end) {
            this.pid = pid;
            this.userId = userId;
            this.url = url;
            this.start = start;
            this.end = end;
        }

        Visit copy() {
            return new Visit(pid, userId, url, start, end);
        }

        Map<String, Object> toJson() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("pid", pid);
            o.put("userId", userId);
            o.put("url", url);
            o.put("start", start);
            o.put("end", end);
            return o;
        }
    }

    private record Pair(int a, int b) {
    }

    /** Everything the site knows. Guarded by its own monitor. */
    private static final class State {
        final Map<Integer, User> users = new LinkedHashMap<>();
        final Map<Integer, Show> shows = new LinkedHashMap<>();
        final Map<Integer, Comment> comments = new LinkedHashMap<>();
        final Set<Pair> follows = new LinkedHashSet<>();   // (userId, authorId)
        final Set<Pair> likes = new LinkedHashSet<>();     // (userId, showId)
        final List<Essay> essays = new ArrayList<>();
        final Map<Integer, Visit> visits = new LinkedHashMap<>();
        int nextCommentId = 1, nextEssayId = 1, nextPid = 1;

        @SuppressWarnings("unchecked")
        static State load(Object root) {
            if (!(root instanceof Map)) throw new IllegalArgumentException("site.json: not an object");
            Map<String, Object> m = (Map<String, Object>) root;
            State s = new State();
            for (Map<String, Object> u : Json.objects(m, "users")) {
                int id = Json.reqInt(u, "id", "user");
                if (s.users.put(id, new User(id, Json.str(u, "name", "用户" + id))) != null)
                    throw new IllegalArgumentException("site.json: duplicate user id " + id);
            }
            for (Map<String, Object> o : Json.objects(m, "shows")) {
                Show sh = new Show(o);
                if (s.shows.put(sh.id, sh) != null)
                    throw new IllegalArgumentException("site.json: duplicate show id " + sh.id);
            }
            for (Map<String, Object> o : Json.objects(m, "comments")) {
                int id = Json.reqInt(o, "id", "comment");
                Comment c = new Comment(id, Json.reqInt(o, "showId", "comment " + id), Json.integer(o, "userId", 0),
                        Json.str(o, "content", ""), Json.bool(o, "isAnonymous"), Json.integer(o, "replyId", 0),
                        Json.str(o, "createTime", ""));
                if (s.comments.put(id, c) != null)
                    throw new IllegalArgumentException("site.json: duplicate comment id " + id);
                s.nextCommentId = Math.max(s.nextCommentId, id + 1);
            }
            for (Map<String, Object> o : Json.objects(m, "follows"))
                s.follows.add(new Pair(Json.reqInt(o, "userId", "follow"), Json.reqInt(o, "authorId", "follow")));
            for (Map<String, Object> o : Json.objects(m, "likes"))
                s.likes.add(new Pair(Json.reqInt(o, "userId", "like"), Json.reqInt(o, "showId", "like")));
            for (Map<String, Object> o : Json.objects(m, "essays")) {
                int id = Json.reqInt(o, "id", "essay");
                Map<String, List<String>> fields = new LinkedHashMap<>();
                Object f = o.get("fields");
                if (f instanceof Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) f).entrySet()) {
                        List<String> vals = new ArrayList<>();
                        if (e.getValue() instanceof List) {
                            for (Object v : (List<Object>) e.getValue()) vals.add(Json.text(v));
                        } else {
                            vals.add(Json.text(e.getValue()));
                        }
                        fields.put(e.getKey(), vals);
                    }
                }
                s.essays.add(new Essay(id, Json.integer(o, "userId", 0), Json.str(o, "createTime", ""), fields,
                        List.of()));
                s.nextEssayId = Math.max(s.nextEssayId, id + 1);
            }
            for (Map<String, Object> o : Json.objects(m, "visits")) {
                int pid = Json.reqInt(o, "pid", "visit");
                s.visits.put(pid, new Visit(pid, Json.integer(o, "userId", 0), Json.str(o, "url", ""),
                        Json.str(o, "start", ""), (String) o.get("end")));
                s.nextPid = Math.max(s.nextPid, pid + 1);
            }
            return s;
        }

        Map<String, Object> toJson() {
            Map<String, Object> o = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            for (User u : users.values()) {
                Map<String, Object> um = new LinkedHashMap<>();
                um.put("id", u.id);
                um.put("name", u.name);
                l.add(um);
            }
            o.put("users", l);
            l = new ArrayList<>();
            for (Show s : shows.values()) l.add(s.toJson());
            o.put("shows", l);
            l = new ArrayList<>();
            for (Comment c : comments.values()) l.add(c.toJson());
            o.put("comments", l);
            l = new ArrayList<>();
            for (Pair p : follows) l.add(Json.obj("userId", p.a, "authorId", p.b));
            o.put("follows", l);
            l = new ArrayList<>();
            for (Pair p : likes) l.add(Json.obj("userId", p.a, "showId", p.b));
            o.put("likes", l);
            l = new ArrayList<>();
            for (Essay e : essays) l.add(e.toJson());
            o.put("essays", l);
            l = new ArrayList<>();
            for (Visit v : visits.values()) l.add(v.toJson());
            o.put("visits", l);
            return o;
        }

        String userName(int id) {
            User u = users.get(id);
            return u != null ? u.name : "用户" + id;
        }

        int pointCount(int showId) {
            int n = 0;
            for (Pair p : likes) if (p.b == showId) n++;
            return n;
        }

        int commentCount(int showId) {
            int n = 0;
            for (Comment c : comments.values()) if (c.showId == showId) n++;
            return n;
        }

        int playCount(Show s) {
            Pattern p = Pattern.compile("(?i)(?:^|/)HairShow/Detail/" + s.id + "/?$");
            int n = s.playCount;
            for (Visit v : visits.values()) if (p.matcher(v.url).find()) n++;
            return n;
        }
    }

    // ------------------------------------------------------------------ routes

    private interface Handler {
        Object handle(Req r, Matcher m) throws Exception;
    }

    private record Route(String host, Pattern path, Handler handler) {
    }

    private void route(String host, String regex, Handler h) {
        routes.add(new Route(host, Pattern.compile("(?i)" + regex), h));
    }

    private void addRoutes() {
        route(HOST_M, "/HairShow/Load(?:/(-?\\d+))?/?", (r, m) -> loadShows(r, m.group(1) == null ? 1 : Integer.parseInt(m.group(1))));
        route(HOST_M, "/HairShow/GetHairShow/(-?\\d+)/?", (r, m) -> showDetail(r, Integer.parseInt(m.group(1))));
        route(HOST_M, "/HairShow/SetUpCollect/(-?\\d+)/?", (r, m) -> setLike(r, Integer.parseInt(m.group(1))));
        route(HOST_M, "/Other/SetUpFocus/(-?\\d+)/?", (r, m) -> setFocus(r, Integer.parseInt(m.group(1))));
        route(HOST_M, "/HairShow/DeleteHairShow/(-?\\d+)/?", (r, m) -> deleteShow(r, Integer.parseInt(m.group(1))));
        route(HOST_M, "/Other/LoadComment/(-?\\d+)/?", (r, m) -> loadComments(r, Integer.parseInt(m.group(1))));
        route(HOST_M, "/Other/Add/(-?\\d+)/?", (r, m) -> addComment(r, Integer.parseInt(m.group(1))));
        route(HOST_STAT, "/re/ipage\\.ashx", (r, m) -> pageVisit(r));
        route(HOST_Q, "/Home/AddEssay/?", (r, m) -> addEssay(r));
        route(HOST_Q, "/Home/Essays/?", (r, m) -> listEssays());
    }

    private static Map<String, Object> reply(boolean ok, String tips, Object data) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("Tips", tips);
        o.put("IsSuccess", ok);
        o.put("Data", data);
        return o;
    }

    private static Map<String, Object> fail(String tips) {
        return reply(false, tips, null);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Newest first: by time text, then by id. */
    private static <T> Comparator<T> newestFirst(Function<T, String> time, Function<T, Integer> id) {
        Comparator<T> c = Comparator.comparing(time);
        return c.thenComparing(id).reversed();
    }

    /** The fields every show carries in lists and in the detail. */
    private Map<String, Object> showJson(Show s) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ID", s.id);
        o.put("UserId", s.userId);
        o.put("UserName", state.userName(s.userId));
        o.put("Description", s.description);
        o.put("ThumbUrl", s.thumbUrl);
        o.put("VideoAddr", s.videoAddr);
        o.put("VideoWidth", s.videoWidth);
        o.put("VideoHeight", s.videoHeight);
        o.put("VideoSize", videoSize(s));
        o.put("PointCount", state.pointCount(s.id));
        o.put("PlayCount", state.playCount(s));
        o.put("CommentCount", state.commentCount(s.id));
        o.put("CreateTimeStr", s.createTime);
        if (s.longitude != null && s.latitude != null) {
            o.put("Longitude", s.longitude);
            o.put("Latitude", s.latitude);
        }
        return o;
    }

    private int videoSize(Show s) {
        if (s.videoSize != null) return s.videoSize;
        File f = dataFile(s.videoAddr);
        return f == null ? 0 : (int) Math.min(Integer.MAX_VALUE, f.length());
    }

    private Object loadShows(Req r, int page) {
        if (page < 1) page = 1;
        int type = r.intParam("type", -1);
        synchronized (state) {
            List<Show> list = new ArrayList<>();
            Function<Show, String> reserve;
            Comparator<Show> newest = newestFirst(s -> s.createTime, s -> s.id);
            if (type == 0) {
                int uid = r.intParam("userId", 0);
                if (!state.users.containsKey(uid)) return fail("请先登录");
                for (Show s : state.shows.values())
                    if (state.follows.contains(new Pair(uid, s.userId))) list.add(s);
                list.sort(newest);
                reserve = s -> s.createTime;
            } else if (type == 1) {
                list.addAll(state.shows.values());
                Map<Integer, Integer> points = new TreeMap<>();
                for (Show s : list) points.put(s.id, state.pointCount(s.id));
                list.sort(Comparator.<Show>comparingInt(s -> points.get(s.id)).reversed().thenComparing(newest));
                reserve = s -> s.createTime;
            } else if (type == 2) {
                double lon = r.doubleParam("lon"), lat = r.doubleParam("lat");
                if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180)
                    return fail("获取不到您当前的位置");
                Map<Integer, Double> dist = new TreeMap<>();
                for (Show s : state.shows.values()) {
                    if (s.longitude == null || s.latitude == null) continue;
                    list.add(s);
                    dist.put(s.id, distanceMetres(lat, lon, s.latitude, s.longitude));
                }
                list.sort(Comparator.<Show>comparingDouble(s -> dist.get(s.id)).thenComparingInt(s -> s.id));
                reserve = s -> distanceText(dist.get(s.id));
            } else {
                return fail("未知的列表类型：" + r.param("type"));
            }
            int from = Math.min(list.size(), (page - 1) * SHOW_PAGE_SIZE);
            int to = Math.min(list.size(), from + SHOW_PAGE_SIZE);
            List<Object> data = new ArrayList<>();
            for (Show s : list.subList(from, to)) {
                Map<String, Object> o = showJson(s);
                o.put("Reserve", reserve.apply(s));
                data.add(o);
            }
            return reply(true, to < list.size() ? "no" : "yes", data);
        }
    }

    /** Great-circle distance in metres. */
    static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static String distanceText(double metres) {
        if (metres < 1000) return Math.round(metres) + "m";
        return String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    private Object showDetail(Req r, int id) {
        int uid = r.intParam("userId", 0);
        synchronized (state) {
            Show s = state.shows.get(id);
            if (s == null) return fail("该发型秀不存在或已被删除");
            Map<String, Object> o = showJson(s);
            o.put("IsPoint", state.likes.contains(new Pair(uid, id)));
            o.put("IsFocus", state.follows.contains(new Pair(uid, s.userId)));
            return reply(true, SHOW_DETAIL_URL + "/" + id, o);
        }
    }

    private Object setLike(Req r, int id) {
        int uid = r.intParam("userId", 0);
        String collect = r.param("isCollect");
        synchronized (state) {
            if (!state.users.containsKey(uid)) return fail("请先登录");
            if (!state.shows.containsKey(id)) return fail("该发型秀不存在或已被删除");
            if (collect == null || !(collect.trim().equals("0") || collect.trim().equals("1")))
                return fail("参数 isCollect 应为 1 或 0");
            Pair p = new Pair(uid, id);
            if (collect.trim().equals("1")) {
                if (!state.likes.add(p)) return fail("已经喜欢过了");
                return reply(true, "已喜欢", state.pointCount(id));
            }
            if (!state.likes.remove(p)) return fail("还没有喜欢过");
            return reply(true, "已取消喜欢", state.pointCount(id));
        }
    }

    private Object setFocus(Req r, int authorId) {
        int uid = r.intParam("userId", 0);
        synchronized (state) {
            if (!state.users.containsKey(uid)) return fail("请先登录");
            if (!state.users.containsKey(authorId)) return fail("该用户不存在");
            if (uid == authorId) return fail("不能关注自己");
            boolean added = state.follows.add(new Pair(uid, authorId));
            return reply(true, added ? "关注成功" : "已经关注过了", null);
        }
    }

    private Object deleteShow(Req r, int id) {
        int uid = r.intParam("userId", 0);
        synchronized (state) {
            Show s = state.shows.get(id);
            if (s == null) return fail("该发型秀不存在或已被删除");
            if (uid != s.userId) return fail("只能删除自己发布的发型秀");
            state.shows.remove(id);
            state.comments.values().removeIf(c -> c.showId == id);
            state.likes.removeIf(p -> p.b == id);
            return reply(true, "删除成功", null);
        }
    }

    private Map<String, Object> commentJson(Comment c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ID", c.id);
        o.put("Content", c.content);
        o.put("UserId", c.anonymous ? 0 : c.userId);
        o.put("ResourceId", c.showId);
        o.put("IsAnonymous", c.anonymous);
        o.put("CreateTimeStr", c.createTime);
        o.put("UserName", c.anonymous ? ANONYMOUS_NAME : state.userName(c.userId));
        Comment replied = c.replyId > 0 ? state.comments.get(c.replyId) : null;
        o.put("ReplyUserName", replied == null ? "" : replied.anonymous ? ANONYMOUS_NAME : state.userName(replied.userId));
        o.put("ReplyContent", replied == null ? "" : replied.content);
        o.put("ReplyID", replied == null ? 0 : replied.id);
        return o;
    }

    private Object loadComments(Req r, int id) {
        int page = Math.max(1, r.intParam("pageIndex", 1));
        synchronized (state) {
            if (!state.shows.containsKey(id)) return fail("该发型秀不存在或已被删除");
            List<Comment> list = new ArrayList<>();
            for (Comment c : state.comments.values()) if (c.showId == id) list.add(c);
            list.sort(newestFirst(c -> c.createTime, c -> c.id));
            int from = Math.min(list.size(), (page - 1) * COMMENT_PAGE_SIZE);
            int to = Math.min(list.size(), from + COMMENT_PAGE_SIZE);
            List<Object> data = new ArrayList<>();
            for (Comment c : list.subList(from, to)) data.add(commentJson(c));
            return reply(true, to < list.size() ? "no" : "yes", data);
        }
    }

    private Object addComment(Req r, int id) {
        int uid = r.intParam("userId", 0);
        int replyId = r.intParam("replyId", 0);
        boolean anonymous = r.boolParam("isAnonymous");
        String content = r.param("content");
        synchronized (state) {
            if (!state.shows.containsKey(id)) return fail("该发型秀不存在或已被删除");
            if (!state.users.containsKey(uid)) return fail("请先登录");
            if (content == null || content.trim().isEmpty()) return fail("请先输入评论内容");
            if (replyId > 0) {
                Comment replied = state.comments.get(replyId);
                if (replied == null || replied.showId != id) return fail("回复的评论不存在");
            } else {
                replyId = 0;
            }
            Comment c = new Comment(state.nextCommentId++, id, uid, content, anonymous, replyId, now());
            state.comments.put(c.id, c);
            return reply(true, "评论成功", List.of(commentJson(c)));
        }
    }

    private Object pageVisit(Req r) {
        String id = r.param("id");
        synchronized (state) {
            if (id != null && !id.trim().isEmpty()) {
                int pid;
                try {
                    pid = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    pid = -1;
                }
                Visit v = state.visits.get(pid);
                boolean closed = v != null && v.end == null;
                if (closed) v.end = now();
                return Json.obj("pid", id.trim(), "closed", closed);
            }
            String url = r.param("url");
            Visit v = new Visit(state.nextPid++, r.intParam("userId", 0), url == null ? "" : url, now(), null);
            state.visits.put(v.pid, v);
            return Json.obj("pid", String.valueOf(v.pid));
        }
    }

    private Object addEssay(Req r) {
        int uid = r.intParam("userId", 0);
        String content = r.param("content");
        synchronized (state) {
            if (!state.users.containsKey(uid)) return fail("请先登录");
            if (content == null || content.trim().isEmpty()) return fail("请输入内容");
            Essay e = new Essay(state.nextEssayId++, uid, now(), r.fields, r.files);
            state.essays.add(e);
            return reply(true, "发表成功", ESSAY_DETAIL_URL + e.id);
        }
    }

    private Object listEssays() {
        synchronized (state) {
            List<Object> l = new ArrayList<>();
            for (Essay e : state.essays) l.add(e.toJson());
            return reply(true, "", l);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** A parsed request: parameters from the query string and the body. */
    private static final class Req {
        final String method, host, path;
        /** All fields in order of arrival (query first, then body), names as sent. */
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();

        Req(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        void add(String name, String value) {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** Last value sent under this name (body wins over query), name matched without case. */
        String param(String name) {
            String v = null;
            for (Map.Entry<String, List<String>> e : fields.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
                    v = e.getValue().get(e.getValue().size() - 1);
            return v;
        }

        int intParam(String name, int def) {
            String v = param(name);
            if (v == null) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(v.trim());
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        double doubleParam(String name) {
            String v = param(name);
            if (v == null) return Double.NaN;
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        boolean boolParam(String name) {
            String v = param(name);
            if (v == null) return false;
            v = v.trim();
            return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on");
        }
    }

    private static boolean isSiteHost(String host) {
        return host.equals("app.example") || host.endsWith(".app.example");
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String host = "", path = "/";
        int code = 500;
        try {
            URI uri = ex.getRequestURI();
            String rawQuery = uri.getRawQuery();
            if (uri.getScheme() != null && uri.getHost() != null) {          // proxied: absolute URI
                host = uri.getHost();
                path = uri.getPath();
            } else {                                                         // relative: Host header
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
                // "//HairShow/Load/1" as a request target parses as authority "HairShow" + path "/Load/1"
                path = (uri.getAuthority() != null ? "//" + uri.getAuthority() : "") + (uri.getPath() == null ? "" : uri.getPath());
            }
            host = host.toLowerCase(Locale.ROOT);
            path = path == null || path.isEmpty() ? "/" : path.replaceAll("/{2,}", "/");

            Req r = new Req(method, host, path);
            if (rawQuery != null) parseUrlEncoded(rawQuery, r);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(body, ctype, r);
                } else if (ctype == null || ctype.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")
                        || ctype.toLowerCase(Locale.ROOT).startsWith("text/plain")) {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r);
                }
            }

            boolean site = isSiteHost(host);
            for (Route route : routes) {
                if (site && !route.host.equals(host)) continue;
                Matcher m = route.path.matcher(path);
                if (!m.matches()) continue;
                if (!method.equals("POST") && !method.equals("GET")) {
                    code = 405;
                    sendJson(ex, 405, fail("method " + method + " not allowed"));
                    return;
                }
                code = 200;
                sendJson(ex, 200, route.handler.handle(r, m));
                return;
            }
            if (method.equals("GET") || method.equals("HEAD")) {
                code = serveFile(ex, path, method.equals("HEAD"));
            } else {
                code = 404;
                sendJson(ex, 404, fail("no such address: " + host + path));
            }
        } catch (Exception e) {
            code = 500;
            e.printStackTrace();
            try {
                sendJson(ex, 500, fail("server error: " + e));
            } catch (Exception ignored) {
                // the headers were sent already
            }
        } finally {
            ex.close();
            if (verbose) System.out.println(method + " " + host + path + " -> " + code);
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        byte[] b = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The regular file of a URL path inside the data folder, or null. */
    private File dataFile(String urlPath) {
        if (urlPath == null || urlPath.isEmpty()) return null;
        try {
            Path base = dataDir.toPath().normalize();
            Path p = base.resolve(urlPath.replaceFirst("^/+", "")).normalize();
            if (!p.startsWith(base) || !Files.isRegularFile(p)) return null;
            return p.toFile();
        } catch (InvalidPathException e) {
            return null;
        }
    }

    private int serveFile(HttpExchange ex, String path, boolean head) throws IOException {
        File f = dataFile(path);
        if (f == null && path.contains("@!")) f = dataFile(path.substring(0, path.indexOf("@!")));
        Headers h = ex.getResponseHeaders();
        if (f == null) {
            byte[] b = ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
            h.set("Content-Type", "text/plain; charset=utf-8");
            if (head) {
                h.set("Content-Length", String.valueOf(b.length));
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(404, b.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
            }
            return 404;
        }
        long len = f.length(), from = 0, to = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {                       // suffix: last N bytes
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= len || from > to) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long count = to - from + 1;
        h.set("Content-Type", contentType(f.getName()));
        h.set("Accept-Ranges", "bytes");
        if (head) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return code;
        }
        // a length of 0 means "chunked" to HttpServer; -1 means "no body"
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        if (count > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
                raf.seek(from);
                byte[] buf = new byte[64 * 1024];
                long left = count;
                while (left > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        return code;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void parseUrlEncoded(String s, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;                     // Volley ends its body with '&'
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                r.add(k, v);                                  // a stray '%': keep the text as sent
            }
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd >= 0 && hdrEnd + 4 <= end + 2) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(hdrEnd + 4, end), end);
                String name = null, fileName = null, type = null;
                for (String line : headers.split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String hn = line.substring(0, c).trim().toLowerCase(Locale.ROOT), hv = line.substring(c + 1).trim();
                    if (hn.equals("content-disposition")) {
                        name = dispositionParam(hv, "name");
                        fileName = dispositionParam(hv, "filename");
                    } else if (hn.equals("content-type")) {
                        type = hv;
                    }
                }
                if (name != null) {
                    if (fileName != null) r.files.add(new Upload(name, fileName, type, content));
                    else r.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String dispositionParam(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ JSON

    /** Minimal JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            if (p.i < text.length() && text.charAt(p.i) == '\uFEFF') p.i++;
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error("unexpected text after the value");
            return v;
        }

        private IllegalArgumentException error(String what) {
            int line = 1;
            for (int k = 0; k < Math.min(i, s.length()); k++) if (s.charAt(k) == '\n') line++;
            return new IllegalArgumentException("JSON: " + what + " at line " + line + " (offset " + i + ")");
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    ws();
                    if (peek('}')) return m;
                    while (true) {
                        ws();
                        if (i >= s.length() || s.charAt(i) != '"') throw error("expected a name");
                        String k = string();
                        ws();
                        expect(':');
                        ws();
                        m.put(k, value());
                        ws();
                        if (peek('}')) return m;
                        expect(',');
                    }
                }
                case '[': {
                    i++;
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (peek(']')) return l;
                    while (true) {
                        ws();
                        l.add(value());
                        ws();
                        if (peek(']')) return l;
                        expect(',');
                    }
                }
                case '"':
                    return string();
                default:
                    if (s.startsWith("true", i)) {
                        i += 4;
                        return Boolean.TRUE;
                    }
                    if (s.startsWith("false", i)) {
                        i += 5;
                        return Boolean.FALSE;
                    }
                    if (s.startsWith("null", i)) {
                        i += 4;
                        return null;
                    }
                    return number();
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error("expected '" + c + "'");
        }

        private String string() {
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case '"': case '\\': case '/': b.append(e); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default:
                        throw error("bad escape \\" + e);
                }
            }
        }

        private Object number() {
            int st = i;
            if (peek('-')) { /* sign */ }
            while (i < s.length() && "0123456789.eE+-".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            if (t.isEmpty() || t.equals("-")) throw error("unexpected character");
            try {
                if (t.matches("-?\\d+")) return Long.parseLong(t);
                return Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw error("bad number " + t);
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else if (v instanceof Boolean || v instanceof Integer || v instanceof Long || v instanceof Short) {
                b.append(v);
            } else if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) b.append("null");
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d);
                else b.append(d);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Iterable) {
                b.append('[');
                boolean first = true;
                for (Object o : (Iterable<Object>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }

        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
            return m;
        }

        @SuppressWarnings("unchecked")
        static List<Map<String, Object>> objects(Map<String, Object> m, String key) {
            Object v = m.get(key);
            if (v == null) return List.of();
            if (!(v instanceof List)) throw new IllegalArgumentException("site.json: \"" + key + "\" is not a list");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                if (!(o instanceof Map)) throw new IllegalArgumentException("site.json: an item of \"" + key + "\" is not an object");
                out.add((Map<String, Object>) o);
            }
            return out;
        }

        static int reqInt(Map<String, Object> m, String key, String what) {
            if (m.get(key) == null) throw new IllegalArgumentException("site.json: " + what + " lacks \"" + key + "\"");
            return integer(m, key, 0);
        }

        static int integer(Map<String, Object> m, String key, int def) {
            Object v = m.get(key);
            if (v == null) return def;
            if (v instanceof Number) return ((Number) v).intValue();
            try {
                return Integer.parseInt(v.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("site.json: \"" + key + "\" is not a number: " + v);
            }
        }

        static Double dbl(Map<String, Object> m, String key) {
            Object v = m.get(key);
            if (v == null) return null;
            if (v instanceof Number) return ((Number) v).doubleValue();
            try {
                return Double.parseDouble(v.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("site.json: \"" + key + "\" is not a number: " + v);
            }
        }

        static String str(Map<String, Object> m, String key, String def) {
            Object v = m.get(key);
            return v == null ? def : text(v);
        }

        static String text(Object v) {
            return v == null ? "" : v instanceof String ? (String) v : write(v);
        }

        static boolean bool(Map<String, Object> m, String key) {
            Object v = m.get(key);
            if (v instanceof Boolean) return (Boolean) v;
            if (v instanceof Number) return ((Number) v).intValue() != 0;
            return v != null && (v.toString().equals("1") || v.toString().equalsIgnoreCase("true"));
        }
    }
}
