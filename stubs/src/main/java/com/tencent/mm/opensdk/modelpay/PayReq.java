// Stand-in for the WeChat open SDK's PayReq: the fields the app fills.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String prepayId;
    public String extData;
}
