/*
 * Stand-in for the SDK's backend (account, login, payment, gift bag, real-name services), for runs and tests here;
 * not part of the SDK. A small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1, default port 18080:
 *   POST /api/<N>        envelope {Gid, Data, Type, Version[, Uid]} (or {"nameValuePairs":{...}}), Data decrypted with
 *                        the project's LDes3 (SECRETTOKEN+appKey without Uid; that user's token+appKey, falling back to
 *                        SECRETTOKEN+appKey, with Uid), query split and URL-decoded, `sign` checked; answer HTTP 200
 *                        {Code, Msg, Data=LDes3.encode(inner JSON, the key that decrypted the request)} or {Code!=0, Msg}.
 *   POST /realname/tick  form userCode, game_id, real, adult -> plain JSON {status, code, msg}.
 *   GET  /files/<name>   update.apk (small bytes), share.png / public.png (solid colour PNGs made at start),
 *                        patch_dex.jar (only when a test offers a patch with backend.setPatch).
 *   GET  /pay/<orderId>  the cashier page the pay CodeUrls point at; GET /page/<name> agreement, privacy, notice.
 *   GET  /Api/Pay/UnionPayNative/userCode/<uid>/card/<card>/orderId/<orderId>  the bank card pay page of the order.
 * The business side and the test hooks (markPaid, lastSmsCode, kick, setUpdate ...) are in SdkBackend (field backend).
 * No hot patch is offered unless a test sets one. Start alone: java stubs.server.SdkServer [port [appId appKey]].
 */
package stubs.server;

