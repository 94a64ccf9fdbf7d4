package com.eltavik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the app's backend (not part of the app). One in-process server per JVM:
 * HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80, same routes; the app's own URLs reach it through
 * the hosts file stubs/hosts. Records live in {@link Store}, seeded from stubs/data/seed.json.
 *
 * Adding an endpoint: in a routes class (see {@link StartRoutes}) write
 * {@code s.route("GET", "/api/{key}/Thing/{id}", r -> Json.ok(r.store().get("Thing", r.path("id"))));}
 * and, for a new routes class, call its {@code register(this)} in {@link #registerAll()}.
 * Paths match case-insensitively, without the query, with an optional trailing slash;
 * {@code {key}} is the session key, any other {@code {name}} one path segment.
 *
 * System properties: stub.keystore (JKS, password "changeit"), stub.seed (seed file),
 * stub.verbose (log each request line to stderr).
 */
public class StubServer {
	/** The address it listens on: the one the hosts file names (stub.host, default 127.0.0.1). */
	public static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	public static final int HTTPS_PORT = 443;
	public static final int HTTP_PORT = 80;
	/** The chat WebSocket's port (wss://chat.example:2048), served by ChatSocket. */
	public static final int CHAT_PORT = 2048;

	/** A route's work: returns a String (sent as is), a byte[] (file bytes, sent as is) or any object (sent as JSON). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static StubServer instance;

	final Store store;
	private final List<Object[]> routes = new ArrayList<Object[]>(); // {method, Pattern, Handler}
	private final boolean verbose = System.getProperty("stub.verbose") != null;
	private final Gson gson = new Gson();

	private StubServer(Store store) {
		this.store = store;
	}

	/** Starts the server once per JVM (later calls return the running one). */
	public static synchronized StubServer start() {
		if (instance == null) {
			// Opened from a daemon thread: the servers' own threads inherit it and never keep the JVM alive.
			final Object[] result = new Object[1];
			Thread t = new Thread(() -> {
				try {
					result[0] = open();
				} catch (Exception e) {
					result[0] = e;
				}
			}, "stub-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (result[0] instanceof Exception) {
				throw new IllegalStateException("stub server could not start: " + result[0], (Exception) result[0]);
			}
			instance = (StubServer) result[0];
		}
		return instance;
	}

	private static StubServer open() throws Exception {
		StubServer s = new StubServer(Store.seeded(new File(System.getProperty("stub.seed", "stubs/data/seed.json"))));
		s.registerAll();
		ExecutorService pool = Executors.newCachedThreadPool(run -> {
			Thread t = new Thread(run, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// One inner server holds the routes; the public ports reach it through front(), HTTP on HTTP_PORT, HTTPS on HTTPS_PORT.
		HttpServer inner = HttpServer.create(new InetSocketAddress(HOST, 0), 50);
		inner.createContext("/", s::serve);
		inner.setExecutor(pool);
		inner.start();
		InetAddress host = InetAddress.getByName(HOST);
		front(new ServerSocket(HTTP_PORT, 50, host), inner.getAddress(), pool);
		String ks = System.getProperty("stub.keystore", "target/stub-keystore.jks");
		if (new File(ks).isFile()) {
			SSLContext tls = sslContext(ks);
			SSLServerSocket https = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(HTTPS_PORT, 50, host);
			// TLS 1.2: AndroidAsync (the app's contacts load) stalls in a TLS 1.3 handshake
			https.setEnabledProtocols(new String[] {"TLSv1.2"});
			front(https, inner.getAddress(), pool);
			// Chat WSS on CHAT_PORT (ChatSocket), same TLS context
			ChatSocket.start(s.store, tls);
		} else {
			System.err.println("stub: no keystore at " + ks + ", HTTPS not started");
		}
		return s;
	}

	/**
	 * A public port in front of the inner server. The JDK's HttpServer (seen on 17.0.21) answers 400 to a request path that
	 * starts with "//", and the app builds such URLs ("https://host//api/..."): the request line's leading slashes are
	 * folded to one here. Request and answer are marked "Connection: close", so that every request of a connection
	 * comes through this line; the bodies are passed on unchanged.
	 */
	private static void front(ServerSocket server, InetSocketAddress inner, ExecutorService pool) {
		pool.execute(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					pool.execute(() -> pass(client, inner, pool));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void pass(Socket client, InetSocketAddress inner, ExecutorService pool) {
		try (Socket c = client; Socket s = new Socket(inner.getAddress(), inner.getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(head(in).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			pool.execute(() -> copy(in, out));
			InputStream back = new BufferedInputStream(s.getInputStream());
			OutputStream to = c.getOutputStream();
			String h;
			do { // an interim answer (100 Continue) comes before the final one
				h = head(back);
				to.write(h.getBytes(StandardCharsets.ISO_8859_1));
			} while (h.startsWith("HTTP/1.1 1"));
			copy(back, to);
		} catch (IOException e) {
			// the client went away
		}
	}

	/** One message head, read up to its blank line: leading slashes of a request path folded, "Connection: close". */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int b, last = 0; last != 0x0D0A0D0A && (b = in.read()) >= 0; last = last << 8 | b) {
			head.write(b);
		}
		StringBuilder h = new StringBuilder();
		for (String line : head.toString("ISO-8859-1").split("\r\n")) {
			if (h.length() == 0) {
				h.append(line.replaceFirst("^(\\S+ )/+", "$1/")).append("\r\n");
			} else if (!line.toLowerCase().startsWith("connection:")) {
				h.append(line).append("\r\n");
			}
		}
		return h.append("Connection: close\r\n\r\n").toString();
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) >= 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}

	/** The record store of the running server (tests read and seed it). */
	public static Store store() {
		return start().store;
	}

	/** Every routes class registers here, one line each. */
	private void registerAll() {
		StartRoutes.register(this);
		TaskRoutes.register(this);
		AttendanceRoutes.register(this);
		CustomerRoutes.register(this);
		DealRoutes.register(this);
		MarketRoutes.register(this);
		ChatRoutes.register(this);
		DiskRoutes.register(this);
	}

	/** Adds a route; earlier routes win. */
	public void route(String method, String path, Handler h) {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		p = p.replace("{key}", "(?<key>[^/]*)").replaceAll("\\{(\\w+)\\}", "(?<$1>[^/]+)") + "/?";
		routes.add(new Object[] {method.toUpperCase(), Pattern.compile(p, Pattern.CASE_INSENSITIVE), h});
	}

	private static SSLContext sslContext(String path) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		String body;
		byte[] bin = null; // a route's byte[] answer (file contents) is sent as is
		try {
			Req r = new Req(ex, store);
			if (verbose) {
				System.err.println("stub: " + r.method + " " + ex.getRequestURI());
			}
			Object out = null;
			boolean pathFound = false;
			for (Object[] route : routes) {
				Matcher m = ((Pattern) route[1]).matcher(r.path);
				if (m.matches()) {
					pathFound = true;
					if (route[0].equals(r.method)) {
						r.matcher = m;
						out = ((Handler) route[2]).handle(r);
						break;
					}
				}
			}
			if (r.matcher == null) {
				status = pathFound ? 405 : 404;
				out = Json.fail(pathFound ? "method not allowed" : "not found");
			}
			status = r.matcher == null ? status : r.status;
			bin = out instanceof byte[] ? (byte[]) out : null;
			body = bin != null ? "" : out instanceof String ? (String) out
					: out instanceof JsonElement ? out.toString() : gson.toJson(out);
		} catch (Req.Unauthorized e) {
			status = 401;
			body = Json.fail("未授权").toString();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = Json.fail(String.valueOf(e)).toString();
		}
		try {
			byte[] bytes = bin != null ? bin : body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", bin != null ? "application/octet-stream" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		} catch (Exception e) {
			if (verbose) {
				e.printStackTrace();
			}
		} finally {
			ex.close();
		}
	}

	/** Reply helpers: the app's {"Flag":..,"Content":..} envelope. */
	public static class Json {
		private static final Gson G = new Gson();

		public static JsonObject ok(Object content) {
			JsonObject o = flag(true);
			o.add("Content", G.toJsonTree(content));
			return o;
		}

		public static JsonObject fail(String message) {
			JsonObject o = flag(false);
			o.addProperty("Content", message);
			return o;
		}

		public static JsonObject flag(boolean flag) {
			JsonObject o = new JsonObject();
			o.addProperty("Flag", flag);
			return o;
		}
	}
}
