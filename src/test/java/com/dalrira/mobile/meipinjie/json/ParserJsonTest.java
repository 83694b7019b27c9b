/*
 * Checks how ParserJson parses server replies shaped as Tips, IsSuccess and Data. getJsonData
 * flattens a reply into a string map and keeps Data only when IsSuccess is true. For non-JSON text
 * it returns a fixed error Tips with IsSuccess "false". The show, detail and comment parsers
 * return null rather than a partial result when any item lacks a field or has one of the wrong
 * type, and the show list parser also returns null for an empty array.
 */
package com.dalrira.mobile.meipinjie.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrira.mobile.meipinjie.hairshow.HS_Server;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserJsonTest {

	/**
	 * Template for one show item: %d fills ID and %s adds optional extra fields, such as Reserve,
	 * just before the closing brace.
	 */
	private static final String SHOW = "{\"ID\":%d,\"UserId\":2,\"ThumbUrl\":\"/t.png\",\"VideoWidth\":360,"
			+ "\"VideoHeight\":640,\"PointCount\":4,\"VideoAddr\":\"/v.mp4\"%s}";

	/**
	 * The data argument is inserted raw, so callers pass JSON text (an object or an array), not a
	 * quoted string.
	 */
	private static String reply(boolean ok, String data) {
		return "{\"Tips\":\"t\",\"IsSuccess\":" + ok + ",\"Data\":" + data + "}";
	}

	@Test
	public void getJsonDataKeepsDataOnlyOnSuccessAndFallsBackOnBadText() {
		// Data comes back as its JSON text, not as a parsed object.
		assertEquals("{\"a\":1}", ParserJson.getJsonData(reply(true, "{\"a\":1}")).get("Data"));
		Map<String, String> failed = ParserJson.getJsonData(reply(false, "{\"a\":1}"));
		assertEquals("false", failed.get("IsSuccess"));
		assertFalse(failed.containsKey("Data"));
		Map<String, String> bad = ParserJson.getJsonData("<html>");
		assertEquals("解析JSON出错", bad.get("Tips"));
		assertEquals("false", bad.get("IsSuccess"));
	}

	@Test
	public void showListTakesDistanceFromReserveAndDropsAllOnOneBadItem() {
		String good = String.format(SHOW, 1, ",\"Reserve\":\"850m\"");
		// The item's Reserve value is expected in the Distance field.
		List<HS_Server> list = ParserJson.getHairShowSData(reply(true, "[" + good + "]"));
		assertEquals("850m", list.get(0).Distance);
		assertEquals(360, list.get(0).VideoWidth);
		// The second item leaves out Reserve, and the whole list comes back null even though the
		// first item is complete.
		assertNull(ParserJson.getHairShowSData(reply(true, "[" + good + "," + String.format(SHOW, 2, "") + "]")));
		// An empty array also gives null, not an empty list.
		assertNull(ParserJson.getHairShowSData(reply(true, "[]")));
	}

	@Test
	public void detailAndCommentsNeedEveryField() {
		String detail = "{\"ID\":3,\"UserId\":2,\"Description\":\"d\",\"VideoAddr\":\"/v\",\"ThumbUrl\":\"/t\","
				+ "\"VideoWidth\":1,\"VideoHeight\":2,\"VideoSize\":9,\"PointCount\":0,\"PlayCount\":5,"
				+ "\"CommentCount\":1,\"UserName\":\"Lin\",\"CreateTimeStr\":\"x\",\"IsPoint\":true,\"IsFocus\":false}";
		HS_Server hs = ParserJson.getHairShowDetail(reply(true, detail));
		assertTrue(hs.IsPoint);
		assertEquals(5, hs.PlayCount);
		// Making IsFocus a string instead of a boolean makes the whole detail parse fail with
		// null.
		assertNull(ParserJson.getHairShowDetail(reply(true, detail.replace("\"IsFocus\":false", "\"IsFocus\":\"?\""))));
		// comment has no closing brace, so each use either appends ReplyID or closes it bare.
		// Without ReplyID the list parse returns null.
		String comment = "{\"ID\":1,\"Content\":\"c\",\"UserId\":3,\"ResourceId\":3,\"IsAnonymous\":true,"
				+ "\"CreateTimeStr\":\"x\",\"UserName\":\"匿名用户\",\"ReplyUserName\":\"\",\"ReplyContent\":\"\"";
		assertEquals(7, ParserJson.getCommentsList(reply(true, "[" + comment + ",\"ReplyID\":7}]")).get(0).ReplyID);
		assertNull(ParserJson.getCommentsList(reply(true, "[" + comment + "}]")));
		// getPid reads pid from a bare object that has no Tips/IsSuccess wrapper.
		assertEquals("12", ParserJson.getPid("{\"pid\":\"12\"}"));
	}
}