import com.CytaVio.config.AppConfig;
import com.CytaVio.utils.SecurityUtils;
import com.CytaVio.utils.rsa.LDes3;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SdkServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_APP_ID = "10001";
    public static final String DEFAULT_APP_KEY = "OkExampleKey";

    /** 业务状态与测试接口 */
    public final SdkBackend backend;

    private final int port;
    private final String appId, appKey;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** port 0 = any free port (see getPort()) */
    public SdkServer(int port) {
        this(port, DEFAULT_APP_ID, DEFAULT_APP_KEY);
    }

    public SdkServer(int port, String appId, String appKey) {
        if ((AppConfig.SECRETTOKEN + appKey).length() < 24) {
            throw new IllegalArgumentException("SECRETTOKEN + appKey must be at least 24 characters");
        }
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
        this.backend = new SdkBackend(appId, appKey);
        files.put("share.png", png(new Color(0xFF, 0x8C, 0x00)));
        files.put("public.png", png(new Color(0x2E, 0x8B, 0x57)));
        files.put("update.apk", apk());
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", ex -> reply(ex, this::api));
        http.createContext("/realname/tick", ex -> reply(ex, this::tick));
        http.createContext("/files/", ex -> reply(ex, this::file));
        http.createContext("/pay/", ex -> reply(ex, this::payPage));
        http.createContext("/Api/Pay/UnionPayNative/", ex -> reply(ex, this::unionPayPage));
        http.createContext("/page/", ex -> reply(ex, this::page));
        http.start();
        backend.setBaseUrl(getBaseUrl());
        System.out.println("SDK stand-in server at " + getBaseUrl() + " (appId " + appId + ")");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18080/ — the value for the manifest meta-data okSdkHost */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final SdkServer server = args.length > 2 ? new SdkServer(port, args[1], args[2]) : new SdkServer(port);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- /api/<N>
    private Answer api(HttpExchange ex) throws IOException {
        int n;
        try {
            n = Integer.parseInt(ex.getRequestURI().getPath().substring("/api/".length()));
        } catch (NumberFormatException e) {
            return new Answer(404, "text/plain", "not found");
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            return new Answer(405, "text/plain", "POST only");
        }
        return new Answer(200, "application/json; charset=UTF-8", answer(n, body(ex)));
    }

    String answer(int api, String body) {
        JsonObject env;
        try {
            env = JsonParser.parseString(body).getAsJsonObject();
            if (env.has("nameValuePairs") && env.get("nameValuePairs").isJsonObject()) {
                env = env.getAsJsonObject("nameValuePairs");
            }
        } catch (RuntimeException e) {
            return refusal(1, "请求格式错误");
        }
        String gid = str(env, "Gid"), data = str(env, "Data"), uid = str(env, "Uid");
        if (!appId.equals(gid)) {
            return refusal(1, "游戏不存在");
        }
        if (data == null) {
            return refusal(1, "缺少请求数据");
        }
        String secretKey = AppConfig.SECRETTOKEN + appKey;
        String token = uid == null ? null : backend.tokenOf(uid);
        String key = null, query = null;
        if (token != null) {
            key = token + appKey;
            query = decode(data, key);
        }
        if (query == null) {
            key = secretKey;
            query = decode(data, key);
        }
        if (query == null) {
            if (uid != null && backend.hasAccount(uid)) {
                // 用了已作废的会话密钥: Code 3, Data 用 SECRETTOKEN+appKey 加密
                String msg = "登录已失效，请重新登录";
                Map<String, Object> inner = new LinkedHashMap<>();
                inner.put("Code", 3);
                inner.put("Msg", msg);
                return envelope(3, msg, encode(gson.toJson(inner), secretKey));
            }
            return refusal(1, "数据解密失败");
        }
        Map<String, String> p = new TreeMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    return refusal(1, "参数格式错误");
                }
            }
        }
        String sign = p.remove("sign");
        StringBuilder values = new StringBuilder();
        for (String v : p.values()) {
            values.append(v);
        }
        if (sign == null || !sign.equalsIgnoreCase(SecurityUtils.getMD5Str(values.append(appKey).toString()))) {
            return refusal(1, "签名错误");
        }
        try {
            Map<String, Object> inner = backend.handle(api, p, uid);
            return envelope(0, "ok", encode(gson.toJson(inner), key));
        } catch (SdkBackend.Refused r) {
            return refusal(r.code, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return refusal(1, "服务器错误: " + e);
        }
    }

    private String envelope(int code, String msg, String data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Msg", msg);
        if (data != null) {
            m.put("Data", data);
        }
        return gson.toJson(m);
    }

    private String refusal(int code, String msg) {
        return envelope(code, msg, null);
    }

    private static String decode(String data, String key) {
        try {
            return LDes3.decode(data, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String text, String key) {
        try {
            return LDes3.encode(text, key);
        } catch (Exception e) {
            throw new IllegalStateException("LDes3.encode failed", e);
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return SdkBackend.empty(s) ? null : s;
    }

    // ---------------------------------------------------------------- other routes
    private Answer tick(HttpExchange ex) throws IOException {
        String form = body(ex);
        if (ex.getRequestURI().getRawQuery() != null) {
            form = ex.getRequestURI().getRawQuery() + "&" + form;
        }
        Map<String, String> f = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return new Answer(200, "application/json; charset=UTF-8", gson.toJson(backend.tick(f)));
    }

    private Answer file(HttpExchange ex) {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] b = "patch_dex.jar".equals(name) ? backend.patchFile() : files.get(name);
        if (b == null) {
            return new Answer(404, "text/plain", "not found");
        }
        String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        return new Answer(200, type, b);
    }

    private Answer payPage(HttpExchange ex) {
        String orderId = ex.getRequestURI().getPath().substring("/pay/".length());
        String query = ex.getRequestURI().getQuery();
        String type = query != null && query.startsWith("type=") ? query.substring(5) : null;
        String html = backend.payPage(orderId, type);
        return html == null ? new Answer(404, "text/plain", "no such order")
                : new Answer(200, "text/html; charset=UTF-8", html);
    }

    /** 银行卡支付页: /Api/Pay/UnionPayNative/userCode/{uid}/card/{card}/orderId/{orderId} */
    private Answer unionPayPage(HttpExchange ex) {
        String[] p = ex.getRequestURI().getPath().split("/");
        String html = p.length == 10 ? backend.unionPayPage(p[5], p[7], p[9]) : null;
        return html == null ? new Answer(404, "text/plain", "no such order or card")
                : new Answer(200, "text/html; charset=UTF-8", html);
    }

    private Answer page(HttpExchange ex) {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String title, text;
        if ("agreement".equals(name)) {
            title = "用户协议";
            text = "欢迎使用本游戏平台。注册或登录即表示您同意遵守本协议及相关法律法规。";
        } else if ("privacy".equals(name)) {
            title = "隐私政策";
            text = "我们仅为提供账号、支付与防沉迷服务而收集必要的设备与账号信息，不会向第三方出售您的个人信息。";
        } else if ("notice".equals(name)) {
            title = "公告";
            text = "亲爱的玩家：新版本已上线，祝您游戏愉快！";
        } else {
            return new Answer(404, "text/plain", "not found");
        }
        return new Answer(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }

    // ---------------------------------------------------------------- plumbing
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private interface Route {
        Answer run(HttpExchange ex) throws IOException;
    }

    private static void reply(HttpExchange ex, Route route) throws IOException {
        Answer a;
        try {
            a = route.run(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            a = new Answer(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write("update package of the SDK stand-in server".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
