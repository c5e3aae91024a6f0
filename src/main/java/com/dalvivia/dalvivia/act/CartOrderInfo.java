/*
 * Collects delivery or self-pickup details for the cached cart and submits them as an order.
 * onCreate posts the cached cart items, and the returned CartOrderData fills the form: address and
 * time pickers, payment rows, gift codes and the saved contact. Picker listeners and clicks write
 * each choice into the shared SubmitOrderData, and a payment or gift-code change asks the server
 * for a new price. The confirm button checks those fields and submitOrder posts them; success
 * sends the user to a payment or prompt screen by result type, and failure shows a dialog. While a
 * request runs, the progress bar is shown and the scroll view holding the form is hidden, and the
 * reverse when it ends.
 */
package com.dalvivia.dalvivia.act;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.CartContentData;
import com.dalvivia.dalvivia.data.CartOrderData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.OrderReturnData;
import com.dalvivia.dalvivia.data.SubmitOrderData;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.PostOrderCartListener;
import com.dalvivia.dalvivia.net.PostOrderPriceListener;
import com.dalvivia.dalvivia.net.PostSubmitOrderListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One onClick serves the payment rows, the address, time and gift-code labels, the confirm button
 * and, in pickup mode, the pickup info icon.
 */
public class CartOrderInfo extends ActionBarActivity implements View.OnClickListener {
    Context                   context;
    PostOrderCartListener     postOrderCartListener;
    PostSubmitOrderListener   postSubmitOrderListener;
    PostOrderPriceListener    postOrderPriceListener;
    Toolbar                   toolbar;
    Bundle                    bundle;
    TextView                  totalPrice;
    NumberPicker              addressPicker1;
    NumberPicker              addressPicker2;
    NumberPicker              timePicker;
    LinearLayout              payOnline;
    LinearLayout              payOffline;
    LinearLayout              addressPickers;
    ImageView                 payOnlineCheck;
    ImageView                 payOfflineCheck;
    View                      paymentDivider;
    EditText                  addressEdit;
    EditText                  phoneContent;
    EditText                  nameContent;
    EditText                  msgContent;
    Button                    confirmBtn;
    ProgressBar               circleProgressBar;
    ScrollView                cartOrderScroll;
    NumberPicker              giftCodePicker;
    LinearLayout              giftCodeLayout;
    TextView                  address;
    TextView                  time;
    TextView                  addressTitle;
    TextView                  timeTitle;
    TextView                  giftCode;
    ImageView                 pickupInfo;

