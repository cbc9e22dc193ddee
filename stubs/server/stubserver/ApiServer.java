/*
 * Stand-in for the app's API and file servers: one small HTTP server on loopback, on the ports
 * that the app's URLs name (stubs/hosts maps their host names here). It keeps its data in memory,
 * seeded from stubs/server/seed.json and the files in stubs/server/files, and answers from what
 * was sent and what was stored. Encrypted "q" parameters are read with the app's own Encryptor.
 */
package stubserver;

import com.belvenix.crypto.Encryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {
	static final String[] KEYS = { "YOUR_ENCRYPTION_KEY", "ENCRYPTION_KEY_PLACEHOLDER" };
	static final int[] PORTS = { 80, 8088 };

	private static final List<HttpServer> running = new ArrayList<HttpServer>();
	static JSONObject data;
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Starts the server once per JVM; later calls do nothing while it runs. */
	public static synchronized void start() throws Exception {
		if (!running.isEmpty()) {
			return;
		}
		if (data == null) {
			reset();
		}
		for (int port : PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), port), 50);
			server.createContext("/", new ApiServer());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			running.add(server);
		}
	}

	/** Forgets what was sent and stored since, and goes back to the seed data. */
	public static synchronized void reset() throws Exception {
		File dir = new File(System.getProperty("stubs.dir", "stubs"), "server");
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), "UTF-8"));
		files.clear();
		Routes.vcodes.clear();
		Routes.pending.clear();
		for (File f : new File(dir, "files").listFiles()) {
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
	}

	/** Stops answering; the stored data stays for the next start. */
	public static synchronized void stop() {
		for (HttpServer server : running) {
			server.stop(0);
		}
		running.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server running on 127.0.0.1 ports " + java.util.Arrays.toString(PORTS));
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			Request req = new Request(ex);
			Object answer = Routes.answer(req);
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			} else if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = req.path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
			} else {
				body = answer.toString().getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** One request: host, path, the URL's parameters, and the posted ones ("q" decrypted and split). */
	static class Request {
		final String host, path;
		final Map<String, String> url = new HashMap<String, String>();
		final Map<String, String> form = new HashMap<String, String>();
		final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

		Request(HttpExchange ex) throws Exception {
			host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			path = ex.getRequestURI().getPath();
			split(ex.getRequestURI().getRawQuery(), url, true);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"));
			} else if (body.length > 0) {
				split(new String(body, "UTF-8"), form, true);
			}
			if (form.containsKey("q")) {
				split(decrypt(form.get("q")), form, false);
			}
		}

		String get(String name) {
			String v = form.get(name);
			return v != null ? v : url.get(name);
		}

		private static String decrypt(String q) throws Exception {
			for (String key : KEYS) {
				try {
					return new Encryptor(key).decrypt(q);
				} catch (Exception wrongKey) {
				}
			}
			throw new IllegalArgumentException("q is not encrypted with a known key");
		}

		/** Splits a=1&b=2; the app sends its encrypted queries without URL encoding. */
		private static void split(String text, Map<String, String> into, boolean urlEncoded) throws Exception {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String value = pair.substring(eq + 1);
					into.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) throws Exception {
			String all = new String(body, "ISO-8859-1");
			for (String part : all.split("--" + boundary)) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4, part.length() - 2);
				String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					uploads.put(name, content.getBytes("ISO-8859-1"));
				} else {
					form.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
		}

		private static byte[] readAll(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
