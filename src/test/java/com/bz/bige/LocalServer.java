/*
 * Backs the HTTP tests. The constructor binds a JDK HttpServer to a free loopback port and starts
 * it, url builds addresses on that port, and close stops it at once. Once closed, the same URL
 * lets tests check the no-server path.
 */
package com.bz.bige;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an HTTP server on 127.0.0.1 that answers every request with one status and body, and keeps the bodies it receives. */
public final class LocalServer implements AutoCloseable {

	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final HttpServer mServer;

	public LocalServer(final int status, final String answer) throws IOException {
		// Port 0 lets the system pick any free port; url reads the chosen one back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			// The whole request body is read before answering, so a GET adds an empty string to
			// received.
			received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = answer.getBytes("UTF-8");
			// For HttpServer, -1 means no body follows, while 0 would mean a chunked body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		mServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
