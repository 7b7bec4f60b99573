/*
 * Runs the example application on a test server at port 3333 and checks its three routes over
 * HTTP. Before any test, a separate Java process runs stubs/BaseServices.java from the parent
 * directory, with its output sent to a temporary log. The setup waits until port 9100 accepts
 * connections. After all tests, the process is destroyed and the log deleted. The log doubles as
 * the record of requests that the tests read through standInRequests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.fakeApplication;
import static play.test.Helpers.running;
import static play.test.Helpers.testServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;
import play.libs.ws.WSResponse;

/**
 * The example application in a test server, against the base services stand-in in ../stubs
 */
public class ApplicationTest {
	private static final String URL = "http://localhost:3333";
	private static Process standIn;
	private static File standInLog;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standInLog = File.createTempFile("base-services", ".log");
		// Running from the parent directory lets BaseServices open stubs/base-services.properties
		// by that relative path.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BaseServices.java")
				.directory(new File("..")).redirectErrorStream(true).redirectOutput(standInLog).start();
		// Makes up to 101 connection attempts 200 ms apart, about 20 seconds, and rethrows the
		// last IOException if the port never opens.
		for (int tries = 0;; tries++) {
			try {
				new Socket("localhost", 9100).close();
				return;
			} catch (IOException e) {
				if (tries == 100)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
		standInLog.delete();
	}

	/**
	 * BaseServices prints one line per request with method, URI and status, so a test can search
	 * this text for a path.
	 */
	private static String standInRequests() {
		try {
			return new String(Files.readAllBytes(standInLog.toPath()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null header sends the request without any header; the call waits up to 10000 ms for the
	 * response.
	 */
	private static WSResponse get(String path, String header, String value) {
		WSRequestHolder request = WS.url(URL + path);
		if (header != null)
			request.setHeader(header, value);
		return request.get().get(10000);
	}

	@Test
	public void jsonExtractorBindsAndValidatesTheBody() {
		running(testServer(3333, fakeApplication()), new Runnable() {
			public void run() {
				WSResponse bound = WS.url(URL + "/notes").post(Json.parse("{\"text\":\"hello\"}")).get(10000);
				assertEquals(200, bound.getStatus());
				assertEquals("hello", Json.parse(bound.getBody()).get("text").asText());

				// An empty object fails the Required check on text, reported as code 4002 with a
				// message naming the field.
				WSResponse invalid = WS.url(URL + "/notes").post(Json.parse("{}")).get(10000);
				assertEquals(400, invalid.getStatus());
				JsonNode fault = Json.parse(invalid.getBody());
				assertEquals("4002", fault.get("code").asText());
				assertTrue(fault.get("message").asText().contains("text"));

				// A body that is not Json gives nothing to bind, so the missing-input message is
				// expected.
				WSResponse missing = WS.url(URL + "/notes").post("not json").get(10000);
				assertEquals(400, missing.getStatus());
				assertEquals("Invalid Parameters - Input data is missing", missing.asJson().get("message").asText());
			}
		});
	}

	@Test
	public void userAndPermissionsComeFromTheBaseServices() {
		running(testServer(3333, fakeApplication()), new Runnable() {
			public void run() {
				WSResponse known = get("/profile", "x-userid", "alice");
				assertEquals(200, known.getStatus());
				JsonNode body = Json.parse(known.getBody());
				assertEquals("alice@example.com", body.get("UserDetails").get("email").asText());
				assertEquals("VIEW_REPORTS", body.get("UserPermissions").get(0).asText());

				// For bob, the reply body carries an errorCode field, and the interceptor turns
				// this into 400 with that body in its message.
				WSResponse noDetails = get("/profile", "x-userid", "bob");
				assertEquals(400, noDetails.getStatus());
				assertTrue(noDetails.asJson().get("message").asText().contains("errorCode"));

				assertEquals(500, get("/profile", "x-userid", "carol").getStatus());

				// Without the header the request ends in 500, and the log must show no path ending
				// in /null, so no lookup was sent with a null user id.
				assertEquals(500, get("/profile", null, null).getStatus());
				assertFalse(standInRequests().contains("/null"));
			}
		});
	}

	@Test
	public void authenticatorValidatesTheToken() {
		running(testServer(3333, fakeApplication()), new Runnable() {
			public void run() {
				WSResponse valid = get("/me", "Authorization", "alice-token");
				assertEquals(200, valid.getStatus());
				JsonNode body = Json.parse(valid.getBody());
				assertEquals("alice", body.get("UserDetails").get("name").asText());
				assertEquals("EDIT_NOTES", body.get("UserPermissions").get(1).asText());

				// An unknown token gets 401 from validation, and the exact Json body is checked
				// field by field in order.
				WSResponse unknown = get("/me", "Authorization", "unknown-token");
				assertEquals(401, unknown.getStatus());
				assertEquals("{\"code\":\"401\",\"message\":\"Token not authorized to access the API\"}", unknown.getBody());

				// A token whose validation yields no user name must also be refused with 401.
				assertEquals(401, get("/me", "Authorization", "empty-token").getStatus());
			}
		});
	}
}
