/*
 * Checks static helpers against fixed inputs: the password digest chain, email acceptance, day
 * boundaries and date text in an explicit time zone, the answer code read as text, and image url
 * joining. The tests share no state.
 */
package com.zenrera.europaplustv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrera.evropa.utils.CryptUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

/**
 * The Utils rules sign-up, sign-in, the API answer check and the date-based lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void passwordIsSentAsMd5OfSha1OfBase64() throws Exception {
		// base64("secret") = c2VjcmV0, sha1 hex of that, then md5 hex of the sha1 text
		assertEquals("f3c3f7503b753370be4f23f7c0e958be", CryptUtil.encryptPassword("secret"));
		// The intermediate SHA-1 of the Base64 text is pinned as well, so a failure shows whether
		// the SHA-1 step or the final MD5 step changed.
		assertEquals("a887d6cee18df91cdf110b1c52004fa11184f3a9", Utils.getSHA1String(Base64.encodeBytes("secret".getBytes())));
	}

	@Test
	public void emailValidation() {
		assertTrue(Utils.isEmailValid("listener@mail.example"));
		assertFalse(Utils.isEmailValid("listener@"));
		assertFalse(Utils.isEmailValid("listener mail.example"));
		assertFalse(Utils.isEmailValid(""));
	}

	@Test
	public void dayStartAndDateFormatFollowTheTimeZone() {
		TimeZone moscow = TimeZone.getTimeZone("GMT+03:00");
		long morning = 1583029800000L; // 2020-03-01 05:30 in GMT+3
		assertEquals(1583010000000L, Utils.startOfDay(morning, moscow)); // 2020-03-01 00:00 in GMT+3
		assertEquals("05:30 01.03.2020", Utils.formattedDateString(new Date(morning), "HH:mm dd.MM.yyyy", moscow));
		// The same instant shown in GMT is three hours earlier: 05:30 at GMT+3 becomes 02:30. The
		// zone argument, not the device zone, decides the text.
		assertEquals("02:30", Utils.formattedDateString(new Date(morning), "HH:mm", TimeZone.getTimeZone("gmt")));
	}

	@Test
	public void answerCodeIsReadAsTextWhateverItsJsonType() throws Exception {
		// A numeric code 0 comes back as the text "0" and a string code stays as it is, so callers
		// compare codes as strings.
		assertEquals("0", Utils.getJsonParam(new JSONObject("{\"code\":0,\"data\":null}")).get("code"));
		assertEquals("300", Utils.getJsonParam(new JSONObject("{\"code\":\"300\"}")).get("code"));
		// A JSON null value maps to Java null, not to the text "null".
		assertNull(Utils.getJsonParam(new JSONObject("{\"code\":0,\"data\":null}")).get("data"));
	}

	@Test
	public void imageUrlsJoinBaseAndPathButKeepFullUrls() {
		assertEquals("http://img.example/upload/a.jpg", Utils.buildImageUrl("http://img.example", "/upload/a.jpg"));
		// A trailing slash on the base and a leading slash on the path give one slash, not two.
		assertEquals("http://img.example/a.jpg", Utils.buildImageUrl("http://img.example/", "/a.jpg"));
		// A value that already carries a scheme is returned unchanged rather than joined to the
		// base.
		assertEquals("youtube://abc?list=1", Utils.buildImageUrl("http://img.example", "youtube://abc?list=1"));
		// The prefix is stripped and everything after it, query included, is kept.
		assertEquals("abc?list=1", Utils.getYoutubeCode("youtube://", "youtube://abc?list=1"));
	}
}
