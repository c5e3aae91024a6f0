/*
 * Drives the ordering screens end to end against the ShopServer the tests talk to: delivery and
 * pick-up checkout, payment prompts, the orders list and detail, customer service, the my-info tab
 * and image upload. Each test first logs in through register() or a WeChat login, which stores a
 * token, phone and login type in Config, and the checkout and order screens then use that login.
 * placeOrder() creates an existing order straight through the submit listener and empties the cart
 * again, so a test can then add only the items it checks. The helpers pick(), click() and text()
 * stand in for swipes, taps and reads on views found by id. localTimeIs() moves the default time
 * zone, and restoreTimeZone() puts it back after every test.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvivia.dalvivia.act.CartOrderInfo;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.act.Pay;
import com.dalvivia.dalvivia.act.SelfPickupDetail;
import com.dalvivia.dalvivia.act.Service;
import com.dalvivia.dalvivia.act.SubmitOrderPrompt;
import com.dalvivia.dalvivia.act.UserOrderDetail;
import com.dalvivia.dalvivia.data.SubmitOrderData;
import com.dalvivia.dalvivia.net.GetPhoneCodeListener;
import com.dalvivia.dalvivia.net.ImageUploader;
import com.dalvivia.dalvivia.net.PostSubmitOrderListener;
import com.dalvivia.dalvivia.net.RegisterListener;
import com.dalvivia.dalvivia.net.SHA1;
import com.dalvivia.dalvivia.net.WechatLoginListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** Checkout, pay, orders, customer service, my info, image upload. */
public class OrderTest extends AppTest {
    /**
     * The default zone is captured when JUnit creates the instance for a test, so
     * restoreTimeZone() can undo whatever localTimeIs() set during that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void deliveryCheckoutChecksTheFormTakesAGiftCodeAndGoesCashOnDelivery() throws Exception {
        // The form's phone field starts with the phone that register() stored, which is checked
        // further down.
        String phone = register();
        Config.cacheDistrict(app, 111);
        cart(301, "红富士苹果", 12.8);
        // Adding the same apple twice counts as two units, so the goods come to 12.8 × 2 + 6.5 =
        // 32.10, and with the 5.00 delivery fee the total is 37.10.
        cart(301, "红富士苹果", 12.8);
        cart(302, "砀山酥梨", 6.5);
        CartOrderInfo act = openCheckout();
        assertEquals("￥37.10（含配送费￥5.00）", text(act, R.id.total_price_content));
        assertEquals("配送地址", text(act, R.id.address_title));
        assertEquals(phone, text(act, R.id.phone_content));
        // Nothing has been chosen yet, so the address check is the first one to fail; later taps
        // step through the time check and then the phone check, in that order.
        click(act, R.id.confirm_btn);
        assertEquals("请选择配送地址", toast());

        click(act, R.id.address_content);
        pick(act, R.id.address_picker_level1, 1);
        pick(act, R.id.address_picker_level2, 1);
        assertEquals("教师公寓B座", text(act, R.id.address_content));
        click(act, R.id.confirm_btn);
        assertEquals("请选择配送时间", toast());
        click(act, R.id.time_content);
        pick(act, R.id.time_picker, 1);
        assertTrue(text(act, R.id.time_content).matches("(今天|明天) \\d+:00-\\d+:00"));
        ((EditText) act.findViewById(R.id.phone_content)).setText("");
        click(act, R.id.confirm_btn);
        assertEquals("请填写手机号码", toast());
        ((EditText) act.findViewById(R.id.phone_content)).setText(phone);

        click(act, R.id.gift_code);
        pick(act, R.id.gift_code_picker, 1);
        assertEquals("满30减5元", text(act, R.id.gift_code));
        // Picking the "满30减5元" code takes 5.00 off 37.10, giving 32.10. The new total appears only
        // after the screen updates, hence the wait.
        waitUntil(() -> text(act, R.id.total_price_content).equals("￥32.10（含配送费￥5.00）（已优惠￥5.00）"));
        click(act, R.id.pay_offline);
        assertEquals(View.VISIBLE, act.findViewById(R.id.pay_offline_check).getVisibility());
        click(act, R.id.confirm_btn);

        Intent next = nextStarted();
        assertEquals(SubmitOrderPrompt.class.getName(), next.getComponent().getClassName());
        // The prompt gets the price after the discount, and the cart is empty once the order has
        // been submitted.
        assertEquals("32.10", next.getStringExtra("price"));
        SubmitOrderPrompt prompt = launch(next);
        assertEquals("订单提交成功，我们将尽快为您配送", text(prompt, R.id.submit_success_hint));
        assertEquals(0, Config.getAllCachedOrder(app).size());
    }

    @Test
    public void checkoutAsksBeforeARepeatOrderAndDropsAnExpiredCart() throws Exception {
        register();
        // An earlier order already exists, so submitting this checkout raises the repeat-order
        // dialog. The address is the one from that earlier order, which is already filled in.
        placeOrder(111, 511, "学生宿舍1号楼1单元", "offline");
        cart(301, "红富士苹果", 12.8);
        CartOrderInfo act = openCheckout();
        assertEquals("学生宿舍1号楼1单元", text(act, R.id.address_content));
        pick(act, R.id.time_picker, 1);
        click(act, R.id.confirm_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Config.ORDER_REPEAT, ((TextView) repeat.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("查看订单", repeat.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button goes on with the order anyway and leads to Pay with the online_pay
        // result type.
        repeat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pay = nextStarted();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals("online_pay", pay.getStringExtra("resultType"));

        cart(304, "沃柑", 11.8);
        CartOrderInfo again = openCheckout();
        pick(again, R.id.time_picker, 1);
        click(again, R.id.confirm_btn);
        // The first dialog may still be the latest one, so the wait is for a different dialog
        // rather than for any dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != repeat);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交失败", ((TextView) expired.findViewById(R.id.title)).getText().toString());
        assertEquals(Config.ORDER_EXPIRED, ((TextView) expired.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(0, Config.getAllCachedOrder(app).size());

        // a login the server no longer knows: the cart is refused and checkout closes
        Config.cacheToken(app, "expired");
        cart(304, "沃柑", 11.8);
        // Built directly rather than through openCheckout(), because that helper waits for the
        // content to show, and here the screen finishes instead.
        CartOrderInfo refused = Robolectric.buildActivity(CartOrderInfo.class, new Intent(app, CartOrderInfo.class)).setup().get();
        waitUntil(refused::isFinishing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // the pickers' own label checks run only with real graphics
    public void pickUpCheckoutOffersTheChosenSitesTimesAndGoesToPay() throws Exception {
        register();
        Config.cacheDistrict(app, 112);
        cart(301, "红富士苹果", 12.8);
        // at 18:30 大学城北门 (9:00-18:00), the first site, has only tomorrow's time; 图书馆东侧 (11:00-20:00) has two
        localTimeIs(18, 30);
        CartOrderInfo act = openCheckout();
        assertEquals("自提地点", text(act, R.id.address_title));
        assertEquals("请选择自提时间", text(act, R.id.time_content));
        // Pick-up orders offer no cash-on-delivery option.
        assertEquals(View.GONE, act.findViewById(R.id.pay_offline).getVisibility());
        click(act, R.id.address_content);
        pick(act, R.id.address_picker_level1, 1);
        NumberPicker times = act.findViewById(R.id.time_picker);
        assertArrayEquals(new String[]{"请选择时间", "明天 9:00-18:00"}, times.getDisplayedValues());
        pick(act, R.id.time_picker, 1);
        assertEquals("明天 9:00-18:00", text(act, R.id.time_content));
        // Turning the picker back to its placeholder at 0 clears the chosen time, so confirming
        // raises the pick-up time toast again.
        pick(act, R.id.time_picker, 0);
        click(act, R.id.confirm_btn);
        assertEquals("请选择自提时间", toast());
        pick(act, R.id.time_picker, 1);

        // a site with more times than the one shown
        pick(act, R.id.address_picker_level1, 2);
        assertEquals("图书馆东侧", text(act, R.id.address_content));
        assertEquals("请选择自提时间", text(act, R.id.time_content));
        assertArrayEquals(new String[]{"请选择时间", "今天 11:00-20:00", "明天 11:00-20:00"}, times.getDisplayedValues());
        click(act, R.id.self_pickup_info);
        Intent site = nextStarted();
        assertEquals(SelfPickupDetail.class.getName(), site.getComponent().getClassName());
        // The detail screen is opened for the selected site, the second one, whose id is 602.
        assertEquals(602, site.getIntExtra("spid", 0));
        pick(act, R.id.time_picker, 2);
        assertEquals("明天 11:00-20:00", text(act, R.id.time_content));
        ((EditText) act.findViewById(R.id.contact_content)).setText("小王");
        click(act, R.id.confirm_btn);
        Intent pay = nextStarted();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        // Pick-up orders skip the cash option and go to Pay with the pick-up Alipay result type
        // and the plain goods price of 12.80.
        assertEquals("self_pickup_online_pay_alipay", pay.getStringExtra("resultType"));
        assertEquals("12.80", pay.getStringExtra("price"));
    }

    @Test
    public void payShowsThePromptForPaidPendingAndFailed() throws Exception {
        // Each pair is a result status that PayTask reports and the prompt text that status should
        // produce.
        String[][] cases = {{"9000", "订单支付成功，我们将尽快为您配送"}, {"8000", "支付确认中，若支付失败请在15分钟内重新支付"},
                {"4000", "支付失败，请在15分钟内重新支付"}};
        try {
            for (String[] c : cases) {
                PayTask.setResultStatus(c[0]);
                Pay pay = launch(new Intent(app, Pay.class).putExtra("resultType", "online_pay")
                        .putExtra("uuid", "20260101120000001").putExtra("price", "37.10"));
                assertEquals("应付金额：￥37.10", text(pay, R.id.pay_price));
                click(pay, R.id.pay_button);
                SubmitOrderPrompt prompt = launch(nextStarted());
                assertEquals(c[1], text(prompt, R.id.submit_success_hint));
            }
        } finally {
            // Resets the status to "4000" even after a failed assertion, so the tests that follow
            // start from the failing status.
            PayTask.setResultStatus("4000");
        }
    }

    @Test
    public void ordersListOpensThePickUpOrderAndItsSite() throws Exception {
        register();
        // The order is placed at site 601 in district 112, which the detail screen later shows as
        // "东湖大学城 大学城北门".
        String uuid = placeOrder(112, 601, "大学城北门", "alipay");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "userOrder")).setup().get();
        ListView list = main.findViewById(R.id.user_order_list);
        waitUntil(() -> list.getAdapter() != null);
        // The list has no child rows until it has been measured and laid out, so without these
        // calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        // The row's texts, read in order, give the order number, its state, the goods, a date and
        // time, and the price. The date and time are matched only by shape because they depend on
        // when the order was made.
        assertTrue(texts(row), texts(row).matches("订单号 \n" + uuid + "\n等待支付\n红富士苹果\n[-\\d]{10} [:\\d]{5}\n￥12.80\n"));
        // The colour used for the pending status.
        assertEquals(0xffdd9004, ((TextView) row.findViewById(R.id.user_order_status)).getCurrentTextColor());
        list.performItemClick(row, 0, 0);

        UserOrderDetail detail = launch(nextStarted());
        waitUntil(() -> detail.findViewById(R.id.user_order_detail_content).getVisibility() == View.VISIBLE);
        assertEquals(uuid, text(detail, R.id.order_detail_uuid_content));
        assertEquals("东湖大学城 大学城北门", text(detail, R.id.order_detail_address_content));
        assertTrue(text(detail, R.id.order_detail_serial_content).matches("\\d{4}"));
        // An unpaid pick-up order shows the pay button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_pay).getVisibility());
        click(detail, R.id.order_detail_selfpickup);
        SelfPickupDetail site = launch(nextStarted());
        waitUntil(() -> site.findViewById(R.id.sp_content).getVisibility() == View.VISIBLE);
        assertEquals("大学城北门\n所在区域\n东湖大学城\n联系电话\n027-88880601\n自提时间\n9:00 - 18:00\n",
                texts(site.findViewById(R.id.sp_content)));
    }

    @Test
    public void serviceStepsUntilTheOrderIsCancelled() throws Exception {
        register();
        String uuid = placeOrder(111, 511, "学生宿舍1号楼1单元", "offline");
        Intent show = new Intent(app, UserOrderDetail.class).putExtra("uuid", uuid);
        UserOrderDetail detail = launch(show);
        waitUntil(() -> detail.findViewById(R.id.user_order_detail_content).getVisibility() == View.VISIBLE);
        assertEquals("等待配送", text(detail, R.id.order_detail_status));
        click(detail, R.id.user_order_service_phone);
        Service service = launch(nextStarted());
        LinearLayout actions = service.findViewById(R.id.service_actions);
        // The actions change as a choice is made: "配送太慢" leads to a second level, and its second
        // entry, "取消订单", cancels the order and closes the screen.
        waitUntil(() -> texts(actions).equals("配送太慢\n商品质量问题\n取消订单\n"));
        actions.getChildAt(0).performClick();
        waitUntil(() -> texts(actions).equals("帮我催一下\n取消订单\n"));
        actions.getChildAt(1).performClick();
        waitUntil(service::isFinishing);
        assertEquals("您的请求已提交，我们会尽快处理", toast());
        // Opening the same order again shows the cancelled state that the server now reports.
        UserOrderDetail after = launch(show);
        waitUntil(() -> text(after, R.id.order_detail_status).equals("订单取消"));
    }

    @Test
    public void myInfoShowsTheUserEditsTheNameAndBindsAPhone() throws Exception {
        String[] token = new String[1];
        // A random union id gives a new WeChat user each run; the token from the callback becomes
        // the login.
        new WechatLoginListener(app, "wx_union_" + new Random().nextInt(1000000000), t -> token[0] = t[0], e -> fail());
        waitUntil(() -> token[0] != null);
        Config.cacheToken(app, token[0]);
        Config.cachePhone(app, "微信用户");
        Config.setIsLogin(app);
        Config.setLoginType(app, "login_type_wechat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "cart")).setup().get();
        click(main, R.id.tab_info);
        // Switching tabs goes through a fragment transaction, which is run at once so the info
        // views exist before they are read.
        main.getFragmentManager().executePendingTransactions();
        waitUntil(() -> text(main, R.id.userInfo_name_content).equals("微信用户"));
        assertEquals("未绑定", text(main, R.id.userInfo_phone_content));
        assertEquals("0", text(main, R.id.userInfo_credit_content));
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_editable).getVisibility());

        click(main, R.id.userInfo_name_item);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialog_edit)).setText("小飞");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "修改成功".equals(toast()));
        assertEquals("小飞", text(main, R.id.userInfo_name_content));

        String phone = freePhone();
        // The first dialog uses a 5-character password; it still requests a code, but the bind is
        // refused on length, 5 being below the 6-16 range.
        AlertDialog bind = bindingDialog(main, phone, "12345");
        bind.findViewById(R.id.dialog_code_btn).performClick();
        waitUntil(() -> app.getString(R.string.succeed_to_get_phone_code).equals(toast()));
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "密码长度必须为6至16位".equals(toast()));
        // A new dialog is opened after the code request, so bindingDialog() now finds the server's
        // code for this phone and fills it in, and the bind succeeds.
        bindingDialog(main, phone, "abc123").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "绑定成功".equals(toast()));
        click(main, R.id.tab_info);
        main.getFragmentManager().executePendingTransactions();
        waitUntil(() -> text(main, R.id.userInfo_phone_content).equals(phone));
    }

    @Test
    public void imageUploaderSendsTheFileThatTheServerServesBack() throws Exception {
        // Random(7) makes the bytes the same on every run. The CR LF written at 100 and 101 puts a
        // line break inside the file data, and the round trip must keep it byte for byte.
        byte[] image = new byte[3000];
        new Random(7).nextBytes(image);
        image[100] = '\r';
        image[101] = '\n';
        File file = File.createTempFile("upload", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), image);
        // The reply is JSON whose img_url points to where the server serves the file; reading that
        // URL must give back the same bytes.
        String reply = new ImageUploader(file.getPath()).upload(Config.SERVER_URL + "/upload?");
        try (InputStream in = new URL(new JSONObject(reply).getString("img_url")).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    /**
     * Opens the bind-phone dialog from the info tab and fills it in without confirming, so the
     * caller chooses which button to press.
     */
    private AlertDialog bindingDialog(Activity main, String phone, String password) {
        click(main, R.id.userInfo_phone_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_phone_edit)).setText(phone);
        // lastCode is null until a code has been requested for this phone, and the field then gets
        // an empty string.
        String code = ShopServer.lastCode(phone);
        ((EditText) dialog.findViewById(R.id.dialog_code_edit)).setText(code == null ? "" : code);
        ((EditText) dialog.findViewById(R.id.dialog_password_edit)).setText(password);
        return dialog;
    }

    private static String freePhone() {
        // Always 11 digits: the random number is zero-padded to 8 digits, so 4217 gives
        // "13900004217".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers a fresh phone and keeps the login as Register does. */
    private String register() throws Exception {
        String phone = freePhone();
        String[] token = new String[1];
        // Requests an SMS code and then waits until the server has one on record, because
        // registering needs that code.
        new GetPhoneCodeListener(app, phone, d -> { }, e -> fail(e.getErrorInfo()));
        waitUntil(() -> ShopServer.lastCode(phone) != null);
        // The password is sent as the SHA1 of "123456"; the callback delivers the token, which is
        // read once it arrives.
        new RegisterListener(app, phone, SHA1.sha1("123456"), ShopServer.lastCode(phone), t -> token[0] = t[0],
                e -> fail(e.getErrorInfo()));
        waitUntil(() -> token[0] != null);
        Config.cacheToken(app, token[0]);
        Config.cachePhone(app, phone);
        Config.setIsLogin(app);
        Config.setLoginType(app, "login_type_normal");
        return phone;
    }

    /** Submits one apple for tomorrow as the checkout screen would, then empties the cart. */
    private String placeOrder(int district, int building, String place, String payment) {
        Config.cacheDistrict(app, district);
        cart(301, "红富士苹果", 12.8);
        // Built from the app context, so the cart just filled goes into the order.
        SubmitOrderData order = new SubmitOrderData(app);
        order.customerAddressBuilding = building;
        // The place goes into both address fields, so the same helper works for a delivery
        // building and for a pick-up site.
        order.addressFull = order.self_pickup_address = place;
        // In seconds, exactly one day from now, so the time is always tomorrow.
        order.deliveryTime = (int) (System.currentTimeMillis() / 1000 + 86400);
        order.customerPhone = "13900000000";
        order.payment = payment;
        String[] uuid = new String[1];
        new PostSubmitOrderListener(app, order, r -> uuid[0] = r.uuid, e -> fail(e.getErrorInfo()));
        waitUntil(() -> uuid[0] != null);
        // The cart is emptied so each test adds only the goods it checks.
        Config.removeAllCachedOrder(app);
        return uuid[0];
    }

    private void cart(int id, String title, double price) {
        // The display price is built from the double, so 12.8 becomes "￥12.8".
        Config.cacheAddOrder(app, id, title, "￥" + price, price, "", null, null);
    }

    private CartOrderInfo openCheckout() {
        CartOrderInfo act = Robolectric.buildActivity(CartOrderInfo.class, new Intent(app, CartOrderInfo.class)).setup().get();
        // The scroll view becomes visible once the screen has finished loading, and only then are
        // its fields ready to check.
        waitUntil(() -> act.findViewById(R.id.cart_order_scroll).getVisibility() == View.VISIBLE);
        return act;
    }

    /** Sets the default time zone so that it is now the given local time, for the server and the app alike. */
    private static void localTimeIs(int hour, int minute) {
        long day = 24 * 3600000L;
        // The target time of day minus the current UTC time, wrapped into [0, day). For example,
        // at 10:00 UTC with a target of 18:30 this gives 8.5 h, so the zone is UTC+8:30 and local
        // time reads 18:30.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis(), day);
        // Offsets of half a day or more are taken as negative so they stay within ±12 h. At 20:00
        // UTC with a target of 18:30, the 22.5 h result becomes −1.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset < day / 2 ? offset : offset - day), "test"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Turns a picker to a value as a swipe does: the value, then its change listener. */
    private static void pick(Activity act, int id, int value) {
        NumberPicker picker = act.findViewById(id);
        int old = picker.getValue();
        // setValue on its own does not notify the listener, so the shadow's listener is called by
        // hand with the old and new values, the way a swipe would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
