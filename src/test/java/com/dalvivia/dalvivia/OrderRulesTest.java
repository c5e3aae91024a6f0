/*
 * Plain JUnit tests, with no runner or shared server, of how CartOrderData and UserOrderData read
 * the server's JSON. They cover delivery and pick-up addresses, time slots, user-info defaults,
 * gift codes, order contents, status colours and delivery-time formatting.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvivia.dalvivia.data.CartOrderData;
import com.dalvivia.dalvivia.data.UserOrderData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules checkout and the order screens read the server's replies by. */
public class OrderRulesTest {

    @Test
    public void cartOrderDataReadsAddressesPickUpTimesUserInfoAndGiftCodes() throws Exception {
        // A delivery order: these arguments must give no self pick-up and free shipment.
        CartOrderData delivery = new CartOrderData(0, 2, false, "￥37.10", "");
        assertFalse(delivery.selfPickUp);
        assertTrue(delivery.freeShipment);
        // a unit may come before its building
        delivery.addAddress(new JSONArray("[{id:511,title:'1单元',level:2,parent:501},{id:501,title:'1号楼',level:1},"
                + "{id:512,title:'2单元',level:2,parent:501},{id:502,title:'教师公寓',level:1}]"));
        // Level-2 entries are grouped in addressLevel2Map under their parent id in input order,
        // for example 511 then 512 under 501.
        assertEquals(2, delivery.addressLevel1List.size());
        assertEquals("教师公寓", delivery.addressLevel1List.get(1).title);
        assertEquals(2, delivery.addressLevel2Map.get(501).size());
        assertEquals(512, delivery.addressLevel2Map.get(501).get(1).id);
        // A building with no units still gets an empty list rather than no entry.
        assertEquals(0, delivery.addressLevel2Map.get(502).size());
        delivery.addTimeList(new JSONArray("[{time_stamp:1000,time_label:'明天 10:00-12:00'}]"));
        // Slot labels are kept exactly as sent.
        assertEquals("明天 10:00-12:00", delivery.timeList.get(0).timeLabel);

        CartOrderData pickUp = new CartOrderData(1, 0, true, "￥12.80", "");
        // For pick-up, each place's own time_list goes into timeListMap under its id, and the
        // shared timeList stays empty.
        pickUp.addPickUpAddress(new JSONArray("[{id:601,title:'北门',time_list:[{time_stamp:100,time_label:'今天 9:00-18:00'},"
                + "{time_stamp:200,time_label:'明天 9:00-18:00'}]},{id:602,title:'东侧',time_list:[]}]"));
        assertEquals("东侧", pickUp.addressLevel1List.get(1).title);
        assertEquals(200, pickUp.timeListMap.get(601).get(1).timeStamp);
        assertEquals(0, pickUp.timeListMap.get(602).size());
        assertTrue(pickUp.timeList.isEmpty());

        // a new user: only the phone is known
        pickUp.setUserInfo(new JSONObject("{address_phone:'13900000001'}"));
        CartOrderData.UserInfo user = pickUp.userInfo;
        // Absent fields default to empty strings and -1 ids, with 0 for the pick-up id, which
        // joins to "|13900000001||-1|-1|0".
        assertEquals("|13900000001||-1|-1|0", user.name + "|" + user.phone + "|" + user.address + "|" + user.addressId
                + "|" + user.districtId + "|" + user.addressPickupId);
        pickUp.setUserInfo(new JSONObject("{address_name:'小王',address_phone:'13900000001',address_full:'',address_id:0,"
                + "district_id:112,address_pickup_id:'602'}"));
        assertEquals("小王", pickUp.userInfo.name);
        // address_pickup_id arrives as the string '602' and is read as the number 602.
        assertEquals(602, pickUp.userInfo.addressPickupId);
        assertEquals(112, pickUp.userInfo.districtId);

        // Gift codes keep their input order.
        pickUp.addGiftCode(new JSONArray("[{code:'JIAN5',title:'满30减5元'},{code:'JIAN2',title:'无门槛减2元'}]"));
        assertEquals("JIAN2", pickUp.giftCodeList.get(1).code);
        assertEquals("满30减5元", pickUp.giftCodeList.get(0).title);
    }

    @Test
    public void userOrderDataJoinsTheContentPicksColoursAndCutsTheDeliveryTime() throws Exception {
        JSONArray content = new JSONArray("[{title:'苹果',quantity:'2',unit:'斤',price:'25.60'},"
                + "{title:'梨',quantity:'1',unit:'斤',price:'6.50'}]");
        // The list form joins item titles with "、", puts ￥ before the price, and gives status
        // "success" the colour 0xff689a3a.
        UserOrderData listed = new UserOrderData("1", "1700000000", "32.10", content, "等待配送", "success");
        assertEquals("苹果、梨", listed.content);
        assertEquals("￥32.10", listed.price);
        assertEquals(0xff689a3a, listed.statusColor);

        // The detail form keeps the bare price, lists each item, and drops the year and seconds
        // from the delivery time.
        UserOrderData shown = new UserOrderData("1", "1700000000", "32.10", content, "等待支付", "warning",
                "2026-05-01 10:00:00", "东湖中学", "教师公寓A座", "13900000001");
        assertEquals("05-01 10:00", shown.deliveryTime);
        // The two address parts are joined with a space.
        assertEquals("东湖中学 教师公寓A座", shown.address);
        assertEquals("32.10", shown.price);
        assertEquals("梨 1 斤 ￥6.50", shown.contentList.get(1).title + " " + shown.contentList.get(1).quantity + " "
                + shown.contentList.get(1).unit + " " + shown.contentList.get(1).price);
        assertEquals(0xffdd9004, shown.statusColor);
        // spid is -1 when not given.
        assertEquals(-1, shown.spid);

        // An unknown status name gives colour 0; each colour name is passed as the assert message
        // so a failure names its case.
        String[] colours = {"default", "danger", "other"};
        int[] values = {0xff909090, 0xc8fe070a, 0};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], values[i], new UserOrderData("1", "0", "0", new JSONArray(), "", colours[i]).statusColor);
        }
    }
}
