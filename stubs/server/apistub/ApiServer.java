// Stand-in for the app's API server (the <name>.php calls under Utils.BASE_URL):
// a small HTTP server over the data file stubs/api-data.json. It ignores the
// Basic auth header and keeps what savedata.php stores in memory.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

	private final JsonObject data;
	private final Map<String, String> saved = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public ApiServer(int port, String dataFile) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(dataFile))) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/api-data.json";
		ApiServer s = new ApiServer(port, file);
		System.out.println("API stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			try (InputStream in = ex.getRequestBody()) {
				p.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			}
		}
		String body = answer(name, p);
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String name, Map<String, String> p) {
		JsonObject out = new JsonObject();
		switch (name) {
		case "getcountry.php":
			JsonArray countries = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("countries")) {
				JsonObject o = new JsonObject();
				o.add("name", c.getAsJsonObject().get("name"));
				o.add("code", c.getAsJsonObject().get("code"));
				countries.add(o);
			}
			out.add("data", countries);
			break;
		case "getnetwork.php":
			out.add("data", country(p.get("code"), "networks"));
			break;
		case "getchannels.php":
			out.add("channels", country(p.get("code"), "channels"));
			break;
		case "getpackages.php":
			JsonElement packages = country(p.get("code"), "packages");
			out = packages.isJsonObject() ? packages.getAsJsonObject().deepCopy() : new JsonObject();
			out.add("emergency", country(p.get("code"), "emergency"));
			break;
		case "getpopular.php":
			out.add("data", marked(p.get("type"), "popular"));
			break;
		case "getfeatured.php":
			out.add("data", marked(p.get("type"), "featured"));
			break;
		case "getnews.php":
			out.add("news", byType(data.getAsJsonArray("news"), p.get("type"), null));
			break;
		case "savedata.php":
			return saveData(p);
		default:
			return null;
		}
		return new Gson().toJson(out);
	}

	private String saveData(Map<String, String> p) {
		String fbid = p.get("FBID");
		if ("insert".equals(p.get("action")) && fbid != null && p.get("Data") != null) {
			saved.put(fbid, p.get("Data"));
			return "{\"data\": true}";
		}
		if ("get".equals(p.get("action")) && fbid != null && saved.containsKey(fbid)) {
			return "{\"data\":[{\"Data\":\"" + saved.get(fbid).replace("\"", "&quot;") + "\"}]}";
		}
		if ("get".equals(p.get("action")))
			return "{\"data\":[]}";
		return "{\"data\": false}";
	}

	/** The country's member, or an empty array for an unknown country. */
	private JsonElement country(String code, String member) {
		for (JsonElement c : data.getAsJsonArray("countries")) {
			if (c.getAsJsonObject().get("code").getAsString().equals(code))
				return c.getAsJsonObject().get(member);
		}
		return new JsonArray();
	}

	/** The packages of network type, of any table and country, that carry the mark. */
	private JsonArray marked(String type, String mark) {
		JsonArray found = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("countries")) {
			JsonObject tables = c.getAsJsonObject().getAsJsonObject("packages");
			for (String table : tables.keySet()) {
				found.addAll(byType(tables.getAsJsonArray(table), type, mark));
			}
		}
		return found;
	}

	private static JsonArray byType(JsonArray items, String type, String mark) {
		JsonArray found = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("type").getAsString().equals(type)
					&& (mark == null || (o.has(mark) && o.get(mark).getAsBoolean())))
				found.add(o);
		}
		return found;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}
}
