/*
 * Collects the checkout page's server data: delivery districts grouped two levels deep, pickup
 * points with their own time slots, general delivery times, gift codes and the user's saved
 * contact. Each add method walks a JSONArray and appends to the public lists, so repeated calls
 * grow them instead of resetting them. Level-1 districts and pickup points both go into
 * addressLevel1List, and their ids key addressLevel2Map and timeListMap respectively. The flags
 * and the two texts are set only by the constructor.
 */
package com.dalvivia.dalvivia.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//结算页面的网络数据
public class CartOrderData {
    public ArrayList<GiftCode> giftCodeList = new ArrayList<GiftCode>();
    public ArrayList<AddressData> addressLevel1List = new ArrayList<AddressData>();
    /**
     * Maps a level-1 district id to its child districts; a key can be created by a child before
     * its parent is read, or by a parent that has no children, which gives an empty list.
     */
    public HashMap<Integer, ArrayList<AddressData>> addressLevel2Map = new HashMap<Integer, ArrayList<AddressData>>();
    public ArrayList<TimeData> timeList = new ArrayList<TimeData>();
    /**
     * Keyed by pickup point id and filled only by addPickUpAddress, whereas timeList holds the
     * general delivery times.
     */
    public HashMap<Integer, ArrayList<TimeData>> timeListMap = new HashMap<Integer, ArrayList<TimeData>>();
    public UserInfo userInfo;
    public boolean selfPickUp;
    public boolean onlinePayOnly;
    public boolean freeShipment;
    public String full_buy_title;
    public String price_text;
    public String reserved;   //预留

    public CartOrderData(int self_pickup, int freeShipment, boolean onlinePayOnly, String price_text,
                         String full_buy_title) {
        // Any nonzero value counts as true, so 2 gives true and 0 gives false.
        this.selfPickUp = (self_pickup != 0);
        this.freeShipment = (freeShipment != 0);
        this.onlinePayOnly = onlinePayOnly;
        this.price_text = price_text;
        this.full_buy_title = full_buy_title;
    }

    //增加配送地址
    public void addAddress(JSONArray address) throws JSONException {
        int size = address.length();
        for (int i = 0; i < size; i++) {
            JSONObject addressObj = address.getJSONObject(i);
            // Only level 1 marks a top-level district; any other level is treated as a child and
            // must have a parent field, or getInt throws JSONException and ends the loop with the
            // earlier entries already added.
            if (addressObj.getInt("level") == 1) {
                addressLevel1List.add(new AddressData(addressObj.getInt("id"), addressObj.getString("title")));
                // Creating the empty child list here lets callers look up any level-1 id without a
                // null check; a list already created by earlier children is kept.
                if (!addressLevel2Map.containsKey(addressObj.getInt("id"))) {
                    addressLevel2Map.put(addressObj.getInt("id"), new ArrayList<AddressData>());
                }
            } else {
                // A child can come before its parent in the array, so the parent's list is created
                // when it is first needed.
                if (!addressLevel2Map.containsKey(addressObj.getInt("parent"))) {
                    addressLevel2Map.put(addressObj.getInt("parent"), new ArrayList<AddressData>());
                }
                addressLevel2Map.get(addressObj.getInt("parent"))
                        .add(new AddressData(addressObj.getInt("id"), addressObj.getString("title")));
            }
        }
    }

    //增加自提地点
    public void addPickUpAddress(JSONArray address) throws JSONException {
        int size = address.length();
        for (int i = 0; i < size; i++) {
            JSONObject addressObj = address.getJSONObject(i);
            // Pickup points are appended to the same list as delivery districts, so the list mixes
            // both kinds if both add methods are called.
            addressLevel1List.add(new AddressData(addressObj.getInt("id"), addressObj.getString("title")));

            JSONArray pickUpTimeArr = addressObj.getJSONArray("time_list");
            ArrayList<TimeData> pickUpTimeList = new ArrayList<TimeData>();
            int timeSize = pickUpTimeArr.length();
            for (int j = 0; j < timeSize; j++) {
                JSONObject timeObj = pickUpTimeArr.getJSONObject(j);
                pickUpTimeList.add(new TimeData(timeObj.getInt("time_stamp"), timeObj.getString("time_label")));
            }
            // put replaces any earlier time list for the same id, while the point itself is
            // appended to addressLevel1List again.
            timeListMap.put(addressObj.getInt("id"), pickUpTimeList);
        }
    }

