/*
 * Checks the rules beneath the shopping screens without going through their activities. The data
 * classes are checked for price formatting, tag slots and category grouping, the limited-discount
 * adapter for its countdown text and button states, and the list listeners for how they parse
 * replies. The listeners are also checked for passing server error codes to their fail callbacks,
 * whether the codes come from real requests or from replies fed straight into getDataUrl. The cart
 * bar and its receiver are checked for showing or hiding with the cart total.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivia.dalvivia.adapter.LimitedDiscountAdapter;
import com.dalvivia.dalvivia.data.CategoryListData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.ItemDetailData;
import com.dalvivia.dalvivia.data.LimitedDiscountGoodsData;
import com.dalvivia.dalvivia.net.EditUserInfoListener;
import com.dalvivia.dalvivia.net.GetCategoryListListener;
import com.dalvivia.dalvivia.net.GetCategoryListener;
import com.dalvivia.dalvivia.net.GetItemDetailListener;
import com.dalvivia.dalvivia.net.GetLimitedDiscountListener;
import com.dalvivia.dalvivia.net.GetRecipeCategoryListener;
import com.dalvivia.dalvivia.net.GetRecommendedItemsListener;
import com.dalvivia.dalvivia.net.GetResetPassword;
import com.dalvivia.dalvivia.net.GetTimeListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.PostOrderCartListener;
import com.dalvivia.dalvivia.net.SHA1;
import com.dalvivia.dalvivia.net.TicketListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules under the shopping screens: goods prices and tags, category grouping, discount countdowns, the cart bar; error replies. */
public class ShoppingRulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The five tag strings must be given in the order of the reply's isnew, discount, getfree,
     * getfree1 and getfree1of2 flags; fewer than five throws ArrayIndexOutOfBoundsException.
     */
    private static GoodsData goods(int id, int category, String... tags) {
        return new GoodsData(id, "g" + id, "", "", "6.5", "8.0", "", "斤", category, 10,
                tags[0], tags[1], tags[2], tags[3], tags[4]);
    }

    @Test
    public void goodsAndItemDetailFormatPricesAndFillTwoTagSlotsInOrder() {
        // Three flags are set here, but there are only two slots: the first set flag takes tag1,
        // and each later one overwrites tag2, so discount is replaced by getfree.
        GoodsData apple = goods(301, 211, "1", "1", "1", "0", "0");
        assertEquals("￥6.5/斤", apple.price);
        assertEquals(6.5, apple.priceDouble, 0);
        assertEquals("市场价：￥8.0", apple.originalPrice);
        assertEquals("isnew", apple.tag1);
        assertEquals("getfree", apple.tag2);   // the later tag takes the second slot
        GoodsData chicken = goods(310, 231, "0", "0", "0", "1", "1");
        assertEquals("getfree1", chicken.tag1);
        assertEquals("getfree1of2", chicken.tag2);
        GoodsData plain = goods(302, 211, "0", "0", "0", "0", "0");
        assertNull(plain.tag1);
        assertNull(plain.tag2);

        // The arguments come in a different order than GoodsData's: the unit is second and the
        // price is seventh. Here the original price also carries the unit.
        ItemDetailData orange = new ItemDetailData(303, "斤", "赣南脐橙", "", "", "", "9.9", "12.0", "", 30, "0", "1", "0", "0", "0");
        assertEquals("￥9.9/斤", orange.price);
        assertEquals("￥12.0/斤", orange.originalPrice);
        assertEquals("discount", orange.tag1);
        assertNull(orange.tag2);
        // An original price of "0" or "" leaves originalPrice empty instead of formatting it.
        assertEquals("", new ItemDetailData(1, "盒", "", "", "", "", "1", "0", "", 1, "0", "0", "0", "0", "0").originalPrice);
        assertEquals("", new ItemDetailData(1, "盒", "", "", "", "", "1", "", "", 1, "0", "0", "0", "0", "1").originalPrice);
    }

    @Test
    public void categoryListGroupsGoodsUnderTheirChildCategories() {
        CategoryListData data = new CategoryListData();
        data.addChildCategoryId(211, "苹果梨");
        data.addChildCategoryId(212, "柑橘");
        // A repeated id keeps its first title and adds no new category, so three categories are
        // counted below, not four.
        data.addChildCategoryId(211, "again");
        String[] none = {"0", "0", "0", "0", "0"};
        data.addChildCategoryItem(goods(301, 211, none));
        data.addChildCategoryItem(goods(303, 212, none));
        data.addChildCategoryItem(goods(302, 211, none));
        // Items whose category was never added create a category with id 299 and an empty title,
        // placed after the named ones and holding both items.
        data.addChildCategoryItem(goods(399, 299, none));
        data.addChildCategoryItem(goods(398, 299, none));

        assertEquals(3, data.childCategoryInfos.size());
        assertEquals("苹果梨", data.childCategoryInfos.get(0).title);
        assertEquals("柑橘", data.childCategoryInfos.get(1).title);
        assertEquals(299, data.childCategoryInfos.get(2).id);
        assertEquals("", data.childCategoryInfos.get(2).title);
        assertEquals(301, data.childCategoryItemsMap.get(211).goodsList.get(0).id);
        assertEquals(302, data.childCategoryItemsMap.get(211).goodsList.get(1).id);
        assertEquals(1, data.childCategoryItemsMap.get(212).goodsList.size());
        assertEquals(2, data.childCategoryItemsMap.get(299).goodsList.size());
    }

    private static String stamp(long secondsFromNow) {
        // getLocalTime is in seconds, hence the multiplication by 1000. The pattern uses the
        // default time zone, giving the wall-clock form that the discount data parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((DateUtils.getLocalTime() + secondsFromNow) * 1000));
    }

    private static LimitedDiscountGoodsData discount(long start, long end, boolean newUserOnly, int storage) {
        return new LimitedDiscountGoodsData(901, "丹东草莓", "", "9.9", "盒", newUserOnly, "5", stamp(start), stamp(end), storage);
    }

    @Test
    public void limitedDiscountRowsCountDownToStartAndEnd() {
        ArrayList<LimitedDiscountGoodsData> list = new ArrayList<>();
        // 91,800 s is 1 day (86,400) plus 5,400 s, which is 1.5 h. Only days and hours show, so
        // the text reads 1天1小时.
        list.add(discount(90000 + 1800, 200000, false, 5));   // 1 day 1.5 hours to go
        // 5,430 s is 1 h 30 min 30 s. With no days, hours and minutes show, and the seconds are
        // dropped.
        list.add(discount(5400 + 30, 200000, false, 5));      // 1 hour 30.5 minutes to go
        // Started a minute ago: the count turns to the end, 2 days 5.5 hours away, shown as 2天5小时.
        list.add(discount(-60, 2 * 86400 + 5 * 3600 + 1800, false, 5));
        list.add(discount(-60, 3 * 3600 + 10 * 60 + 30, false, 5));
        // 5 min 30 s to the end: under an hour, minutes and seconds show. The seconds are matched
        // by shape because the clock moves while the test runs.
        list.add(discount(-60, 5 * 60 + 30, false, 5));
        list.add(discount(-60, 40, false, 5));
        // Both times are in the past, so the row shows that the event has ended.
        list.add(discount(-3600, -10, false, 5));
        // Running, but for new users only; this row's button is disabled. The last row is disabled
        // because the stock is 0.
        list.add(discount(-60, 3600, true, 5));
        list.add(discount(-60, 3600, false, 0));
        LimitedDiscountAdapter adapter = new LimitedDiscountAdapter(app, list, 0);
        String[] status = new String[list.size()], button = new String[list.size()];
        boolean[] enabled = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(app));
            status[i] = ((TextView) row.findViewById(R.id.discount_status)).getText().toString();
            Button buy = row.findViewById(R.id.discount_button);
            button[i] = buy.getText().toString();
            enabled[i] = buy.isEnabled();
        }
        assertEquals("距开始还有1天1小时", status[0]);
        assertEquals("距开始还有1小时30分钟", status[1]);
        assertEquals("尚未开始", button[1]);
        assertFalse(enabled[1]);
        assertEquals("距结束还有2天5小时", status[2]);
        assertEquals("距结束还有3小时10分钟", status[3]);
        assertTrue(status[4], status[4].matches("距结束还有5分钟\\d+秒"));
        assertTrue(status[5], status[5].matches("距结束还有\\d+秒"));
        assertEquals("立即抢购", button[5]);
        assertTrue(enabled[5]);
        assertEquals("活动已结束", status[6]);
        assertEquals("已结束", button[6]);
        assertFalse(enabled[6]);
        assertEquals("新用户专享", button[7]);
        assertFalse(enabled[7]);
        assertEquals("抢光了", button[8]);
        assertFalse(enabled[8]);
        // the ended item's row, bound again to the new-user-only item
        View row = adapter.getView(6, null, new FrameLayout(app));
        // Passing the ended row as convertView rebinds it to the new-user-only item; its status
        // text must be cleared, not left over from the ended item.
        adapter.getView(7, row, new FrameLayout(app));
        assertEquals("", ((TextView) row.findViewById(R.id.discount_status)).getText().toString());
    }

    private static String item(int id, int category) {
        // The flags set only discount, so each item parsed from this JSON gets tag1 "discount".
        return "{\"id\":" + id + ",\"title\":\"g" + id + "\",\"text\":\"\",\"img_url\":\"\",\"price\":\"6.5\",\"original_price\":\"8.0\","
                + "\"specifications\":\"\",\"unit\":\"斤\",\"category\":" + category + ",\"storage\":3,\"isnew\":\"0\",\"discount\":\"1\","
                + "\"getfree\":\"0\",\"getfree1\":\"0\",\"getfree1of2\":\"0\"}";
    }

    @Test
    public void categoryListReplyTakesItemsAsArrayOrAsKeyedObject() {
        ArrayList<CategoryListData> got = new ArrayList<>();
        ArrayList<ErrorData> failed = new ArrayList<>();
        GetCategoryListListener listener = new GetCategoryListListener(app, 201, got::add, failed::add);
        String children = "{\"error_code\":0,\"childCategories\":[{\"id\":211,\"title\":\"苹果梨\"},{\"id\":212,\"title\":\"柑橘\"}],";
        listener.getDataUrl(children + "\"items\":[" + item(301, 211) + "," + item(303, 212) + "," + item(302, 211) + "]}");
        // Items can also come as an object keyed by arbitrary names; category 211 still appears,
        // with an empty list, because it is listed under childCategories.
        listener.getDataUrl(children + "\"items\":{\"a\":" + item(304, 212) + "}}");
        // A nonzero error_code goes to the fail callback with that code and adds nothing to the
        // successful results.
        listener.getDataUrl("{\"error_code\":5}");

        assertEquals(2, got.size());
        assertEquals(2, got.get(0).childCategoryItemsMap.get(211).goodsList.size());
        assertEquals("discount", got.get(0).childCategoryItemsMap.get(212).goodsList.get(0).tag1);
        assertEquals("柑橘", got.get(1).childCategoryInfos.get(1).title);
        assertTrue(got.get(1).childCategoryItemsMap.get(211).goodsList.isEmpty());
        assertEquals(304, got.get(1).childCategoryItemsMap.get(212).goodsList.get(0).id);
        assertEquals(1, failed.size());
        assertEquals(5, failed.get(0).errorCode);
    }

    @Test
    public void listenersPassTheServersErrorCodeToTheFailCallback() throws Exception {
        // The five requests answer asynchronously and in no fixed order, hence the synchronized
        // list and the sort before comparing.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        HttpGetDataListener.FailCallback fail = e -> codes.add(e.errorCode);
        // from the stand-in, logged out: no such item (5), a wrong SMS code (13), login needed (3)
        new GetItemDetailListener(app, 111, null, 999, d -> { }, fail);
        new GetResetPassword(app, "13800000001", SHA1.sha1("123456"), "000000", d -> { }, fail);
        new EditUserInfoListener(app, null, "新名字", d -> { }, fail);
        new TicketListener(app, "1", "", null, null, d -> { }, fail);
        new PostOrderCartListener(app, new ArrayList<>(), d -> { }, fail);
        waitUntil(() -> codes.size() == 5);
        Collections.sort(codes);
        assertEquals(List.of(3, 3, 3, 5, 13), codes);

        // replies the stand-in never gives here, e.g. an expired login
        String expired = "{\"error_code\":3,\"error_msg\":\"请先登录\"}";
        // These replies are fed straight into getDataUrl on the test thread, so their codes are
        // appended in call order after the sorted first five.
        new GetCategoryListener(app, 111, d -> { }, fail).getDataUrl(expired);
        new GetRecipeCategoryListener(app, 111, d -> { }, fail).getDataUrl(expired);
        new GetRecommendedItemsListener(app, 111, d -> { }, fail).getDataUrl(expired);
        new GetLimitedDiscountListener(app, "expired", 111, d -> { }, fail).getDataUrl(expired);
        new GetTimeListener(app, t -> { }, fail).getDataUrl(expired);
        assertEquals(List.of(3, 3, 3, 5, 13, 3, 3, 3, 3, 3), codes);
    }

    @Test
    public void cartBarHidesAtZeroUnlessAlwaysVisibleAndIgnoresNonNumbers() {
        LinearLayout bar = (LinearLayout) LayoutInflater.from(app).inflate(R.layout.cart_bar, null);
        TextView price = bar.findViewById(R.id.cart_bar_price);
        CartBarWrapper wrapper = new CartBarWrapper(bar);
        CartChangedReceiver receiver = new CartChangedReceiver(wrapper);
        // Setting up the style hides the bar and shows a zero total.
        wrapper.initializeBarStyle(app);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("￥0.00", price.getText().toString());

        // The total comes as a string extra, "12.5", and is shown with two decimals.
        receiver.onReceive(app, new Intent().putExtra("data", "12.5"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("￥12.50", price.getText().toString());
        receiver.onReceive(app, new Intent().putExtra("data", "免费"));
        // Both a non-number and a missing extra leave the shown total as it was.
        receiver.onReceive(app, new Intent());
        assertEquals("￥12.50", price.getText().toString());
        receiver.onReceive(app, new Intent().putExtra("data", "0.0"));
        assertEquals(View.GONE, bar.getVisibility());

        // With alwaysVisible set, the bar shows at once even though the total is 0.
        wrapper.setAlwaysVisible(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        wrapper.initializeBarStyle(app);
        wrapper.setVisibility(View.GONE);
        // Even after the style is set up again and the bar is hidden by hand, a zero total shows
        // the bar, because alwaysVisible is still set.
        receiver.onReceive(app, new Intent().putExtra("data", "0.0"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("￥0.00", price.getText().toString());
    }
}
