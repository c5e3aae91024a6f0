/*
 * Downloads a two-level district tree and hands it over as a map from each top-level DistrictData
 * to the list of its children. The constructor checks the network and starts a ReadHttpGet with
 * this listener. getDataUrl passes the reply through Config.removeBOM, parses the outer and nested
 * "districts" arrays, and calls successCallback once the whole tree is built. A non-success
 * error_code or malformed JSON goes to failCallback instead.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.DistrictData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDistrictsListener extends HttpGetDataListener {
    protected SuccessCallback successCallback;
    private ReadHttpGet httpGetDistricts;

    public GetDistrictsListener(Context ctx, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpGetDistricts = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetDistricts(), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }

    @Override
    public void getDataUrl(String data) {
        JSONObject jsonObj;
        try {
            // Only this listener runs the reply through Config.removeBOM before building the
            // JSONObject.
            jsonObj = new JSONObject(Config.removeBOM(data));
            int error_code = jsonObj.getInt("error_code");
            if (error_code == Config.REQUEST_SUCCESS) {
                // A HashMap does not keep the reply's order. Lookups by key depend on
                // DistrictData's equals and hashCode.
                Map<DistrictData, ArrayList<DistrictData>> districtsData = new HashMap<>();
                JSONArray locationArray = jsonObj.getJSONArray("districts");
                for(int i = 0; i < locationArray.length(); i ++) {
                    JSONObject locationObj = locationArray.getJSONObject(i);
                    DistrictData locationData = new DistrictData();
                    locationData.id = locationObj.getInt("id");
                    locationData.status = locationObj.getInt("status");
                    locationData.name = locationObj.getString("title");
                    // Top-level entries get type 0 and children type 1. Only top-level entries
                    // read "status", and only children read "parent".
                    locationData.type = 0;
                    ArrayList<DistrictData> descendantSchoolList = new ArrayList<>();
                    JSONArray schoolArray = locationObj.getJSONArray("districts");
                    // descendantNumber is the child count, for example 4 when the nested
                    // "districts" holds four entries. An empty array gives 0 and an empty child
                    // list.
                    locationData.descendantNumber = schoolArray.length();
                    for(int j = 0; j < schoolArray.length(); j ++) {
                        JSONObject schoolObj = schoolArray.getJSONObject(j);
                        DistrictData schoolData = new DistrictData();
                        schoolData.id = schoolObj.getInt("id");
                        schoolData.parent = schoolObj.getInt("parent");
                        schoolData.name = schoolObj.getString("title");
                        schoolData.type = 1;
                        descendantSchoolList.add(schoolData);
                    }
                    // put replaces the value for a key that compares equal, so two such top-level
                    // entries would keep only the later child list.
                    districtsData.put(locationData, descendantSchoolList);
                }
                successCallback.onSuccess(districtsData);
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

    public interface SuccessCallback {
        /**
         * Receives the complete tree, with one key per top-level entry that does not compare equal
         * to another.
         */
        void onSuccess(Map<DistrictData, ArrayList<DistrictData>> districtsData);
    }
}
