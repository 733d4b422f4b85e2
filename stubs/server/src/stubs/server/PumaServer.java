/*
 * Stand-in for the carrier's HTTP server, which can't be had (stubs/server, named in the README).
 * It serves the paths the app asks for: the API under /puma/api/ on port 8090 and the pages under
 * /pnp/ on port 8070 of the host it is given. Its data is seeded from stubs/server/data.json and
 * held in memory; every answer is computed from that data and the request.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PumaServer {
	public static final int API_PORT = 8090;
	public static final int PAGE_PORT = 8070;
	public static final String API = "/puma/api/";

	/** Answers one request. */
	public interface Route {
		Reply answer(Request request) throws Exception;
	}

	private static PumaServer running;

	public final String host;
	public final File dataFile;
	/** The tables: each a JSON array of rows (objects). */
	public JsonObject data;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private PumaServer(String host, File dataFile) throws IOException {
		this.host = host;
		this.dataFile = dataFile;
		reset();
		StartApi.register(this);
		PunchApi.register(this);
		WarehouseApi.register(this);
		PickupApi.register(this);
		WaybillApi.register(this);
		DeliveryApi.register(this);
		OtherApi.register(this);
		QueryApi.register(this);
		FtpApi.register(this);
		for (int port : new int[] { API_PORT, PAGE_PORT }) {
			HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 50);
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			servers.add(server);
		}
	}

	/** Starts the server on host (once per process) or returns the one running there. */
	public static synchronized PumaServer start(String host) throws IOException {
		if (running == null || !running.host.equals(host)) {
			if (running != null)
				running.stop();
			running = new PumaServer(host, new File(System.getProperty("stub.data", "stubs/server/data.json")));
		}
		return running;
	}

	public void stop() {
		for (HttpServer server : servers)
			server.stop(0);
		servers.clear();
		FtpApi.stop();
		running = null;
	}

	/** Reloads the seed data, so that a run starts from a known state. */
	public synchronized void reset() throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** The address of this server, e.g. http://127.0.0.1:8090 */
	public String base() {
		return "http://" + host + ":" + API_PORT;
	}

	/** Registers an answer for a path under /puma/api/; a path ending in "/" takes what follows. */
	public void api(String path, Route route) {
		routes.put(API + path, route);
	}

	/** Registers an answer for a full path; a path ending in "/" takes what follows. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	// ---- data ----

	public synchronized JsonArray table(String name) {
		if (!data.has(name))
			data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** The first row of table whose field equals value, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (value != null && value.equals(str(row, field)))
				return row;
		}
		return null;
	}

	/** The rows of table whose field equals value. */
	public synchronized List<JsonObject> all(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (value == null || value.equals(str(row, field)))
				rows.add(row);
		}
		return rows;
	}

	/** The next free number of an int column. */
	public synchronized int nextId(String table, String field) {
		int max = 0;
		for (JsonElement e : table(table)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull())
				max = Math.max(max, v.getAsInt());
		}
		return max + 1;
	}

	/** A field as text, or null when it is absent or JSON null. */
	public static String str(JsonObject row, String field) {
		JsonElement v = row == null ? null : row.get(field);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	/** Fills in the placeholder {host} that the data uses for this server's own host. */
	public String local(String text) {
		return text == null ? null : text.replace("{host}", host);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Route route = routes.get(request.path);
			if (route == null) {
				for (Map.Entry<String, Route> e : routes.entrySet()) {
					if (e.getKey().endsWith("/") && request.path.startsWith(e.getKey())
							&& (request.rest == null || request.path.length() - e.getKey().length() < request.rest.length())) {
						route = e.getValue();
						request.rest = request.path.substring(e.getKey().length());
					}
				}
			}
			if (route == null) {
				reply = new Reply(404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (this) {
					reply = route.answer(request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** A request: its path, query and form parameters, and the JSON of its "content" parameter. */
	public static class Request {
		public final String method;
		public final String path;
		public final String rawQuery;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		/** What follows a route registered with a trailing "/". */
		public String rest;
		private JsonElement content;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			rawQuery = exchange.getRequestURI().getRawQuery();
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				in.transferTo(buffer);
				body = buffer.toByteArray();
			}
			decode(rawQuery);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				decode(new String(body, StandardCharsets.UTF_8));
		}

		private void decode(String form) {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (Exception e) {
					params.put(key, value);
				}
			}
		}

		/** A parameter; empty, "null" and "''" count as absent. */
		public String param(String name) {
			String value = params.get(name);
			if (value == null || value.isEmpty() || value.equals("null") || value.equals("''"))
				return null;
			return value;
		}

		/**
		 * The "content" parameter as JSON, parsed once; the app builds it by hand, so it is read
		 * leniently. Copy it before changing it.
		 */
		public JsonElement content() {
			if (content == null) {
				String text = params.get("content");
				content = text == null ? new JsonObject()
						: JsonParser.parseString(text.replaceAll(",\\s*}", "}").replaceAll(":\\s*,", ":null,")
								.replaceAll(":\\s*}", ":null}"));
			}
			return content;
		}

		/** A field of the content object, with "null" and "" as absent. */
		public String field(String name) {
			JsonElement content = content();
			String value = content.isJsonObject() ? str(content.getAsJsonObject(), name) : null;
			return value == null || value.isEmpty() || value.equals("null") ? null : value;
		}
	}

	/** An answer: status, content type and bytes. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(Object value) {
			String text = value instanceof JsonElement ? value.toString() : new Gson().toJson(value);
			return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String text) {
			return new Reply(200, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** {"STATUS":"OK","CONTENT":rows} */
	public static JsonObject content(JsonElement rows) {
		JsonObject reply = status("OK");
		reply.add("CONTENT", rows);
		return reply;
	}

	public static JsonObject status(String status) {
		JsonObject reply = new JsonObject();
		reply.addProperty("STATUS", status);
		return reply;
	}

	/** {"STATUS":status,"REASON":reason} */
	public static JsonObject status(String status, String reason) {
		JsonObject reply = status(status);
		reply.addProperty("REASON", reason);
		return reply;
	}

	/** {"RESULTCODE":code,"REASON":reason}: the app's Result answer, where "1000" is success. */
	public static JsonObject result(String code, String reason) {
		JsonObject reply = new JsonObject();
		reply.addProperty("RESULTCODE", code);
		reply.addProperty("REASON", reason);
		return reply;
	}

	/** Runs the server as its own process: java stubs.server.PumaServer [host] */
	public static void main(String[] args) throws IOException {
		PumaServer server = start(args.length > 0 ? args[0] : "127.0.0.1");
		System.out.println("stub server on " + server.host + ":" + API_PORT + " and :" + PAGE_PORT);
	}
}
