// Stand-in for the app's back end: the in-memory state seeded from seed.json and the answer of each API path.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Keeps the whole back-end state in memory, rebuilt from seed.json by reset, and answers each API
 * path through call, which maps the path to a private handler or refuses an unknown path with 404.
 * Most handlers first resolve the caller through me, which refuses a missing or unknown token with
 * code -10009; other failures are thrown as Refused with code -1 by no, and the server turns them
 * into the reply's code and message. login issues tokens, sms and captcha issue one-time codes,
 * and modifyPayPassword, modifyMobile and pay use them up. Every non-private method is
 * synchronized on this object; files is a concurrent map because the server reads it directly for
 * downloads.
 */
final class Backend {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static final class User {
        String mobile, password, nickname, headimg, promotion_code, autograph, pay_password;
        int member_level, is_auth;
        double flames, cflames, jflames, contribution, tflames;
        transient Map<String, LinkedList<Rec>> recs = new HashMap<>();
        transient Map<Integer, Integer> bought = new HashMap<>();
    }

    record Rec(String account_type, long create_time, String flames_data) {
    }

    static final class Zodiac {
        int id, zfrequency, zinvalidcycle, zactive, zinpurchase;
        String zname, zexchange, zheadimg;
        double zcycleprofit;
    }

    record Sms(User user, String mobile, String code, boolean payPassword) {
    }

    private static final int PAGE = 10;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, Sms> smsKeys = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>(), captchas = new HashMap<>();
    private final List<String[]> notifications = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private List<Zodiac> zodiac;
    private JsonObject seed;
    private final String base;

    Backend(String base) {
        this.base = base;
        reset();
    }

    synchronized void reset() {
        seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        users.clear();
        tokens.clear();
        smsKeys.clear();
        lastSms.clear();
        captchas.clear();
        notifications.clear();
        files.clear();
        for (User u : gson.fromJson(seed.get("users"), User[].class)) users.put(u.mobile, u);
        zodiac = List.of(gson.fromJson(seed.get("zodiac"), Zodiac[].class));
        String name = "blockchain-" + version().get("versionName").getAsString();
        // The file at apkPath is 256 KiB of the text blockchain- plus the seed's versionName,
        // repeated byte by byte, so it has a size and a path to download but is not an installable
        // package.
        byte[] apk = new byte[256 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) name.charAt(i % name.length());
        files.put(apkPath(), apk);
        int n = 0;
        // Each poster path listed in the seed gets a generated 360×640 PNG that shows its 1-based
        // position as digits in place of a real poster.
        for (JsonElement p : seed.getAsJsonArray("posters")) files.put(p.getAsString(), png(String.valueOf(++n), 360, 640));
    }

