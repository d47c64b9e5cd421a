// Stand-in for the public plug-in update service, not the real one: it answers one version.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Answers every request with the version it was started with, as the update service answers the
 * latest version of a resource. Run: java -cp stubs.jar standin.UpdateService PORT VERSION
 */
public class UpdateService {

	public static HttpServer start(int port, String version) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", exchange -> {
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Update service answering " + args[1] + " at http://localhost:" + http.getAddress().getPort() + "/");
	}
}
