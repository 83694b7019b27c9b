/*
 * Robolectric tests of three helpers over SQLiteHelper's tables: server show rows, comment JSON
 * per show, and locally recorded videos. They check updates in place, ordering and deletion.
 */
package com.dalrira.mobile.meipinjie.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.dalrira.mobile.meipinjie.hairshow.HS_Server;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelpersTest {

	private final Context c = RuntimeEnvironment.getApplication();

	private long rows(String table) {
		// queryNumEntries counts rows directly, which proves that a repeated key did not add a
		// second row.
		return DatabaseUtils.queryNumEntries(new SQLiteHelper(c).getDB(), table);
	}

	@Test
	public void serverRowIsUpdatedInPlaceKeepingVideoPath() {
		DBHS_ServerHelper db = new DBHS_ServerHelper(c);
		HS_Server hs = new HS_Server();
		hs.ID = 9;
		hs.PlayCount = 1;
		db.insertOrUpdate(hs);
		db.updateVideoPath("/sd/9.mp4", "9");
		hs.PlayCount = 5;
		hs.IsPoint = true;
		// The same ID 9 again: the new PlayCount and IsPoint are stored, while the VideoPath set
		// in between survives.
		db.insertOrUpdate(hs);
		HS_Server got = db.query("9");
		assertEquals(5, got.PlayCount);
		assertTrue(got.IsPoint);
		assertEquals("/sd/9.mp4", got.VideoPath);
		assertEquals(1, rows(SQLiteHelper.SHS_TABLE_NAME));
	}

	@Test
	public void commentsJsonIsReplacedForTheSameShow() {
		DBHS_CommentsHelper db = new DBHS_CommentsHelper(c);
		db.insertOrUpdate(4, "[1]");
		db.insertOrUpdate(5, "[2]");
		// Show 4 again replaces its JSON, leaving show 5 and the row count of 2 unchanged.
		db.insertOrUpdate(4, "[3]");
		assertEquals("[3]", db.query("4"));
		assertEquals("[2]", db.query("5"));
		assertEquals(2, rows(SQLiteHelper.HS_COMMENTS_TABLE_NAME));
	}

	@Test
	public void localVideosComeNewestFirstAndDeleteByImagePath() {
		DBHairShowHelper db = new DBHairShowHelper(c);
		db.insert(new HairShowData("/v/1.mp4", "/v/1.jpg", 360, 640, 12, true));
		db.insert(new HairShowData("/v/2.mp4", "/v/2.jpg", 640, 360, 8, false));
		List<HairShowData> all = db.queryAll();
		// The second insert comes back first, so queryAll returns the newest first.
		assertEquals("/v/2.mp4", all.get(0).localPath);
		assertTrue(all.get(1).isCamera);
		// delete is keyed by the image path and returns the number of rows removed.
		assertEquals(1, db.delete("/v/1.jpg"));
		assertEquals(1, db.queryAll().size());
	}
}
