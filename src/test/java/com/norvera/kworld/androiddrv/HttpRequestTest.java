/*
 * Tests that HttpRequest's GET, POST and cookie GET requests hand each reply to the engine's
 * nativeResponse together with the caller's user data, and that httpGetVersionsURL turns a JSON
 * config reply into the kw.ResponseGetVersionsURL system property. A loopback HttpServer is built
 * before each test and stopped after it. Replies arrive asynchronously, so each test polls
 * GameRun.calls() or the property with GameRun.waitFor before it asserts.
 */
package com.norvera.kworld.androiddrv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvarex.yxzy.GameRun;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private HttpServer server;
	private String base;

	/**
	 * Sends the exact UTF-8 byte count as the content length, then closes the exchange, which
	 * completes the response.
	 */
	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes method, query, form body and cookie.
		server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestMethod() + " "
				+ exchange.getRequestURI().getRawQuery() + " "
				+ new String(exchange.getRequestBody().readAllBytes(), UTF_8) + " "
				+ exchange.getRequestHeaders().getFirst("Cookie")));
		// The test expects a 503 reply to reach the engine with empty text, not with this body.
		server.createContext("/busy", exchange -> reply(exchange, 503, "busy"));
		server.createContext("/config", exchange -> reply(exchange, 200,
				"{\"GameConfigInfo\":{\"PatchUrl\":\"http://patch.example/v2/\"}}"));
		server.createContext("/noconfig", exchange -> reply(exchange, 200, "{\"GameConfigInfo\":{}}"));
		server.start();
		// Uses the port that was actually bound, read back after start.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void responsesReachTheEngineWithTheirUserData() {
		HttpRequest http = GameRun.start().getHttpRequest();
		http.httpGet(base + "/echo", "?a=1", "u1");
		http.httpPost(base + "/echo", "a=1&b=2", "u2");
		http.httpGetWithCookie(base + "/echo", "?c=3", "sid=42; lang=en", "u3");
		http.httpGet(base + "/busy", "", "u4");
		// A split with limit -1 keeps trailing empty pieces, so four "nativeResponse(" occurrences
		// give exactly five pieces, one per finished request.
		GameRun.waitFor("four responses", () -> GameRun.calls().split("nativeResponse\\(", -1).length == 5);

		String calls = GameRun.calls();
		// The echo is "method rawQuery body cookie": the "?" passed in is not part of the raw
		// query, the empty GET body leaves two spaces, and the absent Cookie header prints null.
		assertTrue(calls, calls.contains("HttpRequest.nativeResponse(GET a=1  null,u1)"));
		// A POST with no query string gives a null raw query, and its form text arrives as the
		// body.
		assertTrue(calls, calls.contains("HttpRequest.nativeResponse(POST null a=1&b=2 null,u2)"));
		assertTrue(calls, calls.contains("HttpRequest.nativeResponse(GET c=3  sid=42; lang=en,u3)"));
		// A 503 reply reaches the engine as empty text, still paired with its user data.
		assertTrue(calls, calls.contains("HttpRequest.nativeResponse(,u4)"));
	}

	@Test
	public void versionsUrlIsThePatchUrlOfTheReply() {
		HttpRequest http = GameRun.start().getHttpRequest();
		// Cleared first because a value left from before would satisfy the wait at once.
		System.clearProperty("kw.ResponseGetVersionsURL");
		http.httpGetVersionsURL(base + "/config");
		GameRun.waitFor("versions URL", () -> System.getProperty("kw.ResponseGetVersionsURL") != null);
		assertEquals("http://patch.example/v2/", System.getProperty("kw.ResponseGetVersionsURL"));

		System.clearProperty("kw.ResponseGetVersionsURL");
		http.httpGetVersionsURL(base + "/noconfig");
		GameRun.waitFor("no versions URL", () -> System.getProperty("kw.ResponseGetVersionsURL") != null);
		// A config without PatchUrl still sets the property, to the empty string, so the wait
		// ends.
		assertEquals("", System.getProperty("kw.ResponseGetVersionsURL"));
	}
}
