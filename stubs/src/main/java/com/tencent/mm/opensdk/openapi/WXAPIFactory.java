// Stand-in for the WeChat open SDK's WXAPIFactory: the IWXAPI it makes never reaches WeChat;
// sendReq answers false, the SDK's answer when WeChat is not installed, so nothing is ever paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
