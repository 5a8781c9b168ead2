// Stand-in for the app's own backend (working replacement): answers the app's endpoints on 127.0.0.1 from data/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.request.BitCodec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app POSTs code=<int>&msg=<json> (uploads: multipart). Answers are {"flag":1,"body":...} or
 * {"flag":0,"message":{"codeFlag":n,"content":"..."},"popupList":[...],"body":""}; the body is a
 * BitCodec string unless the request's code is 1. "{base}" in the data stands for this server's url.
 */
public class BackendServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final int requestedPort;
    private final File dataDir;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    // the last code sent to each phone by SMS, until a login uses it
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private File uploadDir;
    private JSONObject users;
    private JSONObject tasks;
    private JSONObject texts;
    private String sessionUser;
    private int uploads;

    public BackendServer(int port) {
        this(port, new File("stubs/server/data"));
    }

    public BackendServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server/data")).start();
        System.out.println("backend stand-in on " + server.baseUrl());
    }

    public BackendServer start() throws IOException {
        users = read("users.json");
        tasks = read("tasks.json");
        texts = read("texts.json");
        sessionUser = users.optString("deviceUser");
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // what the app sent to an endpoint, in order (the msg fields; uploads also list "files" kept)
    public List<JSONObject> received(String path) {
        return received.getOrDefault(path, Collections.emptyList());
    }

    // the SMS a phone got: its last code, or null
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private JSONObject read(String name) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/android/") || path.startsWith("/appErr/")) {
                api(ex, path);
            } else if (path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, form(ex.getRequestURI().getRawQuery())).getBytes(UTF_8));
            } else if (path.startsWith("/files/")) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file(path));
            } else if (path.startsWith("/uploads/") && new File(uploadDir, path.substring(9)).isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(uploadDir, path.substring(9)).toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JSONObject msg;
        int code;
        if (type != null && type.startsWith("multipart/")) {
            msg = multipart(in, type);
            code = msg.optInt("code");
        } else {
            Map<String, String> fields = form(new String(in, UTF_8));
            msg = new JSONObject(fields.containsKey("msg") ? fields.get("msg") : "{}");
            code = fields.containsKey("code") ? Integer.parseInt(fields.get("code")) : 0;
        }
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(msg);
        JSONObject answer = answer(path, msg);
        if (answer == null) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
            return;
        }
        if (answer.optInt("flag") == 1 && code != 1) {
            answer.put("body", BitCodec.encode(ascii(expand(answer.get("body").toString()))));
        }
        send(ex, 200, "application/json; charset=utf-8", expand(answer.toString()).getBytes(UTF_8));
    }

    private synchronized JSONObject answer(String path, JSONObject msg) throws Exception {
        JSONObject task = find(tasks.getJSONArray("tasks"), "IDTask", msg.optString("IDTask"));
        switch (path) {
            case "/android/login":
                JSONObject update = users.getJSONObject("update");
                int version = msg.optInt("versionCode", Integer.MAX_VALUE);
                if (version < update.getInt("forceBelow")) {
                    return fail(10010, "当前版本过低，请更新后使用")
                            .put("loginInfo", new JSONObject().put("updateInfo", new JSONObject(update.toString()).put("updateType", 0)));
                }
                JSONObject user = find(users.getJSONArray("users"), "userId", msg.optString("userId"));
                if (user == null) {
                    user = find(users.getJSONArray("users"), "userId", sessionUser);
                } else if (user.has("fail")) {
                    return new JSONObject(user.getJSONObject("fail").toString()).put("flag", 0).put("body", "");
                }
                JSONObject info = loginInfo(user);
                if (version < update.getInt("versionCode")) {
                    info.put("updateInfo", update);
                }
                return ok(info);
            case "/android/phoneCode":
                if (msg.optString("phone").isEmpty()) {
                    return fail(2, "请输入手机号");
                }
                // No SMS goes out here: the six-digit code is only kept in smsCodes, so a run must
                // read it through smsCode(phone) before calling phoneLogin.
                smsCodes.put(msg.getString("phone"), String.format("%06d", random.nextInt(1_000_000)));
                return ok(new JSONObject());
            case "/android/phoneLogin":
                String sent = smsCodes.get(msg.optString("phone"));
                if (sent == null) {
                    return fail(3, "请先获取验证码");
                }
                if (!sent.equals(msg.optString("verifyCode"))) {
                    return fail(3, "验证码错误");
                }
                smsCodes.remove(msg.getString("phone"));
                return logIn(find(users.getJSONArray("users"), "phone", msg.optString("phone")), "该手机号未注册");
            case "/android/wechatLogin":
            case "/android/oneLogin":
                // The token's value is never checked: any non-empty token signs in the first user
                // whose oneLogin (or wechat) field is "1", and an empty one gives codeFlag 5.
                if (msg.optString("token").isEmpty()) {
                    return fail(5, "授权失败，请重试");
                }
                return logIn(find(users.getJSONArray("users"), path.equals("/android/oneLogin") ? "oneLogin" : "wechat", "1"), "账号未绑定");
            case "/android/appAgreement":
                if (msg.optString("pkg").isEmpty()) {
                    return fail(6, "请求参数错误").put("reason", "非法请求");
                }
                return ok(texts.getJSONObject("agreement"));
            case "/android/pushTagList":
                return ok(new JSONObject().put("TagList", texts.getJSONArray("pushTags")));
            case "/android/appTaskDetail":
            case "/android/appTaskDone":
            case "/android/appTaskDiscard":
                if (task == null) {
                    return fail(1001, "任务不存在");
                }
                if (task.has("fail")) {
                    return new JSONObject(task.getJSONObject("fail").toString()).put("flag", 0).put("body", "");
                }
                if (path.endsWith("Detail")) {
                    task.put("state", Math.max(task.optInt("state"), 1));
                    return ok(new JSONObject(task.toString()));
                }
                if (path.endsWith("Discard") && task.optInt("state") != 1) {
                    return fail(-1, "任务已结束");
                }
                task.put("state", path.endsWith("Done") ? 2 : 3);
                return ok(path.endsWith("Done") ? new JSONObject().put("Gold", task.optString("Gold")) : new JSONObject());
            case "/android/appTaskJtUpload":
            case "/android/appTaskGeUpload":
            case "/android/appTaskGeUploadList":
                if (task == null || msg.getJSONArray("files").length() == 0) {
                    return fail(1002, "截图提交失败");
                }
                task.put("state", 4);
                return ok(new JSONObject().put("Content", "{base}/uploads/" + msg.getJSONArray("files").getString(0)));
            case "/android/appTaskStep":
            case "/android/userApps":
            case "/android/pushStats":
            case "/android/shareSucc":
            case "/android/verUpdateCount":
            case "/android/logHttpDataErr":
            case "/appErr/log":
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    private JSONObject logIn(JSONObject user, String unknown) throws Exception {
        if (user == null) {
            return fail(4, unknown);
        }
        sessionUser = user.getString("userId");
        return ok(loginInfo(user));
    }

    // a user gets the main page; nobody (no session) gets the login page
    private JSONObject loginInfo(JSONObject user) throws Exception {
        JSONObject info = new JSONObject(users.getJSONObject("login").toString());
        String id = user == null ? "" : user.getString("userId");
        info.put("userId", id);
        info.put("encryptId", user == null ? "" : user.getString("encryptId"));
        info.put("mainUrl", "{base}/page/main?userId=" + id);
        info.put("loginUrl", user == null ? "{base}/page/login" : "");
        return info;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (!value.isEmpty() && value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject body) throws Exception {
        return new JSONObject().put("flag", 1).put("body", body);
    }

    private static JSONObject fail(int code, String content) throws Exception {
        return new JSONObject().put("flag", 0).put("body", "")
                .put("message", new JSONObject().put("codeFlag", code).put("content", content))
                .put("popupList", new JSONArray());
    }

    private synchronized String page(String path, Map<String, String> query) throws Exception {
        StringBuilder body = new StringBuilder();
        String title;
        if (path.equals("/page/main")) {
            title = "任务大厅";
            body.append("<p>用户 ").append(query.get("userId")).append("</p><ul>");
            JSONArray list = tasks.getJSONArray("tasks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                body.append("<li><a href=\"/page/task?id=").append(t.getString("IDTask")).append("\">")
                        .append(t.optString("AppName")).append("</a> ").append(t.optString("Gold")).append(" 状态 ")
                        .append(t.optInt("state")).append("</li>");
            }
            body.append("</ul>");
        } else if (path.equals("/page/task") && find(tasks.getJSONArray("tasks"), "IDTask", String.valueOf(query.get("id"))) != null) {
            JSONObject t = find(tasks.getJSONArray("tasks"), "IDTask", query.get("id"));
            title = t.optString("Title", t.optString("AppName"));
            body.append("<p>").append(t.optString("Content")).append("</p>");
        } else if (path.equals("/page/login")) {
            title = "登录";
            body.append("<p>手机号登录、微信登录或本机号码一键登录</p>");
        } else {
            title = path.substring(6);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // pictures are a 1x1 PNG; any other file is 32 KB of bytes made from its name
    private static byte[] file(String path) {
        if (path.endsWith(".png")) {
            return PNG;
        }
        byte[] data = new byte[32 * 1024];
        // The Random is seeded with the path's hash, so one url always yields the same 32 KB, but
        // those bytes form no real package archive.
        new java.util.Random(path.hashCode()).nextBytes(data);
        return data;
    }

    private JSONObject multipart(byte[] in, String type) throws Exception {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JSONObject msg = new JSONObject();
        JSONArray files = new JSONArray();
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher fileName = FILE_NAME.matcher(part.substring(0, split));
            if (fileName.find()) {
                File kept = new File(uploadDir, (++uploads) + "_" + new File(fileName.group(1)).getName());
                Files.write(kept.toPath(), value);
                files.put(kept.getName());
            } else {
                msg.put(name.group(1), new String(value, UTF_8));
            }
        }
        return msg.put("files", files);
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private String expand(String text) {
        return text.replace("{base}", baseUrl());
    }

    // BitCodec carries one byte per char: anything past ASCII goes as a JSON \\u escape
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            ex.getResponseBody().write(data);
        }
    }
}
