/*
 * Pins, with paired true and false addresses, how the matchers of WebPageJumpStrategy,
 * WebPageJumpStrategyS and WebPageJumpStrategyT treat letter case, trailing slashes, query strings
 * and extra path segments.
 */
package com.dalrira.mobile.meipinjie.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebPageJumpStrategyTest {

	private static final String U = "http://user.m.app.example";

	@Test
	public void mainPagesMatchWholeAddressIgnoringCase() {
		assertTrue(WebPageJumpStrategy.isMain("HTTP://M.APP.EXAMPLE/"));
		// The same host with a longer path fails, so isMain compares the whole address, not a
		// prefix.
		assertFalse(WebPageJumpStrategy.isMain("http://m.app.example/Home/About"));
		assertTrue(WebPageJumpStrategy.isAccountSet(U + "/account/set"));
		assertFalse(WebPageJumpStrategy.isAccountSet(U + "/Account/Set/Pwd"));
	}

	@Test
	public void pathRulesAreAnchoredAtTheEnd() {
		assertTrue(WebPageJumpStrategy.isLogin(U + "/login/"));
		// A trailing slash is accepted, but a further segment such as /Register is not.
		assertFalse(WebPageJumpStrategy.isLogin(U + "/Login/Register"));
		assertTrue(WebPageJumpStrategy.LoginReturn(U + "/Login?ReturnUrl=%2fAccount"));
		// The same text without the '?' fails, so the ReturnUrl query must follow the Login path.
		assertFalse(WebPageJumpStrategy.LoginReturn(U + "/LoginReturnUrl="));
		assertTrue(WebPageJumpStrategy.AddressNewBuild(U + "/Order/AddressEdit?from=Buy12"));
		// AddressEdit followed by a query counts as a new address; followed by an id segment, it
		// matches the edit rule instead.
		assertFalse(WebPageJumpStrategy.AddressNewBuild(U + "/Order/AddressEdit/3"));
		assertTrue(WebPageJumpStrategy.AddressEditStrategy(U + "/Order/AddressEdit/3"));
		assertFalse(WebPageJumpStrategy.OrderConfirmOne(U + "/Cart/Buy/4?raid=7"));
		// A Buy URL that carries raid belongs to the back variant, not to OrderConfirmOne.
		assertTrue(WebPageJumpStrategy.OrderConfirmBackOne(U + "/Cart/Buy/4?raid=7"));
		assertTrue(WebPageJumpStrategy.isAccountOrder(U + "/Order/Index/2"));
		assertFalse(WebPageJumpStrategy.isAccountOrder(U + "/order/detail/2"));
		assertTrue(WebPageJumpStrategy.DailyLessonStrategy("http://m.app.example/Video/DailyLesson/"));
		assertFalse(WebPageJumpStrategy.DailyLessonStrategy("http://m.app.example/Video/DailyLessonDetail/5"));
	}

	@Test
	public void prefixRulesIgnoreCaseButVideoLibraryKeepsIt() {
		assertTrue(WebPageJumpStrategy.isRegister("HTTP://USER.M.APP.EXAMPLE/LOGIN/REGISTER?from=1"));
		assertTrue(WebPageJumpStrategy.isVideoLibrary("http://m.app.example/Raw/VideoLibrary"));
		// Only the letter case differs from the line above, so this matcher is case-sensitive.
		assertFalse(WebPageJumpStrategy.isVideoLibrary("http://m.app.example/raw/videolibrary"));
	}

	@Test
	public void hairShowRulesOfS() {
		assertTrue(WebPageJumpStrategyS.isHairShow("http://M.APP.EXAMPLE/hairshow/Detail/3"));
		// null gives false rather than an exception.
		assertFalse(WebPageJumpStrategyS.isHairShow(null));
		assertTrue(WebPageJumpStrategyS.isShootHairShow("http://m.app.example/raw/uploadhairshow/"));
		assertFalse(WebPageJumpStrategyS.isShootHairShow("http://m.app.example/Raw/UploadHairShow/1"));
	}

	@Test
	public void forumRulesOfTKeepCase() {
		assertTrue(WebPageJumpStrategyT.isBBS("HTTP://Q.M.APP.EXAMPLE/"));
		assertFalse(WebPageJumpStrategyT.isBBS("http://q.m.app.example"));
		assertTrue(WebPageJumpStrategyT.isAddEssay("http://q.m.app.example/Raw/AddEssay"));
		// Lowercasing the path alone breaks the match.
		assertFalse(WebPageJumpStrategyT.isAddEssay("http://q.m.app.example/raw/addessay"));
		assertTrue(WebPageJumpStrategyT.isAddEssay2("http://q.m.app.example/Raw/GAddEssay?3|发型"));
		// One uppercase letter in the host is enough to make the match fail.
		assertFalse(WebPageJumpStrategyT.isEssayDetail("http://Q.m.app.example/Home/Detail/5"));
	}
}
