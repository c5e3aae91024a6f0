/*
 * Hosts one fragment at a time in main_content, chosen by the bottom RadioGroup, the toolbar
 * SearchView or the intent's "fragment" extra. Every switch creates a fresh fragment and replaces
 * the shown one, so a tab's state is not kept when leaving it. current points at the fragment last
 * handed to show, and activity results are forwarded to it.
 */
package com.dalvivia.dalvivia.act;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SearchView;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.fragment.CartFragment;
import com.dalvivia.dalvivia.fragment.HomeFragment;
import com.dalvivia.dalvivia.fragment.SearchResultFragment;
import com.dalvivia.dalvivia.fragment.UserInfoFragment;
import com.dalvivia.dalvivia.fragment.UserOrderFragment;

/**
 * Main screen: four tabs at the bottom, a search box and the district button in the toolbar.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {
    Toolbar toolbar;
    SearchView searchView;
    RadioGroup tabs;
    /**
     * Set by show before the transaction commits, and read by onActivityResult.
     */
    Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        initialize();
        setToolBar();
        // "cart" or "userOrder" opens that tab, anything else the home page
        String fragment = getIntent().getStringExtra("fragment");
        if ("cart".equals(fragment)) {
            showTab(R.id.tab_cart);
        } else if ("userOrder".equals(fragment)) {
            showTab(R.id.tab_order);
        } else {
            showTab(R.id.tab_home);
        }
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        searchView = (SearchView) findViewById(R.id.main_search);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // All four tab buttons and the location button share this activity's onClick.
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_cart).setOnClickListener(this);
        findViewById(R.id.tab_order).setOnClickListener(this);
        findViewById(R.id.tab_info).setOnClickListener(this);
        findViewById(R.id.main_location).setOnClickListener(this);
    }

    private void setToolBar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit builds a new result fragment rather than reusing one already shown.
                SearchResultFragment searchResult = new SearchResultFragment();
                show(searchResult);
                // querySubmit needs the fragment's view, so the transaction must run first
                getFragmentManager().executePendingTransactions();
                searchResult.querySubmit(query);
                // Drops focus from the search box once the query has been handed off.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_location) {
            Intent gotoLocation = new Intent(this, Location.class);
            // Passes isDelibrate = true to Location; ModifyPassword starts Location without this
            // extra.
            gotoLocation.putExtra("isDelibrate", true);
            startActivity(gotoLocation);
        } else {
            showTab(v.getId());
        }
    }

    private void showTab(int id) {
        // Checking the radio button here keeps the tab bar in step when a tab is picked from the
        // intent rather than by a tap.
        tabs.check(id);
        switch (id) {
            case R.id.tab_cart:
                show(new CartFragment());
                break;
            case R.id.tab_order:
                show(new UserOrderFragment());
                break;
            case R.id.tab_info:
                show(new UserInfoFragment());
                break;
            // tab_home and any unexpected id both land on the home page.
            default:
                show(new HomeFragment());
                break;
        }
    }

    private void show(Fragment fragment) {
        current = fragment;
        // replace drops whatever fragment was in main_content; commit only schedules the change,
        // which runs on a later pass of the main thread.
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    //GoodsTableAdapter 以本界面启动商品详情，结果交给当前显示的 fragment 刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showTab in onCreate always calls show, so current is set before any result can arrive.
        current.onActivityResult(requestCode, resultCode, data);
    }
}
