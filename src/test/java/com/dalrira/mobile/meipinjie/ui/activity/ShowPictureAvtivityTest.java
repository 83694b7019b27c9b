/*
 * Opens the picture viewer on a local test site with a JSON extra holding a comma-separated
 * picture list, a start index and a page URL, then checks the pager and the counter. It then opens
 * the more sheet, presses its save button and waits for the saved toast and the file. The site is
 * stopped in finally even when an assertion fails.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureAvtivityTest {

	@Test
	public void pagesPicturesAndSavesTheShownOne() throws Exception {
		SiteServer site = TestSupport.startSite();
		try {
			// The pics list has an empty entry between its two URLs, and the test expects it
			// dropped, which gives 2 pages. Index 1 selects the second page, so the counter reads
			// 2/2.
			Intent intent = new Intent().putExtra("PICS_JSON", "{\"pics\":\"http://m.app.example/hairshow/thumb/1.png,,"
					+ "http://m.app.example/hairshow/thumb/3.png\",\"index\":\"1\",\"url\":\"http://q.m.app.example/Home/Detail/5\"}");
			ShowPictureAvtivity a = Robolectric.buildActivity(ShowPictureAvtivity.class, intent).setup().get();
			assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
			assertEquals("2/2", ((TextView) a.findViewById(R.id.pic_num)).getText().toString());

			a.findViewById(R.id.more_btn).performClick();
			ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_more);
			// Every sheet row is searched for the button whose text is the save label, so the
			// order of the rows does not matter.
			for (int i = 0; i < sheet.getChildCount(); i++) {
				Button b = (Button) sheet.getChildAt(i).findViewById(R.id.action_sheet_button);
				if (b.getText().toString().equals("保存到手机")) {
					b.performClick();
				}
			}
			String saved = "图片已保存到" + Constants.PIC_PATH;
			// Saving finishes after the click returns, so the test idles until the toast naming
			// PIC_PATH appears and only then looks for 3.png, the picture being shown.
			TestSupport.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(new File(Constants.PIC_PATH, "3.png").exists());
		} finally {
			TestSupport.stopSite(site);
		}
	}
}
