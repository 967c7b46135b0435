// Stand-in for Alipay's PayTask (the served SDK no longer has the one-argument pay): a billing
// stand-in that never takes payment. pay answers at once as Alipay does when the user cancels:
// resultStatus 6001, in Alipay's "resultStatus={..};memo={..};result={..}" form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String STATUS_USER_CANCEL = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + STATUS_USER_CANCEL + "};memo={用户取消了支付};result={}";
    }
}
