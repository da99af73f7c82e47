/*
 * Stand-in for the update server the About dialog asks (update.example): a small HTTP server on
 * 127.0.0.1 that serves the newest version number at /cn/downcheck.asp and the APK file given to
 * it at /cn/down.asp. While it runs it is also this JVM's HTTP proxy (http.proxyHost/proxyPort),
 * so the app's requests to update.example reach it and nothing goes to the network; close() puts
 * the proxy settings back.
 */
package com.pelberio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer implements AutoCloseable {
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort" };
	private final HttpServer server;
	private final String[] saved = new String[PROXY.length];

	/** Serves the given newest versionCode and APK bytes until closed. */
	public UpdateServer(int newestVersion, byte[] apk) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cn/downcheck.asp", ex -> answer(ex, String.valueOf(newestVersion).getBytes(StandardCharsets.US_ASCII)));
		server.createContext("/cn/down.asp", ex -> answer(ex, apk));
		server.start();
		for (int i = 0; i < PROXY.length; i++)
			saved[i] = System.getProperty(PROXY[i]);
		System.setProperty(PROXY[0], "127.0.0.1");
		System.setProperty(PROXY[1], String.valueOf(server.getAddress().getPort()));
	}

	private static void answer(HttpExchange ex, byte[] body) throws IOException {
		// only update.example is served; any other host the proxy is asked for is refused
		String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
		if (!"update.example".equals(host)) {
			ex.sendResponseHeaders(403, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
		for (int i = 0; i < PROXY.length; i++) {
			if (saved[i] == null)
				System.clearProperty(PROXY[i]);
			else
				System.setProperty(PROXY[i], saved[i]);
		}
	}
}
