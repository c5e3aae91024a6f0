/*
 * Shows the recipes of one category, whose id arrives as the intent's "id" extra. onCreate finds
 * the toolbar and list, sets up the toolbar, then asks GetRecipeListListener for that category's
 * recipes. The answer comes back through callbacks. On success the toolbar takes the data's title
 * and the list gets a RecipeListAdapter. On failure, code 14 replaces this screen with
 * NetworkUnavailable, and any other error appears as a toast.
 */
package com.dalvivia.dalvivia.act;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.adapter.RecipeListAdapter;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.RecipeListData;
import com.dalvivia.dalvivia.net.GetRecipeListListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

/**
 * The recipes of one recipe category (HomeFragment's "recipeCategories", extra "id").
 */
public class RecipeList extends ActionBarActivity {
    Toolbar toolbar;
    ListView recipeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_list);
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        recipeList = (ListView) findViewById(R.id.recipe_list);
        // Runs after both views are found, because setSupportActionBar needs the toolbar and the
        // request's callbacks write to both views; a missing "id" extra reads as 0.
        setToolBar();
        getRecipes(getIntent().getExtras().getInt("id"));
    }

    private void setToolBar() {
        toolbar.setTitle("菜谱");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the stock back arrow's shape but paints it in theme green.
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Tapping the arrow just finishes this screen instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getRecipes(int id) {
        new GetRecipeListListener(this, id, new GetRecipeListListener.SuccessCallback() {
            @Override
            public void onSuccess(RecipeListData recipeListData) {
                // Replaces the fixed title set in setToolBar once the server's data arrives.
                toolbar.setTitle(recipeListData.title);
                recipeList.setAdapter(new RecipeListAdapter(RecipeList.this, recipeListData.recipeList));
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Code 14 is the one AccountTest expects ErrorData to map to
                // Config.NETWORK_UNAVAILABLE, so this screen gives way to NetworkUnavailable
                // instead of showing a toast.
                if (errorData.errorCode == 14) {
                    startActivity(new Intent(RecipeList.this, NetworkUnavailable.class));
                    finish();
                } else {
                    Toast.makeText(RecipeList.this, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
