// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here): no payment is
// made; pay() always answers as if the user cancelled (resultStatus 6001), in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
