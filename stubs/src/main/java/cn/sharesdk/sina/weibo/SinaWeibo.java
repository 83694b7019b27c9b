// Stand-in for the sharing SDK's SinaWeibo platform: only its name (the share itself goes through
// Android's ACTION_SEND, see OnekeyShare).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
