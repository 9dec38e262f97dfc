// Stand-in for the app's backend server: a MockWebServer whose Dispatcher does the backend's work for
// every endpoint the app calls, with state in memory and seed data from stubs/server/data/ (another folder:
// -Ddorsanix.stub.data=...). Test hooks: GET /stub/sms?phone= (the phone's inbox), POST /stub/push[?phone=] (a
// message to the connected apps), GET /stub/logs, and smsCode(phone) here. Alone, from the repository root:
// mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
// java -cp target/test-classes:$(cat target/cp.txt) com.dorsanix.stub.server.BackendServer [port, default 8910]
package com.dorsanix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Answers each HTTP request in dispatch, which is synchronized, so the in-memory accounts, tokens,
 * SMS codes and inboxes are only touched under the server's lock. dispatch reads the body as JSON,
 * treating anything else as an empty object. It then finds the caller's account from the token
 * header, answers 500 for any path in broken, and rejects /api/user/ paths without a known token
 * before picking a handler by path. Replies come from ok, which wraps the result as serviceResult
 * beside opFlag true, or from fail, which puts the message under error, errorMsg and msg with
 * opFlag false. Text on the proxy socket re-enters dispatch as a built request and returns with
 * its sn and version. The constructor is private, so start creates the server, makes it its own
 * dispatcher and listens on the loopback address.
 */
public class BackendServer extends Dispatcher {
    private static final Gson G = new Gson();
    private static final Path DATA = Paths.get(System.getProperty("dorsanix.stub.data", "stubs/server/data"));
    private static final SecureRandom RND = new SecureRandom();
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static final Map<String, String> PURPOSES = Map.of("login", "登录", "regist", "注册", "forget", "找回密码", "bind", "绑定手机号");

    static class Account {
        /** password: the MD5 the app sends; plain: its plain text where known (seed data), judged by the app's rule. */
        String phone, password, plain, name, unionid, wecomId, org;
        List<String> orgs = new ArrayList<>();
    }

    record Sms(String code, long time) {
    }

    private final MockWebServer web = new MockWebServer();
    private final List<Account> accounts;
    private final List<Map<String, String>> orgs;
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Sms> codes = new HashMap<>(); // phone + purpose -> last code sent
    private final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();
    private final java.util.Set<String> usedThirdCodes = new java.util.HashSet<>();
    /** Test hooks: device info and unzipped-package reports saved per phone. */
    public final Map<String, JsonElement> devices = new ConcurrentHashMap<>(), packages = new ConcurrentHashMap<>();
    private final List<String> logs = new ArrayList<>();
    /** Test hooks: the client updates offered per app type (from update.json), and paths answered with HTTP 500. */
    public final JsonObject updates;
    public final java.util.Set<String> broken = ConcurrentHashMap.newKeySet();
    private final Map<WebSocket, String> apps = new ConcurrentHashMap<>(); // app-message sockets -> phone of their token

    private BackendServer() throws IOException {
        accounts = G.fromJson(read("accounts.json"), new TypeToken<List<Account>>() { }.getType());
        orgs = G.fromJson(read("orgs.json"), new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Account a : accounts) {
            a.org = a.orgs.isEmpty() ? null : a.orgs.get(0);
            a.plain = a.password; // seed passwords are plain text
            a.password = md5(a.plain.getBytes(StandardCharsets.UTF_8));
        }
        updates = read("update.json").getAsJsonObject();
    }

    public static BackendServer start(int port) throws IOException {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        BackendServer s = new BackendServer();
        s.web.setDispatcher(s);
        s.web.start(InetAddress.getLoopbackAddress(), port);
        return s;
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort();
    }

