/*
 * Drives the shopping screens under Robolectric against the test ShopServer: each test builds an
 * activity, waits for its data to arrive, lays its lists out and reads their texts, then taps rows
 * and buttons and checks the cart cached in Config and the intents the screens start. The @Before
 * method caches district 111 before every test, and tests that need a signed-in user call register
 * first so a server-issued token is in Config before any screen is built. Rows tag their views
 * with the goods, slider or category ids, so findViewById(301) finds the row of item 301. Some
 * tests hold the AsyncTask serial executor behind a semaphore, so replies wait until the screen is
 * up or until a reply has been fed in by hand.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import android.support.v4.view.ViewPager;

import com.dalvivia.dalvivia.act.CategoriesList;
import com.dalvivia.dalvivia.act.ItemDetail;
import com.dalvivia.dalvivia.act.LimitedDiscount;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.act.RecipeList;
import com.dalvivia.dalvivia.act.SliderDetail;
import com.dalvivia.dalvivia.net.GetPhoneCodeListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.RegisterListener;
import com.dalvivia.dalvivia.net.SHA1;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.Timer;

import shopserver.ShopServer;

/** The main screen, home, slider, category list, item detail, limited discounts, recipes, search. */
public class ShoppingTest extends AppTest {
    /**
     * Application context shared by the helpers and the Config cache calls; every Config read and
     * write in these tests goes through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen loads the goods of district 111 unless a test caches
     * another district first, as the still-picture home test does with 112.
     */
    @Before
    public void chooseSchool() {
        Config.cacheDistrict(app, 111);
    }

