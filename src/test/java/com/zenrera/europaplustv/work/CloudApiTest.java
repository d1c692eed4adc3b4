/*
 * Runs CloudApi calls against an in-process HttpServer on a free local port and checks both the
 * request sent and how the reply was read. Before each test the europaplus.backend and
 * europaplus.password properties are pointed at that server. Afterwards they are restored and the
 * session is signed out, so every test starts signed out against its own server.
 */
package com.zenrera.europaplustv.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * How CloudApi sends a command (through the backend setting) and reads the answer. A local
 * server records the request and answers with the given body.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
	private HttpServer mServer;
	/**
	 * The body served to every request. Each test sets it before calling.
	 */
	private String mAnswer;
	/**
	 * The path, raw query and chosen headers of the last request, written by the server's handler.
	 */
	private String mPath;
	private String mQuery;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * The value the backend property had before, or null, so stopServer can put it back or clear
	 * it.
	 */
	private String mOldBackend;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the backend url.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			mPath = exchange.getRequestURI().getPath();
			mQuery = exchange.getRequestURI().getRawQuery();
			mHeaders.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
			mHeaders.put("Date", exchange.getRequestHeaders().getFirst("Date"));
			byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		// setProperty returns the previous value, which is kept for restoring.
		mOldBackend = System.setProperty("europaplus.backend", "http://127.0.0.1:" + mServer.getAddress().getPort());
		System.setProperty("europaplus.password", "pw");
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		if (mOldBackend == null) {
			System.clearProperty("europaplus.backend");
		} else {
			System.setProperty("europaplus.backend", mOldBackend);
		}
		System.clearProperty("europaplus.password");
		// Clearing the token and refreshing the session keeps a signed-in state from reaching the
		// next test.
		Connection.getPrefs().setToken(null);
		Connection.updateCloudApiSession();
	}

	@Test
	public void sessionCommandIsSignedAndCarriesRouteQueryAndToken() throws Exception {
		Connection.getPrefs().setToken("tok 1");
		// The token reaches requests only after the session is refreshed.
		Connection.updateCloudApiSession();
		mAnswer = "{\"code\":\"0\",\"data\":{\"rating_hand\":3}}";

		JSONObject answer = Connection.getCloudApi().like(5, "news");

		assertEquals(3, answer.getJSONObject("data").getInt("rating_hand"));
		assertEquals("/api/v1.0/api.php", mPath);
		assertTrue(mQuery, mQuery.startsWith("r=/vote/vote&"));
		assertTrue(mQuery, mQuery.contains("&id=5") && mQuery.contains("&type=news") && mQuery.contains("&rate=1"));
		// The space in the token is percent-encoded, so "tok 1" becomes "tok%201".
		assertTrue(mQuery, mQuery.contains("&europa_plus=tok%201"));
		assertEquals("Basic YXBpOnB3", mHeaders.get("Authorization")); // "api:" + the password setting
		assertNotNull(mHeaders.get("Date"));
	}

	@Test
	public void answerHeadersReachTheCallerAndNoSessionUnlessAsked() throws Exception {
		Connection.getPrefs().setToken("tok");
		Connection.updateCloudApiSession();
		mAnswer = "{\"code\":0,\"data\":{\"title\":\"Hit\"}}";
		Map<String, String> headers = new HashMap<String, String>();

		Connection.getCloudApi().getOnAirInfo(headers);

		// The whole query is the route and its parameter. A call that does not ask for the session
		// sends no europa_plus parameter even when signed in.
		assertEquals("r=/program/get&current=1", mQuery);
		// The reply headers are copied into the map the caller passed.
		assertNotNull(headers.get("Date"));
		assertFalse(mQuery.contains("europa_plus"));
	}

	@Test
	public void knownErrorCodeThrowsWithItsMessage() throws Exception {
		// The code arrives as the text "300" and data as null.
		mAnswer = "{\"code\":\"300\",\"data\":null}";
		try {
			Connection.getCloudApi().getProfile();
			fail();
		} catch (ResponseErrorException e) {
			assertEquals("300", e.getErrorCode());
			// The message is the app's own string resource for this code, not text from the reply.
			assertEquals(Connection.getContext().getString(R.string.error_auth_required), e.getErrorMessage());
			// Signed out, a call that asks for the session still sends europa_plus, with an empty
			// value.
			assertTrue(mQuery.endsWith("&europa_plus="));
		}
	}
}
