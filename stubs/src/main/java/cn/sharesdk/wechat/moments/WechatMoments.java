// Stand-in for the sharing SDK's WechatMoments platform: only its name (the share itself goes through
// Android's ACTION_SEND, see OnekeyShare).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
