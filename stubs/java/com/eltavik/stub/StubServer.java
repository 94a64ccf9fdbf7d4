package com.eltavik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
import javax.net.ssl.SSLParameters;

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
	/** Reserved for the chat WebSocket (wss://chat.example:2048); written by the chat issue. */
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
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
		http.createContext("/", s::serve);
		http.setExecutor(pool);
		http.start();
		String ks = System.getProperty("stub.keystore", "target/stub-keystore.jks");
		if (new File(ks).isFile()) {
			SSLContext tls = sslContext(ks);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls) {
				@Override
				public void configure(HttpsParameters p) {
					// TLS 1.2: AndroidAsync (the app's contacts load) stalls in a TLS 1.3 handshake
					SSLParameters sp = getSSLContext().getDefaultSSLParameters();
					sp.setProtocols(new String[] {"TLSv1.2"});
					p.setSSLParameters(sp);
				}
			});
			https.createContext("/", s::serve);
			https.setExecutor(pool);
			https.start();
			// Chat WSS on CHAT_PORT (ChatSocket), same TLS context as the HTTPS server
			ChatSocket.start(s.store, tls);
		} else {
			System.err.println("stub: no keystore at " + ks + ", HTTPS not started");
		}
		return s;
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
