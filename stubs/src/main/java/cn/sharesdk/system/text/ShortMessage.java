// Stand-in for the sharing SDK's ShortMessage platform: only its name (the share itself goes through
// Android's ACTION_SEND, see OnekeyShare).
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME);
    }
}
