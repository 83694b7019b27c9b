/*
 * Drives SendShare.send on a bare Robolectric activity, clicks an entry of the alert dialog it
 * shows, and reads the text intent wrapped in the chooser that the activity started.
 */
package com.dalrira.mobile.meipinjie.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendShareTest {

	/** Picks platform i in the share dialog and returns the text intent handed to the chooser. */
	private static Intent pick(Activity a, int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void smsGetsTextAndUrlMomentsTitleAndDefaultText() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SendShare.send(a, "剪发", "新款", null, "http://m.app.example/HairShow/Detail/2");
		// Item 2 is expected to get the description and URL joined by one space; no image is
		// passed here.
		assertEquals("新款 http://m.app.example/HairShow/Detail/2", pick(a, 2).getStringExtra(Intent.EXTRA_TEXT));

		SendShare.send(a, "剪发", "", "http://m.app.example/a.png", "http://m.app.example/");
		// With an empty description, item 4's subject is expected to be the title, a space, then a
		// fixed default text.
		assertEquals("剪发 移动掌上学院，美发行业电子百科全书，边学习边赚钱的超级平台！",
				pick(a, 4).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