    private static String readSeed() {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Path.of("stubs/server/resources/seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    synchronized String captchaCode(String id) {
        return captchas.get(id);
    }

    synchronized List<String[]> notifications() {
        return new ArrayList<>(notifications);
    }

    synchronized Map<String, Object> user(String mobile) {
        User u = users.get(mobile);
        if (u == null) return null;
        Map<String, Object> view = new LinkedHashMap<>();
        try {
            for (Field f : User.class.getDeclaredFields())
                if (!Modifier.isTransient(f.getModifiers())) view.put(f.getName(), f.get(u));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return view;
    }

    synchronized JsonElement call(String path, JsonObject p) {
        return switch (path) {
            case "/api/login/login" -> login(p);
            case "/api/member/info" -> userInfo(me(p));
            case "/api/member/issetpayaassword" -> new JsonPrimitive(blank(me(p).pay_password) ? 0 : 1);
            case "/api/member/paypwdcode" -> sms(me(p), null, true);
            case "/api/member/bindmobliecode" -> sms(me(p), s(p, "mobile"), false);
            case "/api/member/modifypaypassword" -> modifyPayPassword(me(p), p);
            case "/api/member/modifymobile" -> modifyMobile(me(p), p);
            case "/api/Tonews/toMemberMobile" -> notifyMobile(me(p), p);
            case "/api/captcha/captcha" -> captcha(me(p));
            case "/zodiac/api/member/poster" -> {
                me(p);
                yield seed.get("posters").deepCopy();
            }
            case "/zodiac/api/member/myWallet" -> wallet(me(p));
            case "/zodiac/api/member/brokerage" -> {
                me(p);
                yield obj("brokerage", brokerage(), "infoStr", seed.get("brokerageInfo"));
            }
            case "/zodiac/api/member/flameslog" -> flamesLog(me(p), p);
            case "/zodiac/api/member/mytotransaction" -> toTransaction(me(p), p);
            case "/zodiac/api/member/mytrantorecharge" -> toRecharge(me(p), p);
            case "/zodiac/api/member/mytoorderuser" -> toUser(me(p), p);
            case "/zodiac/api/member/pullhaedimg" -> avatar(me(p), p);
            case "/zodiac/api/zodiac/zodiaclist" -> zodiacList(me(p), p);
            case "/zodiac/api/zodiac/zodiacexchange" -> exchange(me(p), p);
            case "/zodiac/api/member/indexNotice" -> notice(me(p), p);
            case "/api/updateapp/appversion" -> appVersion(me(p), p);
            default -> throw new Refused(404, "接口不存在：" + path);
        };
    }

    synchronized JsonArray upload(String token, List<Map.Entry<String, byte[]>> parts) {
        if (tokens.get(token) == null) throw new Refused(-10009, "请重新登录");
        if (parts.isEmpty()) throw no("请选择要上传的图片");
        JsonArray paths = new JsonArray();
        for (Map.Entry<String, byte[]> part : parts) {
            String ext = part.getKey().replaceAll("^.*?(\\.[A-Za-z0-9]{1,8})?$", "$1");
            String path = "files/" + hex(8) + ext.toLowerCase();
            files.put(path, part.getValue());
            paths.add(path);
        }
        return paths;
    }

    private JsonElement login(JsonObject p) {
        User u = users.get(s(p, "mobile"));
        if (u == null || !u.password.equals(s(p, "password"))) throw no("账号或密码错误");
        String token = hex(16);
        tokens.put(token, u);
        return obj("token", token);
    }

    private User me(JsonObject p) {
        User u = tokens.get(s(p, "token"));
        if (u == null) throw new Refused(-10009, "请重新登录");
        return u;
    }

    private JsonElement userInfo(User u) {
        return obj("nickname", u.nickname, "headimg", u.headimg, "promotion_code", u.promotion_code,
                "mobile", u.mobile, "autograph", u.autograph, "member_level", u.member_level, "is_auth", u.is_auth,
                "account", obj("flames", u.flames, "cflames", u.cflames, "jflames", u.jflames));
    }

    private JsonElement wallet(User u) {
        return obj("wallet", obj("tflames", u.tflames, "flames", u.flames, "cflames", u.cflames,
                "contribution", u.contribution, "jflames", u.jflames));
    }

    private JsonElement sms(User u, String mobile, boolean payPassword) {
        if (!payPassword) {
            if (blank(mobile)) throw no("请输入手机号");
            if (users.containsKey(mobile)) throw no("该手机号已被使用");
        }
        String to = payPassword ? u.mobile : mobile, code = String.format("%06d", random.nextInt(1_000_000)), key = hex(16);
        smsKeys.put(key, new Sms(u, to, code, payPassword));
        lastSms.put(to, code);
        // No message is sent: the code is only printed and kept in lastSms, which smsCode exposes
        // so tests can read it.
        System.out.println("SMS " + to + " " + code);
        return obj("key", key);
    }

    private Sms checkSms(User u, JsonObject p, boolean payPassword, String mobile) {
        Sms sms = smsKeys.get(s(p, "key"));
        if (sms == null || sms.user != u || sms.payPassword != payPassword || !sms.mobile.equals(mobile)
                || !sms.code.equals(s(p, "code"))) throw no("验证码错误");
        return sms;
    }

    private JsonElement modifyPayPassword(User u, JsonObject p) {
        String password = s(p, "pay_password");
        if (blank(password)) throw no("支付密码不能为空");
        checkSms(u, p, true, u.mobile);
        smsKeys.remove(s(p, "key"));
        u.pay_password = password;
        return new JsonPrimitive("");
    }

    private JsonElement modifyMobile(User u, JsonObject p) {
        String mobile = s(p, "mobile");
        if (blank(mobile)) throw no("请输入手机号");
        checkSms(u, p, false, mobile);
        if (users.containsKey(mobile)) throw no("该手机号已被使用");
        smsKeys.remove(s(p, "key"));
        users.remove(u.mobile);
        u.mobile = mobile;
        users.put(mobile, u);
        return new JsonPrimitive("");
    }

    private JsonElement notifyMobile(User u, JsonObject p) {
        if (blank(s(p, "mobile")) || blank(s(p, "new_mobile"))) throw no("参数错误");
        notifications.add(new String[]{s(p, "mobile"), s(p, "new_mobile")});
        return new JsonPrimitive("");
    }

    private JsonElement captcha(User u) {
        // The answer is a random four-digit code that png draws into the image, and captchaCode
        // hands the same answer to tests.
        String id = hex(8), code = String.format("%04d", random.nextInt(10_000));
        captchas.put(id, code);
        return obj("id", id, "img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code, 120, 44)));
    }

    private JsonElement flamesLog(User u, JsonObject p) {
        String type = s(p, "type");
        if (!"cflames".equals(type) && !"jflames".equals(type)) throw no("类型错误");
        return obj("list", page(u.recs.getOrDefault(type, new LinkedList<>()), p));
    }

    private JsonElement toTransaction(User u, JsonObject p) {
        double amount = amount(p, "quotaflames");
        pay(u, p);
        double fee = r4(amount * brokerage());
        if (u.cflames < amount + fee) throw no("产出火苗余额不足");
        add(u, "cflames", -amount, "产出火苗");
        if (fee > 0) add(u, "cflames", -fee, "手续费");
        add(u, "jflames", amount, "转入");
        return new JsonPrimitive("");
    }

    private JsonElement toRecharge(User u, JsonObject p) {
        double amount = amount(p, "quotaflames");
        pay(u, p);
        if (u.jflames < amount) throw no("交易火苗余额不足");
        add(u, "jflames", -amount, "划转");
        add(u, "flames", amount, "转入");
        return new JsonObject();
    }

    private JsonElement toUser(User u, JsonObject p) {
        double amount = amount(p, "quotaflames");
        pay(u, p);
        User to = users.get(s(p, "touserflames"));
        if (to == null) throw no("用户不存在");
        if (to == u) throw no("不能给自己转账");
        String account = switch (String.valueOf(s(p, "type"))) {
            case "trade" -> "jflames";
            case "torecharge" -> "flames";
            default -> throw no("类型错误");
        };
        if (u.jflames < amount) throw no("交易火苗余额不足");
        add(u, "jflames", -amount, "转出");
        add(to, account, amount, "转入");
        return new JsonPrimitive("");
    }

    private JsonElement avatar(User u, JsonObject p) {
        User other = users.get(s(p, "mobile"));
        if (other == null) throw no("用户不存在");
        return obj("headimg", other.headimg);
    }

    private JsonElement zodiacList(User u, JsonObject p) {
        Predicate<Zodiac> filter = switch (String.valueOf(s(p, "type"))) {
            case "0" -> z -> true;
            case "1" -> z -> bought(u, z) > 0;
            case "2" -> z -> z.zinpurchase > 0 && bought(u, z) >= z.zinpurchase;
            default -> throw no("类型错误");
        };
        List<JsonElement> items = new ArrayList<>();
        for (Zodiac z : zodiac) {
            if (!filter.test(z)) continue;
            JsonObject item = gson.toJsonTree(z).getAsJsonObject();
            item.addProperty("amount", bought(u, z));
            items.add(item);
        }
        return obj("list", page(items, p));
    }

    private JsonElement exchange(User u, JsonObject p) {
        double amount = amount(p, "zexchange");
        pay(u, p);
        Zodiac z = zodiac.stream().filter(i -> String.valueOf(i.id).equals(s(p, "zodiaid"))).findFirst()
                .orElseThrow(() -> no("生肖不存在"));
        double price = r4(Double.parseDouble(z.zexchange));
        if (amount != price) throw no("兑换数量错误");
        if (z.zinpurchase > 0 && bought(u, z) >= z.zinpurchase) throw no("已达兑换上限");
        if (u.flames + u.cflames < price) throw no("火苗余额不足");
        double fromFlames = Math.min(u.flames, price), fromCflames = r4(price - fromFlames);
        if (fromFlames > 0) add(u, "flames", -fromFlames, "兑换" + z.zname);
        if (fromCflames > 0) add(u, "cflames", -fromCflames, "兑换" + z.zname);
        u.bought.merge(z.id, 1, Integer::sum);
        return new JsonPrimitive("");
    }

    private JsonElement notice(User u, JsonObject p) {
        JsonObject n = seed.getAsJsonObject("notice");
        boolean show = n.get("is_show").getAsInt() == 1 && n.get("type").getAsString().equals(s(p, "type"));
        return obj("title", n.get("title"), "info", n.get("info"), "is_show", show ? 1 : 0, "is_close", n.get("is_close"));
    }

    private JsonElement appVersion(User u, JsonObject p) {
        int sent;
        try {
            sent = Integer.parseInt(String.valueOf(s(p, "versionName")).trim());
        } catch (NumberFormatException e) {
            throw no("参数错误");
        }
        JsonObject v = version();
        int latest = v.get("versionCode").getAsInt();
        return obj("hasUpdate", latest > sent ? 1 : 0, "isForce", v.get("isForce"), "versionCode", latest,
                "versionName", v.get("versionName"), "updateContent", v.get("updateContent"),
                "downloadUrl", base + "/" + apkPath());
    }

    private void pay(User u, JsonObject p) {
        if (blank(u.pay_password)) throw no("请先设置支付密码");
        if (!u.pay_password.equals(s(p, "pay_password"))) throw no("支付密码错误");
        String id = s(p, "captcha_id"), code = id == null ? null : captchas.remove(id);
        if (code == null) throw no("图形验证码已失效");
        if (!code.equals(String.valueOf(s(p, "captcha_code")).trim())) throw no("图形验证码错误");
    }

    private void add(User u, String account, double delta, String label) {
        switch (account) {
            case "flames" -> u.flames = r4(u.flames + delta);
            case "cflames" -> u.cflames = r4(u.cflames + delta);
            default -> u.jflames = r4(u.jflames + delta);
        }
        String figure = BigDecimal.valueOf(Math.abs(delta)).stripTrailingZeros().toPlainString();
        u.recs.computeIfAbsent(account, k -> new LinkedList<>())
                .addFirst(new Rec(label, System.currentTimeMillis() / 1000, (delta < 0 ? "-" : "+") + figure));
    }

    private static double amount(JsonObject p, String key) {
        double amount;
        try {
            amount = new BigDecimal(s(p, key).trim()).setScale(4, RoundingMode.HALF_UP).doubleValue();
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw no("请输入正确的火苗数量");
        return amount;
    }

    private <T> List<T> page(List<T> all, JsonObject p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(String.valueOf(s(p, "page")).trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static int bought(User u, Zodiac z) {
        return u.bought.getOrDefault(z.id, 0);
    }

    private double brokerage() {
        return seed.get("brokerage").getAsDouble();
    }

    private JsonObject version() {
        return seed.getAsJsonObject("version");
    }

    private String apkPath() {
        return "files/blockchain-" + version().get("versionName").getAsString() + ".apk";
    }

    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(pairs[i + 1]));
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String s(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static double r4(double d) {
        return BigDecimal.valueOf(d).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    static Refused no(String message) {
        return new Refused(-1, message);
    }

    /** Draws the digits as seven-segment figures, so no font is needed on a headless machine. */
    private static byte[] png(String digits, int w, int h) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFFF3E0));
        g.fillRect(0, 0, w, h);
        int cell = w / (digits.length() + 1), dw = cell * 2 / 3, dh = Math.min(h * 2 / 3, dw * 2), t = Math.max(2, dw / 6);
        int y = (h - dh) / 2;
        for (int i = 0; i < digits.length(); i++) {
            int x = cell / 2 + i * cell + (cell - dw) / 2, bits = segments[digits.charAt(i) - '0'];
            g.setColor(i % 2 == 0 ? new Color(0xE65100) : new Color(0x1B5E20));
            int[][] rects = {{x, y, dw, t}, {x + dw - t, y, t, dh / 2}, {x + dw - t, y + dh / 2, t, dh / 2},
                    {x, y + dh - t, dw, t}, {x, y + dh / 2, t, dh / 2}, {x, y, t, dh / 2}, {x, y + (dh - t) / 2, dw, t}};
            for (int s = 0; s < 7; s++) if ((bits >> s & 1) == 1) g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
        }
        g.setColor(new Color(0x90A4AE));
        for (int i = 0; i < 3; i++) g.drawLine(0, (i + 1) * h / 4, w, (3 - i) * h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
