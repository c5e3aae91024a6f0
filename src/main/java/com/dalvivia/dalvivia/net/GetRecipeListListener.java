/*
 * Fetches a recipe list by id and builds a RecipeListData holding the reply's title and one
 * RecipeData per element of recipes. The constructor stores the callbacks, checks connectivity and
 * starts a ReadHttpGet with this object as listener, and getDataUrl parses the reply. This parse
 * attaches one GoodsData to each recipe, taken from its nested item object. A non-success
 * error_code goes to failCallback as ErrorData, and any missing or mistyped key ends parsing with
 * the JSONException message instead.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.RecipeData;
import com.dalvivia.dalvivia.data.RecipeListData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipeListListener extends HttpGetDataListener{

	public interface SuccessCallback{
		public void onSuccess(RecipeListData recipeList);
	}
	
	/**
	 * Hides the inherited successCallback so getDataUrl can hand over a RecipeListData rather than
	 * the base type's value.
	 */
	protected GetRecipeListListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetRecipeList;
	
	public GetRecipeListListener(Context context,int recipe_id,GetRecipeListListener.SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpGetRecipeList = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetRecipeList(recipe_id),this).execute();
			
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			failCallback.onFail(errorData);
		}

	}
	
	@Override
	public void getDataUrl(String data) {
		// Sits outside the try, so the raw reply is printed even when it turns out to be malformed
		// JSON.
		System.out.println(data);
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
				String title = jsonObj.getString("title");
				// Built before the loop, so recipes are added in array order; nothing reaches the
				// caller until the whole array has parsed.
				RecipeListData recipeListData = new RecipeListData(title);
				
				JSONArray recipesArray = jsonObj.getJSONArray("recipes");
				
				int size = recipesArray.length();
				
				for (int i = 0; i < size; i++) {
					JSONObject recipeObj = recipesArray.getJSONObject(i);
					JSONObject itemObj = recipeObj.getJSONObject("item");
					
					RecipeData recipeData = new RecipeData(recipeObj.getInt("id"),
							recipeObj.getString("title"),
							recipeObj.getString("slogan"),
							recipeObj.getString("description"),
							recipeObj.getString("img_url"));
					// Only the single item object is attached here; its price and flag fields are
					// read with getString, while category and storage are read as ints.
					recipeData.addItem(new GoodsData(itemObj.getInt("id"),
							itemObj.getString("title"),
							itemObj.getString("text"),
							itemObj.getString("img_url"),
							itemObj.getString("price"),
							itemObj.getString("original_price"),
							itemObj.getString("specifications"),
							itemObj.getString("unit"),
							itemObj.getInt("category"),
							itemObj.getInt("storage"),
							itemObj.getString("isnew"),
							itemObj.getString("discount"),
							itemObj.getString("getfree"),
							itemObj.getString("getfree1"),
							itemObj.getString("getfree1of2")));
					recipeListData.addRecipe(recipeData);
				}
				
				successCallback.onSuccess(recipeListData);
			} else {
				ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
				failCallback.onFail(errorData);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
		
	}
}