    public void close() throws IOException {
        web.shutdown();
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        List<Map<String, Object>> box = inbox.get(phone);
        return box == null ? null : (String) box.get(box.size() - 1).get("code");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8910).url());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        HttpUrl u = HttpUrl.get("http://h" + r.getPath());
        String p = u.encodedPath(), raw = r.getBody().readUtf8();
        JsonElement body;
        try {
            body = JsonParser.parseString(raw);
        } catch (RuntimeException e) {
            body = JsonNull.INSTANCE; // not JSON, e.g. a plain-text push
        }
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        Account me = tokens.get(String.valueOf(r.getHeader("token")));
        if (broken.contains(p)) return new MockResponse().setResponseCode(500);
        if (p.startsWith("/api/user/") && me == null) return fail("登录已失效,请重新登录");
        try {
            switch (p) {
                case "/api/login/sendSms": return sendSms(s(b, "phone"), "login", true);
                case "/api/login/password": {
                    Account a = find(s(b, "userName"));
                    return a == null || a.password == null || !a.password.equalsIgnoreCase(s(b, "password"))
                            ? fail("用户名或密码错误") : ok(login(a, "登录成功"));
                }
                case "/api/login/code": {
                    Account a = find(s(b, "userName"));
                    return a == null || !use(a.phone, "login", s(b, "loginCode")) ? fail("验证码错误或已过期") : ok(login(a, "登录成功"));
                }
                case "/api/login/guest": {
                    if (s(b, "uuid") == null) return fail("缺少设备标识");
                    String phone = "guest-" + s(b, "uuid");
                    Account a = find(phone);
                    return ok(login(a == null ? add(phone, null, "游客") : a, "登录成功"));
                }
                case "/api/login/third": return thirdLogin(s(b, "loginType"), s(b, "code"));
                case "/api/login/oneClick": {
                    String t = Objects.toString(s(b, "loginToken"), "");
                    if (!t.startsWith("jv:")) return fail("一键登录失败,请使用其他方式登录");
                    Account a = find(t.substring(3));
                    return ok(login(a == null ? add(t.substring(3), null, t.substring(3)) : a, "登录成功"));
                }
                case "/api/regist/sendSms": return sendSms(s(b, "phone"), "regist", false);
                case "/api/regist/regist": {
                    String phone = s(b, "cellphone");
                    if (find(phone) != null) return fail("该手机号已注册");
                    if (!use(phone, "regist", s(b, "smsCode"))) return fail("验证码错误或已过期");
                    Account a = add(phone, s(b, "password"), s(b, "name"));
                    return ok(b.has("isNeedToken") && b.get("isNeedToken").getAsBoolean() ? login(a, "注册成功") : map("msg", "注册成功"));
                }
                case "/api/password/sendSms": return sendSms(s(b, "phone"), "forget", true);
                case "/api/password/reset": {
                    Account a = find(s(b, "userName"));
                    if (a == null) return fail("该手机号未注册");
                    if (!Objects.equals(s(b, "pwd"), s(b, "newPwdCon"))) return fail("两次输入的密码不一致");
                    if (!use(a.phone, "forget", s(b, "phoneCode"))) return fail("验证码错误或已过期");
                    // Only the MD5 comes; the app sends only passwords that pass its own strength rule.
                    a.password = s(b, "pwd");
                    a.plain = null;
                    return ok(map("msg", "密码重置成功,请重新登录"));
                }
                case "/api/wx/sendSms":
                    return find(s(b, "phone")) == null ? ok(map("code", "0010", "msg", "该手机号未注册,请先注册")) : sendSms(s(b, "phone"), "bind", true);
                case "/api/wx/bindPhone": return bind(b, false);
                case "/api/wx/confirmBind": return bind(b, "1".equals(s(b, "confirmStatus")));
                case "/api/client/update": {
                    JsonObject up = updates.getAsJsonObject(String.valueOf(u.queryParameter("appType")));
                    if (up == null) return fail("暂无该客户端的版本信息");
                    up.addProperty("file_hash_code", md5(apk(s(up, "current_version"))));
                    up.addProperty("download_url", url() + "/stub/apk/" + s(up, "current_version") + ".apk");
                    return ok(up);
                }
                case "/api/client/ip": return ok(map("ip", callerIp()));
                case "/api/portal/toolbar":
                case "/api/user/toolbar": return ok(read("toolbar.json"));
                case "/api/portal/webapps":
                case "/api/user/webapps": return ok(map("clientInfo", map("ip", callerIp()), "webApps", webApps(u.queryParameter("key"))));
                case "/api/portal/thirdModulePurview": {
                    JsonElement modules = read("purview.json").getAsJsonObject().get(String.valueOf(u.queryParameter("clientId")));
                    return modules == null ? fail("该客户端未开通第三方模块") : ok(map("modules", modules));
                }
                case "/api/user/organizations": {
                    Map<String, String> org = org(me.org);
                    return ok(map("id", me.phone, "name", me.name, "caid", org == null ? null : org.get("caid"), "dataOwnerOrgList", myOrgs(me)));
                }
                case "/api/user/doctorOrganizes": return ok(map("data", myOrgs(me)));
                case "/api/user/changeDoctorOrganize": {
                    if (!me.orgs.contains(s(b, "organizeId"))) return fail("您不属于该机构");
                    me.org = s(b, "organizeId");
                    return json(map("opFlag", true, "msg", "切换成功"));
                }
                case "/api/user/switchOrg": {
                    // The org asked for, or else the user's next one.
                    String to = b.has("orgId") ? s(b, "orgId") : me.orgs.isEmpty() ? null : me.orgs.get((me.orgs.indexOf(me.org) + 1) % me.orgs.size());
                    if (to == null || !me.orgs.contains(to)) return fail("您不属于该机构");
                    me.org = to;
                    return ok(map("org", org(to)));
                }
                case "/api/user/clearTokens": {
                    tokens.values().removeIf(a -> a == me);
                    return json(map("opFlag", true, "msg", "已退出全部登录"));
                }
                case "/api/user/refreshToken": return ok(login(me, "刷新成功"));
                case "/api/user/imLogin": return ok(map("userId", "im_" + me.phone, "userSig", md5(("sig:" + me.phone).getBytes(StandardCharsets.UTF_8))));
                case "/api/user/device": {
                    devices.put(me.phone, body);
                    return ok(map("msg", "保存成功"));
                }
                case "/api/client/sunmiSn": {
                    devices.put("sunmi:" + s(b, "sn"), body);
                    return ok(map("sn", s(b, "sn")));
                }
                case "/api/user/packageInfo": {
                    packages.put(me.phone, body);
                    return ok(map("count", body.isJsonArray() ? body.getAsJsonArray().size() : 0));
                }
                case "/api/user/acceleratedLink": return ok(map("link", url() + "/stub/zip/"));
                case "/api/log":
                case "/log/sendAppErrorLog": {
                    logs.add(raw);
                    return json(map("opFlag", true));
                }
                case "/stub/sms": return json(inbox.getOrDefault(u.queryParameter("phone"), List.of()));
                case "/stub/logs": return json(logs);
                case "/stub/push": {
                    // To the apps of ?phone=, or to every connected app.
                    String to = u.queryParameter("phone");
                    int sent = 0;
                    for (Map.Entry<WebSocket, String> app : apps.entrySet()) {
                        if ((to == null || to.equals(app.getValue())) && app.getKey().send(raw)) sent++;
                    }
                    return json(map("sent", sent));
                }
                case "/ws/appMsg": {
                    Account user = tokens.get(String.valueOf(u.queryParameter("token")));
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket ws, Response response) {
                            apps.put(ws, user == null ? "" : user.phone);
                        }

                        @Override
                        public void onClosing(WebSocket ws, int code, String reason) {
                            apps.remove(ws);
                            ws.close(1000, null);
                        }

                        @Override
                        public void onFailure(WebSocket ws, Throwable t, Response response) {
                            apps.remove(ws);
                        }
                    });
                }
                case "/ws/proxy": return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        ws.send(proxy(text));
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        ws.close(1000, null);
                    }
                });
                default:
                    if (p.startsWith("/stub/zip/") && Files.isDirectory(DATA.resolve("h5").resolve(u.pathSegments().get(2)))) {
                        return new MockResponse().setBody(new Buffer().write(zip(u.pathSegments().get(2))));
                    }
                    if (p.startsWith("/stub/apk/")) return new MockResponse().setBody(new Buffer().write(apk(p.substring(10, p.length() - 4))));
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** Runs a page's request, sent over the proxy socket, against this server and answers with its sn. */
    private String proxy(String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject(), a = m.getAsJsonObject("args");
        Buffer body = new Buffer().writeUtf8(a.has("data") ? a.get("data").toString() : "");
        Headers h = Headers.of("token", Objects.toString(s(m, "token"), ""));
        String line = Objects.toString(s(a, "method"), "POST").toUpperCase() + " " + s(a, "url") + " HTTP/1.1";
        MockResponse res = dispatch(new RecordedRequest(line, h, Collections.emptyList(), body.size(), body, 0, new Socket()));
        return G.toJson(map("sn", s(m, "sn"), "version", s(m, "version"), "data", res.getBody().readUtf8()));
    }

    private MockResponse sendSms(String phone, String purpose, boolean registered) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if ((find(phone) != null) != registered) return fail(registered ? "该手机号未注册" : "该手机号已注册");
        Sms last = codes.get(phone + purpose);
        long now = System.currentTimeMillis();
        if (last != null && now - last.time() < 60_000) return fail("验证码发送过于频繁,请稍后再试");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        String text = "您的" + PURPOSES.get(purpose) + "验证码是" + code + ",5分钟内有效。";
        codes.put(phone + purpose, new Sms(code, now));
        inbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(map("purpose", purpose, "code", code, "text", text, "time", now));
        System.out.println("SMS to " + phone + ": " + text);
        return ok(map("code", "0000", "msg", "发送成功"));
    }

    /** Whether code is the phone's last code for purpose, sent in the last 5 minutes; a used code is spent. */
    private boolean use(String phone, String purpose, String code) {
        boolean ok = check(phone, purpose, code);
        if (ok) codes.remove(phone + purpose);
        return ok;
    }

    private boolean check(String phone, String purpose, String code) {
        Sms s = codes.get(phone + purpose);
        return s != null && s.code().equals(code) && System.currentTimeMillis() - s.time() < 300_000;
    }

    /**
     * WeChat (22) or WeCom (23) code login. A code is "<user>.<fresh part>" (e.g. wx_zhang.1): the user is its
     * unionid / WeCom id, and each code is good once, as the services issue a new one per sign-in.
     */
    private MockResponse thirdLogin(String type, String code) {
        boolean wx = "22".equals(type);
        if (code == null || !wx && !"23".equals(type)) return fail("不支持的登录方式");
        int dot = code.lastIndexOf('.');
        if (dot <= 0 || dot == code.length() - 1 || !usedThirdCodes.add(type + ":" + code)) return fail("授权码无效或已使用,请重新授权");
        String user = code.substring(0, dot);
        for (Account a : accounts) {
            if (user.equals(wx ? a.unionid : a.wecomId)) return ok(login(a, "登录成功"));
        }
        if (!wx) return fail("该企业微信账号未绑定手机号");
        return json(map("opFlag", false, "error", "该微信未绑定手机号,请先绑定", "serviceResult", map("unionid", user)));
    }

    /** Binds the phone's account to a WeChat user; a phone bound to another WeChat user needs confirm ("0011"). */
    private MockResponse bind(JsonObject b, boolean confirm) {
        String phone = s(b, "phone"), unionid = s(b, "unionid");
        Account a = find(phone);
        if (a == null) return fail("该手机号未注册,请先注册");
        if (unionid == null || !check(phone, "bind", s(b, "smsCode"))) return fail("验证码错误或已过期");
        if (a.unionid != null && !a.unionid.equals(unionid) && !confirm) {
            return ok(map("code", "0011", "msg", "该手机号已绑定其他微信,是否改绑到当前微信?"));
        }
        use(phone, "bind", s(b, "smsCode"));
        for (Account o : accounts) if (unionid.equals(o.unionid)) o.unionid = null;
        a.unionid = unionid;
        Map<String, Object> m = login(a, "绑定成功");
        m.put("code", "0000");
        return ok(m);
    }

    private Map<String, Object> login(Account a, String msg) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a);
        return map("token", t, "weakPassword", weak(a), "name", a.name, "msg", msg);
    }

    /** The app's rule for new passwords (StringUtils.isStrongPasswd) applied to the account's password, where known. */
    private static boolean weak(Account a) {
        return a.plain != null && !a.plain.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{8,20}");
    }

    private Account add(String phone, String password, String name) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.name = name;
        accounts.add(a);
        return a;
    }

    private Account find(String phone) {
        return accounts.stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    private Map<String, String> org(String id) {
        return orgs.stream().filter(o -> o.get("id").equals(id)).findFirst().orElse(null);
    }

    private List<Map<String, Object>> myOrgs(Account a) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : a.orgs) {
            Map<String, Object> o = new LinkedHashMap<>(org(id));
            o.put("current", id.equals(a.org));
            l.add(o);
        }
        return l;
    }

    /** The packages of an app type or product; each downloaded one (not using_online_url) with its zip's address and MD5. */
    private JsonArray webApps(String key) throws IOException {
        JsonArray l = new JsonArray();
        for (JsonElement e : read("webapps.json").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            if (!w.remove("owner").getAsString().equals(key)) continue;
            if (!w.get("using_online_url").getAsBoolean()) {
                w.addProperty("zip_path", url() + "/stub/zip/" + s(w, "app_package_name"));
                w.addProperty("file_hash_code", md5(zip(s(w, "app_package_name"))));
            }
            l.add(w);
        }
        return l;
    }

    /** Zips the package's folder; fixed entry times make the same folder give the same bytes (and MD5). */
    private static byte[] zip(String name) throws IOException {
        Path dir = DATA.resolve("h5").resolve(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry e = new ZipEntry(dir.relativize(f).toString().replace('\\', '/'));
                e.setTime(315532800000L);
                z.putNextEntry(e);
                z.write(Files.readAllBytes(f));
            }
        }
        return out.toByteArray();
    }

    /** The update "APK": a small file this server makes for the version. */
    private static byte[] apk(String version) {
        return ("update package " + version).getBytes(StandardCharsets.UTF_8);
    }

    /** MockWebServer names the thread serving a connection after the caller's socket address. */
    private static String callerIp() {
        Matcher m = Pattern.compile("/([^/]+):\\d+$").matcher(Thread.currentThread().getName());
        return m.find() ? m.group(1) : InetAddress.getLoopbackAddress().getHostAddress();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(DATA.resolve(file)));
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static MockResponse json(Object o) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(G.toJson(o));
    }

    private static MockResponse ok(Object result) {
        return json(map("opFlag", true, "serviceResult", result));
    }

    private static MockResponse fail(String msg) {
        return json(map("opFlag", false, "error", msg, "errorMsg", msg, "msg", msg));
    }
}
