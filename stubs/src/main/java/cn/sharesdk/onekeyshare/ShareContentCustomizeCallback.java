// Stand-in for the sharing SDK's ShareContentCustomizeCallback: lets the caller adjust the share
// parameters for the platform picked, just before the share goes out.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
