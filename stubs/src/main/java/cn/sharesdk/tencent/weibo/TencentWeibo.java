// Stand-in for the sharing SDK's TencentWeibo platform: only its name (the share itself goes through
// Android's ACTION_SEND, see OnekeyShare).
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

    public static final String NAME = "TencentWeibo";

    public TencentWeibo() {
        super(NAME);
    }
}
