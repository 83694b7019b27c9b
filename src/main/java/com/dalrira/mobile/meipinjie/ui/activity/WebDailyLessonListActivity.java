/*
 * Shows the daily-lesson list page and routes links by type. Detail and video-detail links open
 * WebDailyLessonDetailActivity, and another list link reopens this activity with the new URL. Both
 * cases close the current list, so list screens do not pile up.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;

/**
 * 每日一课List页面
 */
public class WebDailyLessonListActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebClient(null, new WebDailyLessonListWebViewClient());
    }

    /**
     * 网页加载重写
     */
    public class WebDailyLessonListWebViewClient extends WebBaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean skip = true;
            if (WebPageJumpStrategy.DailyLessonDetailStrategy(url)
                    || WebPageJumpStrategy.VideoDetailStrategy(url)) {
                Intent intent = new Intent(WebDailyLessonListActivity.this, WebDailyLessonDetailActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                // The detail replaces this list on the back stack; that screen opens a fresh list
                // rather than coming back here.
                finish();
            } else if (WebPageJumpStrategy.DailyLessonStrategy(url)) {
                Intent intent = new Intent(WebDailyLessonListActivity.this, WebDailyLessonListActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                finish();
            } else {
                skip = super.shouldOverrideUrlLoading(view, url);
            }
            return skip;
        }

    }

}
