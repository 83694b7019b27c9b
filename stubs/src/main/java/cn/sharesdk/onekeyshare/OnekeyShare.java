// Stand-in for the sharing SDK's OnekeyShare: show() offers the five platforms in a dialog list;
// the pick fills ShareParams, runs the customize callback and hands the result to Android's own
// ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String site;
    private String url;
    private String siteUrl;
    private boolean dialogMode;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** Offers, in this order: SinaWeibo, Email, ShortMessage, TencentWeibo, WechatMoments. */
    public void show(final Context context) {
        final Platform[] platforms = {new SinaWeibo(), new Email(), new ShortMessage(),
                new TencentWeibo(), new WechatMoments()};
        String[] labels = {"新浪微博", "邮件", "短信", "腾讯微博", "微信朋友圈"};
        new AlertDialog.Builder(context)
                .setTitle(site != null ? site : "分享")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, platforms[which]);
                    }
                })
                .show();
    }

    /**
     * Shares to the given platform: fills the parameters from this object's fields, lets the
     * customize callback adjust them, and starts Android's share chooser with the result.
     * Returns the parameters that were sent.
     */
    public Platform.ShareParams share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(text);
        params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getText());
        Intent chooser = Intent.createChooser(send, platform.getName());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return params;
    }
}
