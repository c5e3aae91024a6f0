/*
 * Holds the app's shared constants and helpers. It builds every server request URL from SERVER_URL
 * through one query-string builder. It stores login, district, version and cart state in a single
 * private SharedPreferences file, and each getter returns a fixed default when its key was never
 * written. The cart is one JSON string under the key "cart", which each cart method reads, changes
 * and writes back whole. The remaining static helpers validate phone numbers and password length,
 * strip a byte-order mark, round money to cents and format second-based timestamps.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvivia.dalvivia.data.CartContentData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

//服务器地址、错误提示、本地缓存(SharedPreferences)
public class Config {

    //服务器地址，测试与启动器可改
    public static String SERVER_URL = "http://localhost:8000";
    /**
     * Sent as the version parameter of the /version request.
     */
    public static final int VERSION = 1;

    public static final int REQUEST_SUCCESS = 0;

    public static final String INVALID_PHONE_OR_PWD = "手机号或密码错误";
    public static final String PHONE_EXISTED = "该手机号已注册";
    public static final String TOO_MUCH_REQUEST = "请求过于频繁，请稍后再试";
    public static final String INVALID_PHONE = "手机号无效";
    public static final String INVALID_PWD = "密码无效";
    public static final String PHONE_NONEXISTENT = "该手机号未注册";
    public static final String INVALID_PHONE_CODE = "验证码错误";
    public static final String NETWORK_UNAVAILABLE = "网络不可用，请连接网络";
    public static final String UNAVAILABLE_VERSION = "当前版本已停用，请更新";
    public static final String ORDER_EXPIRED = "订单中有商品已下架或售罄";
    public static final String ORDER_REPEAT = "您刚刚提交过相同的订单";

    /**
     * Name of the one SharedPreferences file that every cache method below reads and writes.
     */
    private static final String PREFS = "dalvivia";

    /**
     * Params alternate name, value, name, value, so an odd count makes params[i + 1] run past the
     * end. Only values are URL-encoded as UTF-8; names go in as given. SERVER_URL is read on each
     * call, so changing it affects only URLs built afterwards. Example: url("/search", "district",
     * 3, "query", "a b") gives SERVER_URL + "/search?district=3&query=a+b". With no params the URL
     * still ends in "?".
     */
    private static String url(String path, Object... params) {
        StringBuilder sb = new StringBuilder(SERVER_URL + path + "?");
        for (int i = 0; i < params.length; i += 2) {
            try {
                // The "&" separator is skipped for the first pair only, so no "&" directly follows
                // "?".
                sb.append(i == 0 ? "" : "&").append(params[i]).append("=")
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String genUrlForVersionInfo() {
        return url("/version", "version", VERSION);
    }

    public static String genUrlForRegisterDevice(String uniqueid, String deviceName, String osVersion) {
        return url("/device/register", "uniqueid", uniqueid, "device_name", deviceName, "os_version", osVersion);
    }

    public static String genUrlForUserPhoneCode(String phone) {
        return url("/user/phone_code", "phone", phone);
    }

    public static String genUrlForUserRegister(String phone, String pwdSha1, String code) {
        return url("/user/register", "phone", phone, "password", pwdSha1, "code", code);
    }

    public static String genUrlForUserLogin(String phone, String pwdSha1) {
        return url("/user/login", "phone", phone, "password", pwdSha1);
    }

    public static String genUrlForResetPhoneCode(String phone) {
        return url("/user/reset_phone_code", "phone", phone);
    }

    public static String genUrlForResetPassword(String phone, String pwdSha1, String code) {
        return url("/user/reset_password", "phone", phone, "password", pwdSha1, "code", code);
    }

    public static String genUrlForUserBindingPhone(String token, String phone, String pwdSha1, String code) {
        return url("/user/binding_phone", "user_token", token, "phone", phone, "password", pwdSha1, "code", code);
    }

    public static String genUrlForGetUserInfo(String token) {
        return url("/user/info", "user_token", token);
    }

    public static String genUrlForEditUserName(String token, String name) {
        return url("/user/edit_name", "user_token", token, "name", name);
    }

    public static String genUrlForWechatOauth(String code) {
        return url("/sns/oauth2/access_token", "appid", "YOUR_WECHAT_APP_ID", "code", code, "grant_type", "authorization_code");
    }

    public static String genUrlForWechatRefresh(String refreshToken) {
        return url("/sns/oauth2/refresh_token", "appid", "YOUR_WECHAT_APP_ID", "refresh_token", refreshToken, "grant_type", "refresh_token");
    }

    public static String genUrlForWechatLogin(String unionid) {
        return url("/user/wechat_login", "unionid", unionid);
    }

    public static String genUrlForGetDistricts() {
        return url("/districts");
    }

    public static String genUrlForGetCategory(int district) {
        return url("/categories", "district", district);
    }

    public static String genUrlForGetCategoryList(int categoryId) {
        return url("/category", "id", categoryId);
    }

    public static String genUrlForGetSliderImages(int district) {
        return url("/sliders", "district", district);
    }

    public static String genUrlForGetSliderDetail(int slider) {
        return url("/slider", "id", slider);
    }

    public static String genUrlForGetRecommendedItems(int district) {
        return url("/recommended", "district", district);
    }

    public static String genUrlForGetRecipeCategory(int district) {
        return url("/recipe_categories", "district", district);
    }

    public static String genUrlForGetRecipeList(int recipeId) {
        return url("/recipes", "id", recipeId);
    }

    public static String genUrlForGetLimitedDiscountImg(int district) {
        return url("/limited_discount_img", "district", district);
    }

    public static String genUrlForGetLimitedDiscount(String token, int district) {
        return url("/limited_discount", "user_token", token, "district", district);
    }

    public static String genUrlForItemDetail(int district, String token, int itemId) {
        return url("/item", "district", district, "user_token", token, "id", itemId);
    }

    public static String genUrlForGetSearchResult(int district, String query) {
        return url("/search", "district", district, "query", query);
    }

    public static String genUrlForPostOrderCart(int district, String token) {
        return url("/order/cart", "district", district, "user_token", token);
    }

    public static String genUrlForPostOrderPrice(int district, String token, String giftCode) {
        return url("/order/price", "district", district, "user_token", token, "gift_code", giftCode);
    }

    public static String genUrlForPostOrderSubmit(int district, String token) {
        return url("/order/submit", "district", district, "user_token", token);
    }

    public static String genUrlForGetUserOrder(String token) {
        return url("/orders", "user_token", token);
    }

    public static String genUrlForGetOrderDetail(String token, String uuid) {
        return url("/order", "user_token", token, "uuid", uuid);
    }

    public static String genUrlForGetSelfPickDetail(int id) {
        return url("/self_pickup", "id", id);
    }

    public static String genUrlForTicket(String token, String uuid, String stepKey) {
        return url("/ticket", "user_token", token, "uuid", uuid, "key", stepKey);
    }

    public static String genUrlForGetTime() {
        return url("/time");
    }

    /**
     * MODE_PRIVATE limits the file to this app, and Android keeps one instance per file name, so
     * repeated calls reuse it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background. A read
     * right after therefore sees the new value, but a process killed just after may lose it.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void cacheToken(Context context, String token) {
        put(context, "token", token);
    }

    /**
     * Returns null until a token has been cached.
     */
    public static String getCachedToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void cachePhone(Context context, String phone) {
        put(context, "phone", phone);
    }

    /**
     * Only ever sets true; nothing in this class writes false.
     */
    public static void setIsLogin(Context context) {
        prefs(context).edit().putBoolean("isLogin", true).apply();
    }

    public static boolean isLogin(Context context) {
        return prefs(context).getBoolean("isLogin", false);
    }

    public static void setLoginType(Context context, String type) {
        put(context, "loginType", type);
    }

    public static String getLoginType(Context context) {
        // Returns an empty string when no login type was stored; ModifyPassword stores
        // "login_type_normal".
        return prefs(context).getString("loginType", "");
    }

    public static void cacheDistrict(Context context, int district) {
        prefs(context).edit().putInt("district", district).apply();
    }

    public static int getCachedDistrict(Context context) {
        // Returns -1 when no district has been cached.
        return prefs(context).getInt("district", -1);
    }

    public static void cacheUsed(Context context) {
        // Stores 1; getCachedUsed returns 0 until this has run once.
        prefs(context).edit().putInt("used", 1).apply();
    }

    //0为首次使用
    public static int getCachedUsed(Context context) {
        return prefs(context).getInt("used", 0);
    }

    public static void cacheUniqueId(Context context, String uniqueId) {
        put(context, "uniqueId", uniqueId);
    }

    public static void cacheWechatLoginInfo(Context context, String info) {
        put(context, "wechatLoginInfo", info);
    }

    public static JSONObject getCachedWechatLoginInfo(Context context) {
        try {
            // A missing key parses the "{}" default and unparseable text is caught, so callers get
            // a JSONObject, possibly empty, instead of an exception.
            return new JSONObject(prefs(context).getString("wechatLoginInfo", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void cacheCheckVersionResult(Context context, int result, String downloadUrl) {
        // Both values go in one edit, so they are saved together.
        prefs(context).edit().putInt("versionResult", result).putString("downloadUrl", downloadUrl).apply();
    }

    public static void cacheVersionUnasked(Context context) {
        // Writes versionAsked as false; removeVersionInfo deletes it along with the result and
        // download URL.
        prefs(context).edit().putBoolean("versionAsked", false).apply();
    }

    public static void removeVersionInfo(Context context) {
        prefs(context).edit().remove("versionResult").remove("downloadUrl").remove("versionAsked").apply();
    }

    //购物车：以商品id为键的JSON
    private static JSONObject getCart(Context context) {
        // Cart layout: keys are item ids as decimal strings, and values are objects with number,
        // title, price, priceDouble, imgURL and optional tag1/tag2, e.g.
        // {"12":{"number":2,"priceDouble":3.5,...}}. Corrupt text yields an empty cart.
        try {
            return new JSONObject(prefs(context).getString("cart", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void cacheAddOrder(Context context, int id, String title, String price, double priceDouble,
                                     String imgURL, String tag1, String tag2) {
        // Read-modify-write of the whole cart: the stored object is parsed, changed and saved back
        // as one string.
        JSONObject cart = getCart(context);
        try {
            JSONObject item = new JSONObject();
            // Adding an id already present raises its count by one and overwrites its other fields
            // with the values passed now; a new id starts at 1.
            item.put("number", cart.has("" + id) ? cart.getJSONObject("" + id).getInt("number") + 1 : 1);
            item.put("title", title);
            item.put("price", price);
            item.put("priceDouble", priceDouble);
            item.put("imgURL", imgURL);
            // A null tag makes put drop the key, which toContent reads back as null through
            // isNull.
            item.put("tag1", tag1);
            item.put("tag2", tag2);
            cart.put("" + id, item);
        } catch (JSONException e) {
            // If a put throws (for example on a NaN priceDouble), the item is not stored, but the
            // unchanged cart is still written back below.
            e.printStackTrace();
        }
        put(context, "cart", cart.toString());
    }

    public static void cacheRemoveOrder(Context context, int id, double priceDouble) {
        JSONObject cart = getCart(context);
        // An id not in the cart leaves it untouched and writes nothing.
        JSONObject item = cart.optJSONObject("" + id);
        if (item != null) {
            // Example: a count of 2 becomes 1 and is kept; a count of 1 becomes 0 and the entry is
            // removed.
            int number = item.optInt("number") - 1;
            if (number > 0) {
                try {
                    item.put("number", number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                cart.remove("" + id);
            }
            put(context, "cart", cart.toString());
        }
    }

    /**
     * A null item gives a CartContentData where this method sets only the id. Otherwise optInt and
     * optDouble fall back to 0 and NaN for missing keys.
     */
    private static CartContentData toContent(int id, JSONObject item) {
        CartContentData content = new CartContentData();
        if (item != null) {
            content.number = item.optInt("number");
            content.goodData.title = item.optString("title");
            content.goodData.price = item.optString("price");
            content.goodData.priceDouble = item.optDouble("priceDouble");
            content.goodData.imgURL = item.optString("imgURL");
            // isNull is true for both a missing key and a JSON null; either case gives a Java null
            // tag.
            content.goodData.tag1 = item.isNull("tag1") ? null : item.optString("tag1");
            content.goodData.tag2 = item.isNull("tag2") ? null : item.optString("tag2");
        }
        content.goodData.id = id;
        return content;
    }

    public static CartContentData getCachedOrder(Context context, int id) {
        // An id not in the cart still returns an object, carrying the id and nothing read from the
        // cart.
        return toContent(id, getCart(context).optJSONObject("" + id));
    }

    public static ArrayList<CartContentData> getAllCachedOrder(Context context) {
        JSONObject cart = getCart(context);
        ArrayList<CartContentData> list = new ArrayList<>();
        Iterator<String> keys = cart.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are only ever written from int ids by this class, so parseInt succeeds on them.
            list.add(toContent(Integer.parseInt(key), cart.optJSONObject(key)));
        }
        return list;
    }

    public static double getCachedTotalPrice(Context context) {
        double total = 0;
        for (CartContentData content : getAllCachedOrder(context)) {
            // Example: items at 3.5 x2 and 1.25 x1 sum to 8.25; the sum is rounded to cents to
            // remove floating-point noise.
            total += content.goodData.priceDouble * content.number;
        }
        return roundDouble(total);
    }

    public static void removeAllCachedOrder(Context context) {
        // Removes only the cart key; the login, district and version values stay.
        prefs(context).edit().remove("cart").apply();
    }

    public static boolean isPhoneNo(String phone) {
        // Exactly 11 digits with a leading 1; phone must not be null.
        return phone.matches("^1\\d{10}$");
    }

    public static boolean checkPwdLen(String pwd) {
        // Counts UTF-16 chars, 6 to 16 inclusive.
        return pwd.length() >= 6 && pwd.length() <= 16;
    }

    public static String removeBOM(String data) {
        // Strips a single leading U+FEFF byte-order mark; null and BOM-free input come back as
        // given.
        return data != null && data.startsWith("\uFEFF") ? data.substring(1) : data;
    }

    public static double roundDouble(double value) {
        // Rounds to two decimals with halves going up: 8.256 becomes 825.6, then 826, then 8.26.
        return Math.round(value * 100) / 100.0;
    }

    public static String transStampToNormal(String stamp) throws ParseException {
        // stamp is in seconds, so it is multiplied by 1000 for Date. It is formatted in the
        // device's default time zone, and non-numeric input throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(stamp) * 1000));
    }
}
