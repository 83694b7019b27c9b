// Stand-in for the sharing SDK's ShareSDK entry point: plain stand-in; sharing goes through
// Android's own ACTION_SEND (see OnekeyShare), so initialising only remembers the context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }
}
