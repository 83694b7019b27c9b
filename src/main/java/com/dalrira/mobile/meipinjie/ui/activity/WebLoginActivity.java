/*
 * Shows the login web page, and once the page reports a user id, stores it and closes with
 * RESULT_OK. onCreate replaces the incoming "URL" extra with the login address and keeps the
 * "NextActivity" extra. Any non-empty link the page follows is blocked and replaced by a
 * JavaScript call with code 12, the code onHandlerBack handles.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 */
public class WebLoginActivity extends WebBaseActivity {

    private String nextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        nextActivity = intent.getStringExtra("NextActivity");
        // Set before super.onCreate so getIntent() already returns the login address while the
        // superclass creates the page.
        intent.putExtra("URL", "https://user.m.app.example/Login");
        setIntent(intent);
        super.onCreate(savedInstanceState);
        setWebClient(null, new WebLoginWebViewClient());
    }

    @Override
    protected void onHandlerBack(Message msg) {
        super.onHandlerBack(msg);
        if (msg.what == 12) {
            try {
                // For {"userid":"42","secs":"300"}, 42 is stored as User_ID and "300" is passed on
                // as Time. An id of 0 or less shows the failure toast. A non-numeric id or a
                // missing key is only logged, and the screen stays open.
                JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                String userID = jsonObject.getString("userid");
                String time = jsonObject.getString("secs");
                if (Integer.valueOf(userID) > 0) {
                    SPHelper.saveString(WebLoginActivity.this, "User_ID", userID);
                    // VideoRecordActivity starts only when the caller named it in NextActivity;
                    // either way this screen then finishes.
                    if(StringUtils.isNotEmpty(nextActivity) && nextActivity.equals(VideoRecordActivity.class.getSimpleName())) {
                        Intent mIntent = new Intent(this, VideoRecordActivity.class);
                        mIntent.putExtra("Time", time);
                        startActivity(mIntent);
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MyToast.getInstance().showText("登录失败！", Toast.LENGTH_SHORT);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 网页加载重写
     */
    public class WebLoginWebViewClient extends WebBaseWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            boolean skip;
            if (StringUtils.isNotEmpty(urlStr)) {
                webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
                skip = true;
            } else {
                skip = super.shouldOverrideUrlLoading(view, urlStr);
            }
            return skip;
        }
    }
}
