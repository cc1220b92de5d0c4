// Stand-in for the product's cloud server and the MiFi box's web API (not served): one loopback HTTP server with in-memory state.
package com.car.wifi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    public static class User {
        public String phone, password, token, mifiId = "";
        public final List<long[]> behaviors = new ArrayList<>();

        public User(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    public static class Trip {
        public String id, beginPosition, endPosition;
        public long beginTime, endTime;
        public double distance;
        public final List<double[]> points = new ArrayList<>();
    }

    public static class Device {
        public String mifiId, imsi, iccid, owner, type, startDate;
        public int trailSwitch = 1, efSwitch, infoSource, threshold = 90;
        public double total;
        public final List<long[]> usage = new ArrayList<>();
        public final List<Trip> trips = new ArrayList<>();

        public Device(String mifiId, String imsi, String iccid) {
            this.mifiId = mifiId;
            this.imsi = imsi;
            this.iccid = iccid;
        }
    }

    public static class Box {
        public String mifiId = "860012345678901", imsi = "460001234567890", iccid = "89860012345678901234";
        public String fVer = "I901L_R_B1234L5", uVer = "UB1234L2", sysVer = "L1860C_4G_ITON";
        public String ssid, pwd, fm, gps, rFlag = "0", mobId, svrAddr, cardInfo = "", network = "4G";
        public Map<String, String> apn;
        public int sigStrength = 4, numPhone = 1, reboots;
        public List<Double> stations = new ArrayList<>(Arrays.asList(87.6, 89.9, 91.5, 93.7, 97.4, 101.8, 103.9, 106.1));
        public long usage, reported, dlSize;
        public int dlStatus = NO_JOB;
        public boolean off, fmSearchFails;

        void factory() {
            ssid = "iton-" + mifiId.substring(mifiId.length() - 4);
            pwd = "12345678";
            fm = "89.5";
            gps = "1";
            apn = new HashMap<>();
            apn.put("type", "0");
        }
    }

    static final int NO_JOB = -2, FAILED = -3, RUNNING = 0, STOPPED = -1;
    static final String TOKEN = "itonCarFiToken", SKIP = "***1*2*3***";
    static final Set<String> RAW = new TreeSet<>(Arrays.asList("mifi_id", "mob_id", "MIFICFG", "APNCFG", "firmURL", "ubootURL"));
    static final Map<String, Integer> PERIODS = new HashMap<>();
    static final Map<String, String[]> PAGES = new HashMap<>();

    static {
        PERIODS.put("month", 1);
        PERIODS.put("quarter", 3);
        PERIODS.put("halfYear", 6);
        PERIODS.put("year", 12);
        PAGES.put("FAQ", new String[]{"常见问题", "FAQ"});
        PAGES.put("contact_android", new String[]{"联系客服", "Contact us"});
        PAGES.put("purchase", new String[]{"购买", "Purchase"});
        PAGES.put("disclaimer", new String[]{"免责声明", "Disclaimer"});
        PAGES.put("function", new String[]{"功能介绍", "Functions"});
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map<String, Object>> tariffs = new ArrayList<>();
    public final Box box = new Box();
    public String firm = "I901L_R_B1234L6", uboot = "UB1234L3", app = "1.6.0", wFlag = "0";
    public long logoUpdateTime = System.currentTimeMillis();
    public byte[] logo;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Route> cloud = new HashMap<>(), boxApi = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private int tripIds;

    interface Route {
        Object run(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        Fail(String code) { super(code, null, false, false); }
    }

    static class Bin {
        final byte[] data;
        final String type;

        Bin(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static class Req {
        String method, path, rest = "";
        Map<String, String> query = new HashMap<>();
        JsonObject json = new JsonObject();
        boolean form;
        HttpExchange exchange;

        String param(String k) { String v = query.get(k); return v == null ? "" : v.trim(); }
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.box.factory();
        s.devices.put(s.box.mifiId, new Device(s.box.mifiId, s.box.imsi, s.box.iccid));
        s.files.put(fw(s.firm), blob(s.firm, 300000));
        s.files.put(fw(s.uboot), blob(s.uboot, 60000));
        s.files.put(apk(s.app), blob(s.app, 4096));
        s.files.put("/download/welcome_0.png", picture(480, 800, 200));
        s.logo = picture(480, 800, (int) (s.logoUpdateTime % 360));
        s.routes();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String cloudUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/app"; }

    public String boxUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/webapp"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized Trip addTrip(String mifiId, String from, String to, double[]... points) {
        Trip t = new Trip();
        t.id = String.valueOf(++tripIds);
        t.beginPosition = from;
        t.endPosition = to;
        t.points.addAll(Arrays.asList(points));
        t.beginTime = (long) points[0][2];
        t.endTime = (long) points[points.length - 1][2];
        for (int i = 1; i < points.length; i++) {
            t.distance += metres(points[i - 1], points[i]);
        }
        devices.get(mifiId).trips.add(t);
        return t;
    }

    public synchronized void addUsage(long bytes) {
        box.usage += bytes;
        Device d = devices.get(box.mifiId);
        if (d != null) {
            d.usage.add(new long[]{System.currentTimeMillis(), bytes});
        }
    }

    private void routes() {
        cloud.put("/user/login", r -> {
            User u = user(r.param("phone"));
            if (!u.password.equals(r.param("password"))) throw new Fail("1300");
            if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
            return object("phone", u.phone, "itonCarFiToken", u.token, "mifi_id", u.mifiId, "description", "");
        });
        cloud.put("/user/verifyCode", r -> {
            String phone = need(r, "phone");
            boolean register = Boolean.parseBoolean(r.param("register"));
            if (register == users.containsKey(phone)) throw new Fail(register ? "1400" : "1500");
            issueCode(phone, "verify code");
            return done();
        });
        cloud.put("/user/register", r -> {
            String phone = need(r, "phone"), password = need(r, "password");
            if (users.containsKey(phone)) throw new Fail("1400");
            if (!"en".equals(r.param("language"))) useCode(phone, r.param("verifyCode"));
            users.put(phone, new User(phone, password));
            return done();
        });
        cloud.put("/user/password", r -> {
            User u = user(r.param("phone"));
            String password = need(r, "password");
            useCode(u.phone, r.param("verifyCode"));
            u.password = password;
            u.token = null;
            return done();
        });
        cloud.put("/user/forgetPassword", r -> {
            issueCode(user(r.param("phone")).phone, "reset mail, code");
            return done();
        });
        cloud.put("/user/modifyPassword", r -> {
            User u = user(r.param("phone"));
            if (!u.password.equals(r.param("originalPassword"))) throw new Fail("1300");
            u.password = need(r, "newPassword");
            return done();
        });
        cloud.put("/user/behavior", r -> {
            User u = user(r.param("phone"));
            JsonArray list = r.json.getAsJsonArray("behaviors");
            if (list == null) throw new Fail("1100");
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                u.behaviors.add(new long[]{o.get("code").getAsLong(), o.get("time").getAsLong()});
            }
            return done();
        });
        cloud.put("/startUp/startImage", r -> {
            long t = r.param("updateTime").isEmpty() ? 0 : Long.parseLong(r.param("updateTime"));
            boolean same = logo == null || t == logoUpdateTime;
            return object("updateTime", same ? 0 : logoUpdateTime, "imageUrl", same ? "" : "/startUp/logo.png");
        });
        cloud.put("/startUp/logo.png", r -> logo == null ? null : new Bin(logo, "image/png"));
        cloud.put("/user/checkCarFi", r -> {
            auth(r, TOKEN);
            Device d = device(r.param("mifi_id"));
            return object("phone", d.owner == null ? "" : d.owner, "description", "");
        });
        cloud.put("/deviceinfo/buylink", r ->
                object("url", cloudUrl() + "/html/purchase_" + ("en".equals(r.param("language")) ? "en" : "0") + ".html"));
        cloud.put("/user/bindDevice", r -> {
            User u = mine(auth(r, TOKEN), r.param("phone"));
            Device d = device(r.param("mifi_id"));
            if (d.owner != null && !d.owner.equals(u.phone)) throw new Fail("2600");
            if (!u.mifiId.isEmpty() && !u.mifiId.equals(d.mifiId)) throw new Fail("2500");
            if (!r.param("imsi").isEmpty()) d.imsi = r.param("imsi");
            if (!r.param("iccid").isEmpty()) d.iccid = r.param("iccid");
            d.owner = u.phone;
            u.mifiId = d.mifiId;
            return done();
        });
        cloud.put("/user/unbindDevice", r -> {
            User u = mine(auth(r, TOKEN), r.param("phone"));
            Device d = device(r.param("mifi_id"));
            if (!u.phone.equals(d.owner)) throw new Fail("1600");
            d.owner = null;
            u.mifiId = "";
            return done();
        });
        cloud.put("/flowInfo/flowInfo", r -> {
            User u = auth(r, TOKEN);
            String id = r.param("mifi_id");
            if (id.isEmpty() && u != null) id = u.mifiId;
            if (id.isEmpty()) throw new Fail("1600");
            return flow(owned(u, id));
        });
        cloud.put("/flowInfo/config", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            if (r.method.equals("POST") || r.method.equals("PUT")) {
                if (d.infoSource != 0) throw new Fail("1800");
                double total = Double.parseDouble(r.param("totoal_flow"));
                int threshold = (int) Double.parseDouble(r.param("monitor_threshold"));
                if (!PERIODS.containsKey(r.param("type")) || day(r.param("start_date")) == null || total < 0
                        || threshold < 0 || threshold > 100) throw new Fail("1100");
                d.total = total;
                d.threshold = threshold;
                d.type = r.param("type");
                d.startDate = r.param("start_date");
            }
            return config(d);
        });
        cloud.put("/trailInfo/list", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            Calendar c = day(r.param("start_date"));
            if (c == null) throw new Fail("1100");
            c.add(Calendar.DATE, 1);
            long end = c.getTimeInMillis() / 1000;
            List<Trip> found = new ArrayList<>();
            for (Trip t : d.trips) if (t.beginTime < end) found.add(t);
            found.sort(Comparator.comparingLong((Trip t) -> t.beginTime).reversed());
            int from = num(r, "from", 0);
            int max = num(r, "max", 5);
            List<Object> out = new ArrayList<>();
            for (int i = from; i < found.size() && i < from + max; i++) {
                Trip t = found.get(i);
                out.add(object("id", t.id, "beginTime", t.beginTime, "endTime", t.endTime, "beginPosition", t.beginPosition,
                        "endPosition", t.endPosition, "distance", t.distance,
                        "imageURL", cloudUrl() + "/trailInfo/image/" + t.id + ".png"));
            }
            return object("trails", out, "description", "");
        });
        cloud.put("/trailInfo/details/", r -> {
            User u = auth(r, "token");
            for (Device d : devices.values()) {
                for (Trip t : d.trips) {
                    if (!t.id.equals(r.rest)) continue;
                    owned(u, d.mifiId);
                    if (r.method.equals("DELETE")) {
                        d.trips.remove(t);
                        return done();
                    }
                    List<Object> out = new ArrayList<>();
                    for (double[] p : t.points) out.add(object("latitude", p[0], "longitude", p[1]));
                    return object("trails", out, "description", "");
                }
            }
            throw new Fail("1100");
        });
        cloud.put("/trailInfo/image/", r -> {
            for (Device d : devices.values())
                for (Trip t : d.trips) if (r.rest.equals(t.id + ".png")) return new Bin(map(t), "image/png");
            return null;
        });
        cloud.put("/deviceinfo/trailSwitch", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            if (!r.param("state").isEmpty()) d.trailSwitch = Integer.parseInt(r.param("state"));
            return object("state", d.trailSwitch, "description", "");
        });
        cloud.put("/deviceinfo/efSwitch", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            d.efSwitch = Integer.parseInt(r.param("state"));
            return object("state", d.efSwitch);
        });
        cloud.put("/versionInfo/update", r -> object("firm", firm, "firmSize", size(fw(firm)), "firmURL", url(fw(firm)),
                "uboot", uboot, "ubootSize", size(fw(uboot)), "ubootURL", url(fw(uboot)),
                "app", app, "appURL", url(apk(app)), "w_flag", wFlag, "description", ""));
        cloud.put("/html/", r -> {
            int i = r.rest.lastIndexOf('_');
            String[] titles = i < 0 ? null : PAGES.get(r.rest.substring(0, i));
            String lang = i < 0 ? "" : r.rest.substring(i + 1);
            if (titles == null || !(lang.equals("0.html") || lang.equals("en.html"))) return null;
            String title = titles[lang.equals("en.html") ? 1 : 0];
            return new Bin(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        cloud.put("/tariffInfo/tariffInfos", r -> {
            int page = num(r, "cur_page", 1);
            int size = num(r, "page_size", 100);
            int from = Math.min((page - 1) * size, tariffs.size());
            return object("totalPage", (tariffs.size() + size - 1) / size, "nowPage", page,
                    "data", tariffs.subList(from, Math.min(from + size, tariffs.size())));
        });
        cloud.put("/trailInfo/trailInfosByLastDay", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            long last = -1;
            for (Trip t : d.trips) last = Math.max(last, t.beginTime);
            if (last < 0) throw new Fail("1000");
            String date = date(last);
            List<Trip> found = new ArrayList<>();
            for (Trip t : d.trips) if (date(t.beginTime).equals(date)) found.add(t);
            return object("date", date, "data", points(found));
        });
        cloud.put("/trailInfo/trailInfos", r -> {
            List<Trip> found = between(owned(auth(r, TOKEN), r.param("mifi_id")), r);
            if (found.isEmpty()) throw new Fail("1000");
            return object("data", points(found));
        });
        cloud.put("/trailInfo/dates", r -> {
            Set<String> days = new TreeSet<>(Comparator.reverseOrder());
            for (Trip t : owned(auth(r, TOKEN), r.param("mifi_id")).trips) days.add(date(t.beginTime));
            List<Object> out = new ArrayList<>();
            for (String day : days) out.add(object("date", day));
            return out;
        });
        cloud.put("/trailInfo/getElectFences", r -> {
            Trip last = null;
            for (Trip t : owned(auth(r, TOKEN), r.param("mifi_id")).trips) if (last == null || t.beginTime > last.beginTime) last = t;
            if (last == null) throw new Fail("1000");
            return object("data", points(new ArrayList<>(Collections.singletonList(last))));
        });
        cloud.put("/trailInfo/delete", r -> {
            Device d = owned(auth(r, TOKEN), r.param("mifi_id"));
            d.trips.removeAll(between(d, r));
            return done();
        });
        cloud.put("/setFM", r -> {
            Map<?, ?> res = (Map<?, ?>) runBox(boxApi.get("/setFM.asp"), r);
            if (!Integer.valueOf(1).equals(res.get("code"))) throw new Fail("1100");
            return done();
        });

        Route bind = r -> {
            String mob = r.param("mob_id");
            if (!mob.isEmpty() && box.mobId != null && !box.mobId.equals(mob)) return reply(0, "绑定失败，该Mi-Fi已被其他用户绑定");
            boolean first = box.mobId == null;
            if (!mob.isEmpty()) box.mobId = mob;
            if (!r.param("svr_addr").isEmpty()) box.svrAddr = r.param("svr_addr");
            return reply(1, gson.toJson(object("mifi_id", box.mifiId, "imsi", box.imsi, "iccid", box.iccid, "ssid", box.ssid,
                    "pwd", box.pwd, "fm", box.fm, "f_ver", box.fVer, "u_ver", box.uVer, "sys_ver", box.sysVer,
                    "r_flag", box.rFlag, "is_first_bind", first ? "1" : "0")));
        };
        boxApi.put("/bindMifi.asp", bind);
        boxApi.put("/loginMifi.asp", bind);
        boxApi.put("/getBaseInfo.asp", r -> {
            long delta = box.usage - box.reported;
            box.reported = box.usage;
            boolean sim = box.imsi.length() >= 5;
            return reply(1, object("sig_strength", sim ? box.sigStrength : 0, "card_info", box.cardInfo,
                    "card_status", sim ? 3 : 0, "num_phone", box.numPhone, "use_flow", String.valueOf(delta),
                    "plmn", sim ? box.imsi.substring(0, 5) : "", "network", sim ? box.network : "NO SERVICE"));
        });
        boxApi.put("/setMifi.asp", r -> {
            String cfg = unbase64(r.param("MIFICFG"));
            int i = cfg.lastIndexOf("&pwd=");
            if (!cfg.startsWith("ssid=") || i < 5) return reply(0, "");
            String ssid = cfg.substring(5, i), pwd = cfg.substring(i + 5);
            if (ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > 32 || pwd.length() < 8 || pwd.length() > 63)
                return reply(0, "");
            box.ssid = ssid;
            box.pwd = pwd;
            return reply(1, "");
        });
        boxApi.put("/setFM.asp", r -> {
            double f = Double.parseDouble(r.param("frequency"));
            if (f < 87.5 || f > 108) return reply(0, "");
            box.fm = r.param("frequency");
            return reply(1, box.fm);
        });
        boxApi.put("/serchFM.asp", r -> {
            if (box.fmSearchFails) return reply(0, "");
            List<Double> all = new ArrayList<>();
            for (int k = 875; k <= 1080; k++) all.add(k / 10.0);
            all.sort(Comparator.comparingDouble(f -> -gap(f)));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) sb.append(i == 0 ? "" : ",").append(String.format(Locale.US, "%.1f", all.get(i)));
            return reply(1, sb.toString());
        });
        boxApi.put("/setAPN.asp", r -> {
            Map<String, String> cfg = new HashMap<>();
            for (String pair : unbase64(r.param("APNCFG")).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) cfg.put(pair.substring(0, i), pair.substring(i + 1));
            }
            String type = cfg.get("type");
            if (!"0".equals(type) && !("1".equals(type) && cfg.get("apn_name") != null && !cfg.get("apn_name").isEmpty()))
                return reply(0, "");
            box.apn = cfg;
            return reply(1, "");
        });
        boxApi.put("/gpsSwitch.asp", r -> {
            String v = r.query.containsKey("switch") ? r.param("switch") : r.param("state");
            if (!v.equals("0") && !v.equals("1")) return reply(0, "");
            box.gps = v;
            Device d = devices.get(box.mifiId);
            if (d != null) d.trailSwitch = Integer.parseInt(v);
            return reply(1, "");
        });
        boxApi.put("/resetSwitch.asp", r -> {
            box.rFlag = "0";
            return reply(1, "");
        });
        boxApi.put("/reboot.asp", r -> {
            box.reboots++;
            return reply(1, "");
        });
        boxApi.put("/defultset.asp", r -> {
            String mob = r.param("mob_id");
            if (!mob.isEmpty() && box.mobId != null && !box.mobId.equals(mob)) return reply(0, "");
            box.factory();
            box.rFlag = "1";
            box.mobId = null;
            return reply(1, "");
        });
        boxApi.put("/download.asp", r -> {
            String[] urls = {r.param("firmURL"), r.param("ubootURL")};
            boolean any = false;
            for (String u : urls) any |= !u.isEmpty() && !u.equals(SKIP);
            if (!any || box.dlStatus == RUNNING) return reply(0, "");
            box.dlStatus = RUNNING;
            box.dlSize = 0;
            Thread t = new Thread(() -> fetch(urls), "stub-box-download");
            t.setDaemon(true);
            t.start();
            return reply(1, "");
        });
        boxApi.put("/readfilesize.asp", r -> box.dlStatus == NO_JOB || box.dlStatus == FAILED ? reply(0, "")
                : reply(1, object("status", box.dlStatus, "filesize", box.dlSize)));
        boxApi.put("/heartbeat.asp", r -> box.mobId != null && box.mobId.equals(r.param("mob_id"))
                ? reply(1, object("mifi_id", box.mifiId)) : reply(0, ""));
    }

    private void fetch(String[] urls) {
        try {
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].isEmpty() || urls[i].equals(SKIP)) continue;
                HttpURLConnection c = (HttpURLConnection) new URL(urls[i]).openConnection();
                if (c.getResponseCode() != 200) throw new IOException(urls[i]);
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; Thread.sleep(40)) {
                        synchronized (this) {
                            box.dlSize += n;
                        }
                        addUsage(n);
                    }
                }
                String name = urls[i].substring(urls[i].lastIndexOf('/') + 1).replaceFirst("\\.bin$", "");
                synchronized (this) {
                    if (i == 0) box.fVer = name;
                    else box.uVer = name;
                }
            }
            synchronized (this) {
                box.dlStatus = STOPPED;
            }
        } catch (Exception e) {
            synchronized (this) {
                box.dlStatus = FAILED;
            }
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            Req r = parse(x);
            boolean isBox = r.path.startsWith("/webapp/");
            if (isBox && box.off) {
                x.close();
                return;
            }
            String p = isBox ? r.path.substring(7) : r.path;
            for (String pre : new String[]{"/app/", "/iton/", "/api/"}) {
                if (!isBox && p.startsWith(pre)) {
                    p = p.substring(pre.length() - 1);
                    break;
                }
            }
            Map<String, Route> table = isBox ? boxApi : cloud;
            Route route = table.get(p);
            for (String k : table.keySet()) {
                if (route == null && k.endsWith("/") && p.startsWith(k)) {
                    route = table.get(k);
                    r.rest = p.substring(k.length());
                }
            }
            Object out;
            synchronized (this) {
                if (route == null && !isBox && files.containsKey(p)) out = new Bin(files.get(p), "application/octet-stream");
                else if (route == null) out = null;
                else if (isBox) out = runBox(route, r);
                else out = runCloud(route, r);
            }
            if (out == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else if (out instanceof Bin) sendBin(x, (Bin) out);
            else send(x, 200, isBox ? "text/html" : "application/json; charset=utf-8",
                        gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object runBox(Route route, Req r) throws Exception {
        try {
            return route.run(r);
        } catch (IllegalArgumentException e) {
            return reply(0, "");
        }
    }

    private Object runCloud(Route route, Req r) throws Exception {
        try {
            Object res = route.run(r);
            return res == null || res instanceof Bin ? res : object("code", 1, "result", res);
        } catch (Fail f) {
            return object("code", 0, "result", object("description", f.getMessage()));
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            return object("code", 0, "result", object("description", "1100"));
        }
    }

    private Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        r.exchange = x;
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getRawPath();
        pairs(x.getRequestURI().getRawQuery(), r.query, false);
        byte[] body = readAll(x.getRequestBody());
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) {
            r.form = true;
            pairs(text, r.query, true);
        } else if (text.startsWith("{")) {
            r.json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.query.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return r;
    }

    private static void pairs(String s, Map<String, String> into, boolean form) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i), true);
            into.put(k, decode(i < 0 ? "" : pair.substring(i + 1), form || !RAW.contains(k)));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) { return i < s.length() && Character.digit(s.charAt(i), 16) >= 0; }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    private static void sendBin(HttpExchange x, Bin b) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
        }
        int len = b.data.length;
        if (from > 0 && from >= len) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(x, 416, b.type, new byte[0]);
        } else if (from > 0) {
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
            send(x, 206, b.type, Arrays.copyOfRange(b.data, from, len));
        } else {
            send(x, 200, b.type, b.data);
        }
    }

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) throw new Fail("1500");
        return u;
    }

    private User auth(Req r, String header) {
        if (r.form) return null;
        String t = r.exchange.getRequestHeaders().getFirst(header);
        for (User u : users.values()) if (t != null && t.equals(u.token)) return u;
        throw new Fail("1700");
    }

    private static User mine(User u, String phone) {
        if (u == null || !u.phone.equals(phone)) throw new Fail("1800");
        return u;
    }

    private Device device(String mifiId) {
        Device d = devices.get(mifiId);
        if (d == null) throw new Fail("1900");
        return d;
    }

    private Device owned(User u, String mifiId) {
        Device d = device(mifiId);
        if (u != null && !u.phone.equals(d.owner)) throw new Fail(d.owner == null ? "1600" : "1800");
        return d;
    }

    private static int num(Req r, String k, int def) { return r.param(k).isEmpty() ? def : Integer.parseInt(r.param(k)); }

    private static String need(Req r, String k) {
        if (r.param(k).isEmpty()) throw new Fail("1100");
        return r.param(k);
    }

    private void issueCode(String phone, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        System.out.println("StubServer " + what + " for " + phone + ": " + code);
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(verifyCodes.get(phone))) throw new Fail("1200");
        verifyCodes.remove(phone);
    }

    private Map<String, Object> flow(Device d) {
        long now = System.currentTimeMillis(), period = periodStart(d, now), month = monthStart(now).getTimeInMillis();
        long used = 0, inMonth = 0;
        for (long[] u : d.usage) {
            if (u[0] >= period) used += u[1];
            if (u[0] >= month) inMonth += u[1];
        }
        return object("totoal_flow", d.total, "used_flow", mb(used), "residue_flow", Math.max(0, d.total - mb(used)),
                "month_flow", mb(inMonth), "monitor_threshold", d.threshold, "description", "");
    }

    private Map<String, Object> config(Device d) {
        return object("totoal_flow", d.total, "type", d.type == null ? "month" : d.type,
                "start_date", d.startDate == null ? date(monthStart(System.currentTimeMillis()).getTimeInMillis() / 1000) : d.startDate,
                "monitor_threshold", d.threshold, "info_source", d.infoSource, "description", "");
    }

    private static long periodStart(Device d, long now) {
        Calendar c = d.type == null ? null : day(d.startDate);
        if (c == null) return monthStart(now).getTimeInMillis();
        Calendar next = (Calendar) c.clone();
        while (true) {
            next.add(Calendar.MONTH, PERIODS.get(d.type));
            if (next.getTimeInMillis() > now) return c.getTimeInMillis();
            c = (Calendar) next.clone();
        }
    }

    private static Calendar monthStart(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar day(String s) {
        String[] f = s == null ? new String[0] : s.split("-");
        if (f.length != 3) return null;
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()) - 1, Integer.parseInt(f[2].trim()));
            return c;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    private static double mb(long bytes) { return Math.round(bytes / 1048576.0 * 100) / 100.0; }

    private static List<Trip> between(Device d, Req r) {
        long from = Long.parseLong(r.param("startTime")), to = Long.parseLong(r.param("endTime"));
        List<Trip> out = new ArrayList<>();
        for (Trip t : d.trips) if (t.beginTime >= from && t.beginTime <= to) out.add(t);
        return out;
    }

    private static List<Object> points(List<Trip> trips) {
        trips.sort(Comparator.comparingLong(t -> t.beginTime));
        List<Object> out = new ArrayList<>();
        for (Trip t : trips) {
            for (int i = 0; i < t.points.size(); i++) {
                double[] p = t.points.get(i);
                out.add(object("latitude", p[0], "longitude", p[1], "currentTime", String.valueOf((long) p[2]),
                        "p_type", i == 0 ? "1" : i == t.points.size() - 1 ? "4" : "0"));
            }
        }
        return out;
    }

    private static double metres(double[] a, double[] b) {
        double la = Math.toRadians(b[0] - a[0]), lo = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(la / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(lo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private double gap(double f) {
        double g = Double.MAX_VALUE;
        for (double s : box.stations) g = Math.min(g, Math.abs(s - f));
        return g;
    }

    private static String unbase64(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static String fw(String name) { return "/download/" + name + ".bin"; }

    private static String apk(String version) { return "/download/car-wifi-" + version + ".apk"; }

    private String url(String path) { return files.containsKey(path) ? cloudUrl() + path : ""; }

    private long size(String path) { return files.containsKey(path) ? files.get(path).length : 0; }

    private static byte[] blob(String seed, int size) {
        byte[] b = new byte[size];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    private static byte[] picture(int w, int h, int hue) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue / 360f, 0.5f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 2 - w / 4, w / 2, w / 2);
        g.dispose();
        return png(img);
    }

    private static byte[] map(Trip t) throws IOException {
        int w = 200, h = 120;
        double minLa = 90, maxLa = -90, minLo = 180, maxLo = -180;
        for (double[] p : t.points) {
            minLa = Math.min(minLa, p[0]);
            maxLa = Math.max(maxLa, p[0]);
            minLo = Math.min(minLo, p[1]);
            maxLo = Math.max(maxLo, p[1]);
        }
        double scale = Math.min((w - 20) / Math.max(maxLo - minLo, 1e-6), (h - 20) / Math.max(maxLa - minLa, 1e-6));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(3));
        int[] xs = new int[t.points.size()], ys = new int[t.points.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = 10 + (int) ((t.points.get(i)[1] - minLo) * scale);
            ys[i] = h - 10 - (int) ((t.points.get(i)[0] - minLa) * scale);
        }
        g.setColor(Color.BLUE);
        g.drawPolyline(xs, ys, xs.length);
        g.setColor(Color.GREEN);
        g.fillOval(xs[0] - 4, ys[0] - 4, 8, 8);
        g.setColor(Color.RED);
        g.fillOval(xs[xs.length - 1] - 4, ys[ys.length - 1] - 4, 8, 8);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> reply(int code, Object result) { return object("code", code, "result", result); }

    private static Map<String, Object> done() { return object("description", ""); }

    private static Map<String, Object> object(Object... kv) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) object.put((String) kv[i], kv[i + 1]);
        return object;
    }
}