    //增加配送时间
    public void addTimeList(JSONArray timeList) throws JSONException {
        int size = timeList.length();
        for (int i = 0; i < size; i++) {
            JSONObject timeObj = timeList.getJSONObject(i);
            this.timeList.add(new TimeData(timeObj.getInt("time_stamp"), timeObj.getString("time_label")));
        }
    }

    //设置用户信息
    public void setUserInfo(String name, String phone, String address, int addressId, int districtId, String pickup_id) {
        // Replaces any previous UserInfo; pickup_id must be an integer string or the UserInfo
        // constructor throws NumberFormatException.
        userInfo = new UserInfo(name, phone, address, addressId, districtId, pickup_id);
    }

    /**
     * Reads each key on its own, so a missing or mistyped key leaves only that field at its
     * default: empty strings, -1 for the two ids and "0" for the pickup id.
     */
    public void setUserInfo(JSONObject userInfo) {
        String name = "";
        try {
            name = userInfo.getString("address_name");
        } catch (JSONException e) {
        }
        String phone = "";
        try {
            phone = userInfo.getString("address_phone");
        } catch (JSONException e) {
        }
        String address = "";
        try {
            address = userInfo.getString("address_full");
        } catch (JSONException e) {
        }
        int addressId = -1;
        try {
            addressId = userInfo.getInt("address_id");
        } catch (JSONException e) {
        }
        int districtId = -1;
        try {
            districtId = userInfo.getInt("district_id");
        } catch (JSONException e) {
        }
        // The default "0" lets Integer.parseInt in UserInfo succeed when the key is absent; a
        // present but non-numeric value still makes it throw.
        String pickup_id = "0";
        try {
            pickup_id = userInfo.getString("address_pickup_id");
        } catch (JSONException e) {
        }
        setUserInfo(name, phone, address, addressId, districtId, pickup_id);
    }

    //增加礼品码
    public void addGiftCode(JSONArray giftCodeList) throws JSONException {
        // Each item needs both code and title; a missing key throws and leaves the earlier items
        // in giftCodeList.
        int size = giftCodeList.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = giftCodeList.getJSONObject(i);
            this.giftCodeList.add(new GiftCode(item.getString("code"), item.getString("title")));
        }
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing CartOrderData; used for both
     * districts and pickup points.
     */
    public class AddressData {
        public int id;
        public String title;

        public AddressData(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Pairs the time_stamp value read with getInt with its time_label string.
     */
    public class TimeData {
        public int timeStamp;
        public String timeLabel;

        public TimeData(int ts, String tl) {
            this.timeStamp = ts;
            this.timeLabel = tl;
        }
    }

    public class UserInfo {
        public String phone;
        public String name;
        public String address;
        /**
         * These initial values are overwritten, since the constructor always sets both ids.
         */
        public int addressId = 0;
        public int addressPickupId = 0;
        public int districtId;

        public UserInfo(String name, String phone, String address, int addressId, int districtId, String pickup_id) {
            this.phone = phone;
            this.address = address;
            this.name = name;
            this.districtId = districtId;
            this.addressId = addressId;
            // Parsed from a string: "12" gives 12, while "" or "abc" throws NumberFormatException.
            this.addressPickupId = Integer.parseInt(pickup_id);
        }
    }

    public class GiftCode {
        public String code;
        public String title;

        public GiftCode(String code, String title) {
            this.code = code;
            this.title = title;
        }
    }
}
