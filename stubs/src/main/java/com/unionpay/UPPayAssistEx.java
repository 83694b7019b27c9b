// Stand-in for the UnionPay SDK's UPPayAssistEx (a billing service that can't be had here): the
// payment plugin is never installed; startPay always answers PLUGIN_NOT_FOUND and nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
