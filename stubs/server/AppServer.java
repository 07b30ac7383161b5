/*
 * Stand-in for the app's server (login.server): the real game and ad server can't be had here.
 * It serves the files of a folder on 127.0.0.1 under their paths (query strings ignored), so
 * that /qxt/app/ad/doudou.asp?AD=360122 answers the content of qxt/app/ad/doudou.asp, and
 * 404 for anything else. stubs/www holds the files the app asks for.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppServer {

	/** Starts serving root on a free port of 127.0.0.1; the app's address is url(server). */
	public static HttpServer start(Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
