/*
 * Stand-in for the ad-config server the game fetches its ad odds from, not its code: an HTTP
 * server on 127.0.0.1:80 that answers GET /adsconfig/gameconfig (whatever the query) with the
 * config JSON a try gave to start. The game's host name is pointed at 127.0.0.1 by the hosts file
 * given with -Djdk.net.hosts.file. lastQuery keeps the query of the latest request.
 */
package com.mobgi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdConfigServer {

	public static volatile String lastQuery;

	private static HttpServer server;

	public static void start(String configJson) throws IOException {
		final byte[] body = configJson.getBytes(StandardCharsets.UTF_8);
		lastQuery = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/adsconfig/gameconfig", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				lastQuery = exchange.getRequestURI().getRawQuery();
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
		server = null;
	}
}
