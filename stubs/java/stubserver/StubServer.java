/*
 * Stand-in for the servers that the app's URLs name (activation, network positioning, online POI
 * search, favourites/history and e-eye sync, account, feedback). One process serves every host
 * name: stubs/hosts points the names at 127.0.0.1, and one HttpServer listens on 127.0.0.1 at
 * each port the URLs use (8080 and 80). Requests are routed by path alone, so the same path
 * answers on every host and port; other stand-ins add their own paths through register().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

	/** Ports that the app's URLs name: 8080 for the navi services, 80 for traffic and speech. */
	public static final int[] PORTS = { 8080, 80 };

	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
	private static final Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();
	private static ExecutorService pool;

	private StubServer() {
	}

	/** Starts every port in PORTS. */
	public static synchronized void start() throws IOException {
		for (int port : PORTS) {
			start(port);
		}
	}

	/**
	 * Listens on 127.0.0.1:port; a port already served is left as it is. The first start after
	 * stop (or ever) gives the stand-in services fresh, empty state.
	 */
	public static synchronized void start(int port) throws IOException {
		if (servers.containsKey(port)) {
			return;
		}
		if (servers.isEmpty()) {
			NaviServices.install();
			GisService.install();
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}
			});
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.setExecutor(pool);
		server.start();
		servers.put(port, server);
	}

	/** Stops every port; the registered paths stay registered. */
	public static synchronized void stop() {
		for (HttpServer server : servers.values()) {
			server.stop(0);
		}
		servers.clear();
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	/**
	 * Answers requests whose path is path, or lies below it when path ends with '/'. A later
	 * registration of the same path replaces the earlier one.
	 */
	public static void register(String path, HttpHandler handler) {
		synchronized (handlers) {
			handlers.put(path, handler);
		}
	}

	private static HttpHandler find(String path) {
		synchronized (handlers) {
			HttpHandler h = handlers.get(path);
			if (h != null) {
				return h;
			}
			String best = null;
			for (String p : handlers.keySet()) {
				if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
			return best == null ? null : handlers.get(best);
		}
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			HttpHandler h = find(exchange.getRequestURI().getPath());
			if (h == null) {
				reply(exchange, 404, "text/plain", ("no service at " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
			} else {
				h.handle(exchange);
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** The whole request body. */
	public static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends status, content type and body, with an exact Content-Length. */
	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
