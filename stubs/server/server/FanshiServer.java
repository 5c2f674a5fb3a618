/*
 * Stand-in for the app's backend (FanshiApi's http://m.app.example), which cannot be had.
 * A small in-memory HTTP server (JDK com.sun.net.httpserver, fastjson) seeded from
 * stubs/server/seed.json. It computes every answer from its state and the request: sessions by the
 * `sid` header, the MD5 `sign` check as FanshiApi.sign() builds it, image and SMS codes, accounts,
 * search, chat status with its chat cards, flows, withdrawals and orders.
 * Tests and the start command run it on 127.0.0.1 and a free port; its helpers (smsCode,
 * imageCode, markPaid, moveClock) are for them alone.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FanshiServer {

    /** Receives each chat card the backend sends through the IM cloud: from one IM account to another. */
    public interface CardListener {
        void onCard(String fromYxId, String toYxId, String customMsgJson);
    }

    static final long DAY = 24L * 3600 * 1000;
    static final long APPLY_EXPIRES = 2 * DAY;
    static final int DAILY_APPLY_LIMIT = 5;
    static final String[] EDUCATIONS = {"", "专科", "本科", "硕士", "博士"};
    static final String[] BATCHES = {"", "一本", "二本", "三本", "专科批"};
    static final int[][] PLANS = {{}, {800, 1}, {2000, 3}, {4000, 7}, {15000, 30}, {100, 0}};

    public CardListener cards;
    private final HttpServer http;
    private final Random random = new Random();
    private long clockOffset;

    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray schools;
    private final JSONArray colleges;
    private final List<JSONObject> flows = new ArrayList<>();
    private final Map<String, JSONObject> chats = new HashMap<>();
    private final Map<String, JSONObject> bills = new HashMap<>();
    public final List<JSONObject> complaints = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    private int nextId = 20000;

    public FanshiServer() throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        schools = seed.getJSONArray("schools");
        colleges = seed.getJSONArray("colleges");
        for (int i = 0; i < seed.getJSONArray("users").size(); i++) {
            JSONObject u = seed.getJSONArray("users").getJSONObject(i);
            u.put("vipUntil", u.getBooleanValue("vip") ? now() + 30 * DAY : 0L);
            u.remove("vip");
            u.put("singleApplies", 0);
            u.put("lastSignDay", "");
            for (int k = 0; k < u.getJSONArray("university").size(); k++) {
                fillUniversity(u, u.getJSONArray("university").getJSONObject(k), k);
            }
            users.add(u);
        }
        for (int i = 0; i < seed.getJSONArray("flows").size(); i++) {
            JSONObject f = seed.getJSONArray("flows").getJSONObject(i);
            JSONObject user = userBy("phone", f.getString("phone"));
            addFlow(user, f.getString("kind"), f.getIntValue("type"), f.getIntValue(f.containsKey("money") ? "money" : "count"),
                    f.getString("comment"), now() - f.getIntValue("daysAgo") * DAY - flows.size() * 1000L)
                    .fluentPut("status", f.getIntValue("status")).fluentPut("price", f.getIntValue("price"))
                    .fluentPut("reason", f.getString("reason"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public FanshiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- helpers for tests and the start command ----

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String imageCode(String sid) {
        JSONObject s = sessions.get(sid);
        return s == null ? null : s.getString("imageCode");
    }

    /** What the payment service's notification does: the bill is paid and its plan granted. */
    public synchronized void markPaid(String billCode) {
        JSONObject bill = bills.get(billCode);
        if (bill == null || bill.getIntValue("status") == 1) {
            return;
        }
        bill.put("status", 1);
        JSONObject user = userBy("id", bill.getString("userId"));
        int plan = bill.getIntValue("plan");
        if (plan == 5) {
            user.put("singleApplies", user.getIntValue("singleApplies") + 1);
        } else {
            user.put("vipUntil", Math.max(now(), user.getLongValue("vipUntil")) + PLANS[plan][1] * DAY);
        }
    }

    /** What the user with this phone would get from the endpoint, as if signed in on another device. */
    public synchronized JSONObject as(String phone, String path, Map<String, String> params) throws Exception {
        JSONObject session = new JSONObject().fluentPut("secretKey", "").fluentPut("userId", user(phone).getString("id"));
        return route(path, new TreeMap<>(params), session);
    }

    public synchronized void moveClock(long millis) {
        clockOffset += millis;
    }

    public synchronized JSONObject user(String phone) {
        return userBy("phone", phone);
    }

    // ---- protocol ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String sid = ex.getRequestHeaders().getFirst("sid");
            JSONObject session;
            synchronized (this) {
                session = sid == null ? null : sessions.get(sid);
                if (session == null) {
                    sid = UUID.randomUUID().toString().replace("-", "");
                    session = new JSONObject().fluentPut("sid", sid).fluentPut("secretKey", "");
                    sessions.put(sid, session);
                    ex.getResponseHeaders().add("sid", sid);
                }
            }
            String path = ex.getRequestURI().getPath();
            System.out.println("[server] " + path + " " + params);
            if (path.equals("/app/scode.htm")) {
                send(ex, "image/png", imageCodePng(session));
            } else if (path.startsWith("/avatar/")) {
                send(ex, "image/png", avatarPng(path));
            } else {
                JSONObject reply;
                String sign = ex.getRequestHeaders().getFirst("sign");
                synchronized (this) {
                    if (sign == null || !sign.equals(sign(params, session.getString("secretKey")))) {
                        reply = error(403, "签名错误");
                    } else {
                        reply = route(path, params, session);
                    }
                }
                System.out.println("[server] -> " + reply.toJSONString());
                send(ex, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8", error(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static String sign(Map<String, String> sortedParams, String secretKey) throws Exception {
        StringBuilder source = new StringBuilder();
        for (String value : sortedParams.values()) {
            source.append(value);
        }
        source.append(secretKey);
        return md5(source.toString());
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("desc", "成功").fluentPut("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject error(int code, String desc) {
        return new JSONObject().fluentPut("code", code).fluentPut("desc", desc).fluentPut("data", new JSONObject());
    }

    private JSONObject route(String path, Map<String, String> p, JSONObject session) throws Exception {
        switch (path) {
            case "/app/user/sms.htm": {
                String code = session.getString("imageCode");
                if (code == null || !code.equalsIgnoreCase(p.getOrDefault("pictureCode", ""))) {
                    return error(4003, "图形验证码错误");
                }
                session.remove("imageCode");
                return sendSms(base64Phone(p.get("phone")));
            }
            case "/app/user/regist.htm": {
                String phone = p.getOrDefault("phone", "");
                if (userBy("phone", phone) != null) {
                    return error(4002, "该手机号已注册");
                }
                if (!checkSms(phone, p.get("validateCode"))) {
                    return error(4004, "验证码错误");
                }
                String id = String.valueOf(nextId++);
                JSONObject u = new JSONObject().fluentPut("id", Integer.valueOf(id)).fluentPut("phone", phone)
                        .fluentPut("password", p.get("password")).fluentPut("nickName", "").fluentPut("icon", "/avatar/1.png")
                        .fluentPut("birth", "").fluentPut("gender", 0).fluentPut("yxId", md5(id).substring(0, 24))
                        .fluentPut("yxToken", md5("token" + id)).fluentPut("realNameStatus", -1).fluentPut("signStatus", 0)
                        .fluentPut("fb", 0).fluentPut("money", 0).fluentPut("university", new JSONArray())
                        .fluentPut("vipUntil", 0L).fluentPut("singleApplies", 0).fluentPut("lastSignDay", "")
                        .fluentPut("referral", p.get("referral"));
                users.add(u);
                return ok(null);
            }
            case "/app/user/login.htm": {
                JSONObject u = userBy("phone", p.get("phone"));
                if (u == null || !u.getString("password").equals(p.get("password"))) {
                    return error(4001, "手机号或密码错误");
                }
                String secretKey = md5(UUID.randomUUID().toString());
                session.put("secretKey", secretKey);
                session.put("userId", u.getString("id"));
                return ok(new JSONObject().fluentPut("secretKey", secretKey).fluentPut("user", publicUser(u))
                        .fluentPut("yxToken", u.getString("yxToken")));
            }
            case "/app/user/findPwdStep1.htm": {
                String phone = base64Phone(p.get("phone"));
                if (!checkSms(phone, p.get("validateCode"))) {
                    return error(4004, "验证码错误");
                }
                session.put("findPwdPhone", phone);
                return ok(null);
            }
            case "/app/user/findPwdStep2.htm": {
                JSONObject u = userBy("phone", session.getString("findPwdPhone"));
                if (u == null) {
                    return error(4006, "请先验证手机号");
                }
                u.put("password", p.get("password"));
                session.remove("findPwdPhone");
                return ok(null);
            }
            default:
        }
        JSONObject me = userBy("id", session.getString("userId"));
        if (me == null) {
            return error(403, "请先登录");
        }
        String myId = me.getString("id");
        switch (path) {
            case "/app/user/check.htm":
                return ok(null);
            case "/app/user/logout.htm":
                session.remove("userId");
                session.put("secretKey", "");
                return ok(null);
            case "/app/user/fill.htm":
                me.put("nickName", p.get("nickName"));
                me.put("birth", p.get("birth"));
                me.put("gender", Integer.valueOf(p.get("gender")));
                return ok(new JSONObject().fluentPut("user", publicUser(me)));
            case "/app/user/info.htm":
                return ok(new JSONObject().fluentPut("user", publicUser(me)));
            case "/app/user/change.htm": {
                String prop = p.getOrDefault("propName", "");
                if (!prop.matches("icon|nickName|birth|gender")) {
                    return error(4007, "不能修改该项");
                }
                me.put(prop, prop.equals("gender") ? (Object) Integer.valueOf(p.get("value")) : p.get("value"));
                return ok(new JSONObject().fluentPut("user", publicUser(me)));
            }
            case "/app/user/changePwdStep1.htm":
                return sendSms(me.getString("phone"));
            case "/app/user/changePwdStep2.htm":
                if (!checkSms(me.getString("phone"), p.get("validateCode"))) {
                    return error(4004, "验证码错误");
                }
                session.put("changePwd", true);
                return ok(null);
            case "/app/user/changePwdStep3.htm":
                if (!session.getBooleanValue("changePwd")) {
                    return error(4006, "请先验证手机号");
                }
                me.put("password", p.get("newPassword"));
                session.remove("changePwd");
                return ok(null);
            case "/app/user/signIn.htm":
                if (today().equals(me.getString("lastSignDay"))) {
                    return error(4005, "今天已经签到过了");
                }
                me.put("lastSignDay", today());
                me.put("fb", me.getIntValue("fb") + 1);
                addFlow(me, "fb", 1, 1, "每日签到", now());
                return ok(null);
            case "/app/im/search.htm":
                return search(p, me);
            case "/datas/school.htm":
                return ok(new JSONObject().fluentPut("schools", page(filter(schools, p, "provinceId", "cityId"), p)));
            case "/datas/college.htm":
                return ok(new JSONObject().fluentPut("colleges", page(filter(colleges, p, "schoolId"), p)));
            case "/app/im/userInfoByYxId.htm":
            case "/app/im/userInfo.htm": {
                JSONObject u = path.endsWith("ByYxId.htm") ? userBy("yxId", p.get("yxId")) : userBy("id", p.get("id"));
                return u == null ? error(4044, "用户不存在") : ok(findUser(u));
            }
            case "/app/im/chatList.htm": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> chat : chats.entrySet()) {
                    String[] pair = chat.getKey().split("-");
                    if (pair[0].equals(myId) || pair[1].equals(myId)) {
                        String other = pair[0].equals(myId) ? pair[1] : pair[0];
                        list.add(findUser(userBy("id", other)).fluentPut("status", status(myId, other)));
                    }
                }
                return ok(new JSONObject().fluentPut("pageDatas", list));
            }
            case "/app/im/chatStatus.htm":
                return ok(new JSONObject().fluentPut("status", status(myId, p.get("userId"))));
            case "/app/im/v2/apply.htm":
                return apply(me, userBy("id", p.get("to")), p.getOrDefault("message", ""));
            case "/app/im/v2/agree.htm":
            case "/app/im/v2/reject.htm": {
                JSONObject other = userBy("id", p.get("to"));
                JSONObject chat = other == null ? null : chats.get(pairKey(myId, other.getString("id")));
                if (chat == null || status(myId, other.getString("id")) != 1 || !chat.getString("applicant").equals(other.getString("id"))) {
                    return error(4029, "没有待处理的申请");
                }
                boolean agree = path.contains("agree");
                chat.put("status", agree ? 2 : 3);
                if (agree) {
                    addFlow(me, "point", 1, 1, "接受咨询", now()).fluentPut("status", 0);
                }
                card(me, other, agree ? 2 : 3, "");
                return ok(null);
            }
            case "/app/im/v2/close.htm": {
                JSONObject other = userBy("id", p.get("to"));
                int status = other == null ? 0 : status(myId, other.getString("id"));
                if (status != 1 && status != 2) {
                    return error(4030, "对话不存在或已关闭");
                }
                chats.get(pairKey(myId, other.getString("id"))).put("status", 4);
                card(me, other, 4, "");
                return ok(null);
            }
            case "/app/im/complaint.htm":
                if (userBy("id", p.get("to")) == null) {
                    return error(4044, "用户不存在");
                }
                complaints.add(new JSONObject().fluentPut("from", myId).fluentPut("to", p.get("to")).fluentPut("content", p.get("content")));
                return ok(null);
            case "/app/feedback.htm":
                feedbacks.add(new JSONObject().fluentPut("from", myId).fluentPut("message", p.get("message")));
                return ok(null);
            case "/app/account/summery.htm":
                return ok(new JSONObject().fluentPut("fb", me.getIntValue("fb")).fluentPut("isVip", isVip(me))
                        .fluentPut("money", me.getIntValue("money")).fluentPut("point", sumFlows(me, "point", 1, 0))
                        .fluentPut("totalMoney", sumFlows(me, "money", 1, 0)).fluentPut("todayPoint", sumFlows(me, "point", 1, now() - DAY))
                        .fluentPut("totalPoint", sumFlows(me, "point", 1, 0)).fluentPut("yesterdayMoney", yesterdayMoney(me))
                        .fluentPut("signIned", today().equals(me.getString("lastSignDay"))));
            case "/app/account/balance.htm":
                return ok(new JSONObject().fluentPut("balance", me.getIntValue("money")));
            case "/app/account/fbCount.htm":
                return ok(new JSONObject().fluentPut("fbCount", me.getIntValue("fb")));
            case "/app/account/pointSummery.htm":
                return ok(new JSONObject().fluentPut("todayPoint", sumFlows(me, "point", 1, now() - DAY))
                        .fluentPut("totalPoint", sumFlows(me, "point", 1, 0)).fluentPut("totalMoney", sumFlows(me, "money", 1, 0))
                        .fluentPut("yesterdayMoney", yesterdayMoney(me)));
            case "/app/account/moneyFlow.htm":
            case "/app/account/fbFlow.htm":
            case "/app/account/pointFlow.htm":
                return flowPage(me, path.substring(13, path.indexOf("Flow")), p);
            case "/app/account/withdrawFailedReason.htm":
                for (JSONObject f : flows) {
                    if (f.getString("id").equals(p.get("moneyFlowId")) && f.getString("userId").equals(myId) && f.getIntValue("type") == 2) {
                        return ok(new JSONObject().fluentPut("reason", f.getString("reason")));
                    }
                }
                return error(4045, "记录不存在");
            case "/app/account/withdraw.htm": {
                int money = Integer.parseInt(p.getOrDefault("money", "0"));
                if (money > me.getIntValue("money")) {
                    return error(4041, "余额不足");
                }
                if (me.getIntValue("realNameStatus") != 2) {
                    return error(4042, "未实名认证");
                }
                me.put("money", me.getIntValue("money") - money);
                addFlow(me, "money", 0, money, "提现", now()).fluentPut("alipay", p.get("alipay"));
                return ok(null);
            }
            case "/app/pay/vip.htm": {
                int plan = Integer.parseInt(p.getOrDefault("id", "0"));
                if (plan < 1 || plan >= PLANS.length) {
                    return error(4050, "没有该套餐");
                }
                String code = "BC" + now() + random.nextInt(1000);
                JSONObject optional = new JSONObject().fluentPut("orderIdentifier", "VIP" + plan)
                        .fluentPut("orderType", plan).fluentPut("userId", Integer.valueOf(myId));
                bills.put(code, new JSONObject().fluentPut("userId", myId).fluentPut("plan", plan).fluentPut("status", 0));
                return ok(new JSONObject().fluentPut("bilCode", code).fluentPut("money", PLANS[plan][0])
                        .fluentPut("optional", optional.toJSONString()));
            }
            case "/app/pay/status.htm": {
                JSONObject bill = bills.get(p.get("billCode"));
                if (bill == null || !bill.getString("userId").equals(myId)) {
                    return error(4051, "订单不存在");
                }
                return ok(new JSONObject().fluentPut("status", bill.getIntValue("status")));
            }
            default:
                return error(404, "no such api: " + path);
        }
    }

    private JSONObject apply(JSONObject me, JSONObject other, String message) {
        if (other == null || other == me) {
            return error(4044, "用户不存在");
        }
        int status = status(me.getString("id"), other.getString("id"));
        if (status == 1 || status == 2) {
            return error(4025, "已经申请过了");
        }
        int appliedToday = 0;
        for (JSONObject chat : chats.values()) {
            if (chat.getString("applicant").equals(me.getString("id")) && now() - chat.getLongValue("time") < DAY) {
                appliedToday++;
            }
        }
        if (appliedToday >= DAILY_APPLY_LIMIT) {
            return error(4026, "今日申请次数超限");
        }
        if (!isVip(me)) {
            if (me.getIntValue("singleApplies") > 0) {
                me.put("singleApplies", me.getIntValue("singleApplies") - 1);
            } else if (me.getIntValue("fb") > 0) {
                me.put("fb", me.getIntValue("fb") - 1);
                addFlow(me, "fb", 0, 1, "申请咨询", now());
            } else {
                return error(4028, "繁币不足");
            }
        }
        chats.put(pairKey(me.getString("id"), other.getString("id")), new JSONObject()
                .fluentPut("status", 1).fluentPut("applicant", me.getString("id")).fluentPut("time", now()));
        card(me, other, 1, message);
        return ok(null);
    }

    private void card(JSONObject from, JSONObject to, int type, String msg) {
        if (cards != null) {
            cards.onCard(from.getString("yxId"), to.getString("yxId"), new JSONObject().fluentPut("currTime", now())
                    .fluentPut("fromUserId", from.getLongValue("id")).fluentPut("vansseType", type).fluentPut("msg", msg).toJSONString());
        }
    }

    private static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }

    private int status(String a, String b) {
        JSONObject chat = chats.get(pairKey(a, b));
        if (chat == null) {
            return 0;
        }
        if (chat.getIntValue("status") == 1 && now() - chat.getLongValue("time") > APPLY_EXPIRES) {
            chat.put("status", 6);
        }
        return chat.getIntValue("status");
    }

    private boolean isVip(JSONObject u) {
        return u.getLongValue("vipUntil") > now();
    }

    private JSONObject sendSms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[server] SMS to " + phone + ": " + code);
        return ok(null);
    }

    private boolean checkSms(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private static String base64Phone(String raw) {
        try {
            return new String(Base64.getMimeDecoder().decode(raw.trim()), StandardCharsets.UTF_8).trim();
        } catch (RuntimeException e) {
            return raw;
        }
    }

    private JSONObject userBy(String key, String value) {
        for (JSONObject u : users) {
            if (value != null && value.equals(u.getString(key))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject publicUser(JSONObject u) {
        JSONObject pub = new JSONObject();
        for (String key : new String[]{"id", "nickName", "phone", "birth", "gender", "yxId", "realNameStatus", "signStatus"}) {
            pub.put(key, u.get(key));
        }
        String icon = u.getString("icon");
        pub.put("icon", icon != null && icon.startsWith("/") ? base() + icon : icon);
        return pub;
    }

    private JSONObject findUser(JSONObject u) {
        boolean online = false;
        for (JSONObject session : sessions.values()) {
            online |= u.getString("id").equals(session.getString("userId"));
        }
        return new JSONObject().fluentPut("isOnline", online)
                .fluentPut("user", publicUser(u)).fluentPut("university", u.getJSONArray("university"));
    }

    private void fillUniversity(JSONObject u, JSONObject uni, int index) {
        JSONObject school = byId(schools, uni.getIntValue("schoolId"));
        uni.put("id", u.getIntValue("id") * 10 + index);
        uni.put("userId", u.getIntValue("id"));
        uni.put("schoolName", school.getString("name"));
        uni.put("provinceId", school.getIntValue("provinceId"));
        uni.put("provinceName", school.getString("provinceName"));
        uni.put("cityId", school.getIntValue("cityId"));
        uni.put("cityName", school.getString("cityName"));
        uni.put("collegeName", byId(colleges, uni.getIntValue("collegeId")).getString("name"));
        uni.put("educationText", EDUCATIONS[uni.getIntValue("education")]);
        uni.put("batchText", BATCHES[uni.getIntValue("batch")]);
    }

    private static JSONObject byId(JSONArray list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean set(Map<String, String> p, String key) {
        String v = p.get(key);
        return v != null && !v.isEmpty() && !v.equals("-1");
    }

    private static List<Object> filter(JSONArray list, Map<String, String> p, String... keys) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean match = true;
            for (String key : keys) {
                match &= !set(p, key) || p.get(key).equals(list.getJSONObject(i).getString(key));
            }
            if (match) {
                out.add(list.get(i));
            }
        }
        return out;
    }

    private static JSONObject page(List<Object> all, Map<String, String> p) {
        int size = set(p, "pageSize") ? Integer.parseInt(p.get("pageSize")) : 20;
        int page = set(p, "page") ? Integer.parseInt(p.get("page")) : 1;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new JSONObject().fluentPut("pageDatas", new JSONArray(all.subList(from, Math.min(all.size(), from + size))))
                .fluentPut("totalPages", (all.size() + size - 1) / size).fluentPut("currentPage", page);
    }

    private JSONObject search(Map<String, String> p, JSONObject me) {
        String keyword = p.getOrDefault("keyword", "");
        List<Object> found = new ArrayList<>();
        for (JSONObject u : users) {
            JSONArray unis = u.getJSONArray("university");
            if (unis.isEmpty() || u == me) {
                continue;
            }
            boolean verified = false;
            for (int i = 0; i < unis.size(); i++) {
                verified |= unis.getJSONObject(i).getIntValue("status") == 2;
            }
            if (set(p, "auth") && (p.get("auth").equals("1")) != verified) {
                continue;
            }
            boolean match = false;
            for (int i = 0; i < unis.size() && !match; i++) {
                JSONObject uni = unis.getJSONObject(i);
                match = keyword.isEmpty() || u.getString("nickName").contains(keyword) || uni.getString("schoolName").contains(keyword)
                        || uni.getString("collegeName").contains(keyword) || uni.getString("profession").contains(keyword);
                for (String key : new String[]{"provinceId", "cityId", "schoolId", "collegeId", "education", "batch", "graduate"}) {
                    match &= !set(p, key) || p.get(key).equals(uni.getString(key));
                }
            }
            if (match) {
                found.add(findUser(u));
            }
        }
        return ok(page(found, p));
    }

    private JSONObject addFlow(JSONObject u, String kind, int type, int amount, String comment, long time) {
        JSONObject f = new JSONObject().fluentPut("id", flows.size() + 1).fluentPut("userId", u.getString("id"))
                .fluentPut("kind", kind).fluentPut("type", type).fluentPut(kind.equals("money") ? "money" : "count", amount)
                .fluentPut("comment", comment).fluentPut("gmtCreate", time).fluentPut("gmtUpate", time).fluentPut("dr", 0)
                .fluentPut("status", 0).fluentPut("price", 0);
        flows.add(f);
        return f;
    }

    private int sumFlows(JSONObject u, String kind, int type, long since) {
        int sum = 0;
        for (JSONObject f : flows) {
            if (f.getString("userId").equals(u.getString("id")) && f.getString("kind").equals(kind) && f.getIntValue("type") == type
                    && f.getLongValue("gmtCreate") >= since) {
                sum += f.getIntValue(kind.equals("money") ? "money" : "count");
            }
        }
        return sum;
    }

    private int yesterdayMoney(JSONObject u) {
        return sumFlows(u, "money", 1, now() - 2 * DAY) - sumFlows(u, "money", 1, now() - DAY);
    }

    private JSONObject flowPage(JSONObject me, String kind, Map<String, String> p) {
        int count = set(p, "count") ? Integer.parseInt(p.get("count")) : 20;
        long before = set(p, "timeBefore") ? Long.parseLong(p.get("timeBefore")) : Long.MAX_VALUE;
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : flows) {
            if (f.getString("userId").equals(me.getString("id")) && f.getString("kind").equals(kind) && f.getLongValue("gmtCreate") < before) {
                mine.add(f);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate")));
        return ok(new JSONObject().fluentPut("pageData", new JSONArray(new ArrayList<Object>(mine.subList(0, Math.min(count, mine.size()))))));
    }

    private byte[] imageCodePng(JSONObject session) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        synchronized (this) {
            session.put("imageCode", code.toString());
        }
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(0x2B8BE8));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(code.toString(), 12, 23);
        g.dispose();
        return png(image);
    }

    private static byte[] avatarPng(String path) throws IOException {
        int n = Math.abs(path.hashCode());
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 8) / 8f, 0.5f, 0.9f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: prints its base URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.out.println("FanshiServer at " + new FanshiServer().start().base());
    }
}
