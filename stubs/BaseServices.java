/*
 * Stand-in for the base services and the token validation service that the security library calls.
 * Not the real servers: it answers from base-services.properties beside it and prints each request.
 * Run from the project's root: java stubs/BaseServices.java [port], port 9100 by default.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class BaseServices {
	private static final Properties data = new Properties();

	public static void main(String[] args) throws IOException {
		try (FileReader reader = new FileReader("stubs/base-services.properties")) {
			data.load(reader);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", BaseServices::handle);
		server.start();
		System.out.println("Base services stand-in on port " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String token = exchange.getRequestHeaders().getFirst("Authorization");
		String body = null;
		int status = 404;
		if (exchange.getRequestURI().getPath().equals("/oauth/validate")) {
			String user = token == null ? null : data.getProperty("token." + token);
			status = user == null ? 401 : 200;
			body = user == null || user.isEmpty() ? "" : "{\"name\":\"" + user + "\"}";
		} else if (path.length == 4 && path[2].equals("users")) {
			body = data.getProperty("users." + path[3], "{\"errorCode\":\"404\",\"message\":\"No user " + path[3] + "\"}");
			status = 200;
		} else if (path.length == 4 && path[2].equals("legacy_permissions")) {
			body = data.getProperty("legacy_permissions." + path[3]);
			status = body == null ? 404 : 200;
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// a 200 with no body is sent chunked (length 0), so that its client reads an empty body
		exchange.sendResponseHeaders(status, bytes.length == 0 && status != 200 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
