/*
 * Fetches the recipe categories for a district and turns the JSON reply into a list of
 * RecipeCategoryData. The constructor stores both callbacks, checks connectivity and starts a
 * ReadHttpGet with this object as listener, and getDataUrl then parses the reply text. onSuccess
 * gets the list only when error_code equals Config.REQUEST_SUCCESS; otherwise failCallback gets
 * the server code or the JSON error message.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.RecipeCategoryData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipeCategoryListener extends HttpGetDataListener{

	public interface SuccessCallback{
		public void onSuccess(ArrayList<RecipeCategoryData> categories);
	}
	
	/**
	 * Hides the inherited successCallback field, so this typed field is the one getDataUrl uses
	 * and the base field stays unset for this listener.
	 */
	protected GetRecipeCategoryListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetRecipeCategory;
	
	public GetRecipeCategoryListener(Context context,int district,GetRecipeCategoryListener.SuccessCallback successCallback, FailCallback failCallback) {

		// Assigned before execute() so getDataUrl already has both callbacks when the reply is
		// handed over.
		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpGetRecipeCategory = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetRecipeCategory(district),this).execute();
			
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
		try {
			System.out.println(data);
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
		
				JSONArray rcArray = jsonObj.getJSONArray("recipeCategories");
				
				int size = rcArray.length();
				
				ArrayList<RecipeCategoryData> rcList = new ArrayList<RecipeCategoryData>();
				
				for (int i = 0; i < size; i++) {
					JSONObject rcObj = rcArray.getJSONObject(i);
					// Example: [{"id":3,"img_url":"a.png"}] yields one RecipeCategoryData(3,
					// "a.png"); an empty array gives an empty list, and any element missing either
					// key abandons the whole list through the JSONException branch.
					RecipeCategoryData recipeCategoryData = new RecipeCategoryData(rcObj.getInt("id"),rcObj.getString("img_url"));
					rcList.add(recipeCategoryData);
				}
				successCallback.onSuccess(rcList);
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