    /**
     * Order being built up by the listeners and sent by submitOrder and updatePrice; confirm
     * treats customerAddressBuilding or deliveryTime equal to -1 as not chosen.
     */
    SubmitOrderData           submitOrderData;
    /**
     * Server reply to the cart post; it stays null until the success callback, and setText and
     * every picker builder read it.
     */
    CartOrderData             cartOrderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_order_info);
        // Views must be bound before the cart request's callback fills them.
        initialize();
        // The success callback runs setText, which writes into submitOrderData; that object is
        // created at the end of onCreate.
        postCartOrder();
        setToolBar();
        submitOrderData = new SubmitOrderData(context);

    }

    /**
     * Binds every view, shows the spinner until cart data arrives and registers clicks; the pickup
     * info icon is registered later, in setText, and only in pickup mode.
     */
    private void initialize() {
        context = this;
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        totalPrice = (TextView) findViewById(R.id.total_price_content);
        addressTitle = (TextView) findViewById(R.id.address_title);
        timeTitle = (TextView) findViewById(R.id.time_title);
        address = (TextView) findViewById(R.id.address_content);
        time = (TextView) findViewById(R.id.time_content);
        giftCode = (TextView) findViewById(R.id.gift_code);
        addressPicker1 = (NumberPicker) findViewById(R.id.address_picker_level1);
        addressPicker2 = (NumberPicker) findViewById(R.id.address_picker_level2);
        timePicker = (NumberPicker) findViewById(R.id.time_picker);
        giftCodePicker = (NumberPicker) findViewById(R.id.gift_code_picker);
        payOnline = (LinearLayout) findViewById(R.id.pay_online);
        payOffline = (LinearLayout) findViewById(R.id.pay_offline);
        giftCodeLayout = (LinearLayout) findViewById(R.id.gift_code_layout);
        addressPickers = (LinearLayout) findViewById(R.id.address_pickers);
        payOnlineCheck = (ImageView) findViewById(R.id.pay_online_check);
        payOfflineCheck = (ImageView) findViewById(R.id.pay_offline_check);
        paymentDivider = findViewById(R.id.payment_divider);
        addressEdit = (EditText) findViewById(R.id.address_content_edit);
        phoneContent = (EditText) findViewById(R.id.phone_content);
        nameContent = (EditText) findViewById(R.id.contact_content);
        msgContent = (EditText) findViewById(R.id.msg_content);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        // A non-indeterminate bar stays visible until the cart or submit request ends and a
        // callback sets it to GONE.
        circleProgressBar.setIndeterminate(false);
        circleProgressBar.setVisibility(View.VISIBLE);
        cartOrderScroll = (ScrollView) findViewById(R.id.cart_order_scroll);
        pickupInfo = (ImageView) findViewById(R.id.self_pickup_info);

        payOnline.setOnClickListener(this);
        payOffline.setOnClickListener(this);
        address.setOnClickListener(this);
        time.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        giftCode.setOnClickListener(this);
        // Both styling helpers reach into private NumberPicker fields through reflection; a picker
        // they cannot reach keeps its default look.
        setDividerColor(timePicker);
        setDividerColor(addressPicker1);
        setDividerColor(addressPicker2);
        setDividerColor(giftCodePicker);

        setNumberPickerTextColor(timePicker);
        setNumberPickerTextColor(addressPicker1);
        setNumberPickerTextColor(addressPicker2);
        setNumberPickerTextColor(giftCodePicker);
    }

    /**
     * Sends the cached cart to the server to get prices, address and time options, gift codes and
     * the saved user info.
     */
    private void postCartOrder(){
        // Config returns the items stored locally for the cart; the list's size is only printed.
        ArrayList<CartContentData> cartItemList = Config.getAllCachedOrder(this);
        System.out.println("cartlist" + cartItemList.size());
        postOrderCartListener = new PostOrderCartListener(this, cartItemList,
                new PostOrderCartListener.SuccessCallback() {
                    @Override
                    public void onSuccess(CartOrderData cOrderData) {
                        // Stored before setText because setText and every picker listener it sets
                        // up read this field.
                        cartOrderData = cOrderData;
                        setText();
                        // The spinner gives way to the form only once the data is in place.
                        circleProgressBar.setVisibility(View.GONE);
                        cartOrderScroll.setVisibility(View.VISIBLE);

                    }
                }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Code 14 opens the network-unavailable screen. On any other failure there is no
                // form to show, so the message is shown and the screen closes.
                if (errorData.errorCode == 14){
                    // Error code 14 replaces this screen with the network-unavailable screen; the
                    // same handling appears in submitOrder and updatePrice.
                    Intent intent = new Intent(CartOrderInfo.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Dispatches on view id; the three label cases toggle their picker between VISIBLE and
        // GONE, so a second tap hides it again.
        switch (v.getId()) {
            case R.id.address_content:
                if (addressPickers.getVisibility() == View.VISIBLE) {
                    addressPickers.setVisibility(View.GONE);
                } else {
                    addressPickers.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.self_pickup_info:
                Bundle bundle = new Bundle();
                // Passes the currently chosen pickup site id, which the pickup picker or the
                // restored saved site wrote into customerAddressBuilding.
                bundle.putInt("spid", submitOrderData.customerAddressBuilding);
                Intent gotoSelfPickup = new Intent(CartOrderInfo.this, SelfPickupDetail.class);
                gotoSelfPickup.putExtras(bundle);
                startActivity(gotoSelfPickup);
                break;
            case R.id.time_content:
                if (timePicker.getVisibility() == View.VISIBLE) {
                    timePicker.setVisibility(View.GONE);
                } else {
                    timePicker.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pay_online:
                // The payment code is written before any price request, since updatePrice posts
                // the whole submitOrderData and the server prices against it.
                submitOrderData.payment = "alipay";
                if (payOnlineCheck.getVisibility() != View.VISIBLE)
                    updatePrice();
                // The two check marks are kept opposite; confirm later reads the online mark to
                // decide the payment sent.
                payOnlineCheck.setVisibility(View.VISIBLE);
                payOfflineCheck.setVisibility(View.INVISIBLE);
                updatePrice();
                break;
            case R.id.pay_offline:
                // Mirror of the online case with the offline payment code.
                submitOrderData.payment = "offline";
                if (payOfflineCheck.getVisibility() != View.VISIBLE)
                    updatePrice();
                payOfflineCheck.setVisibility(View.VISIBLE);
                payOnlineCheck.setVisibility(View.INVISIBLE);
                updatePrice();
                break;
            case R.id.gift_code:
                if (giftCodePicker.getVisibility() == View.VISIBLE) {
                    giftCodePicker.setVisibility(View.GONE);
                } else {
                    giftCodePicker.setVisibility(View.VISIBLE);
                }
                break;

            // Checks run in a fixed order, and each failure shows one toast and breaks out,
            // leaving the form open: address, time, contact name for pickup orders, a non-empty
            // phone, then a phone exactly 11 characters long. Example: a 10-character number
            // passes the empty check and stops at the length check.
            case R.id.confirm_btn:
                final String addressAlert;
                final String timeAlert;
                // Only the prompt wording changes between pickup and delivery; the checks are the
                // same.
                if (submitOrderData.selfPickUp){
                    addressAlert = "请选择自提地址";
                    timeAlert = "请选择自提时间";
                } else {
                    addressAlert = "请选择配送地址";
                    timeAlert = "请选择配送时间";
                }
                // -1 means no address: the pickup placeholder entry and an empty typed address
                // both set it, while a typed address sets 0 and passes.
                if (submitOrderData.customerAddressBuilding == -1) {
                    Toast.makeText(this, addressAlert, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (submitOrderData.deliveryTime == -1) {
                    Toast.makeText(this, timeAlert, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The name rule reads the server's pickup flag, which setText copied into
                // submitOrderData.selfPickUp.
                if (cartOrderData.selfPickUp && nameContent.getText().toString().length() == 0){
                    Toast.makeText(this, "自提商品必须填写联系人", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Phone is copied into the order before it is checked, so a rejected value stays
                // in submitOrderData until the next attempt.
                submitOrderData.customerPhone = phoneContent.getText().toString();
                if (submitOrderData.customerPhone.length() == 0) {
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (submitOrderData.customerPhone.length() != 11) {
                    Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                submitOrderData.customerName = nameContent.getText().toString();
                submitOrderData.customerMsg = msgContent.getText().toString();
                // Payment is derived again from the check mark, so with neither mark visible the
                // order goes as offline.
                if (payOnlineCheck.getVisibility() == View.VISIBLE) {
                    submitOrderData.payment = "alipay";
                } else {
                    submitOrderData.payment = "offline";
                }
                submitOrder();
                break;
        }
    }

    // 提交订单
    private void submitOrder() {
        // Hides the form while the submit request runs; every failure branch except code 14 shows
        // it again.
        circleProgressBar.setVisibility(View.VISIBLE);
        cartOrderScroll.setVisibility(View.GONE);
        postSubmitOrderListener = new PostSubmitOrderListener(context, submitOrderData,
                new PostSubmitOrderListener.SuccessCallback() {
                    @Override
                    public void onSuccess(OrderReturnData orderReturnData) {
                        // The result type, order uuid and price are bundled for the next screen;
                        // submitOrderSuccess picks the screen from resultType.
                        Bundle bundle = new Bundle();
                        bundle.putString("resultType", orderReturnData.resultType);
                        bundle.putString("uuid", orderReturnData.uuid);
                        bundle.putString("price", orderReturnData.price);
                        submitOrderSuccess(bundle);
                    }
                },
                new HttpGetDataListener.FailCallback() {
                    @Override
                    public void onFail(ErrorData errorData) {
                        // The form comes back first so it is visible under any dialog.
                        circleProgressBar.setVisibility(View.GONE);
                        cartOrderScroll.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = getLayoutInflater();
                        // One dialog layout serves both error dialogs; only the title and the text
                        // view inside it are used here.
                        View layout = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog));
                        TextView title = (TextView) layout.findViewById(R.id.title);
                        TextView content = (TextView) layout.findViewById(R.id.dialog_text);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        if (errorData.errorCode == 14){
                            Intent intent = new Intent(CartOrderInfo.this, NetworkUnavailable.class);
                            startActivity(intent);
                            finish();
                        } else if (errorData.errorCode == 17){
                            title.setText("提示：");
                            content.setVisibility(View.VISIBLE);
                            content.setText(errorData.getErrorInfo());
                            builder.setView(layout)
                                    .setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("fragment", "userOrder");
                                            // MainActivity receives fragment=userOrder in its
                                            // extras to choose the screen it opens on.
                                            Intent gotoUserOrder = new Intent(CartOrderInfo.this, MainActivity.class);
                                            gotoUserOrder.putExtras(bundle);
                                            startActivity(gotoUserOrder);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("仍要提交", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The flag is set on the same SubmitOrderData, so the
                                            // repeat sends every field entered before plus the
                                            // confirmation.
                                            submitOrderData.confirmRepeat = "YES";
                                            submitOrder();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            // AlertDialog buttons exist only after show, so styling happens after
                            // it; setDialogButton skips any null button.
                            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            setDialogButton(positive);
                            setDialogButton(negative);

                        } else {
                            // Error code 16 also clears the locally cached cart before the failure
                            // dialog is shown.
                            if (errorData.errorCode == 16) {
                                Config.removeAllCachedOrder(context);
                            }
                            title.setText("提交失败");
                            content.setVisibility(View.VISIBLE);
                            content.setText(errorData.getErrorInfo());
                            builder.setView(layout)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            setDialogButton(positive);

                        }
                    }
                });


    }

    /**
     * Gives a dialog button the app selector background and 18sp text; null is ignored.
     */
    private void setDialogButton(Button button){
        if (button != null) {
            button.setBackgroundResource(R.drawable.dialog_button_selector);
            button.setTextSize(18);
        }
    }

    // 提交成功后跳转
    private void submitOrderSuccess(Bundle bundle) {
        // Both online result types open Pay, while the delay and offline types open
        // SubmitOrderPrompt; each passes the whole bundle and closes this screen. Any other result
        // type starts nothing, and the spinner stays up.
        String resultType = bundle.getString("resultType");
        switch (resultType) {
            case "online_pay_delay":
                Intent gotoSubmitSuccessDelay = new Intent(CartOrderInfo.this, SubmitOrderPrompt.class);
                gotoSubmitSuccessDelay.putExtras(bundle);
                startActivity(gotoSubmitSuccessDelay);
                finish();
                break;
            case "online_pay":
                Intent gotoPay = new Intent(CartOrderInfo.this, Pay.class);
                gotoPay.putExtras(bundle);
                startActivity(gotoPay);
                finish();
                break;
            case "self_pickup_online_pay_alipay":
                Intent gotoPaySelfPick = new Intent(CartOrderInfo.this, Pay.class);
                gotoPaySelfPick.putExtras(bundle);
                startActivity(gotoPaySelfPick);
                finish();
                break;
            case "offline_pay":
                Intent gotoSubmitSuccessOffline = new Intent(CartOrderInfo.this, SubmitOrderPrompt.class);
                gotoSubmitSuccessOffline.putExtras(bundle);
                startActivity(gotoSubmitSuccessOffline);
                finish();
                break;
            default:
                break;
        }
    }

    // 设置toolbar
    private void setToolBar() {
        // Sets the title and a back arrow tinted with the theme green.
        toolbar.setTitle("配送信息");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The arrow drawable is tinted with SRC_ATOP so only its opaque pixels take the color.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Any change to the fragment back stack closes this screen, as does a tap on the
        // navigation arrow below.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    // 设置各元素的值
    private void setText() {
        // Fills the form from cartOrderData and sets the defaults in submitOrderData; runs once,
        // from the cart request's success callback.
        System.out.println("price" + cartOrderData.price_text);
        totalPrice.setText(cartOrderData.price_text);

        // Online-only carts hide the offline row and its divider and force the online payment
        // code, so confirm cannot fall back to offline unless the offline mark is visible.
        if (cartOrderData.onlinePayOnly) {
            payOffline.setVisibility(View.GONE);
            submitOrderData.payment = "alipay";
            paymentDivider.setVisibility(View.GONE);
        }

        // Copied so confirm picks the pickup or delivery prompt wording.
        submitOrderData.selfPickUp = cartOrderData.selfPickUp;
        if (cartOrderData.selfPickUp) {
            addressTitle.setText(R.string.pickup_address);
            timeTitle.setText(R.string.pickup_time);
            time.setText(R.string.pickup_time_default);     /*选择地址前time的默认值*/
            // Pickup orders carry the site title in self_pickup_address rather than a full
            // address.
            submitOrderData.addressFull = "";
        } else {
            addressTitle.setText(R.string.send_address);
            timeTitle.setText(R.string.send_time);
            time.setText(R.string.send_time_default);
        }
        ArrayList<CartOrderData.AddressData> addressLevel1List = cartOrderData.addressLevel1List;
        // With no address options from the server, the free-text address field replaces the label
        // and pickers.
        if (addressLevel1List.size() == 0) {
            addressEdit.setVisibility(View.VISIBLE);
            address.setVisibility(View.GONE);
            addressPickers.setVisibility(View.GONE);
        } else {
            if (cartOrderData.selfPickUp) {
                // Pickup mode lists sites in one picker and loads the time slots of the first site
                // until the user chooses another.
                setPickUpAddressPicker(addressLevel1List);
                setPickUpTime(cartOrderData.addressLevel1List.get(0).id);
                pickupInfo.setOnClickListener(this);
            } else {
                // Delivery mode uses the two-level address picker and a single shared time list.
                setAddressPicker(addressLevel1List);
                setTime();
            }
        }

        // Set Phone, name show
        CartOrderData.UserInfo userInfo = cartOrderData.userInfo;
        // Saved phone and name pre-fill the fields; an empty name on a pickup order only shows a
        // required hint.
        if (!userInfo.phone.equals("")) {
            phoneContent.setText(userInfo.phone);
        }

        if (!userInfo.name.equals("")) {
            nameContent.setText(userInfo.name);
        } else if (cartOrderData.selfPickUp){
            nameContent.setHint("必填");
        }

        // Set Address show
        if (!cartOrderData.selfPickUp && userInfo.addressId != 0 && addressLevel1List.size() > 0) {
            HashMap<Integer, ArrayList<CartOrderData.AddressData>> addressLevel2Map = cartOrderData.addressLevel2Map;
            boolean isCached = false;
            for (final Iterator<Integer> iter = addressLevel2Map.keySet().iterator(); iter.hasNext() && !isCached; ) {
                ArrayList<CartOrderData.AddressData> level2List = addressLevel2Map.get(iter.next());
                if (level2List != null) {
                    for (int j = 0; j < level2List.size(); j++) {
                        if (userInfo.addressId == level2List.get(j).id) {
                            address.setText(userInfo.address);
                            submitOrderData.customerAddressBuilding = userInfo.addressId;
                            submitOrderData.addressFull = userInfo.address;
                            break;
                        }
                    }
                }
            }
        }

        // Set Pick up address show
        if ( cartOrderData.selfPickUp && userInfo.addressPickupId != 0){
            for (int i = 0; i < addressLevel1List.size(); i++){
                if (addressLevel1List.get(i).id == userInfo.addressPickupId){
                    address.setText(addressLevel1List.get(i).title);
                    submitOrderData.customerAddressBuilding = addressLevel1List.get(i).id;
                    submitOrderData.self_pickup_address = addressLevel1List.get(i).title;
                    pickupInfo.setVisibility(View.VISIBLE);
                    setPickUpTime(addressLevel1List.get(i).id);
                    break;
                }
            }
        }

        if (!userInfo.phone.equals("")) {
            phoneContent.setText(userInfo.phone);
        }
        if (!userInfo.name.equals("")) {
            nameContent.setText(userInfo.name);
        } else if (cartOrderData.selfPickUp){
            nameContent.setHint("必填");
        }

        // Set Coupon
        ArrayList<CartOrderData.GiftCode> giftCodeList = cartOrderData.giftCodeList;
        if (giftCodeList.size() == 0){
            giftCodeLayout.setVisibility(View.GONE);
            findViewById(R.id.gift_code_divider).setVisibility(View.GONE);
        } else {
            int giftSize = giftCodeList.size();
            final String[] giftTitleList = new String[giftSize+1];
            final String[] codeList = new String[giftSize+1];
            giftTitleList[0] = "不使用";
            codeList[0] = "";
            for (int i = 0; i < giftSize; i++){
                giftTitleList[i+1] = giftCodeList.get(i).title;
                codeList[i+1] = giftCodeList.get(i).code;
            }
            giftCodePicker.setMinValue(0);
            giftCodePicker.setMaxValue(giftSize);
            giftCodePicker.setDisplayedValues(giftTitleList);
            // Each change writes the chosen code into the order and asks for a new price with it.
            giftCodePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    giftCode.setText(giftTitleList[newVal]);
                    submitOrderData.giftCode = codeList[newVal];
                    updatePrice();
                }
            });
        }

        // Set Full List
        if (!cartOrderData.full_buy_title.equals("")){
            LinearLayout fullBuyLayout = (LinearLayout) findViewById(R.id.full_buy_layout);
            fullBuyLayout.setVisibility(View.VISIBLE);
            final CheckBox full_buy_title = (CheckBox) findViewById(R.id.full_buy_title);
            full_buy_title.setText(cartOrderData.full_buy_title);
        }
    }


    /**
     * Builds the single-level pickup site picker; the second level is hidden. Titles and ids are
     * parallel arrays with a placeholder at index 0 whose id is -1, so leaving it selected makes
     * confirm refuse. Example: sites A (id 5) and B (id 9) give titles [placeholder, A, B], ids
     * [-1, 5, 9] and range 0 to 2.
     */
    private void setPickUpAddressPicker(ArrayList<CartOrderData.AddressData> addressLevel1List) {
        addressPicker2.setVisibility(View.GONE);
        final int size = addressLevel1List.size();
        final String[] pickUpAddress = new String[size+1];
        final int[] addressId = new int[size+1];
        pickUpAddress[0] = "选择自提地点";
        addressId[0] = -1;
        for (int i = 0; i < size; i++){
            pickUpAddress[i+1] = addressLevel1List.get(i).title;
            addressId[i+1] = addressLevel1List.get(i).id;
        }
        addressPicker1.setMinValue(0);
        addressPicker1.setMaxValue(size);
        addressPicker1.setDisplayedValues(pickUpAddress);
        addressPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The placeholder title is also written, so returning to index 0 clears the choice
                // through the -1 id.
                address.setText(pickUpAddress[newVal]);
                submitOrderData.self_pickup_address = pickUpAddress[newVal];
                submitOrderData.customerAddressBuilding = addressId[newVal];
                // Only a real site shows the info icon and loads that site's time slots.
                if (newVal != 0) {
                    pickupInfo.setVisibility(View.VISIBLE);
                    setPickUpTime(addressId[newVal]);
                } else {
                    pickupInfo.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    // set the AddressPicker
    private void setAddressPicker(ArrayList<CartOrderData.AddressData> addressLevel1List) {
        // Level-1 titles get one extra last entry for a typed address, which has no id; ids stay
        // one shorter. Example: X (id 3) and Y (id 7) give titles [X, Y, other], ids [3, 7], size1
        // 2 and range 0 to 2, so index 2 opens the typing dialog.
        final int size1 = addressLevel1List.size();
        final String[] addressLevel1 = new String[size1 + 1];
        final int[] addressId1 = new int[size1];
        for (int i = 0; i < size1; i++) {
            addressLevel1[i] = addressLevel1List.get(i).title;
            addressId1[i] = addressLevel1List.get(i).id;
        }
        addressLevel1[size1] = "其他";
        HashMap<Integer, ArrayList<CartOrderData.AddressData>> addressLevel2Map = cartOrderData.addressLevel2Map;
        final HashMap<Integer, String[]> level2TitleMap = new HashMap<>();
        final HashMap<Integer, int[]> level2IdMap = new HashMap<>();
        // Turns each parent id's level-2 list into parallel title and id arrays; parents with
        // empty lists get no entry.
        for (final Iterator<Map.Entry<Integer, ArrayList<CartOrderData.AddressData>>> iter = addressLevel2Map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Integer, ArrayList<CartOrderData.AddressData>> pair = iter.next();
            ArrayList<CartOrderData.AddressData> addressDatas = pair.getValue();
            if (addressDatas.size() > 0) {
                int size = addressDatas.size();
                String[] addressTitles = new String[size];
                int[] addressIds = new int[size];
                for (int i = 0; i < size; i++) {
                    addressTitles[i] = addressDatas.get(i).title;
                    addressIds[i] = addressDatas.get(i).id;
                }
                int parent = pair.getKey();
                level2TitleMap.put(parent, addressTitles);
                level2IdMap.put(parent, addressIds);
            }
        }
        // One-element arrays let the listeners below swap the current level-2 lists, since an
        // anonymous class can only capture final locals; they start with the children of the first
        // level-1 entry.
        final String[][] addressLevel2 = {level2TitleMap.get(addressId1[0])};
        final int[][] addressId2 = {level2IdMap.get(addressId1[0])};
        final int size2 = addressLevel2[0].length;
        addressPicker1.setMinValue(0);
        addressPicker1.setMaxValue(size1);
        addressPicker1.setDisplayedValues(addressLevel1);
        addressPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The last entry shows a single other label in the second picker and asks for an
                // address in a dialog.
                if (newVal == size1) {
                    addressPicker2.setMinValue(0);
                    // Max goes to 0 before the one-label array is set so the labels always cover
                    // the picker's range.
                    addressPicker2.setMaxValue(0);
                    addressPicker2.setDisplayedValues(new String[]{"其他"});
                    address.setText("");
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog));
                    TextView title = (TextView) layout.findViewById(R.id.title);
                    final EditText content = (EditText) layout.findViewById(R.id.dialog_edit);
                    title.setText("请输入地址");
                    content.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(context)
                            .setView(layout)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    address.setText(content.getText().toString());
                                    // An empty entry marks the address as not chosen with -1;
                                    // otherwise the typed text is the full address and building 0
                                    // lets confirm pass.
                                    if (content.getText().toString().isEmpty()){
                                        submitOrderData.customerAddressBuilding = -1;
                                    } else {
                                        submitOrderData.addressFull = content.getText().toString();
                                        submitOrderData.customerAddressBuilding = 0;
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    // Loads the children of the chosen level-1 entry.
                    addressLevel2[0] = level2TitleMap.get(addressId1[newVal]);
                    addressId2[0] = level2IdMap.get(addressId1[newVal]);
                    int size2 = addressLevel2[0].length;
                    addressPicker2.setMinValue(0);
                    // NumberPicker indexes its displayed values over the whole range, so the
                    // labels must cover it at every step: when the range shrinks or stays, max is
                    // lowered first; when it grows, the longer labels go in before max is raised.
                    if (addressPicker2.getMaxValue() >= size2 - 1) {
                        addressPicker2.setMaxValue(size2 - 1);
                        addressPicker2.setDisplayedValues(addressLevel2[0]);
                    } else {
                        addressPicker2.setDisplayedValues(addressLevel2[0]);
                        addressPicker2.setMaxValue(size2 - 1);
                    }
                    // setMaxValue clamps the current value into the new range, so this index is
                    // valid for the new list. Example: value 4 with a 3-child list becomes 2.
                    address.setText(addressLevel1[newVal] + addressLevel2[0][addressPicker2.getValue()]);
                    submitOrderData.addressFull = (addressLevel1[newVal]) + addressLevel2[0][addressPicker2.getValue()];
                    submitOrderData.customerAddressBuilding = addressId2[0][addressPicker2.getValue()];
                }
            }
        });

        addressPicker2.setMinValue(0);
        addressPicker2.setMaxValue(size2 - 1);
        addressPicker2.setDisplayedValues(addressLevel2[0]);
        addressPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // While the typed-address entry is selected, scrolling the second picker only
                // clears the label.
                if (addressPicker1.getValue() == size1) {
                    address.setText("");
                } else {
                    address.setText(addressLevel1[addressPicker1.getValue()] + addressLevel2[0][newVal]);
                    submitOrderData.addressFull = (addressLevel1[addressPicker1.getValue()]) + addressLevel2[0][newVal];
                    submitOrderData.customerAddressBuilding = addressId2[0][newVal];
                }
            }
        });
    }

    // set the TimePicker
    private void setTime() {
        // Labels and stamps are parallel arrays, so the picker index picks both. Example: three
        // slots give range 0 to 2, and index 1 writes the second slot's stamp into deliveryTime.
        final ArrayList<CartOrderData.TimeData> timeList = cartOrderData.timeList;
        final int size = timeList.size();
        final String[] labelList = new String[size];
        final int[] stampList = new int[size];
        for (int i = 0; i < size; i++) {
            labelList[i] = timeList.get(i).timeLabel;
            stampList[i] = timeList.get(i).timeStamp;
        }
        if (timePicker.getMaxValue() > size){
            timePicker.setMinValue(0);
        }
        timePicker.setMaxValue(size - 1);
        timePicker.setDisplayedValues(labelList);
        timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                time.setText(labelList[newVal]);
                submitOrderData.deliveryTime = stampList[newVal];
            }
        });
    }

    /**
     * Time slots are kept per pickup site id; a site change sets deliveryTime back to -1 so a slot
     * from the old site cannot be submitted without a new choice.
     */
    private void setPickUpTime(int id){
        time.setText(getResources().getString(R.string.pickup_time_default));       /* 地址改变，时间默认值*/
        submitOrderData.deliveryTime = -1;
        // timeListMap is keyed by the site id passed in, the same ids the pickup picker holds.
        ArrayList<CartOrderData.TimeData> timeList = cartOrderData.timeListMap.get(id);

        int size = timeList.size();
        final String[] labelList = new String[size];
        final int[] stampList = new int[size];
        for (int i = 0; i < size; i++) {
            labelList[i] = timeList.get(i).timeLabel;
            stampList[i] = timeList.get(i).timeStamp;
        }
        // The labels still shown are those of the previous site; a longer list would overrun them.
        timePicker.setDisplayedValues(null);
        timePicker.setMinValue(0);
        timePicker.setMaxValue(size - 1);
        timePicker.setDisplayedValues(labelList);
        timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                time.setText(labelList[newVal]);
                submitOrderData.deliveryTime = stampList[newVal];
            }
        });
    }

    // 更新价格
    private void updatePrice(){
        // Posts the whole current order for a price; the first returned string replaces the total
        // shown.
        postOrderPriceListener = new PostOrderPriceListener(context, submitOrderData,
                new HttpGetDataListener.SuccessCallback() {
                    @Override
                    public void onSuccess(String... strings) {
                        String price = strings[0];
                        totalPrice.setText(price);
                    }
                }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Apart from code 14, a failed price request only shows a toast and keeps the last
                // price on screen.
                if (errorData.errorCode == 14){
                    Intent intent = new Intent(CartOrderInfo.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Reflect to find the selection line, set the color
    private void setDividerColor(NumberPicker picker) {
        // Searches NumberPicker's own declared fields for mSelectionDivider and replaces that
        // drawable with a theme-green ColorDrawable. When the field is missing, the loop ends with
        // the picker unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // setAccessible is needed because the field is private to NumberPicker.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.theme_green));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Colors both the private paint that draws the wheel's other values and the EditText child
     * that shows the selected one. Returns true after the first EditText child is colored; returns
     * false when there is no such child or every attempt threw.
     */
    private boolean setNumberPickerTextColor(NumberPicker numberPicker)
    {
        int color = getResources().getColor(R.color.default_text_color);

        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // Looks the field up on the runtime class, so a NumberPicker subclass that
                    // does not declare it throws NoSuchFieldException, which is only logged.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Redraws at once so the wheel uses the new paint color.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.w("setNumberPickerTextColor", e);
                }catch(IllegalAccessException e){
                    Log.w("setNumberPickerTextColor", e);
                }catch(IllegalArgumentException e){
                    Log.w("setNumberPickerTextColor", e);
                }
            }
        }
        return false;
    }
}
