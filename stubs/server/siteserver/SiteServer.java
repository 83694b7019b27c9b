/*
 * SiteServer - a small stand-in for the app's site (*.app.example), plain JDK only.
 *
 * Run:   java stubs/server/siteserver/SiteServer.java <port> <data folder>
 * Tests: SiteServer s = SiteServer.start(0, new File("stubs/server/data"));  ... s.port() ...  s.stop();
 * The app reaches it through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>):
 * a proxied request carries the absolute URI (http://m.app.example/HairShow/Load/1); a relative one is
 * routed by its Host header. Doubled slashes in paths count as single.
 *
 * State lives in memory, loaded at start from <data folder>/site.json (absent = an empty site); every
 * answer is computed from it. Shape of site.json (every list and field optional but ids):
 *
 * {
 *   "users":    [ {"id": 1, "name": "Lin"} ],
 *   "shows":    [ {"id": 1, "userId": 2, "description": "text",
 *                  "videoAddr": "/hairshow/video/1.mp4",   // "" for a picture-only show
 *                  "thumbUrl": "/hairshow/thumb/1.png",     // served also as <thumbUrl>@!quan-300
 *                  "videoWidth": 360, "videoHeight": 640,
 *                  "videoSize": 1234,                       // default: the size of the file
 *                  "playCount": 10,                         // plays before start; visits add to it
 *                  "longitude": 113.32, "latitude": 23.12,  // shows without them are never "near"
 *                  "createTime": "2016-05-01 10:00"} ],
 *   "comments": [ {"id": 1, "showId": 1, "userId": 3, "content": "text", "isAnonymous": false,
 *                  "replyId": 0, "createTime": "2016-05-02 09:30"} ],   // replyId: comment replied to
 *   "follows":  [ {"userId": 1, "authorId": 2} ],
 *   "likes":    [ {"userId": 1, "showId": 2} ]
 * }
 * snapshot() gives the current state in this shape, with the stored posts and page visits added:
 *   "essays":   [ {"id": 1, "userId": 1, "createTime": "...", "fields": {"content": "text", "groupId": "7"}} ],
 *   "visits":   [ {"pid": 1, "userId": 1, "url": "and/HairShow/Detail/1", "start": "...", "end": "..."} ]
 *
 * Times are "yyyy-MM-dd HH:mm" (new items get the current time); shows and comments list newest first
 * by that text, then by id. PointCount = the show's likes, CommentCount = its comments, PlayCount =
 * playCount + visits opened for .../HairShow/Detail/<id>.
 *
 * Endpoints (POST or GET; form-urlencoded parameters in the query and/or body). Replies are JSON
 * {"Tips": text, "IsSuccess": bool, "Data": ...}; pages hold 10 items, Tips "no" while another follows:
 *   m./HairShow/Load/{page}          type 0 (followed, userId) | 1 (hot) | 2 (near: lon, lat); Reserve =
 *                                    create time, or distance for 2 ("850m", "1.2km")
 *   m./HairShow/GetHairShow/{id}     userId -> the show with IsPoint/IsFocus; Tips = its share URL
 *   m./HairShow/SetUpCollect/{id}    userId, isCollect 1|0 -> like / unlike; Data = new PointCount
 *   m./Other/SetUpFocus/{authorId}   userId -> follow
 *   m./HairShow/DeleteHairShow/{id}  userId -> only the owner; its comments and likes go with it
 *   m./Other/LoadComment/{id}        pageIndex -> comments, newest first
 *   m./Other/Add/{id}                userId, content, replyId, isAnonymous 1|0 -> Data = [the comment]
 *   stat./re/ipage.ashx              ?userId=&url= -> {"pid": "<new visit>"}; ?id=<pid> closes it
 *   q.m./Home/AddEssay/              userId, content and any fields -> stored; Data = the post's page
 *   GET of any other path            the file of that path in the data folder (a name ending "@!<style>"
 *                                    falls back to the name without it), 404 when absent; any host
 */
package siteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteServer {

    private static final String SHOW_DETAIL_URL = "http://m.app.example/HairShow/Detail/";
    private static final String ESSAY_DETAIL_URL = "http://q.m.app.example/Home/Detail/";
    private static final String ANONYMOUS_NAME = "匿名用户";
    private static final String NO_SHOW = "该发型秀不存在或已被删除";
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern SHOW_API = Pattern.compile(
            "/(HairShow/Load|HairShow/GetHairShow|HairShow/SetUpCollect|Other/SetUpFocus"
                    + "|HairShow/DeleteHairShow|Other/LoadComment|Other/Add)/(-?\\d+)/?");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;

    // The site's state, guarded by this object's monitor.
    private final Map<Integer, String> userNames = new LinkedHashMap<>();
    private final Map<Integer, Show> shows = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Set<Pair> follows = new LinkedHashSet<>();   // (userId, authorId)
    private final Set<Pair> likes = new LinkedHashSet<>();     // (userId, showId)
    private final List<Essay> essays = new ArrayList<>();
    private final Map<Integer, Visit> visits = new LinkedHashMap<>();
    private int nextCommentId = 1;
    private int nextEssayId = 1;
    private int nextPid = 1;

    // ------------------------------------------------------------------ start / stop / accessors

    /** Starts on 127.0.0.1:{@code port} (0 = any free port), state loaded from {@code dataDir/site.json}. */
    public static SiteServer start(int port, File dataDir) throws IOException {
        return new SiteServer(port, dataDir);
    }

    private SiteServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
        Path site = this.dataDir.resolve("site.json");
        if (Files.isRegularFile(site)) load(Json.object(Json.parse(Files.readString(site))));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The posts stored by AddEssay, oldest first. */
    public synchronized List<Essay> essays() {
        return List.copyOf(essays);
    }

    /** Copies of the page visits opened (and closed) through stat./re/ipage.ashx. */
    public synchronized List<Visit> visits() {
        return visits.values().stream().map(Visit::copy).toList();
    }

    /** The whole current state as JSON text, in the shape of site.json. */
    public synchronized String snapshot() {
        List<Object> users = new ArrayList<>();
        userNames.forEach((id, name) -> users.add(Json.obj("id", id, "name", name)));
        return Json.write(Json.obj(
                "users", users,
                "shows", shows.values().stream().map(Show::toJson).toList(),
                "comments", comments.values().stream().map(Comment::toJson).toList(),
                "follows", follows.stream().map(p -> Json.obj("userId", p.a(), "authorId", p.b())).toList(),
                "likes", likes.stream().map(p -> Json.obj("userId", p.a(), "showId", p.b())).toList(),
                "essays", essays.stream().map(Essay::toJson).toList(),
                "visits", visits.values().stream().map(Visit::toJson).toList()));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !new File(args[1]).isDirectory()) {
            System.err.println("usage: java stubs/server/siteserver/SiteServer.java <port> <data folder>");
            System.exit(2);
        }
        SiteServer site = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("SiteServer on 127.0.0.1:" + site.port()
                + " (point the app at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + site.port() + ")");
        new CountDownLatch(1).await();   // serves until the process is killed
    }

    // ------------------------------------------------------------------ model

    private record Pair(int a, int b) {
    }

    private record Show(int id, int userId, String description, String videoAddr, String thumbUrl,
                        int videoWidth, int videoHeight, Integer videoSize, int playCount,
                        Double longitude, Double latitude, String createTime) {

        static Show of(Map<String, Object> m) {
            return new Show(Json.integer(m, "id"), Json.integer(m, "userId"), Json.string(m, "description", ""),
                    Json.string(m, "videoAddr", ""), Json.string(m, "thumbUrl", ""),
                    Json.integer(m, "videoWidth"), Json.integer(m, "videoHeight"),
                    m.get("videoSize") == null ? null : Json.integer(m, "videoSize"), Json.integer(m, "playCount"),
                    Json.decimal(m, "longitude"), Json.decimal(m, "latitude"), Json.string(m, "createTime", ""));
        }

        Map<String, Object> toJson() {
            return Json.obj("id", id, "userId", userId, "description", description, "videoAddr", videoAddr,
                    "thumbUrl", thumbUrl, "videoWidth", videoWidth, "videoHeight", videoHeight,
                    "videoSize", videoSize, "playCount", playCount, "longitude", longitude, "latitude", latitude,
                    "createTime", createTime);
        }
    }

    private record Comment(int id, int showId, int userId, String content, boolean anonymous, int replyId,
                           String createTime) {

        Map<String, Object> toJson() {
            return Json.obj("id", id, "showId", showId, "userId", userId, "content", content,
                    "isAnonymous", anonymous, "replyId", replyId, "createTime", createTime);
        }
    }

    /** A post stored by AddEssay: every field as sent. */
    public static final class Essay {
        public final int id, userId;
        public final String createTime;
        public final Map<String, String> fields;

        Essay(int id, int userId, String createTime, Map<String, String> fields) {
            this.id = id;
            this.userId = userId;
            this.createTime = createTime;
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
        }

        /** The value sent under this name, or null. */
        public String field(String name) {
            return fields.get(name);
        }

        Map<String, Object> toJson() {
            return Json.obj("id", id, "userId", userId, "createTime", createTime, "fields", fields);
        }
    }

    public static final class Visit {
        public final int pid, userId;
        public final String url, start;
        public String end;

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
            return Json.obj("pid", pid, "userId", userId, "url", url, "start", start, "end", end);
        }
    }

    private void load(Map<String, Object> root) {
        for (Map<String, Object> o : Json.list(root, "users")) {
            int id = Json.integer(o, "id");
            userNames.put(id, Json.string(o, "name", "用户" + id));
        }
        for (Map<String, Object> o : Json.list(root, "shows")) {
            Show show = Show.of(o);
            shows.put(show.id(), show);
        }
        for (Map<String, Object> o : Json.list(root, "comments")) {
            Comment c = new Comment(Json.integer(o, "id"), Json.integer(o, "showId"), Json.integer(o, "userId"),
                    Json.string(o, "content", ""), Boolean.TRUE.equals(o.get("isAnonymous")),
                    Json.integer(o, "replyId"), Json.string(o, "createTime", ""));
            comments.put(c.id(), c);
            nextCommentId = Math.max(nextCommentId, c.id() + 1);
        }
        for (Map<String, Object> o : Json.list(root, "follows"))
            follows.add(new Pair(Json.integer(o, "userId"), Json.integer(o, "authorId")));
        for (Map<String, Object> o : Json.list(root, "likes"))
            likes.add(new Pair(Json.integer(o, "userId"), Json.integer(o, "showId")));
    }

    private String userName(int id) {
        return userNames.getOrDefault(id, "用户" + id);
    }

    private int pointCount(int showId) {
        return (int) likes.stream().filter(p -> p.b() == showId).count();
    }

    private int commentCount(int showId) {
        return (int) comments.values().stream().filter(c -> c.showId() == showId).count();
    }

    private int playCount(Show show) {
        String page = "/HairShow/Detail/" + show.id();
        return show.playCount() + (int) visits.values().stream().filter(v -> v.url.endsWith(page)).count();
    }

    // ------------------------------------------------------------------ endpoints

    /** The answer of an endpoint, or null when the address is none of them. */
    private synchronized Object answer(String host, String path, Map<String, String> p) {
        if (host.equals("stat.app.example") && path.equals("/re/ipage.ashx")) return pageVisit(p);
        if (host.equals("q.m.app.example") && path.matches("/Home/AddEssay/?")) return addEssay(p);
        Matcher m = SHOW_API.matcher(path);
        if (!host.equals("m.app.example") || !m.matches()) return null;
        int id = Integer.parseInt(m.group(2));
        return switch (m.group(1)) {
            case "HairShow/Load" -> loadShows(p, id);
            case "HairShow/GetHairShow" -> showDetail(p, id);
            case "HairShow/SetUpCollect" -> setLike(p, id);
            case "Other/SetUpFocus" -> setFocus(p, id);
            case "HairShow/DeleteHairShow" -> deleteShow(p, id);
            case "Other/LoadComment" -> loadComments(p, id);
            default -> addComment(p, id);
        };
    }

    private static Map<String, Object> reply(boolean ok, String tips, Object data) {
        Map<String, Object> o = Json.obj("Tips", tips, "IsSuccess", ok);
        o.put("Data", data);   // null too: the app's parsers read it
        return o;
    }

    private static Map<String, Object> fail(String tips) {
        return reply(false, tips, null);
    }

    /** Page {@code page} (from 1) of ten items; Tips "no" while another page follows, else "yes". */
    private static <T> Map<String, Object> page(List<T> list, int page, Function<T, Object> toJson) {
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        int to = Math.min(list.size(), from + PAGE_SIZE);
        return reply(true, to < list.size() ? "no" : "yes", list.subList(from, to).stream().map(toJson).toList());
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private Map<String, Object> showJson(Show s) {
        return Json.obj("ID", s.id(), "UserId", s.userId(), "UserName", userName(s.userId()),
                "Description", s.description(), "ThumbUrl", s.thumbUrl(), "VideoAddr", s.videoAddr(),
                "VideoWidth", s.videoWidth(), "VideoHeight", s.videoHeight(), "VideoSize", videoSize(s),
                "PointCount", pointCount(s.id()), "PlayCount", playCount(s), "CommentCount", commentCount(s.id()),
                "CreateTimeStr", s.createTime());
    }

    private int videoSize(Show s) {
        if (s.videoSize() != null) return s.videoSize();
        File file = dataFile(s.videoAddr());
        return file == null ? 0 : (int) file.length();
    }

    private Object loadShows(Map<String, String> p, int page) {
        int type = intParam(p, "type", -1);
        Comparator<Show> newest = Comparator.comparing(Show::createTime).thenComparing(Show::id).reversed();
        List<Show> list = new ArrayList<>();
        Map<Integer, Double> distance = new HashMap<>();
        if (type == 0) {
            int userId = intParam(p, "userId", 0);
            if (!userNames.containsKey(userId)) return fail("请先登录");
            shows.values().stream().filter(s -> follows.contains(new Pair(userId, s.userId()))).forEach(list::add);
            list.sort(newest);
        } else if (type == 1) {
            list.addAll(shows.values());
            list.sort(Comparator.comparingInt((Show s) -> pointCount(s.id())).reversed().thenComparing(newest));
        } else if (type == 2) {
            double lon = number(p, "lon", Double.NaN);
            double lat = number(p, "lat", Double.NaN);
            if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180)
                return fail("获取不到您当前的位置");
            for (Show s : shows.values()) {
                if (s.longitude() == null || s.latitude() == null) continue;
                list.add(s);
                distance.put(s.id(), distanceMetres(lat, lon, s.latitude(), s.longitude()));
            }
            list.sort(Comparator.comparingDouble((Show s) -> distance.get(s.id())).thenComparingInt(Show::id));
        } else {
            return fail("未知的列表类型：" + p.get("type"));
        }
        return page(list, page, s -> {
            Map<String, Object> o = showJson(s);
            o.put("Reserve", type == 2 ? distanceText(distance.get(s.id())) : s.createTime());
            return o;
        });
    }

    /** Great-circle distance in metres. */
    private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String distanceText(double metres) {
        if (metres < 1000) return Math.round(metres) + "m";
        return String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    private Object showDetail(Map<String, String> p, int id) {
        int userId = intParam(p, "userId", 0);
        Show s = shows.get(id);
        if (s == null) return fail(NO_SHOW);
        Map<String, Object> o = showJson(s);
        o.put("IsPoint", likes.contains(new Pair(userId, id)));
        o.put("IsFocus", follows.contains(new Pair(userId, s.userId())));
        return reply(true, SHOW_DETAIL_URL + id, o);
    }

    private Object setLike(Map<String, String> p, int id) {
        int userId = intParam(p, "userId", 0);
        String collect = p.get("isCollect");
        if (!userNames.containsKey(userId)) return fail("请先登录");
        if (!shows.containsKey(id)) return fail(NO_SHOW);
        Pair like = new Pair(userId, id);
        if ("1".equals(collect)) {
            if (!likes.add(like)) return fail("已经喜欢过了");
            return reply(true, "已喜欢", pointCount(id));
        }
        if ("0".equals(collect)) {
            if (!likes.remove(like)) return fail("还没有喜欢过");
            return reply(true, "已取消喜欢", pointCount(id));
        }
        return fail("参数 isCollect 应为 1 或 0");
    }

    private Object setFocus(Map<String, String> p, int authorId) {
        int userId = intParam(p, "userId", 0);
        if (!userNames.containsKey(userId)) return fail("请先登录");
        if (!userNames.containsKey(authorId)) return fail("该用户不存在");
        if (userId == authorId) return fail("不能关注自己");
        boolean added = follows.add(new Pair(userId, authorId));
        return reply(true, added ? "关注成功" : "已经关注过了", null);
    }

    private Object deleteShow(Map<String, String> p, int id) {
        Show s = shows.get(id);
        if (s == null) return fail(NO_SHOW);
        if (intParam(p, "userId", 0) != s.userId()) return fail("只能删除自己发布的发型秀");
        shows.remove(id);
        comments.values().removeIf(c -> c.showId() == id);
        likes.removeIf(like -> like.b() == id);
        return reply(true, "删除成功", null);
    }

    private Map<String, Object> commentJson(Comment c) {
        Comment replied = comments.get(c.replyId());
        String replyUser = replied == null ? "" : replied.anonymous() ? ANONYMOUS_NAME : userName(replied.userId());
        return Json.obj("ID", c.id(), "Content", c.content(), "UserId", c.anonymous() ? 0 : c.userId(),
                "ResourceId", c.showId(), "IsAnonymous", c.anonymous(), "CreateTimeStr", c.createTime(),
                "UserName", c.anonymous() ? ANONYMOUS_NAME : userName(c.userId()),
                "ReplyUserName", replyUser, "ReplyContent", replied == null ? "" : replied.content(),
                "ReplyID", replied == null ? 0 : replied.id());
    }

    private Object loadComments(Map<String, String> p, int id) {
        if (!shows.containsKey(id)) return fail(NO_SHOW);
        List<Comment> list = comments.values().stream().filter(c -> c.showId() == id)
                .sorted(Comparator.comparing(Comment::createTime).thenComparing(Comment::id).reversed()).toList();
        return page(list, intParam(p, "pageIndex", 1), this::commentJson);
    }

    private Object addComment(Map<String, String> p, int id) {
        int userId = intParam(p, "userId", 0);
        int replyId = Math.max(0, intParam(p, "replyId", 0));
        String content = p.get("content");
        if (!shows.containsKey(id)) return fail(NO_SHOW);
        if (!userNames.containsKey(userId)) return fail("请先登录");
        if (content == null || content.trim().isEmpty()) return fail("请先输入评论内容");
        if (replyId > 0 && (!comments.containsKey(replyId) || comments.get(replyId).showId() != id))
            return fail("回复的评论不存在");
        Comment c = new Comment(nextCommentId++, id, userId, content, "1".equals(p.get("isAnonymous")), replyId, now());
        comments.put(c.id(), c);
        return reply(true, "评论成功", List.of(commentJson(c)));
    }

    private Object pageVisit(Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        if (!id.isEmpty()) {
            Visit visit = visits.get(intParam(p, "id", -1));
            boolean closed = visit != null && visit.end == null;
            if (closed) visit.end = now();
            return Json.obj("pid", id, "closed", closed);
        }
        Visit visit = new Visit(nextPid++, intParam(p, "userId", 0), p.getOrDefault("url", ""), now(), null);
        visits.put(visit.pid, visit);
        return Json.obj("pid", String.valueOf(visit.pid));
    }

    private Object addEssay(Map<String, String> p) {
        int userId = intParam(p, "userId", 0);
        String content = p.get("content");
        if (!userNames.containsKey(userId)) return fail("请先登录");
        if (content == null || content.trim().isEmpty()) return fail("请输入内容");
        Essay essay = new Essay(nextEssayId++, userId, now(), p);
        essays.add(essay);
        return reply(true, "发表成功", ESSAY_DETAIL_URL + essay.id);
    }

    // ------------------------------------------------------------------ HTTP

    /** A number parameter, or {@code def} when it is absent or not a number. */
    private static double number(Map<String, String> p, String name, double def) {
        try {
            return Double.parseDouble(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        return (int) number(p, name, def);
    }

    /** Adds the fields of a form-urlencoded text; a later value replaces an earlier one. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;   // Volley ends its body with '&'
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath().replaceAll("/{2,}", "/");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Object answer = answer(host, path, params);
            if (answer != null) {
                sendJson(ex, 200, answer);
            } else if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path);
            } else {
                sendJson(ex, 404, fail("no such address: " + host + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, fail("server error: " + e));
            } catch (IOException ignored) {
                // the headers were sent already
            }
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The regular file of a URL path inside the data folder, or null. */
    private File dataFile(String urlPath) {
        Path file = dataDir.resolve(urlPath.replaceFirst("^/+", "")).normalize();
        return file.startsWith(dataDir) && Files.isRegularFile(file) ? file.toFile() : null;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = dataFile(path);
        if (file == null && path.contains("@!")) file = dataFile(path.substring(0, path.indexOf("@!")));
        if (file == null) {
            sendJson(ex, 404, fail("not found: " + path));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // to HttpServer a length of 0 means "chunked", -1 means "no body"
        ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ------------------------------------------------------------------ JSON

    /** Minimal JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    private static final class Json {
        private static final Pattern TOKEN = Pattern.compile(
                "\\G\\s*(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"|[-+.eE0-9]+|true|false|null|[{}\\[\\]:,])\\s*");
        private static final Pattern ESCAPE = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))");
        private final Matcher tokens;
        private int pos;

        private Json(String text) {
            tokens = TOKEN.matcher(text);
        }

        static Object parse(String text) {
            Json reader = new Json(text);
            Object value = reader.value(reader.next());
            if (reader.pos != text.length()) throw reader.error();
            return value;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("site.json: bad JSON at offset " + pos);
        }

        private String next() {
            if (!tokens.find()) throw error();
            pos = tokens.end();
            return tokens.group(1);
        }

        /** The token after an item of an object or array: the next item's, or the closing bracket. */
        private String afterItem(String close) {
            String token = next();
            if (token.equals(",")) return next();
            if (!token.equals(close)) throw error();
            return token;
        }

        private Object value(String token) {
            if (token.equals("{")) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (String t = next(); !t.equals("}"); t = afterItem("}")) {
                    if (!t.startsWith("\"") || !next().equals(":")) throw error();
                    map.put(unquote(t), value(next()));
                }
                return map;
            }
            if (token.equals("[")) {
                List<Object> list = new ArrayList<>();
                for (String t = next(); !t.equals("]"); t = afterItem("]")) list.add(value(t));
                return list;
            }
            if (token.startsWith("\"")) return unquote(token);
            if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
            if (token.equals("null")) return null;
            try {
                if (token.matches("-?\\d+")) return Long.parseLong(token);
                return Double.parseDouble(token);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private static String unquote(String token) {
            return ESCAPE.matcher(token.substring(1, token.length() - 1)).replaceAll(m -> {
                if (m.group(1) != null) return Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16)));
                int simple = "bfnrt".indexOf(m.group(2));
                return Matcher.quoteReplacement(simple < 0 ? m.group(2) : "\b\f\n\r\t".substring(simple, simple + 1));
            });
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object value) {
            if (value instanceof String s) {
                quote(b, s);
            } else if (value instanceof Map<?, ?> map) {
                b.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    b.append(comma);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    comma = ",";
                }
                b.append('}');
            } else if (value instanceof Collection<?> list) {
                b.append('[');
                String comma = "";
                for (Object item : list) {
                    b.append(comma);
                    write(b, item);
                    comma = ",";
                }
                b.append(']');
            } else {
                b.append(value);   // numbers, booleans, null
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }

        /** An object of the given names and values in that order; null values are left out. */
        static Map<String, Object> obj(Object... namesAndValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k + 1 < namesAndValues.length; k += 2) {
                if (namesAndValues[k + 1] != null) m.put((String) namesAndValues[k], namesAndValues[k + 1]);
            }
            return m;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object value) {
            if (!(value instanceof Map)) throw new IllegalArgumentException("site.json: an object was expected");
            return (Map<String, Object>) value;
        }

        /** The objects of the list under {@code key}; none when it is absent. */
        static List<Map<String, Object>> list(Map<String, Object> m, String key) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object item : (List<?>) m.getOrDefault(key, List.of())) out.add(object(item));
            return out;
        }

        static int integer(Map<String, Object> m, String key) {
            Object value = m.get(key);
            return value instanceof Number n ? n.intValue() : 0;
        }

        static Double decimal(Map<String, Object> m, String key) {
            Object value = m.get(key);
            return value instanceof Number n ? n.doubleValue() : null;
        }

        static String string(Map<String, Object> m, String key, String def) {
            Object value = m.get(key);
            return value == null ? def : String.valueOf(value);
        }
    }
}
