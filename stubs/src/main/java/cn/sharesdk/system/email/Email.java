// Stand-in for the sharing SDK's Email platform: only its name (the share itself goes through
// Android's ACTION_SEND, see OnekeyShare).
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    public Email() {
        super(NAME);
    }
}
