/*
 * Drives the account screens end to end under Robolectric against the in-process ShopServer that
 * AppTest starts: SMS registration, password login, password reset, WeChat sign-in and refresh,
 * choosing a location, and ErrorData's message mapping. Each test clicks views, then follows the
 * app by taking the next started intent and launching it. It waits on the main looper for server
 * replies before checking toasts and what Config has cached.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import com.dalvivia.dalvivia.act.Location;
import com.dalvivia.dalvivia.act.Login;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.act.ModifyPassword;
import com.dalvivia.dalvivia.act.Register;
import com.dalvivia.dalvivia.act.Welcome;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.WechatLoginListener;
import com.dalvivia.dalvivia.wxapi.WechatLoginHandler;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

public class AccountTest extends AppTest {
    /**
     * Set before each test and used to read what Config has cached.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Class name of the next activity the app starts, waiting for it if needed.
     */
    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view under root that shows the given text. */
    private static void click(View root, String text) {
        // Clicks only the first match; no match makes get(0) throw, which fails the test.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private Login login() {
        // setup runs the activity through its start so its views exist before tests click them.
        return Robolectric.buildActivity(Login.class, new Intent("android.intent.action.LOGIN")).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenLocation() throws Exception {
        login().findViewById(R.id.bRegister).performClick();
        Register register = launch(nextStarted());
        // Builds a random 11-digit number starting 1391, such as 13911234567, so each run most
        // likely uses a phone the server has not registered.
        String phone = "1391" + (1000000 + new Random().nextInt(9000000));
        type(register, R.id.edUserPhone, phone);
        // registering before asking for a code is refused
        type(register, R.id.edVerifier, "000000");
        type(register, R.id.edPassword, "secret99");
        register.findViewById(R.id.btnRegister).performClick();
        // Expected because no code has been sent for this phone yet.
        waitUntil(() -> Config.INVALID_PHONE_CODE.equals(toast()));
        Button send = register.findViewById(R.id.btnSendVerifier);
        send.performClick();
        // The send button stays disabled during the 60-second countdown shown in its text.
        assertFalse(send.isEnabled());
        assertEquals("60秒后可重发", send.getText().toString());
        // each second's one-shot timer ends once the next is set
        Timer first = (Timer) field(field(register, "countDownTimer"), "timer");
        waitUntil(() -> send.getText().toString().equals("59秒后可重发"));
        assertTrue(cancelled(first));
        waitUntil(() -> register.getString(R.string.succeed_to_get_phone_code).equals(toast()));

        // The server keeps the last code sent to each phone, so the test can type the real one.
        type(register, R.id.edVerifier, ShopServer.lastCode(phone));
        // Five characters is below the six-character minimum the message states.
        type(register, R.id.edPassword, "12345");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("密码长度必须为6至16位", toast());
        type(register, R.id.edPassword, "secret99");
        register.findViewById(R.id.btnRegister).performClick();
        // A successful registration opens Location and leaves the user logged in with the normal
        // login type.
        assertEquals(Location.class.getName(), started());
        assertEquals("注册成功", toast());
        assertTrue(Config.isLogin(app));
        assertEquals("login_type_normal", Config.getLoginType(app));
    }

    @Test
    public void loginChecksEmptyFieldsThenLocation() {
        Login login = login();
        // Both fields are still empty here.
        login.findViewById(R.id.bLogin).performClick();
        assertEquals("用户名和密码不能为空", toast());
        // An account the server already knows; the reset test sets this same password again.
        type(login, R.id.userPhone, "13800000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.bLogin).performClick();
        assertEquals(Location.class.getName(), started());
        assertNotNull(Config.getCachedToken(app));
        assertEquals("login_type_normal", Config.getLoginType(app));
        // Login finishes itself once it moves on.
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        login().findViewById(R.id.forget_button).performClick();
        ModifyPassword modify = launch(nextStarted());
        type(modify, R.id.modify_phone, "13800000001");
        modify.findViewById(R.id.modify_send_code).performClick();
        waitUntil(() -> modify.getString(R.string.succeed_to_get_phone_code).equals(toast()));
        type(modify, R.id.modify_code, ShopServer.lastCode("13800000001"));
        // the same password again, as other tests sign in with it
        type(modify, R.id.modify_new_password, "123456");
        modify.findViewById(R.id.modify_submit).performClick();
        assertEquals(Location.class.getName(), started());
        assertEquals("密码重置成功", toast());
        assertNotNull(Config.getCachedToken(app));
        assertTrue(Config.isLogin(app));
    }

    @Test
    public void wechatSignInAndRefreshFromWelcomeGoToLocation() throws Exception {
        login().findViewById(R.id.bWCLogin).performClick();
        launch(nextStarted());                       // WXEntryActivity, with WeChat's answer
        Intent oauth = nextStarted();
        // WeChat's answer is passed on to WechatLoginHandler as an "oauth" request.
        assertEquals("oauth", oauth.getStringExtra("type"));
        launch(oauth);                               // WechatLoginHandler
        Intent back = nextStarted();
        assertEquals("wechat_oauth_agreed", back.getStringExtra("loginSuccess"));
        launch(back);                                // Login, on to WechatLoginListener
        assertEquals(Location.class.getName(), started());
        assertEquals("login_type_wechat", Config.getLoginType(app));
        JSONObject info = Config.getCachedWechatLoginInfo(app);
        assertEquals("wx_union_1", info.getString("unionid"));
        long expire = info.getLong("refresh_token_expire_time");
        // 29 * 86400000 ms is 29 days, so the cached refresh token must outlive that.
        assertTrue(expire > System.currentTimeMillis() + 29 * 86400000L);
        launch(oauth);                               // the same code again: WeChat answers errcode 40029
        assertEquals("wechat_oauth_unknown", nextStarted().getStringExtra("loginSuccess"));
        assertEquals("invalid code", toast());
        // The failed retry must leave the good cached info untouched.
        assertEquals(info.toString(), Config.getCachedWechatLoginInfo(app).toString());
        ArrayList<String> got = new ArrayList<>();
        // The request made on construction must report one token first; then an HTML gateway page
        // fed straight in must reach the fail callback, giving "[token, fail]".
        WechatLoginListener listener = new WechatLoginListener(app, "wx_union_1",
                token -> got.add("token"), error -> got.add("fail"));
        waitUntil(() -> got.size() == 1);
        listener.getDataUrl("<html><body>502 Bad Gateway</body></html>");
        assertEquals("[token, fail]", got.toString());

        Config.cacheUsed(app);
        // With the WeChat login cached, Welcome must start WechatLoginHandler in refresh mode.
        Robolectric.buildActivity(Welcome.class).setup();
        Intent refresh = nextStarted();
        assertEquals(WechatLoginHandler.class.getName(), refresh.getComponent().getClassName());
        assertEquals("refresh", refresh.getStringExtra("type"));
        launch(refresh);
        launch(nextStarted());                       // Login with "loginSuccess"
        assertEquals(Location.class.getName(), started());
        JSONObject refreshed = Config.getCachedWechatLoginInfo(app);
        assertEquals("wx_union_1", refreshed.getString("unionid"));
        // Refreshing gives a new access token but keeps the refresh token's original expiry.
        assertEquals(expire, refreshed.getLong("refresh_token_expire_time"));
        assertNotEquals(info.getString("access_token"), refreshed.getString("access_token"));
    }

    @Test
    public void locationChoosesAreaThenSchoolAndAgainFromMain() throws Exception {
        Location location = launch(new Intent(app, Location.class));
        TableLayout areas = location.findViewById(R.id.location_layout);
        TableLayout schools = location.findViewById(R.id.school_layout);
        // Areas load from the server, so the test waits until their views appear.
        waitUntil(() -> areas.getChildCount() > 0);
        // texts adds a newline after each text, hence the trailing newlines.
        assertTrue(texts(areas).contains("东区\n") && texts(areas).contains("西区\n"));
        click(areas, "东区");
        // Going back from the schools table shows the area table again before the area is chosen
        // once more.
        click(schools, "返回");
        assertEquals(View.VISIBLE, areas.getVisibility());
        click(areas, "东区");
        // Choosing an area hides the area table and lists its schools, followed by a back entry.
        assertEquals(View.GONE, areas.getVisibility());
        assertEquals("东湖中学\n东湖大学城\n返回\n", texts(schools));
        click(schools, "东湖大学城");
        assertEquals(112, Config.getCachedDistrict(app));

        // With a school chosen, the next screen is MainActivity.
        MainActivity main = launch(nextStarted());
        main.findViewById(R.id.main_location).performClick();
        Location again = launch(nextStarted());
        // Opened from MainActivity, Location stays open so the user can choose again.
        assertFalse(again.isFinishing());
        TableLayout areasAgain = again.findViewById(R.id.location_layout);
        waitUntil(() -> areasAgain.getChildCount() > 0);
        // A plain Location launch with a district already cached goes straight on to MainActivity.
        Robolectric.buildActivity(Location.class).setup();
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void errorDataGivesFixedTextsForKnownCodesElseTheMessage() {
        // Each code pairs with the text at the same index; codes 1 and 2 share one message.
        int[] codes = {1, 2, 4, 8, 9, 10, 11, 12, 13, 14, 16, 17};
        String[] texts = {Config.INVALID_PHONE_OR_PWD, Config.INVALID_PHONE_OR_PWD, Config.UNAVAILABLE_VERSION,
                Config.PHONE_EXISTED, Config.TOO_MUCH_REQUEST, Config.INVALID_PHONE, Config.INVALID_PWD,
                Config.PHONE_NONEXISTENT, Config.INVALID_PHONE_CODE, Config.NETWORK_UNAVAILABLE, Config.ORDER_EXPIRED,
                Config.ORDER_REPEAT};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(texts[i], new ErrorData(codes[i], "server text").getErrorInfo());
        }
        // A code with no fixed text, such as 5, falls back to the given message.
        assertEquals("server text", new ErrorData(5, "server text").getErrorInfo());
        // Built from text alone, for example an exception message, the text comes back as is.
        assertEquals("connect timed out", new ErrorData("connect timed out").getErrorInfo());
        // A code with neither a fixed text nor a message gives an empty string.
        assertEquals("", new ErrorData(3).getErrorInfo());
    }
}
