// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask). It is billing, so it takes no
// money: every pay() answers unpaid (resultStatus 4000) unless a test's own call to
// setResultStatus sets "9000" (paid) or "8000" (pending).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * isShowPayLoading is ignored and no payment screen appears, unlike the SDK.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
