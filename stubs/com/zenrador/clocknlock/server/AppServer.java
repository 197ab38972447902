/*
 * Stand-in for the app's server (Config.URL), which can't be had. It serves the two paths that the
 * app calls: clockNLockInstalled records and prints the install it is sent, and
 * getLatestReleasedVersion answers the latest version it was started with. The app reaches it as an
 * HTTP proxy (http.proxyHost/http.proxyPort), so requests carry the absolute URL.
 *
 * Start: java stubs/com/zenrador/clocknlock/server/AppServer.java PORT LATEST_VERSION
 */
package com.zenrador.clocknlock.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {

	private static final String SERVICE = "/triggerinn/restService/clockNLockService/";

	/** the installs registered so far, one map of their parameters each */
	public final List<Map<String, String>> installs = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public AppServer(int port, String latestVersion) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(SERVICE + "clockNLockInstalled", exchange -> {
			Map<String, String> install = new LinkedHashMap<>();
			for (String name : new String[] { "userLoginId", "appVersion", "_versionNo" }) {
				install.put(name, parameter(exchange.getRequestURI().getRawQuery(), name));
			}
			installs.add(install);
			System.out.println("install registered: " + install);
			reply(exchange, 200, "installed");
		});
		server.createContext(SERVICE + "getLatestReleasedVersion", exchange -> reply(exchange, 200, latestVersion));
		server.createContext("/", exchange -> reply(exchange, 404, "not found"));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("app server stand-in on localhost:" + server.port() + ", latest version " + args[1]);
	}
}