    /**
     * Builds the activity with a single int extra and runs setup (create, start, resume) before
     * returning it; for example, start(SliderDetail.class, "slider", 701) opens slider 701's
     * detail.
     */
    private static <T extends Activity> T start(Class<T> cls, String key, int id) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, id)).setup().get();
    }

    /** The next activity the app starts (AppTest.nextStarted asks twice and so loses it). */
    /** Registers a new phone number as the app does and caches the token the server issues. */
    private String register() throws Exception {
        // An 11-digit number made of "139" and a random value in 10000000..99999999, so each run
        // is very likely to register a fresh user.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        // The success callback is empty because the code is read back from the server itself; any
        // failure fails the test.
        new GetPhoneCodeListener(app, phone, data -> { }, e -> fail(e.getErrorInfo()));
        // Registration needs the code the server sent, so this waits until the server has recorded
        // one for this phone before using it.
        waitUntil(() -> ShopServer.lastCode(phone) != null);
        // A one-element array lets the success lambda hand the token back, since a lambda cannot
        // assign a local variable.
        String[] token = new String[1];
        new RegisterListener(app, phone, SHA1.sha1("123456"), ShopServer.lastCode(phone), data -> token[0] = data[0], e -> fail(e.getErrorInfo()));
        waitUntil(() -> token[0] != null);
        // Cached so that screens built after this call find the token in Config.
        Config.cacheToken(app, token[0]);
        return phone;
    }

    /** Opens the home page and taps a category's picture there; returns the screen that opens. */
    private CategoriesList tapCategoryOnHome(int id) throws ClassNotFoundException {
        // Builds a fresh main screen, which opens on its home tab, and waits until its header row
        // contains a view with the given category id before tapping it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ListView list = main.findViewById(R.id.home_page_item_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getView(0, null, list).findViewById(id) != null);
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        Intent intent = nextStarted();
        // The started intent must carry the tapped category's id, e.g. 201 for the fruit picture.
        assertEquals(id, intent.getIntExtra("id", 0));
        return launch(intent);
    }

    /** Lays a list out tall enough for every row and returns its shown texts. */
    private static String rows(ListView list) {
        // Width is fixed at 480 and the height spec is 0, which is UNSPECIFIED; laying out 6000
        // pixels tall then makes the list create a child for every row that fits, so getChildAt
        // and the texts read afterwards cover those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 6000);
        return texts(list);
    }

    /**
     * Casts without a check, so it must only be given TextViews.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void mainScreenOpensTheTabItsCallerAsksFor() throws Exception {
        // Registered first because the order and user-info tabs show this user's data; the phone
        // number is checked against the info tab below.
        String phone = register();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "userOrder")).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_order)).isChecked());
        ListView orders = main.findViewById(R.id.user_order_list);
        waitUntil(() -> orders.getAdapter() != null);
        // A user with no orders gets a single hint row in the order list instead of order rows.
        assertEquals("    您还没有订单哦！赶快下单吧！", text(orders.getAdapter().getView(0, null, orders)));
        // a tap on the hint opens nothing
        rows(orders);
        // A press and release at (20, 10) fall inside the first, hint, row; after a second of
        // looper time no activity may have been started.
        long t = SystemClock.uptimeMillis();
        orders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        orders.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tab_info).performClick();
        waitUntil(() -> main.findViewById(R.id.userInfo_phone_content) != null
                && text(main.findViewById(R.id.userInfo_phone_content)).equals(phone));
        // The shown name is "用户" plus the phone's last four digits, e.g. 13912345678 gives
        // "用户5678".
        assertEquals("用户" + phone.substring(7), text(main.findViewById(R.id.userInfo_name_content)));
        main.findViewById(R.id.tab_cart).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_cart)).isChecked());
        assertTrue(main.findViewById(R.id.empty_cart_hint).isShown());

        // A second main screen started with "cart" must open straight on the cart tab, without any
        // tab tap.
        MainActivity cart = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "cart")).setup().get();
        assertTrue(((RadioButton) cart.findViewById(R.id.tab_cart)).isChecked());
        assertTrue(cart.findViewById(R.id.empty_cart_hint).isShown());
    }

    @Test
    public void homeShowsSliderDiscountRecipesCategoriesRecommendedAndCategoryTabsOverTheGoods() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
        View content = main.findViewById(R.id.home_page);
        ListView list = main.findViewById(R.id.home_page_item_list);
        // Content only counts as loaded when every header part is filled: three children in the
        // recipe-category strip, a picture on recipe category 802, three children in the category
        // block, a picture on category 204 and an adapter on the recommended list.
        waitUntil(() -> content.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && ((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_recipe_categories)).getChildCount() == 3
                && ((ImageView) list.getAdapter().getView(0, null, list).findViewById(802)).getDrawable() != null
                // two rows of two category pictures, a divider between them
                && ((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_categories)).getChildCount() == 3
                && ((ImageView) list.getAdapter().getView(0, null, list).findViewById(204)).getDrawable() != null
                && ((ListView) list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_recommended_items)).getAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.circleProgressBar).getVisibility());
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertTrue(header.findViewById(R.id.home_page_limited_discount).getVisibility() == View.VISIBLE);
        // The image slider is expected to start on page 100, not page 0.
        assertEquals(100, ((ViewPager) header.findViewById(R.id.home_page_image_slider)).getCurrentItem());
        // The recommended list holds apples, oranges and crisps but not the pears, so it is a
        // chosen subset of the goods.
        String recommended = rows(header.findViewById(R.id.home_page_recommended_items));
        assertTrue(recommended, recommended.startsWith("红富士苹果\n约500g\n￥12.8/斤\n") && recommended.contains("赣南脐橙")
                && recommended.contains("原味薯片") && !recommended.contains("砀山酥梨"));

        assertTrue(rows(list).contains("红富士苹果\n约500g\n￥12.8/斤\n"));
        // Child 0 of the laid-out list is the header, so child 1 is the first goods row, which
        // holds item 301.
        View apple = list.getChildAt(1).findViewById(301);
        Button add = apple.findViewById(R.id.goods_add);
        TextView total = main.findViewById(R.id.cart_bar_price);
        // One tap adds one apple: the cart bar appears with ￥12.80 and the button shows the count;
        // removing it hides the bar and sets the cached number back to 0.
        add.performClick();
        waitUntil(() -> main.findViewById(R.id.cart_bar).isShown());
        assertEquals("￥12.80", total.getText().toString());
        assertEquals("+   1", add.getText().toString());
        apple.findViewById(R.id.goods_remove).performClick();
        waitUntil(() -> !main.findViewById(R.id.cart_bar).isShown());
        assertEquals(0, Config.getCachedOrder(app, 301).number);

        // 肉禽蛋's goods start at row 4 of the table, row 5 of the list (after the header)
        LinearLayout tabs = main.findViewById(R.id.categories_tab);
        assertEquals("新鲜水果\n时令蔬菜\n肉禽蛋\n零食饮料\n", texts(tabs));
        // Tapping the tab scrolls the goods list so that row 5 is first and moves the visible
        // border from the first tab's child to the tapped one.
        tabs.getChildAt(4).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(5, list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, tabs.getChildAt(4).findViewById(R.id.tab_border).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.tab_border).getVisibility());

        // Slider 701, the discount banner and recipe category 801 each start their own screen; the
        // slider and recipe intents carry the tapped id.
        header.findViewById(701).performClick();
        Intent slider = nextStarted();
        assertEquals(SliderDetail.class.getName(), slider.getComponent().getClassName());
        assertEquals(701, slider.getIntExtra("slider", 0));
        header.findViewById(R.id.home_page_limited_discount).performClick();
        assertEquals(LimitedDiscount.class.getName(), nextStarted().getComponent().getClassName());
        header.findViewById(801).performClick();
        Intent recipes = nextStarted();
        assertEquals(RecipeList.class.getName(), recipes.getComponent().getClassName());
        assertEquals(801, recipes.getIntExtra("id", 0));

        // 番茄, added on the recipe list, shows in the recommended goods on screen after coming back
        list.setSelection(0);
        shadowOf(main.getMainLooper()).idle();
        ListView recipeList = launch(recipes).findViewById(R.id.recipe_list);
        waitUntil(() -> recipeList.getAdapter() != null && rows(recipeList).startsWith("番茄炒蛋\n"));
        // Taps the first recipe's add button, which puts item 308 in the cart, as the recipe test
        // below also checks.
        recipeList.getChildAt(0).findViewById(R.id.recipe_item_add).performClick();
        // Hands the main screen a cancelled result for the recipe intent, as on coming back; after
        // idling, the recommended row of 308 must show the new count.
        shadowOf(main).receiveResult(recipes, Activity.RESULT_CANCELED, null);
        shadowOf(main.getMainLooper()).idle();
        ListView recommendedList = header.findViewById(R.id.home_page_recommended_items);
        assertEquals("+   1", ((Button) recommendedList.findViewById(308).findViewById(R.id.goods_add)).getText().toString());
    }

    @Test
    public void homeShowsItsContentOnceEveryPictureIsIn() throws Exception {
        // 东湖大学城 has one slider, shown as a still picture; the discount picture is missing on the server
        Config.cacheDistrict(app, 112);
        server.missingImage = "limited_discount.png";
        // the requests wait behind a held task until the screen is up, then their replies are taken one
        // at a time, so the content is looked at the moment it shows
        Semaphore held = new Semaphore(0);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task keeps every AsyncTask
        // queued after it waiting until the semaphore is released.
        AsyncTask.SERIAL_EXECUTOR.execute(held::acquireUninterruptibly);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View content = main.findViewById(R.id.home_page);
        ListView list = main.findViewById(R.id.home_page_item_list);
        ShadowLooper looper = shadowOf(main.getMainLooper());
        held.release();
        // Runs the main looper one task at a time, sleeping 20 ms while it is idle, and stops as
        // soon as the content turns visible, or after 1000 rounds.
        for (int i = 0; i < 1000 && content.getVisibility() != View.VISIBLE; i++) {
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        assertEquals(View.GONE, main.findViewById(R.id.circleProgressBar).getVisibility());
        View header = list.getAdapter().getView(0, null, list);
        // All six header pictures must already have drawables when the content first shows; a
        // missing picture on the server must not hold the content back, because the discount image
        // is missing here.
        for (int id : new int[]{701, 201, 202, 204, 801, 802}) {
            assertTrue("picture " + id, ((ImageView) header.findViewById(id)).getDrawable() != null);
        }
    }

    @Test
    public void sliderDetailListsItsGoodsAndOpensOne() {
        SliderDetail detail = start(SliderDetail.class, "slider", 701);
        ListView list = detail.findViewById(R.id.sliding_content);
        // The goods list turning visible marks the end of loading; the spinner must be gone by
        // then.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.circleProgressBar).getVisibility());
        String shown = rows(list);
        assertTrue(shown, shown.contains("红富士苹果") && shown.contains("砀山酥梨") && shown.contains("赣南脐橙"));
        assertFalse(shown.contains("五花肉"));

        // Row 1 is the first goods row under the list's header; adding pears changes the cache at
        // once, while a tap on the apple row opens its detail with id 301.
        list.getChildAt(1).findViewById(302).findViewById(R.id.goods_add).performClick();
        assertEquals(1, Config.getCachedOrder(app, 302).number);
        list.getChildAt(1).findViewById(301).performClick();
        Intent item = nextStarted();
        assertEquals(ItemDetail.class.getName(), item.getComponent().getClassName());
        assertEquals(301, item.getIntExtra("id", 0));

        // a header picture that fails to load leaves the goods shown
        server.missingImage = "sh702.png";
        // Slider 702 is opened while its header picture is missing on the server, and its list
        // must still become visible and show its goods.
        SliderDetail meat = start(SliderDetail.class, "slider", 702);
        ListView meatList = meat.findViewById(R.id.sliding_content);
        waitUntil(() -> meatList.getVisibility() == View.VISIBLE);
        assertTrue(rows(meatList).contains("五花肉"));
    }

    @Test
    public void categoryListShowsTabsForSeveralChildrenAndOneListForOne() throws Exception {
        CategoriesList fruit = tapCategoryOnHome(201);
        waitUntil(() -> fruit.findViewById(R.id.circleProgressBar).getVisibility() == View.GONE);
        ViewPager pager = fruit.findViewById(R.id.pager);
        View tabs = fruit.findViewById(R.id.sliding_tabs);
        // Fruit has two child categories, so the screen shows two tabs over a pager with one list
        // per child.
        assertEquals("苹果梨\n柑橘\n", texts(tabs));
        shadowOf(fruit.getMainLooper()).idle();
        String apples = rows((ListView) pager.getChildAt(0));
        assertTrue(apples, apples.contains("红富士苹果") && apples.contains("砀山酥梨") && !apples.contains("赣南脐橙"));
        // The tab strip's first child is the container of the tab texts, and its child 1 is the
        // second tab.
        TextView oranges = (TextView) ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1);
        oranges.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFF689A3A, oranges.getCurrentTextColor());
        // 沃柑's sold-out row, scrolled away and bound again to 赣南脐橙
        ListView orangeList = (ListView) pager.getChildAt(1);
        // Binds the sold-out row at position 1, then hands its view back as convertView for
        // position 0, as the list does on scrolling; a reused row must become enabled again, show
        // the add text and take the remove button's text colour.
        View row = orangeList.getAdapter().getView(1, null, orangeList);
        orangeList.getAdapter().getView(0, row, orangeList);
        Button add = row.findViewById(R.id.goods_add);
        assertTrue(add.isEnabled());
        assertEquals(app.getString(R.string.add), add.getText().toString());
        assertEquals(((Button) row.findViewById(R.id.goods_remove)).getCurrentTextColor(), add.getCurrentTextColor());

        // Snacks has a single child category, so the screen puts a single list into the
        // single-category layout instead of tabs.
        CategoriesList snacks = tapCategoryOnHome(204);
        LinearLayout single = snacks.findViewById(R.id.single_category_list);
        waitUntil(() -> single.getChildCount() == 1);
        ListView list = (ListView) single.getChildAt(0);
        String shown = rows(list);
        assertTrue(shown, shown.startsWith("原味薯片\n香脆可口\n￥6.5/袋\n") && shown.contains("草莓酸奶"));
        // Adding the crisps shows the cart bar with ￥6.50.
        list.getChildAt(0).findViewById(R.id.goods_add).performClick();
        waitUntil(() -> snacks.findViewById(R.id.cart_bar).isShown());
        assertEquals("￥6.50", ((TextView) snacks.findViewById(R.id.cart_bar_price)).getText().toString());
    }

    @Test
    public void itemDetailShowsTheItemAndItsRelatedGoods() {
        server.missingImage = "g303.png";        // the item's picture fails to load; the rest still shows
        ItemDetail detail = start(ItemDetail.class, "id", 303);
        // The content turns visible while the item's picture is missing, so text fields are
        // checked before the picture's absence can matter.
        waitUntil(() -> detail.findViewById(R.id.item_detail_content).getVisibility() == View.VISIBLE);
        assertEquals("赣南脐橙", text(detail.findViewById(R.id.item_title)));
        assertEquals("￥9.9/斤", text(detail.findViewById(R.id.item_price)));
        assertEquals("￥12.0/斤", text(detail.findViewById(R.id.item_original_price)));
        assertEquals("果肉细嫩", text(detail.findViewById(R.id.item_description)));
        // The tip is gone and only the first tag image is visible for this item.
        assertEquals(View.GONE, detail.findViewById(R.id.item_tip).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_tag_img1).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.goods_tag_img2).getVisibility());

        View related = detail.findViewById(R.id.related_items);
        // Related item 304 is sold out, so its row reads "售  罄" and the related list's first add
        // button is disabled.
        assertEquals("沃柑\n约500g\n￥11.8/斤\n售  罄\n", texts(related.findViewById(304)));
        assertFalse(related.findViewById(R.id.goods_add).isEnabled());

        // Two adds and one remove leave a count of 1; the cached order also keeps the item's price
        // text, here ￥9.9/斤.
        Button add = detail.findViewById(R.id.goods_add);
        add.performClick();
        add.performClick();
        assertEquals("+   2", add.getText().toString());
        detail.findViewById(R.id.goods_remove).performClick();
        assertEquals("+   1", add.getText().toString());
        assertEquals(1, Config.getCachedOrder(app, 303).number);
        assertEquals("￥9.9/斤", Config.getCachedOrder(app, 303).goodData.price);

        // Waits for the item's picture, which must still be set although the server is missing the
        // image named above.
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.item_detail_image)).getDrawable() != null);

        // A related row opens that item's detail with its own id.
        related.findViewById(304).performClick();
        assertEquals(304, nextStarted().getIntExtra("id", 0));
    }

    @Test
    public void limitedDiscountsCountDownAndBuyingOpensTheCart() throws Exception {
        // Registered first because the limited-discount screen needs a signed-in user.
        register();
        ActivityController<LimitedDiscount> screen = Robolectric.buildActivity(LimitedDiscount.class).setup();
        LimitedDiscount discounts = screen.get();
        ListView list = discounts.findViewById(R.id.limited_discount_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, discounts.findViewById(R.id.circleProgressBar).getVisibility());
        String shown = rows(list);
        // Minutes are matched by \d+ because the countdown text depends on the time the check
        // runs; each row's button text follows its state: running, not started, ended.
        assertTrue(shown, shown.matches("丹东草莓\n距结束还有1小时\\d+分钟\n5折\n￥9.9/盒\n立即抢购\n"
                + "智利车厘子\n距开始还有1小时\\d+分钟\n6折\n￥29.9/盒\n尚未开始\n"
                + "台农芒果\n活动已结束\n5折\n￥4.9/斤\n已结束\n"
                + "鲜牛奶\n距结束还有\\d+小时\\d+分钟\n1.7折\n￥1.0/瓶\n立即抢购\n"));
        // each second's one-shot timer ends once the next is set, and the last one when the screen closes
        Timer first = (Timer) field(discounts, "timer");
        // Waits until the private field timer holds a new Timer, proving a next one was set, then
        // checks the first has been cancelled.
        waitUntil(() -> field(discounts, "timer") != first);
        assertTrue(cancelled(first));

        Button buy = list.getChildAt(0).findViewById(R.id.discount_button);
        // Buying puts one of item 901 in the cart at ￥9.9, opens the main screen on its cart tab
        // and finishes the discount screen.
        buy.performClick();
        Intent cart = nextStarted();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("fragment"));
        assertTrue(discounts.isFinishing());
        assertEquals(1, Config.getCachedOrder(app, 901).number);
        assertEquals(9.9, Config.getCachedTotalPrice(app), 0);
        // Closing the screen must cancel whichever timer is current then.
        screen.pause().stop().destroy();
        assertTrue(cancelled((Timer) field(discounts, "timer")));

        // a list the server refuses (held back until then) stops the spinner
        Semaphore held = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(held::acquireUninterruptibly);
        LimitedDiscount refused = Robolectric.buildActivity(LimitedDiscount.class).setup().get();
        ((HttpGetDataListener) field(refused, "getLimitedDiscountListener")).getDataUrl("{\"error_code\":3,\"error_msg\":\"请先登录\"}");
        held.release();
        assertEquals(View.GONE, refused.findViewById(R.id.circleProgressBar).getVisibility());
    }

    @Test
    public void recipeListShowsRecipesWithTheirGoodsToAdd() {
        // Recipe category 801 gives the toolbar title and a list of recipes, each with its
        // description, its goods' price and an add button.
        RecipeList recipes = start(RecipeList.class, "id", 801);
        ListView list = recipes.findViewById(R.id.recipe_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("家常菜", ((Toolbar) recipes.findViewById(R.id.tl_custom)).getTitle().toString());
        String shown = rows(list);
        assertTrue(shown, shown.startsWith("番茄炒蛋\n") && shown.contains("番茄切块，鸡蛋打散，先炒蛋后炒番茄。\n￥5.6/斤\n")
                && shown.contains("酸辣土豆丝\n爽脆下饭\n"));

        Button add = list.getChildAt(0).findViewById(R.id.recipe_item_add);
        View remove = list.getChildAt(0).findViewById(R.id.recipe_item_remove);
        // The add button shows the count of item 308 and reveals the remove button; removing hides
        // it again and restores the add text and a count of 0.
        add.performClick();
        assertEquals("+   1", add.getText().toString());
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(1, Config.getCachedOrder(app, 308).number);
        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(app.getString(R.string.add), add.getText().toString());
        assertEquals(0, Config.getCachedOrder(app, 308).number);

        // 蒜蓉菠菜's row (菠菜 sold out), scrolled away and bound again to 番茄炒蛋 with 番茄 in the cart
        add.performClick();
        // Builds the sold-out row at position 2, then reuses it for position 0; rebinding must
        // re-enable the button, show the count and reveal the remove button.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("售  罄", text(row.findViewById(R.id.recipe_item_add)));
        list.getAdapter().getView(0, row, list);
        Button again = row.findViewById(R.id.recipe_item_add);
        assertTrue(again.isEnabled());
        assertEquals("+   1", again.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.recipe_item_remove).getVisibility());
    }

    @Test
    public void searchBoxShowsFoundGoodsOrSaysNothingWasFound() {
        // Opened on the cart tab, so the search works from a tab other than home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "cart")).setup().get();
        SearchView search = main.findViewById(R.id.main_search);
        search.setQuery("苹果", true);
        ListView list = main.findViewById(R.id.search_result_list);
        // One match gives one row; the latest dialog must have been dismissed once results are in.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).startsWith("红富士苹果\n约500g\n￥12.8/斤\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A search with no match leaves an empty adapter and a toast instead of rows.
        search.setQuery("榴莲", true);
        ListView none = main.findViewById(R.id.search_result_list);
        waitUntil(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
        assertEquals("无相关商品", ShadowToast.getTextOfLatestToast());
    }
}
