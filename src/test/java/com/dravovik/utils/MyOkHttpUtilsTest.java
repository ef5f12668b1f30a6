/*
 * Each test gets a fresh JDK HttpServer on a free loopback port that records every request into
 * seen and answers "echo " plus the request URI with the code held in status. The app's server
 * property points at it until stopServer puts the old value back. Requests go through
 * MyOkHttpUtils, and each test waits on a Recorder whose await pumps the main looper so the posted
 * callbacks can run.
 */
package com.dravovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dravovik.postfromdata.FormFieldKeyValuePair;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The isgo.server property sends the app's own URLs to a local server; answers come back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MyOkHttpUtilsTest {

	private HttpServer server;
	private String previousServer;
	private volatile int status = 200;
	/** "METHOD path?query" and the request body of every request the server saw */
	private final List<String> seen = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			seen.add(body);
			byte[] answer = ("echo " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		previousServer = System.getProperty(MyOkHttpUtils.SERVER_PROPERTY);
		System.setProperty(MyOkHttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.setProperty(MyOkHttpUtils.SERVER_PROPERTY, previousServer);
	}

	private static class Recorder implements MyOkHttpUtils.OkCallBack {
		volatile String result;
		volatile Exception error;
		volatile boolean onMainThread;

		@Override
		public void onSucess(String result) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			this.result = result;
		}

		@Override
		public void onFaile(Exception exception) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			error = exception;
		}

		/** Runs the main looper until a callback arrived (at most 10 s). */
		Recorder await() throws InterruptedException {
			// Each pass sleeps 20 ms so the network side can progress, then runs whatever the main
			// looper has queued, which is where the callback runs.
			long deadline = System.currentTimeMillis() + 10000;
			while (result == null && error == null && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			assertTrue("no callback arrived", result != null || error != null);
			assertTrue("callback not on the main thread", onMainThread);
			return this;
		}
	}

	@Test
	public void requestsToTheAppHostReachTheLocalServer() throws Exception {
		Recorder get = new Recorder();
		// Whatever host the constant names, the request lands on the local server, and the
		// asserted path shows that the trailing space after ver=1.0 does not reach it.
		MyOkHttpUtils.getInstance().sendGet(null, HttpUrl.ISGO_HTTP_USER_LOGIN + "&ver=1.0 ", get);
		assertEquals("echo /api/u/login?_type=json&ver=1.0", get.await().result);
		assertEquals("GET /api/u/login?_type=json&ver=1.0", seen.get(0));

		Recorder post = new Recorder();
		MyOkHttpUtils.getInstance().sendPost(null, "http://app.shop.example/api/msg?_type=json",
				new JSONObject().put("userId", "u1"), post);
		assertNull(post.await().error);
		assertEquals("POST /api/msg?_type=json", seen.get(2));
		assertEquals("{\"userId\":\"u1\"}", seen.get(3));

		Recorder login = new Recorder();
		// An https URL on yet another host also lands on the plain-http local server; the
		// multipart body carries both the field name and its value.
		MyOkHttpUtils.getInstance().multipartPost(null, "https://app.shop-service.example/api/u/login?_type=json",
				Arrays.asList(new FormFieldKeyValuePair("account", "13812345678")), login);
		assertNull(login.await().error);
		assertEquals("POST /api/u/login?_type=json", seen.get(4));
		assertTrue(seen.get(5).contains("name=\"account\""));
		assertTrue(seen.get(5).contains("13812345678"));
	}

	@Test
	public void errorStatusRefusedConnectionAndBadUrlGoToOnFaile() throws Exception {
		status = 500;
		Recorder serverError = new Recorder();
		MyOkHttpUtils.getInstance().sendGet(HttpUrl.ISGO_HTTP_USER_LOGIN, serverError);
		assertNotNull(serverError.await().error);
		assertNull(serverError.result);

		int closedPort;
		// Binding and then closing a ServerSocket yields a port that nothing listens on, so the
		// next request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(MyOkHttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
		Recorder refused = new Recorder();
		MyOkHttpUtils.getInstance().sendGet(HttpUrl.ISGO_HTTP_USER_LOGIN, refused);
		assertNotNull(refused.await().error);

		Recorder badUrl = new Recorder();
		// A malformed URL is also reported through onFaile on the main thread rather than thrown,
		// since await asserts both.
		MyOkHttpUtils.getInstance().sendGet(null, "not a url", badUrl);
		assertNotNull(badUrl.await().error);
	}
}
