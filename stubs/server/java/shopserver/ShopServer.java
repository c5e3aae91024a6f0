// Stand-in for the Dalvivia shop server, and also for WeChat's oauth server, the SMS sender and the APK download:
// a small working server on the JDK's HTTP server. The catalogue is read from stubs/server/data.json at start (or the
// file named by -Dshopserver.data); limited-discount times there are offsets in seconds from the start. Users, tokens,
// SMS codes, devices, orders and uploads live in memory. SMS codes are printed on the console and kept for tests
// (lastCode). Start: java shopserver.ShopServer [port], port 8000 by default.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    private static final String APK = "/download/dalvivia.apk";

    //低于minVersion的版本被停用，低于newestVersion的版本得到下载地址
    public volatile int minVersion = 1;
    public volatile int newestVersion = 1;
    //测试可设：这张图片(如"c201.png")回404，好比服务器上缺了它
    public volatile String missingImage;

    private final HttpServer http;
    private final JSONObject data;
    private final Map<Integer, JSONObject> goods = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            discounts = new LinkedHashMap<>(), schools = new HashMap<>(), sites = new HashMap<>();
    private final Map<Integer, Integer> topOf = new HashMap<>();   //子分类 -> 分类
    private final Map<String, User> byPhone = new HashMap<>(), byUnionid = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), wxRefreshTokens = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int orderSeq, pickupSerial;

    private static class User {
        String phone = "", password, name;
        JSONObject lastAddress = new JSONObject();
        Set<String> usedGiftCodes = new HashSet<>();
        List<JSONObject> orders = new ArrayList<>();
    }

    private ShopServer(int port) throws IOException, JSONException {
        long now = now();
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("shopserver.data", "stubs/server/data.json"))), UTF_8));
        for (JSONObject area : list(data.getJSONArray("districts"))) {
            for (JSONObject school : list(area.getJSONArray("districts"))) {
                schools.put(school.getInt("id"), school);
                for (JSONObject site : list(school.optJSONArray("pickup"))) {
                    sites.put(site.getInt("id"), site.put("district_title", school.getString("title")));
                }
            }
        }
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            categories.put(c.getInt("id"), c);
            for (JSONObject child : list(c.getJSONArray("children"))) topOf.put(child.getInt("id"), c.getInt("id"));
        }
        for (JSONObject g : list(data.getJSONArray("goods"))) goods.put(g.getInt("id"), g);
        //限时折扣本身也是一件商品(不属于任何分类)，库存记在它身上
        for (JSONObject d : list(data.getJSONArray("limited_discounts"))) {
            d.put("id", d.getInt("item_id")).put("start", now + d.getLong("start")).put("end", now + d.getLong("end"));
            discounts.put(d.getInt("id"), d);
            goods.put(d.getInt("id"), d);
        }
        for (JSONObject u : list(data.getJSONArray("users"))) {
            User user = new User();
            user.phone = u.getString("phone");
            user.password = u.getString("password");
            user.name = u.getString("name");
            byPhone.put(user.phone, user);
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ShopServer start(int port) throws IOException, JSONException {
        return new ShopServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    //最近一次发给该手机号的短信验证码
    public static String lastCode(String phone) {
        return SENT_CODES.get(phone);
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Shop server on http://localhost:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + getPort());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/img/" + missingImage)) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.startsWith("/img/")) {
                send(ex, "image/png", image(path.substring(5)));
            } else if (path.equals(APK)) {
                byte[] apk = new byte[16 * 1024];
                for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
                send(ex, "application/vnd.android.package-archive", apk);
            } else {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                Map<String, String> posted = path.equals("/upload") ? new HashMap<>() : form(new String(body, UTF_8));
                posted.forEach(q::putIfAbsent);
                JSONObject reply = path.equals("/upload") ? upload(body, base) : reply(path, q, posted, base);
                //非ASCII字符写成\\uXXXX，客户端按什么字符集读都不会乱码
                StringBuilder json = new StringBuilder();
                for (char c : reply.toString().toCharArray()) {
                    json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
                }
                send(ex, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
        ex.close();
    }

    private JSONObject reply(String path, Map<String, String> q, Map<String, String> posted, String base) throws JSONException {
        User user = tokens.get(q.get("user_token"));
        int district = num(q.get("district")), id = num(q.get("id"));
        long now = now();
        switch (path) {
            case "/version": {
                int version = num(q.get("version"));
                if (version < minVersion) return err(4, "当前版本已停用，请更新").put("download_url", base + APK);
                return ok().put("error_msg", "").put("new_version", newestVersion)
                        .put("download_url", version < newestVersion ? base + APK : "1");
            }
            case "/device/register":
                devices.put(q.get("uniqueid"), new JSONObject().put("device_name", q.get("device_name"))
                        .put("os_version", q.get("os_version")).put("time", now));
                return ok();
            case "/user/phone_code":
            case "/user/reset_phone_code":
                return sendCode(q.get("phone"), path.equals("/user/reset_phone_code"));
            case "/user/register":
            case "/user/reset_password":
            case "/user/binding_phone": {
                String phone = q.get("phone"), pwd = q.get("password");
                boolean reset = path.equals("/user/reset_password");
                User u = byPhone.get(phone);
                if (path.equals("/user/binding_phone") && user == null) return err(3, "请先登录");
                if (phone == null || !phone.matches("1\\d{10}")) return err(10, "手机号无效");
                if (reset && u == null) return err(12, "该手机号未注册");
                if (!reset && u != null) return err(8, "该手机号已注册");
                if (pwd == null || !pwd.matches("[0-9a-f]{40}")) return err(11, "密码无效");
                if (q.get("code") == null || !q.get("code").equals(codes.get(phone))) return err(13, "验证码错误");
                codes.remove(phone);
                if (u == null) {
                    u = user != null ? user : new User();
                    if (u.name == null) u.name = "用户" + phone.substring(7);
                    u.phone = phone;
                    byPhone.put(phone, u);
                }
                u.password = pwd;
                return path.equals("/user/binding_phone") ? ok() : ok().put("user_token", token(u));
            }
            case "/user/login": {
                User u = byPhone.get(q.get("phone"));
                if (u == null) return err(1, "手机号或密码错误");
                if (!u.password.equals(q.get("password"))) return err(2, "手机号或密码错误");
                return ok().put("user_token", token(u));
            }
            case "/user/wechat_login": {
                String unionid = q.get("unionid");
                if (unionid == null || unionid.isEmpty()) return err(1, "缺少unionid");
                User u = byUnionid.get(unionid);
                if (u == null) {
                    u = new User();
                    u.name = "微信用户";
                    byUnionid.put(unionid, u);
                }
                return ok().put("user_token", token(u));
            }
            //微信的oauth服务器：微信替身发出的一次性code以"wxcode_"开头
            case "/sns/oauth2/access_token": {
                String code = q.get("code");
                // Any code starting with "wxcode_" is accepted once and then refused with 40029,
                // however long ago it was issued. WeChat's own codes also lapse if they go unused
                // for five minutes.
                if (code == null || !code.startsWith("wxcode_") || !usedWxCodes.add(code)) {
                    return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                }
                String refreshToken = newToken();
                // Every accepted code gives the same fixed openid "wx_open_1" and unionid
                // "wx_union_1", whereas WeChat issues ids that differ from user to user. So each
                // WeChat sign-in that passes this unionid on to /user/wechat_login lands on the
                // same User in byUnionid.
                wxRefreshTokens.put(refreshToken, "wx_open_1");
                return new JSONObject().put("access_token", newToken()).put("expires_in", 7200).put("refresh_token", refreshToken)
                        .put("openid", "wx_open_1").put("scope", "snsapi_userinfo").put("unionid", "wx_union_1");
            }
            case "/sns/oauth2/refresh_token": {
                String openid = wxRefreshTokens.get(q.get("refresh_token"));
                if (openid == null) return new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
                // The scope is always "snsapi_userinfo" here, whereas WeChat answers with the
                // scope the user actually granted.
                return new JSONObject().put("access_token", newToken()).put("expires_in", 7200)
                        .put("refresh_token", q.get("refresh_token")).put("openid", openid).put("scope", "snsapi_userinfo");
            }
            case "/time":
                return ok().put("server_time", now);
            case "/districts": {
                JSONArray areas = new JSONArray();
                for (JSONObject area : list(data.getJSONArray("districts"))) {
                    JSONArray children = new JSONArray();
                    for (JSONObject school : list(area.getJSONArray("districts"))) {
                        children.put(new JSONObject().put("id", school.getInt("id")).put("parent", area.getInt("id"))
                                .put("title", school.getString("title")));
                    }
                    areas.put(new JSONObject(area, new String[]{"id", "title", "status"}).put("districts", children));
                }
                return ok().put("districts", areas);
            }
            case "/categories": {
                JSONArray out = new JSONArray();
                for (JSONObject c : categories.values()) {
                    if (has(c.getJSONArray("districts"), district)) {
                        out.put(new JSONObject(c, new String[]{"id", "title"}).put("iphone_image", base + "/img/c" + c.getInt("id") + ".png")
                                .put("items", goodsArray(itemsOf(c.getInt("id")), base)));
                    }
                }
                return ok().put("categories", out);
            }
            case "/category": {
                JSONObject c = categories.get(id);
                if (c == null) return err(5, "没有这个分类");
                return ok().put("childCategories", c.getJSONArray("children")).put("items", goodsArray(itemsOf(id), base));
            }
            case "/sliders": {
                JSONArray out = new JSONArray();
                for (JSONObject s : list(data.getJSONArray("sliders"))) {
                    //专题的商品在本区域都不卖时不列出
                    if (byIds(s.getJSONArray("items"), district).isEmpty()) continue;
                    int sid = s.getInt("id");
                    out.put(new JSONObject().put("id", sid).put("items", s.getJSONArray("items").join(","))
                            .put("mobile_image_url", base + "/img/s" + sid + ".png").put("mobile_head_image_url", base + "/img/sh" + sid + ".png"));
                }
                return ok().put("sliders", out);
            }
            case "/slider": {
                JSONObject s = find(data.getJSONArray("sliders"), id);
                if (s == null) return err(5, "没有这个专题");
                return ok().put("slider", new JSONObject().put("mobile_head_image_url", base + "/img/sh" + id + ".png")
                        .put("items", goodsArray(byIds(s.getJSONArray("items"), -1), base)));
            }
            case "/recommended":
                return ok().put("recommendedItems", goodsArray(byIds(data.getJSONArray("recommended"), district), base));
            case "/recipe_categories": {
                JSONArray out = new JSONArray();
                for (JSONObject rc : list(data.getJSONArray("recipe_categories"))) {
                    out.put(new JSONObject(rc, new String[]{"id", "title"}).put("img_url", base + "/img/rc" + rc.getInt("id") + ".png"));
                }
                return ok().put("recipeCategories", out);
            }
            case "/recipes": {
                JSONObject rc = find(data.getJSONArray("recipe_categories"), id);
                if (rc == null) return err(5, "没有这个菜谱分类");
                JSONArray out = new JSONArray();
                for (JSONObject r : list(rc.getJSONArray("recipes"))) {
                    out.put(new JSONObject(r, new String[]{"id", "title", "slogan", "description"})
                            .put("img_url", base + "/img/r" + r.getInt("id") + ".png").put("item", goodsJson(goods.get(r.getInt("item")), base)));
                }
                return ok().put("title", rc.getString("title")).put("recipes", out);
            }
            case "/limited_discount_img": {
                boolean available = false;
                for (JSONObject d : discounts.values()) available |= d.getLong("end") > now;
                return ok().put("available", available ? 1 : 0).put("image_url", available ? base + "/img/limited_discount.png" : "");
            }
            case "/limited_discount": {
                JSONArray out = new JSONArray();
                for (JSONObject d : discounts.values()) {
                    //新用户专享：对已下过单的用户(或未登录)标为不可买
                    out.put(new JSONObject(d, new String[]{"item_id", "title", "price", "unit", "discount", "storage"})
                            .put("img_url", base + "/img/g" + d.getInt("id") + ".png")
                            .put("new_user_only", d.getBoolean("new_user_only") && (user == null || !user.orders.isEmpty()))
                            .put("start_time", time(d.getLong("start"))).put("end_time", time(d.getLong("end"))));
                }
                return ok().put("limitedDiscounts", out);
            }
            case "/item": {
                JSONObject g = goods.get(id);
                if (g == null) return err(5, "商品已下架");
                List<JSONObject> related = new ArrayList<>();
                for (JSONObject o : goods.values()) {
                    if (o != g && related.size() < 4 && o.optInt("category") == g.optInt("category") && inDistrict(o, district)) related.add(o);
                }
                return ok().put("item", goodsJson(g, base).put("content_image_mobile", base + "/img/gd" + id + ".png").put("tip", g.optString("tip")))
                        .put("related_items", goodsArray(related, base));
            }
            case "/search": {
                String query = q.containsKey("query") ? q.get("query").trim().toLowerCase() : "";
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject g : goods.values()) {
                    if (!query.isEmpty() && inDistrict(g, district) && g.getString("title").toLowerCase().contains(query)) found.add(g);
                }
                return ok().put("items", goodsArray(found, base));
            }
            case "/self_pickup": {
                JSONObject site = sites.get(id);
                if (site == null) return err(5, "没有这个自提点");
                return ok().put("sfinfo", new JSONObject(site, new String[]{"id", "title", "phone", "district_title"})
                        .put("start_hour", String.valueOf(site.getJSONArray("hours").getInt(0)))
                        .put("end_hour", String.valueOf(site.getJSONArray("hours").getInt(1)))
                        .put("sketch_img_url", base + "/img/site" + id + ".png"));
            }
        }
        //以下都要登录
        if (user == null) return err(3, "请先登录");
        switch (path) {
            case "/user/info": {
                double spent = 0;
                for (JSONObject o : user.orders) {
                    if (!o.optBoolean("cancelled")) spent += o.getDouble("price");
                }
                return ok().put("user_info", new JSONObject().put("user_phone", user.phone).put("user_name", user.name)
                        .put("credit", String.valueOf((int) spent)));
            }
            case "/user/edit_name":
                user.name = q.get("name");
                return ok().put("user_name", user.name);
            case "/order/cart":
            case "/order/price":
            case "/order/submit":
                return order(path, q, user, district, now);
            case "/orders": {
                JSONArray out = new JSONArray();
                for (int i = user.orders.size() - 1; i >= 0; i--) out.put(withStatus(user.orders.get(i), now));
                return ok().put("orders", out);
            }
            case "/order": {
                JSONObject o = orderOf(user, q.get("uuid"));
                return o == null ? err(5, "没有这个订单") : ok().put("order", withStatus(o, now));
            }
            case "/ticket": {
                JSONObject o = orderOf(user, q.get("uuid"));
                if (o == null) return err(5, "没有这个订单");
                String key = q.containsKey("key") ? q.get("key") : "";
                JSONArray actions = data.getJSONObject("ticket_steps").optJSONArray(key);
                if (actions == null) {
                    //最后一步：记下请求，没有后续选项
                    o.append("tickets", new JSONObject(posted).put("key", key).put("time", now));
                    if (key.equals("cancel")) o.put("cancelled", true);
                    actions = new JSONArray();
                }
                return ok().put("actions", actions);
            }
        }
        return err(5, "not found");
    }

    //结算：按目录计价；cart给配送/自提选项，price给价格，submit校验并保存订单
    private JSONObject order(String path, Map<String, String> q, User user, int district, long now) throws JSONException {
        JSONObject school = schools.get(district);
        if (school == null) return err(5, "请先选择区域");
        boolean pickup = school.has("pickup");
        JSONObject items = new JSONObject(q.containsKey("items") ? q.get("items") : "{}");
        Map<Integer, Integer> cart = new TreeMap<>();
        JSONArray content = new JSONArray();
        String gone = null;
        double sum = 0;
        for (Iterator<String> it = items.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject g = goods.get(num(key));
            int n = items.getJSONObject(key).getInt("quantity");
            if (g == null || g.getInt("storage") < n || !buyable(g, user, district, now)) gone = g == null ? "有商品" : g.getString("title");
            if (g == null) continue;
            cart.put(g.getInt("id"), n);
            sum += g.getDouble("price") * n;
            content.put(new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title")).put("quantity", String.valueOf(n))
                    .put("unit", g.getString("unit")).put("price", money(g.getDouble("price") * n)));
        }
        JSONObject shipping = data.getJSONObject("shipping");
        double fee = pickup || sum >= shipping.getDouble("free_over") ? 0 : shipping.getDouble("fee");
        JSONObject gift = giftCode(q.get("gift_code"), user, sum);
        double off = gift == null ? 0 : gift.getDouble("off");
        double total = Math.max(0, sum + fee - off);
        String priceText = "￥" + money(total) + (fee > 0 ? "（含配送费￥" + money(fee) + "）" : "") + (off > 0 ? "（已优惠￥" + money(off) + "）" : "");
        if (path.equals("/order/price")) return ok().put("price_text", priceText);

        if (path.equals("/order/cart")) {
            JSONObject fullBuy = data.getJSONObject("full_buy");
            JSONObject userInfo = new JSONObject(user.lastAddress.toString());
            if (!userInfo.has("address_phone")) userInfo.put("address_phone", user.phone);
            JSONObject r = ok().put("self_pickup", pickup ? 1 : 0).put("free_shipment", sum >= shipping.getDouble("free_over") ? 1 : 0)
                    .put("online_pay_only", pickup).put("price_text", priceText)
                    .put("full_buy_title", sum >= fullBuy.getDouble("over") ? fullBuy.getString("title") : "")
                    .put("time_list", pickup ? new JSONArray() : slots(data.getJSONArray("delivery_slots"), now)).put("user_info", userInfo);
            JSONArray places = new JSONArray();
            for (JSONObject site : list(school.optJSONArray("pickup"))) {
                places.put(new JSONObject(site, new String[]{"id", "title"}).put("time_list", slots(new JSONArray().put(site.getJSONArray("hours")), now)));
            }
            for (JSONObject building : list(school.optJSONArray("address"))) {
                places.put(new JSONObject(building, new String[]{"id", "title"}).put("level", 1));
                for (JSONObject unit : list(building.getJSONArray("units"))) {
                    places.put(new JSONObject(unit, new String[]{"id", "title"}).put("level", 2).put("parent", building.getInt("id")));
                }
            }
            JSONArray giftCodes = new JSONArray();
            for (JSONObject c : list(data.getJSONArray("gift_codes"))) {
                if (giftCode(c.getString("code"), user, sum) != null) giftCodes.put(new JSONObject(c, new String[]{"code", "title"}));
            }
            return r.put(pickup ? "self_pickup_address" : "address", places).put("giftCodeList", giftCodes);
        }

        if (cart.isEmpty() || gone != null) return err(16, (gone == null ? "购物车是空的" : gone + "已售罄或下架") + "，请重新选购");
        JSONObject last = user.orders.isEmpty() ? null : user.orders.get(user.orders.size() - 1);
        if (last != null && last.getString("cart").equals(cart.toString()) && now - last.getLong("created") < 30 * 60
                && !"YES".equals(q.get("confirm_repeat"))) {
            return err(17, "您刚刚提交过相同的订单，确定还要再下一单吗？");
        }
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            JSONObject g = goods.get(e.getKey());
            g.put("storage", g.getInt("storage") - e.getValue());
        }
        if (gift != null) user.usedGiftCodes.add(gift.getString("code"));
        int building = num(q.get("customer_address_building"));
        long delivery = Long.parseLong(q.get("delivery_time"));
        String uuid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + String.format("%03d", ++orderSeq);
        JSONObject order = new JSONObject().put("uuid", uuid).put("create_time", String.valueOf(now)).put("created", now)
                .put("price", money(total)).put("content", content).put("cart", cart.toString())
                .put("delivery_time", time(delivery)).put("delivery_stamp", delivery).put("district_title", school.getString("title"))
                .put("customer_address", pickup ? q.get("self_pickup_address") : q.get("address_full"))
                .put("customer_phone", q.get("customer_phone")).put("customer_name", q.get("customer_name"))
                .put("customer_message", q.get("customer_message")).put("payment", q.get("payment")).put("self_pickup", pickup ? 1 : 0);
        if (pickup) order.put("serial", String.format("%04d", ++pickupSerial)).put("self_pickup_id", building);
        user.orders.add(order);
        user.lastAddress = new JSONObject().put("address_name", q.get("customer_name")).put("address_phone", q.get("customer_phone"))
                .put("address_full", q.get("address_full")).put("address_id", pickup ? 0 : building).put("district_id", district)
                .put("address_pickup_id", pickup ? String.valueOf(building) : "0");
        String resultType = "offline".equals(q.get("payment")) ? "offline_pay" : pickup ? "self_pickup_online_pay_alipay" : "online_pay";
        return ok().put("result_type", resultType).put("order_uuid", uuid).put("order_price", money(total));
    }

    private static JSONObject withStatus(JSONObject order, long now) throws JSONException {
        String label, color;
        if (order.optBoolean("cancelled")) {
            label = "订单取消";
            color = "danger";
        } else if (!"offline".equals(order.getString("payment"))) {
            label = "等待支付";   //付款只发生在支付SDK里，服务器不知道
            color = "warning";
        } else if (now > order.getLong("delivery_stamp") + 2 * 3600) {
            label = "成功送达";
            color = "default";
        } else {
            label = order.getInt("self_pickup") == 1 ? "等待自提" : "等待配送";
            color = "success";
        }
        return new JSONObject(order.toString()).put("status_label", label).put("status_color", color);
    }

    private JSONObject sendCode(String phone, boolean reset) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) return err(10, "手机号无效");
        if (!reset && byPhone.containsKey(phone)) return err(8, "该手机号已注册");
        if (reset && !byPhone.containsKey(phone)) return err(12, "该手机号未注册");
        Long last = codeTimes.get(phone);
        if (last != null && now() - last < 60) return err(9, "请求过于频繁，请稍后再试");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, now());
        SENT_CODES.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return ok();
    }

    private boolean buyable(JSONObject g, User user, int district, long now) throws JSONException {
        JSONObject d = discounts.get(g.getInt("id"));
        if (d == null) return inDistrict(g, district);
        return d.getLong("start") <= now && now < d.getLong("end") && !(d.getBoolean("new_user_only") && !user.orders.isEmpty());
    }

    private boolean inDistrict(JSONObject g, int district) throws JSONException {
        Integer top = topOf.get(g.optInt("category"));
        return top != null && has(categories.get(top).getJSONArray("districts"), district);
    }

    private JSONObject giftCode(String code, User user, double sum) throws JSONException {
        for (JSONObject c : list(data.getJSONArray("gift_codes"))) {
            if (c.getString("code").equals(code) && !user.usedGiftCodes.contains(code) && sum >= c.getDouble("over")) return c;
        }
        return null;
    }

    private List<JSONObject> itemsOf(int category) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if (Integer.valueOf(category).equals(topOf.get(g.optInt("category")))) out.add(g);
        }
        return out;
    }

    //district为-1时不按区域筛选
    private List<JSONObject> byIds(JSONArray ids, int district) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject g = goods.get(ids.getInt(i));
            if (g != null && (district == -1 || inDistrict(g, district))) out.add(g);
        }
        return out;
    }

    private JSONArray goodsArray(Collection<JSONObject> list, String base) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : list) out.put(goodsJson(g, base));
        return out;
    }

    //GoodsData的十五个字段
    private static JSONObject goodsJson(JSONObject g, String base) throws JSONException {
        JSONObject o = new JSONObject(g, new String[]{"id", "title", "price", "unit", "storage"})
                .put("text", g.optString("text")).put("original_price", g.getString("original_price"))
                .put("specifications", g.optString("specifications")).put("category", g.optInt("category"))
                .put("img_url", base + "/img/g" + g.getInt("id") + ".png");
        List<String> tags = List.of(g.optString("tags", "discount").split(" "));   //限时折扣没有tags，标为discount
        for (String tag : new String[]{"isnew", "discount", "getfree", "getfree1", "getfree1of2"}) {
            o.put(tag, tags.contains(tag) ? "1" : "0");
        }
        return o;
    }

    private static JSONArray slots(JSONArray hours, long now) throws JSONException {
        //第一项是未选时间的占位，app 选中它时写回 -1
        JSONArray out = new JSONArray().put(new JSONObject().put("time_stamp", -1).put("time_label", "请选择时间"));
        for (int day = 0; day < 2; day++) {
            for (int i = 0; i < hours.length(); i++) {
                JSONArray h = hours.getJSONArray(i);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now * 1000);
                c.add(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, h.getInt(0));
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                long stamp = c.getTimeInMillis() / 1000;
                //时段未结束就可选
                if (stamp + (h.getInt(1) - h.getInt(0)) * 3600L > now) {
                    out.put(new JSONObject().put("time_stamp", stamp)
                            .put("time_label", (day == 0 ? "今天 " : "明天 ") + h.getInt(0) + ":00-" + h.getInt(1) + ":00"));
                }
            }
        }
        return out;
    }

    private JSONObject upload(byte[] body, String base) throws JSONException {
        String text = new String(body, ISO_8859_1);   //一个字节一个字符
        int part = text.indexOf("name=\"the_file\"");
        if (part < 0) return err(5, "没有文件");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        String name = "upload" + (uploads.size() + 1) + ".png";
        uploads.put(name, text.substring(start, text.lastIndexOf("\r\n--")).getBytes(ISO_8859_1));
        return ok().put("img_url", base + "/img/" + name);
    }

    //上传的图片原样返回，其它名字给一张按名字着色的纯色PNG
    private byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JSONObject orderOf(User user, String uuid) throws JSONException {
        for (JSONObject o : user.orders) {
            if (o.getString("uuid").equals(uuid)) return o;
        }
        return null;
    }

    private String token(User user) {
        String token = newToken();
        tokens.put(token, user);
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0);
    }

    private static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.putIfAbsent(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(JSONArray a, int id) throws JSONException {
        for (JSONObject o : list(a)) {
            if (o.getInt("id") == id) return o;
        }
        return null;
    }

    private static boolean has(JSONArray a, int value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optInt(i) == value) return true;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
