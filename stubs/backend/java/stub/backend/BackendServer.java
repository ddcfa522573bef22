/*
 * Stand-in for the two servers the app talks to, which cannot be had here: the app's own API server
 * (Environment apiBase / txBase: SMS codes, accounts, rooms, offline cards) and the door SDK's API server
 * (ServerConfig base / alternate URLs, paths of ApiServiceImpl, the "body" field and the reply encrypted as
 * ContentCipher defines). SMS delivery is a stand-in too: the code it "sends" is logged as "SMS to <phone>: <code>".
 * It serves on 127.0.0.1 at a free port; state starts from seed.json (the property companies' records) and
 * lives for the run.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    /** Paths (last two segments) of the door SDK's API; their bodies and replies are encrypted. */
    private static final List<String> SDK_PATHS = Arrays.asList(
            "Basedata_Bj_App_User_Api/get_app_user_id", "Basedata_Bj_App_User_Api/get_app_user_can_open_door_list",
            "Brake_Card_Api/get_black_and_white_list", "Brake_Card_Api/clear_or_add_open_door_list",
            "Brake_Open_Time_Api/uploads", "Brake_Password_Api/add_password", "Brake_Pass_Api/set_user_pass_list",
            "BrakePassApi/set_user_pass_list", "projectV2Api/getProjectType", "userV2Api/getInnerUserId",
            "AppUserApi/get_app_user_can_open_door_list", "AppUserApi/open_door_by_qrcode",
            "VisitorApi/get_visit_code", "VisitorApi/get_union_visit_password",
            "BrakeOpenTimeApi/set_brake_open_time_list");

    private static class Account {
        String phone, password, outerId, token;
        long v2Id, innerId;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> communities = new HashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, JsonObject> doors = new LinkedHashMap<>();
    private final Map<String, List<String>> roomsByPhone = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> smsByKey = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    /** card_no -> {mac, owner, state (white/black), updated_time} */
    private final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    private final List<JsonObject> visitors = new ArrayList<>();
    private final Map<String, List<JsonObject>> stored = new HashMap<>();
    private long nextId = 1;

    private BackendServer() throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("communities")) {
            communities.put(str(e.getAsJsonObject(), "project_id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject(), c = communities.get(str(room, "base_project_id"));
            for (String k : new String[]{"province_name", "province_code", "city_name", "city_code", "project_name",
                    "property_name", "outer_project_id", "project_type"}) {
                room.add(k, c.get(k));
            }
            rooms.put(str(room, "base_room_id"), room);
        }
        for (JsonElement e : seed.getAsJsonArray("doors")) {
            doors.put(str(e.getAsJsonObject(), "mac"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("residents")) {
            JsonObject r = e.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            r.getAsJsonArray("rooms").forEach(id -> ids.add(id.getAsString()));
            roomsByPhone.put(str(r, "phone"), ids);
            if (r.has("password")) {
                newAccount(str(r, "phone"), str(r, "password"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server with the seed state on 127.0.0.1 at a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last code "sent" by SMS to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Uploads kept so far: "pass_log_v2", "pass_log_v4", "time_cost_v2" or "time_cost_v4"; "visitor": visitor requests. */
    public synchronized List<JsonObject> stored(String kind) {
        return new ArrayList<>(stored.getOrDefault(kind, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        String name = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1];
        boolean sdk = SDK_PATHS.contains(name);
        String key = null;
        JsonObject req = new JsonObject();
        try {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (sdk) {
                String text = str(req, "body");
                key = text.substring(0, text.indexOf(':'));
                req = JsonParser.parseString(cipher(Cipher.DECRYPT_MODE, key, text.substring(key.length() + 1)))
                        .getAsJsonObject();
            } else if (req.has("body")) {
                req = JsonParser.parseString(str(req, "body")).getAsJsonObject();
            }
        } catch (Exception e) {
            reply(ex, 400, "unreadable body: " + e);
            return;
        }
        JsonObject answer;
        try {
            synchronized (this) {
                answer = answer(name, req);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "bad request: " + e);
            return;
        }
        if (answer == null) {
            reply(ex, 404, "no such path");
            return;
        }
        System.out.println("backend " + name + " -> " + answer.get("code"));
        String out = answer.toString();
        try {
            reply(ex, 200, sdk ? key + ":" + cipher(Cipher.ENCRYPT_MODE, key, out) : out);
        } catch (Exception e) {
            reply(ex, 500, e.toString());
        }
    }

    /** AES/ECB/PKCS5Padding under the Base64 key; the cipher text is Base64 too. */
    private static String cipher(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF_8)));
        }
        return new String(c.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The envelope {"code","msg","data"} for the request, or null for an unknown path. */
    private JsonObject answer(String name, JsonObject r) {
        JsonObject data = new JsonObject();
        Account user;
        switch (name) {
            case "common/createAppSmsVerify": {
                String phone = str(r, "mobile"), code = String.format("%04d", random.nextInt(10000));
                if (phone == null || !phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
                String verifyKey = UUID.randomUUID().toString();
                smsByKey.put(verifyKey, new String[]{phone, code});
                lastSms.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                data.addProperty("verifyKey", verifyKey);
                return ok(data);
            }
            case "userApi/registAppUser":
            case "userApi/resetAppUserPwd": {
                String phone = str(r, "phone"), password = str(r, "password");
                String[] sms = smsByKey.get(str(r, "verify_key"));
                if (sms == null || !sms[0].equals(phone) || !sms[1].equals(str(r, "verify_code"))) {
                    return fail(2, "验证码错误");
                }
                boolean register = name.endsWith("registAppUser");
                if (register == accounts.containsKey(phone)) {
                    return fail(3, register ? "该手机号已注册" : "该手机号未注册");
                }
                if (password == null || password.isEmpty()) return fail(4, "密码不能为空");
                smsByKey.remove(str(r, "verify_key"));
                if (register) {
                    newAccount(phone, password);
                } else {
                    accounts.get(phone).password = password;
                }
                data.addProperty("result", "Y");
                return ok(data);
            }
            case "userApi/appUserSingin": {
                user = accounts.get(str(r, "phone"));
                if (user == null || !user.password.equalsIgnoreCase(str(r, "password"))) {
                    return fail(5, "手机号或密码错误");
                }
                user.token = UUID.randomUUID().toString().replace("-", "");
                data.addProperty("account", user.phone);
                data.addProperty("token", user.token);
                data.addProperty("app_user_id", user.outerId);
                data.addProperty("inner_app_user_id", user.innerId);
                return ok(data);
            }
            case "roomApi/getSentryRoomList": {
                JsonArray list = new JsonArray();
                roomsByPhone.getOrDefault(str(r, "mobile"), new ArrayList<>()).forEach(id -> list.add(rooms.get(id)));
                data.add("room_list", list);
                return ok(data);
            }
            case "Basedata_Bj_App_User_Api/check_app_user_can_open_card_offline": {
                if ((user = user(r, "outer_app_user_id")) == null) return fail(6, "用户不存在");
                data.addProperty("can_open_card", canOpenCard(user));
                data.add("door_list", doorList(user, null));
                return ok(data);
            }
            case "Brake_Card_Api/open_card_offline": {
                if ((user = user(r, "outer_app_user_id")) == null) return fail(6, "用户不存在");
                if (!serves(doors.get(str(r, "mac")), user)) return fail(7, "无此门禁权限");
                if (canOpenCard(user) != 1) return fail(8, "无可用开卡名额");
                JsonObject card = new JsonObject();
                card.addProperty("mac", str(r, "mac"));
                card.addProperty("owner", user.outerId);
                card.addProperty("card_validity", str(r, "card_validity"));
                cards.put(r.get("card_no").getAsLong(), card);
                setCardState(r.get("card_no").getAsLong(), str(r, "mac"), "white");
                data.addProperty("result", "Y");
                return ok(data);
            }
            case "Basedata_Bj_App_User_Api/get_app_user_id":
                if ((user = user(r, "outer_app_user_id")) == null) return fail(6, "用户不存在");
                data.addProperty("app_user_id", user.v2Id);
                return ok(data);
            case "userV2Api/getInnerUserId":
                if ((user = user(r, "outerAppUserId")) == null) return fail(6, "用户不存在");
                data.addProperty("id", user.outerId);
                data.addProperty("innerUserId", user.innerId);
                return ok(data);
            case "Basedata_Bj_App_User_Api/get_app_user_can_open_door_list": {
                if ((user = user(r, "outer_app_user_id")) == null) return fail(6, "用户不存在");
                data.add("door_list", doorList(user, "V2"));
                JsonArray roomInfo = new JsonArray();
                for (String id : roomsByPhone.get(user.phone)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("password_num", visitors.stream().filter(v -> id.equals(str(v, "room"))).count());
                    info.addProperty("project_group_build_unit_id", Long.parseLong(str(rooms.get(id), "base_unit_id")));
                    roomInfo.add(info);
                }
                data.add("room_info", roomInfo);
                return ok(data);
            }
            case "AppUserApi/get_app_user_can_open_door_list":
                if ((user = user(r, "inner_app_user_id")) == null) return fail(6, "用户不存在");
                data.add("brake_machine_list", doorList(user, "V4"));
                return ok(data);
            case "Brake_Card_Api/get_black_and_white_list": {
                if ((user = user(r, "outer_app_user_id")) == null) return fail(6, "用户不存在");
                JsonArray black = new JsonArray(), white = new JsonArray();
                for (Map.Entry<Long, JsonObject> e : cards.entrySet()) {
                    JsonObject card = e.getValue();
                    if (user.outerId.equals(str(card, "owner")) || serves(doors.get(str(card, "mac")), user)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("enc_card_no", e.getKey());
                        item.add("updated_time", card.get("updated_time"));
                        ("black".equals(str(card, "state")) ? black : white).add(item);
                    }
                }
                data.add("black_list", black);
                data.add("white_list", white);
                return ok(data);
            }
            case "Brake_Card_Api/clear_or_add_open_door_list":
                for (JsonElement e : r.getAsJsonArray("operate_list")) {
                    JsonObject op = e.getAsJsonObject();
                    for (String state : new String[]{"black", "white"}) {
                        if (op.has(state + "_card_no_list")) {
                            op.getAsJsonArray(state + "_card_no_list")
                                    .forEach(no -> setCardState(no.getAsLong(), str(op, "mac"), state));
                        }
                    }
                }
                return ok(data);
            case "Brake_Pass_Api/set_user_pass_list":
            case "BrakePassApi/set_user_pass_list":
                return store(name.startsWith("Brake_") ? "pass_log_v2" : "pass_log_v4", r.getAsJsonArray("user_pass_list"));
            case "Brake_Open_Time_Api/uploads":
            case "BrakeOpenTimeApi/set_brake_open_time_list":
                return store(name.startsWith("Brake_") ? "time_cost_v2" : "time_cost_v4", r.getAsJsonArray("record_list"));
            case "projectV2Api/getProjectType": {
                // The id may name a community, a door (its mac) or a user (the types of the user's rooms).
                String id = str(r, "projectId");
                JsonObject door = doors.get(id);
                user = user(r, "projectId");
                String type = null;
                for (JsonObject c : communities.values()) {
                    if (id != null && (id.equals(str(c, "project_id")) || id.equals(str(c, "outer_project_id"))
                            || door != null && str(door, "project_id").equals(str(c, "project_id")))) {
                        type = str(c, "project_type");
                    }
                }
                if (type == null && user != null && !roomsByPhone.get(user.phone).isEmpty()) {
                    for (String roomId : roomsByPhone.get(user.phone)) {
                        String t = str(rooms.get(roomId), "project_type");
                        type = type == null || type.equals(t) ? t : "3";
                    }
                }
                if (type == null) return fail(9, "项目不存在");
                data.addProperty("project", Integer.parseInt(type));
                return ok(data);
            }
            case "AppUserApi/open_door_by_qrcode":
                if ((user = user(r, "inner_app_user_id")) == null) return fail(6, "用户不存在");
                if (!serves(doors.get(str(r, "mac")), user)) return fail(7, "无此门禁权限");
                return ok(data);
            case "Brake_Password_Api/add_password":
            case "VisitorApi/get_visit_code":
            case "VisitorApi/get_union_visit_password": {
                user = user(r, r.has("app_user_id") ? "app_user_id" : "inner_app_user_id");
                JsonObject room = room(str(r, r.has("room_id") ? "room_id" : "base_room_id"));
                if (user == null) return fail(6, "用户不存在");
                if (room == null || !roomsByPhone.get(user.phone).contains(str(room, "base_room_id"))) {
                    return fail(10, "无此房间权限");
                }
                String type = str(room, "project_type");
                if (name.endsWith("add_password") && "2".equals(type) || name.endsWith("get_visit_code") && "1".equals(type)) {
                    return fail(11, "该小区不支持此访客方式");
                }
                JsonObject visitor = r.deepCopy();
                visitor.addProperty("room", str(room, "base_room_id"));
                visitor.addProperty("visitor_id", String.valueOf(visitors.size() + 1));
                if (!name.endsWith("get_visit_code") && !"2".equals(type)) {
                    visitor.addProperty("password", freshPassword());
                }
                if (!name.endsWith("add_password") && !"1".equals(type)) {
                    visitor.addProperty("visit_url", url() + "/qdh-sentry/visitor/"
                            + UUID.randomUUID().toString().replace("-", ""));
                }
                visitors.add(visitor);
                stored.computeIfAbsent("visitor", k -> new ArrayList<>()).add(visitor);
                for (String k : new String[]{"password", "visitor_id", "visit_url"}) {
                    if (visitor.has(k)) data.add(k, visitor.get(k));
                }
                if (name.endsWith("get_union_visit_password")) data.addProperty("project_type", Integer.parseInt(type));
                return ok(data);
            }
            default:
                return null;
        }
    }

    private Account newAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        long n = nextId++;
        a.outerId = String.valueOf(10000 + n);
        a.v2Id = 20000 + n;
        a.innerId = 30000 + n;
        accounts.put(phone, a);
        roomsByPhone.putIfAbsent(phone, new ArrayList<>());
        return a;
    }

    /** The account whose id is the request's field named key: inner_app_user_id carries the inner id, the others the outer id. */
    private Account user(JsonObject r, String key) {
        String id = str(r, key);
        for (Account a : accounts.values()) {
            if (("inner_app_user_id".equals(key) ? String.valueOf(a.innerId) : a.outerId).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject room(String id) {
        for (JsonObject room : rooms.values()) {
            if (id != null && (id.equals(str(room, "base_room_id")) || id.equals(str(room, "outer_room_id")))) {
                return room;
            }
        }
        return null;
    }

    private boolean serves(JsonObject door, Account user) {
        if (door == null) return false;
        for (JsonElement id : door.getAsJsonArray("rooms")) {
            if (roomsByPhone.get(user.phone).contains(id.getAsString())) return true;
        }
        return false;
    }

    /** 0: no room, so no right; 1: may open a card; 2: the card quota of the user's communities is used up. */
    private int canOpenCard(Account user) {
        int quota = 0;
        for (String id : roomsByPhone.get(user.phone)) {
            quota = Math.max(quota, communities.get(str(rooms.get(id), "base_project_id")).get("card_quota").getAsInt());
        }
        long owned = cards.values().stream().filter(c -> user.outerId.equals(str(c, "owner"))).count();
        return quota == 0 ? 0 : owned < quota ? 1 : 2;
    }

    /** The doors of the given protocol (any when null) serving the user's rooms, as the clients read them. */
    private JsonArray doorList(Account user, String protocol) {
        JsonArray list = new JsonArray();
        for (JsonObject d : doors.values()) {
            if (serves(d, user) && (protocol == null || protocol.equals(str(d, "protocol")))) {
                JsonObject out = d.deepCopy(), c = communities.get(str(d, "project_id"));
                out.remove("protocol");
                out.remove("project_id");
                out.add("area_list", out.remove("rooms"));
                out.add("project", c.get("project_name"));
                out.add("province", c.get("province_name"));
                out.add("city", c.get("city_name"));
                out.add("province_name", c.get("province_name"));
                out.add("city_name", c.get("city_name"));
                out.add("province_code", c.get("province_code"));
                out.add("firmware_version", d.get("version"));
                out.addProperty("status", "1");
                list.add(out);
            }
        }
        return list;
    }

    private void setCardState(long cardNo, String mac, String state) {
        JsonObject card = cards.computeIfAbsent(cardNo, no -> new JsonObject());
        card.addProperty("mac", mac);
        card.addProperty("state", state);
        card.addProperty("updated_time", System.currentTimeMillis() / 1000);
    }

    /** A 6-digit password no other visitor holds. */
    private String freshPassword() {
        while (true) {
            String p = String.format("%06d", random.nextInt(1000000));
            if (visitors.stream().noneMatch(v -> p.equals(str(v, "password")))) return p;
        }
    }

    private JsonObject store(String kind, JsonArray items) {
        List<JsonObject> list = stored.computeIfAbsent(kind, k -> new ArrayList<>());
        items.forEach(e -> list.add(e.getAsJsonObject()));
        JsonObject data = new JsonObject();
        data.addProperty("count", items.size());
        return ok(data);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", 0);
        env.addProperty("msg", "success");
        env.add("data", data);
        return env;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        return env;
    }
}
