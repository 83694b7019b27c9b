/*
 * Exercises SPHelper against the Robolectric application's shared preferences. One test checks
 * that a saved string is not kept as plain text in HOST_PREFS yet reads back unchanged. The other
 * saves a whole question draft, reads every part back, then saves an empty draft and checks that
 * each part reads as cleared. That test depends on order: the show-address flag is read before any
 * draft is saved.
 */
package com.dalrira.mobile.meipinjie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrira.mobile.meipinjie.json.AtPerson;
import com.dalrira.mobile.meipinjie.json.QGroup;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.fireking.app.imagelib.entity.ImageBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPHelperTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void stringsAreStoredEncryptedAndReadBack() {
		SPHelper.saveString(c, "User_ID", "美发 42");
		String stored = c.getSharedPreferences(SPHelper.HOST_PREFS, Context.MODE_PRIVATE).getString("User_ID", null);
		// This only shows that the digits are not stored as written; it pins no particular
		// encoding.
		assertFalse(stored.contains("42"));
		assertEquals("美发 42", SPHelper.getString(c, "User_ID", ""));
	}

	@Test
	public void draftRoundTripKeepsOnlyExistingPicturesAndClears() throws Exception {
		assertTrue(SPHelper.getIsShowAddr(c));
		AtPerson at = new AtPerson();
		at.uid = "7";
		// A name with a comma, quotes and a colon checks that the stored list survives characters
		// that delimited or JSON text gives meaning to.
		at.name = "Lin, \"Jr\": 2";
		ImageBean kept = new ImageBean();
		kept.path = File.createTempFile("pic", ".png").getPath();
		ImageBean gone = new ImageBean();
		gone.path = "/nowhere/x.png";
		SPHelper.saveQContent(c, "问题", Collections.singletonList(at), new QGroup("3", "Short Hair Club"),
				Arrays.asList(kept, gone), false, true);
		assertEquals("问题", SPHelper.getQContent(c, ""));
		assertEquals("Lin, \"Jr\": 2", SPHelper.getAtPersons(c).get(0).name);
		assertEquals("Short Hair Club", SPHelper.getQuanZi(c).gname);
		List<ImageBean> pics = SPHelper.getPics(c);
		// Of the two pictures, only the one whose file exists is expected back.
		assertEquals(1, pics.size());
		assertEquals(kept.path, pics.get(0).path);
		assertFalse(SPHelper.getIsShowAddr(c));
		assertTrue(SPHelper.getIsAnonymous(c));

		SPHelper.saveQContent(c, null, null, null, null, true, false);
		assertEquals("", SPHelper.getQContent(c, ""));
		assertTrue(SPHelper.getAtPersons(c).isEmpty());
		assertNull(SPHelper.getQuanZi(c));
		assertNull(SPHelper.getPics(c));
	}
}
