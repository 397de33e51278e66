/*
 * Plain JUnit test, without Robolectric, of HttpUtil.post and convertGsonOject against a local
 * server built on the JDK's com.sun.net.httpserver. The server starts once for the class on a free
 * port and is stopped after all tests. It echoes the posted data field back as the package name of
 * a single AppAdsVo, wrapped as {"data": AppAdsClient}, which is the shape convertGsonOject reads.
 * One test checks the round trip. The other expects post to give null for an error status and for
 * a port with nothing listening.
 */
package com.jalrera.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilTest {
	private static HttpServer server;
	private static String base;

	// Answers /appads with the posted form's "data" as the package of one AppAdsVo; other paths 404.
	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the backlog of 0 leaves it to the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				// Takes everything after the first "data=" and URL-decodes it. This holds because
				// the tests post a single field.
				String data = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8");
				AppAdsVo ads = new AppAdsVo();
				ads.setApkPackageName(data);
				ads.setAdsList(Collections.singletonList("ads.example"));
				AppAdsClient client = new AppAdsClient();
				client.setAppAdsList(Collections.singletonList(ads));
				// Wraps the client under the key "data", matching the getData call that the test
				// makes on the converted result.
				byte[] body = new Gson().toJson(Collections.singletonMap("data", client)).getBytes("UTF-8");
				// The same body is sent with a 404, so a null from post on /missing shows it goes
				// by the status code, not by whether a body came back.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/appads") ? 200 : 404, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The URL is built from the port actually bound, since port 0 was requested.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void postsTheFormAndConvertsTheAnswer() {
		// The value holds a space, & and =, all meaningful in a form body, and must come back
		// unchanged.
		Map<String, String> params = Collections.singletonMap("data", "{\"a\":\"b c&d=e\"}");
		AppAdsVo ads = HttpUtil.convertGsonOject(HttpUtil.post(base + "/appads", params)).getData()
				.getAppAdsList().get(0);
		assertEquals("{\"a\":\"b c&d=e\"}", ads.getApkPackageName());
		assertEquals(Collections.singletonList("ads.example"), ads.getAdsList());
	}

	@Test
	public void givesNullOnAnErrorStatusOrNoServer() throws IOException {
		Map<String, String> params = Collections.singletonMap("data", "x");
		assertNull(HttpUtil.post(base + "/missing", params));
		// Binding to port 0 and closing again yields a local port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertNull(HttpUtil.post("http://127.0.0.1:" + closed.getLocalPort() + "/appads", params));
	}
}
