// Stand-in for the app's servers (master brand-list server and brand servers), for local runs and tests;
// not the real backend. One in-memory server on 127.0.0.1 plays the master server and every brand's server.
package stub.backend;

import static stub.backend.Http.json;
import static stub.backend.Http.obj;
import static stub.backend.Http.text;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public final class Backend {
    /** User fields; the first ten are the data file's columns after mobile and points. */
    private static final String[] FIELDS = {"u_name", "u_email", "u_gender", "u_dob", "city", "pin_code", "u_role",
            "u_state", "u_country", "u_street", "full_address", "contact_person", "ss_distributor_name"};
    private static final String[] SAVE_FIELDS = {"u_name", "u_gender", "u_email", "u_dob", "city", "full_address",
            "pin_code", "contact_person", "ss_distributor_name"};
    private static final String[] INFO_FIELDS = {"u_name", "u_dob", "u_email", "u_gender", "points", "city", "pin_code",
            "full_address", "contact_person", "ss_distributor_name", "u_role", "user_image"};
    private static final Set<String> TOKEN_PATHS = new HashSet<String>(Arrays.asList(
            "/public/admin/data/api/srandcode", "/public/admin/logerror/api/mobileapplog",
            "/public/admin/data/api/userinfo", "/public/admin/userdetail/api/saveuser",
            "/public/gratifunctions/pointhistory", "/public/gratifunctions/searchreceiveruser",
            "/public/gratifunctions/sendpoints", "/public/gratifunctions/receivepoint",
            "/public/gratifunctions/undosentpoint", "/public/gratifunctions/redeempoints",
            "/public/gratifunctions/redeemhistory"));

    private static final class User {
        final String mobile;
        int points;
        final Map<String, String> f = new HashMap<String, String>();
        final List<Object> history = new ArrayList<Object>();
        final List<Object> redeems = new ArrayList<Object>();

        User(String mobile) {
            this.mobile = mobile;
            for (String k : FIELDS) {
                f.put(k, "");
            }
            f.put("u_gender", "male");
        }
    }

    private static final class Code {
        int points;
        String msg1, msg3;
        Date usedOn;
    }

    private static final class Transfer {
        String sender, receiver;
        int points;
    }

    // All state below is guarded by this instance's lock.
    private final Map<String, String> brands = new LinkedHashMap<String, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> mobile number
    private final Map<String, String> pendingOtps = new HashMap<String, String>();
    private final Map<String, String> sentOtps = new HashMap<String, String>();
    private final Map<String, byte[]> thumbs = new HashMap<String, byte[]>();
    private final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
    private final Random random = new SecureRandom();
    private int seq = 1000;
    private HttpServer server;
    private ExecutorService pool;

    public static Backend start(int port, File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend();
        b.load(dataFile);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.pool = Executors.newFixedThreadPool(8);
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port, new File("stubs/backend-data.tsv")).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public synchronized String otpFor(String mobileNumber) {
        return sentOtps.get(mobileNumber);
    }

    public synchronized List<Map<String, String>> logEntries() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> e : log) {
            copy.add(new HashMap<String, String>(e));
        }
        return copy;
    }

    public synchronized int pointsOf(String mobileNumber) {
        User u = users.get(mobileNumber);
        return u == null ? 0 : u.points;
    }

    private void load(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\t", -1);
            if (c[0].equals("brand")) {
                brands.put(c[1], c[2]);
            } else if (c[0].equals("user")) {
                User u = new User(c[1]);
                u.points = Integer.parseInt(c[2]);
                for (int i = 3; i < c.length && i < 13; i++) {
                    u.f.put(FIELDS[i - 3], c[i]);
                }
                users.put(u.mobile, u);
            } else if (c[0].equals("code")) {
                Code code = new Code();
                code.points = Integer.parseInt(c[2]);
                code.msg1 = c[3];
                code.msg3 = c.length > 4 ? c[4] : "";
                codes.put(c[1], code);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Http.Reply reply;
        try {
            Map<String, String> p = new HashMap<String, String>();
            Http.parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = Http.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] image = null;
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Http.parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                image = Http.multipart(body, type, p).get("image");
            }
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), p, image);
            }
        } catch (Exception e) {
            reply = text(500, "Server error: " + e);
        }
        reply.send(ex);
    }

    private Http.Reply route(String path, Map<String, String> p, byte[] image) throws IOException {
        String m = p.get("mobile_no");
        boolean tokenOk = m != null && !m.isEmpty() && m.equals(tokens.get(p.get("token_key")));
        if (path.equals("/")) {
            return text(200, "OK");
        } else if (path.equals("/public/admin/brandlist/api/brands")) {
            return brands();
        } else if (path.startsWith("/images/")) {
            return brandImage(path.substring("/images/".length()));
        } else if (path.startsWith("/public/thumbs/")) {
            byte[] b = thumbs.get(path.substring("/public/thumbs/".length()));
            return b == null ? text(404, "Not found") : new Http.Reply(200, "image/jpeg", b);
        } else if (path.equals("/public/admin/data/api/otpgen")) {
            return otpgen(m, p);
        } else if (path.equals("/public/admin/data/api/otpchk")) {
            String want = pendingOtps.get(m);
            if (want == null || !want.equals(p.get("otp"))) {
                return json(401, obj("error", "Invalid OTP"));
            }
            pendingOtps.remove(m);
            return json(200, obj("token_key", newToken(m)));
        } else if (path.equals("/public/upload.php")) {
            return !tokenOk ? text(401, "Invalid token") : upload(users.get(m), image);
        } else if (!TOKEN_PATHS.contains(path)) {
            return text(404, "Not found");
        } else if (!tokenOk) {
            return json(401, obj("error", "Invalid token"));
        }
        User u = users.get(m);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("srandcode")) {
            return srandcode(u, p);
        } else if (name.equals("mobileapplog")) {
            log.add(new HashMap<String, String>(p));
            return json(200, obj("status", "logged"));
        } else if (name.equals("userinfo")) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            for (String k : INFO_FIELDS) {
                String v = k.equals("points") ? String.valueOf(u.points) : u.f.get(k);
                if (v != null) {
                    r.put(k, v);
                }
            }
            return json(200, r);
        } else if (name.equals("saveuser")) {
            String uName = p.get("u_name");
            if (uName == null || uName.trim().isEmpty()) {
                return json(400, obj("error", "Name is required"));
            }
            for (String k : SAVE_FIELDS) {
                if (p.containsKey(k)) {
                    u.f.put(k, p.get(k));
                }
            }
            return json(200, obj("status", "Success"));
        } else if (name.equals("pointhistory")) {
            return json(200, obj("status", u.history));
        } else if (name.equals("searchreceiveruser")) {
            // An unknown receiver answers the same keys, empty, with status false.
            User r = findReceiver(p.get("receiver_mobile_no"), u);
            Map<String, String> f = r == null ? new User("").f : r.f;
            return json(200, obj("u_state", f.get("u_state"), "u_country", f.get("u_country"),
                    "u_street", f.get("u_street"), "u_email", f.get("u_email"), "u_dpname", f.get("u_name"),
                    "u_role", f.get("u_role"), "status", r != null));
        } else if (name.equals("sendpoints")) {
            return sendpoints(u, p);
        } else if (name.equals("receivepoint") || name.equals("undosentpoint")) {
            boolean receive = name.equals("receivepoint");
            Transfer t = transfers.get(p.get("point_id"));
            if (t == null || !u.mobile.equals(receive ? t.receiver : t.sender)) {
                return json(404, obj("error", "Point transfer not found"));
            }
            transfers.remove(p.get("point_id"));
            u.points += t.points;
            if (receive) {
                addRow(u, "PR", "C", "Received", t.points, "", p.get("auth_medium"), t.sender, u.mobile);
            }
            return json(200, obj("status", "Success", "points", String.valueOf(t.points)));
        } else if (name.equals("redeempoints")) {
            if (u.points <= 0) {
                return json(400, obj("error", "No points to redeem"));
            }
            String n = String.valueOf(u.points);
            u.points = 0;
            u.redeems.add(obj("redeemed_points", n, "redeem_date", now()));
            return json(200, obj("status", "Success", "redeemed_points", n));
        } else {
            return json(200, obj("status", u.redeems)); // redeemhistory
        }
    }

    private Http.Reply brands() {
        String url = url();
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> b : brands.entrySet()) {
            String id = b.getKey();
            list.add(obj("brand_id", id, "brand_name", b.getValue(), "brand_logo", url + "/images/" + id + "_logo.png",
                    "provider_url", url, "brand_website_url", url, "brand_url", url,
                    "brand_background", url + "/images/" + id + "_background.png"));
        }
        return json(200, list);
    }

    /** A 64x64 solid PNG, its colour made from the brand id and the kind ("logo" or "background"). */
    private Http.Reply brandImage(String name) throws IOException {
        int sep = name.lastIndexOf('_');
        if (sep < 0 || !name.endsWith(".png")) {
            return text(404, "Not found");
        }
        String id = name.substring(0, sep);
        String kind = name.substring(sep + 1, name.length() - 4);
        if (!brands.containsKey(id) || !(kind.equals("logo") || kind.equals("background"))) {
            return text(404, "Not found");
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((id + kind).hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Http.Reply(200, "image/png", out.toByteArray());
    }

    private Http.Reply otpgen(String m, Map<String, String> p) {
        if (m == null || m.isEmpty()) {
            return json(400, obj("error", "Mobile number is required"));
        }
        if (!users.containsKey(m)) {
            users.put(m, new User(m));
        }
        if ("nootp".equalsIgnoreCase(p.get("app_id"))) {
            return json(200, obj("token_key", newToken(m)));
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        pendingOtps.put(m, otp);
        sentOtps.put(m, otp);
        System.out.println("SMS to " + m + ": your OTP is " + otp);
        return json(200, obj("status", "OTP sent"));
    }

    private Http.Reply srandcode(User u, Map<String, String> p) {
        String c = p.get("code");
        if (c == null || c.isEmpty()) {
            return json(400, obj("error", "Product code is required"));
        }
        Code code = codes.get(c);
        if (code == null) {
            return json(200, obj("status", "Invalid", "msg1", "Code not found", "msg2", "This product may not be genuine"));
        }
        if (code.usedOn != null) {
            return json(200, obj("status", "Used", "msg1", "This code is already registered",
                    "msg2", "Registered on " + new SimpleDateFormat("yyyy-MM-dd").format(code.usedOn)));
        }
        code.usedOn = new Date();
        u.points += code.points;
        addRow(u, "PE", "C", "Success", code.points, c, p.get("auth_medium"), "", u.mobile);
        Map<String, Object> r = obj("status", "Success", "msg1", code.msg1, "msg2", code.points + " points credited");
        if (!code.msg3.isEmpty()) {
            r.put("msg3", code.msg3);
        }
        return json(200, r);
    }

    private Http.Reply sendpoints(User u, Map<String, String> p) {
        int n;
        try {
            n = Integer.parseInt(p.get("send_point"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n <= 0) {
            return json(400, obj("error", "Invalid points"));
        } else if (n > u.points) {
            return json(400, obj("error", "Insufficient points"));
        }
        User r = findReceiver(p.get("receiver_mobile_no"), u);
        if (r == null) {
            return json(404, obj("error", "Receiver not found"));
        }
        u.points -= n;
        Transfer t = new Transfer();
        t.sender = u.mobile;
        t.receiver = r.mobile;
        t.points = n;
        String id = String.valueOf(++seq);
        transfers.put(id, t);
        addRow(u, "PS", "D", "Sent", n, "", p.get("auth_medium"), u.mobile, r.mobile);
        return json(200, obj("status", "Success", "point_id", id));
    }

    private Http.Reply upload(User u, byte[] image) {
        if (image == null || image.length == 0) {
            return text(400, "No image received");
        }
        String name = u.mobile + ".jpg";
        thumbs.put(name, image);
        u.f.put("user_image", name);
        return text(200, "Image uploaded");
    }

    /** The user (not the sender) whose number equals or ends with what was typed, or null. */
    private User findReceiver(String typed, User sender) {
        if (typed == null || typed.trim().isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u != sender && u.mobile.endsWith(typed.trim())) {
                return u;
            }
        }
        return null;
    }

    private void addRow(User u, String pointStatus, String debitCredit, String status, int points, String winCode,
                        String channel, String sender, String receiver) {
        boolean debit = debitCredit.equals("D");
        u.history.add(obj("row_id", String.valueOf(++seq), "auth_date", now(), "grat_name", "Points",
                "receiver_mo", receiver, "sender_mo", sender, "win_code", winCode, "code_sr_no", "",
                "status", status, "point_status", pointStatus, "win_channel", channel == null ? "" : channel,
                "debit_pt", debit ? String.valueOf(points) : "0", "credit_pt", debit ? "0" : String.valueOf(points),
                "debit_credit_status", debitCredit));
    }

    private String newToken(String mobile) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
