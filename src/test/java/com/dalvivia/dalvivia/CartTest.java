/*
 * Seeds the cart through Config, opens MainActivity on its cart fragment, and checks the rows and
 * total. It also checks that the add and minus buttons change both what is shown and the cached
 * quantities.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.dalvivia.act.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CartTest extends AppTest {

    @Test
    public void cartListsCachedGoodsAndChangesQuantities() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Adding the same id twice merges into one row with quantity 2.
        Config.cacheAddOrder(app, 301, "苹果", "￥5.55/斤", 5.55, "", "isnew", null);
        Config.cacheAddOrder(app, 301, "苹果", "￥5.55/斤", 5.55, "", "isnew", null);
        Config.cacheAddOrder(app, 302, "香蕉", "￥3/斤", 3, "", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "cart")).setup().get();
        ListView list = main.findViewById(R.id.shopping_cart_list);
        TextView total = main.findViewById(R.id.cart_bar_price);
        // Measured and laid out by hand so the rows exist as children that can be counted and
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(2, list.getChildCount());
        // 2 × 5.55 + 3 = 14.10.
        assertEquals("￥14.10", total.getText().toString());

        View apple = list.getChildAt(0);
        apple.findViewById(R.id.cart_item_add).performClick();
        // One more apple adds 5.55: 14.10 + 5.55 = 19.65.
        waitUntil(() -> total.getText().toString().equals("￥19.65"));
        // The add button's text shows the new quantity.
        assertEquals("+   3", ((TextView) apple.findViewById(R.id.cart_item_add)).getText().toString());
        assertEquals(3, Config.getCachedOrder(app, 301).number);

        View banana = list.getChildAt(1);
        banana.findViewById(R.id.cart_item_minus).performClick();
        // Removing the only banana subtracts 3: 19.65 − 3 = 16.65.
        waitUntil(() -> total.getText().toString().equals("￥16.65"));
        // Laid out again so the list's children match the changed adapter.
        list.layout(0, 0, 480, 2000);
        assertEquals(1, list.getAdapter().getCount());
        // The cached entry stays with quantity 0 while the adapter drops its row.
        assertEquals(0, Config.getCachedOrder(app, 302).number);
        assertTrue(AppTest.texts(list).contains("苹果"));
    }
}
