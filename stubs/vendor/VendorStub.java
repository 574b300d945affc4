/*
 * Stand-in for the vendor's servers, which can't be had here: the membership API (HOST_ADDRESS in
 * McNetController) and the customer-service chat server (Constants.GetCsaUrl). One in-process HTTP
 * server on a free loopback port; start() points the JVM's http.proxyHost/http.proxyPort at it, so
 * the app's own addresses reach it unchanged. Its card sets and customer services come from
 * stubs/vendor-data.json; sent chat messages are kept in memory.
 */
package vendor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VendorStub {

	private static final Gson GSON = new Gson();
	private static HttpServer server;
	private static JsonObject data;
	private static final List<Map<String, String>> messages = new ArrayList<>();

	/** Starts the stand-in once for this JVM and routes HTTP through it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			try (FileReader reader = new FileReader("stubs/vendor-data.json", StandardCharsets.UTF_8)) {
				data = GSON.fromJson(reader, JsonObject.class);
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", VendorStub::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Object answer;
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("application/json")) {
				answer = envelope(true, "ok", body.length); // RSA-encrypted: unreadable without the private key
			} else {
				Map<String, String> params = GSON.fromJson(new String(body, StandardCharsets.UTF_8),
						new TypeToken<Map<String, String>>() {}.getType());
				answer = path.startsWith("/app/") ? membership(path.substring(1), params) : chat(path, params);
			}
		} catch (Exception e) {
			answer = envelope(false, "bad request: " + e, null);
		}
		byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static Object membership(String action, Map<String, String> params) throws Exception {
		JsonObject cardSet = data.getAsJsonObject("cardSets").getAsJsonObject(String.valueOf(params.get("cardSetId")));
		switch (action) {
		case "app/mc_card_set!getExplain.action":
			return cardSet == null ? envelope(false, "会员卡不存在", null)
					: envelope(true, "获取成功", cardSet.get("explain").getAsString());
		case "app/mc_store!page.action":
			return cardSet == null ? envelope(false, "会员卡不存在", null)
					: envelope(true, "获取成功", Map.of("totalCount", cardSet.getAsJsonArray("shops").size()));
		case "app/mc_purchase_use!getPayConfig":
			Map<String, String> signed = new TreeMap<>(params);
			String signature = signed.remove("signature");
			StringBuilder plain = new StringBuilder();
			for (Map.Entry<String, String> e : signed.entrySet()) {
				plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
				md5.append(String.format("%02x", b));
			}
			if (!md5.toString().equals(signature)) {
				return envelope(false, "签名错误", null);
			}
			return envelope(true, "ok", params);
		default:
			return envelope(true, "ok", params);
		}
	}

	private static synchronized Object chat(String path, Map<String, String> params) {
		String action = path.substring(path.lastIndexOf('/') + 1);
		switch (action) {
		case "sendmessage":
			Map<String, String> message = new LinkedHashMap<>(params);
			message.put("MsgID", String.valueOf(messages.size() + 1));
			messages.add(message);
			return Map.of("MsgID", Integer.parseInt(message.get("MsgID")), "guid", params.get("guid"));
		case "getmessage":
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> m : messages) {
				if (m.get("Msisdn").equals(params.get("Msisdn")) && m.get("CSID").equals(params.get("csid"))
						&& Integer.parseInt(m.get("MsgID")) > Integer.parseInt(params.get("SinceID"))) {
					found.add(m);
				}
			}
			return Map.of("Messages", found);
		case "getcustomerservice":
			return Map.of("CustomerServices", data.get("customerServices"));
		default:
			return envelope(false, "unknown action " + action, null);
		}
	}

	private static Map<String, Object> envelope(boolean success, String message, Object payload) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("success", success);
		map.put("message", message);
		map.put("data", payload);
		return map;
	}
}
