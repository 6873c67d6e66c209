/*
 * StubServer: a small working replacement for the maker's server behind
 * de.brivato.crossads.Config.url, used by the tests and the start.
 *
 * It listens on 127.0.0.1 only and serves from a data folder:
 *   /version.txt, /allApps.json  the files of that name (the app POSTs for them)
 *   /images/NAME.png             the file images/NAME.png (404 if missing)
 *   /newUser.php                 form fields version, package, hash; a right hash is
 *                                appended to received-users.log and answered "ok"
 *   /sendQuote.php               form fields submitter, package, text, hash; a right hash
 *                                with a non-empty text is appended to received-quotes.log
 *                                and answered "ok"
 * Everything else gets 404. Error answers are one line starting with "error:".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** Suffix the app appends before hashing (see RegisterStart and SubmitQuote). */
	static final String SECRET = "SECRET_PLACEHOLDER";

	private final HttpServer server;
	private final Path dataDir;

	private StubServer(HttpServer server, Path dataDir) {
		this.server = server;
		this.dataDir = dataDir;
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) serving dataDir. */
	public static StubServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer stub = new StubServer(server, dataDir.toPath().toAbsolutePath());
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return stub;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StubServer listening on " + stub.url() + " serving " + stub.dataDir);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.matches("/version\\.txt|/allApps\\.json|/images/[\\w-]+\\.png"))
				sendFile(ex, dataDir.resolve(path.substring(1)));
			else if (path.equals("/newUser.php"))
				newUser(ex, parseForm(ex));
			else if (path.equals("/sendQuote.php"))
				sendQuote(ex, parseForm(ex));
			else
				send(ex, 404, "error: not found");
		} catch (Exception e) {
			send(ex, 500, "error: " + e);
		} finally {
			ex.close();
		}
	}

	private void newUser(HttpExchange ex, Map<String, String> form) throws Exception {
		String version = form.getOrDefault("version", "");
		String pack = form.getOrDefault("package", "");
		if (!md5(version + pack + SECRET).equals(form.get("hash"))) {
			send(ex, 400, "error: wrong hash");
			return;
		}
		appendLine("received-users.log", version + "\t" + pack);
		send(ex, 200, "ok");
	}

	private void sendQuote(HttpExchange ex, Map<String, String> form) throws Exception {
		String submitter = form.getOrDefault("submitter", "");
		String pack = form.getOrDefault("package", "");
		String text = form.getOrDefault("text", "");
		// Same order as SubmitQuote: name, text, package, then the suffix.
		if (!md5(submitter + text + pack + SECRET).equals(form.get("hash"))) {
			send(ex, 400, "error: wrong hash");
		} else if (text.trim().isEmpty()) {
			send(ex, 400, "error: empty text");
		} else {
			appendLine("received-quotes.log",
					submitter + "\t" + pack + "\t" + text.replace("\n", "\\n"));
			send(ex, 200, "ok");
		}
	}

	/** Appends one line; synchronized so concurrent requests don't mix their lines. */
	private synchronized void appendLine(String fileName, String line) throws IOException {
		Files.write(dataDir.resolve(fileName), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** MD5 of the UTF-8 bytes as 32 lowercase hex characters, as the app computes it. */
	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * Reads the form body. The app's HTTP client encodes it in ISO-8859-1, its default, though it
	 * hashes the UTF-8 bytes of the same text.
	 */
	static Map<String, String> parseForm(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.ISO_8859_1),
						URLDecoder.decode(nameValue[1], StandardCharsets.ISO_8859_1));
		}
		return form;
	}

	private static void sendFile(HttpExchange ex, Path file) throws IOException {
		if (Files.isRegularFile(file))
			send(ex, 200, Files.readAllBytes(file));
		else
			send(ex, 404, "error: not found");
	}

	private static void send(HttpExchange ex, int status, String line) throws IOException {
		send(ex, status, (line + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
