/*
 * Stand-in for the vendor's servers, which can't be had here: the membership API (HOST_ADDRESS in
 * McNetController) and the customer-service chat server (Constants.GetCsaUrl). In-process HTTPS and
 * HTTP servers on free loopback ports, the first with a certificate for the vendor's host names that
 * keytool makes at start and the JVM is set to trust. In front of them a proxy, to which start()
 * points the JVM's http(s).proxyHost/proxyPort, so the app's own addresses reach it unchanged: it
 * tunnels CONNECT requests to the HTTPS server, passes plain requests to the HTTP one, and keeps the
 * bytes that came from the app, as a listener on the network would see them, for wire().
 * Its card sets and customer services come from stubs/vendor-data.json; sent chat messages are kept
 * in memory.
 */
package vendor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorStub {

	private static final Gson GSON = new Gson();
	private static final char[] PASSWORD = "vendor-stub".toCharArray();
	private static HttpsServer server;
	private static HttpServer plainServer;
	private static ServerSocket proxy;
	private static final ByteArrayOutputStream wire = new ByteArrayOutputStream();
	private static JsonObject data;
	private static final List<Map<String, String>> messages = new ArrayList<>();

	/** Starts the stand-in once for this JVM and routes HTTP and HTTPS through its proxy. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			try (FileReader reader = new FileReader("stubs/vendor-data.json", StandardCharsets.UTF_8)) {
				data = GSON.fromJson(reader, JsonObject.class);
			}
			File keys = new File(Files.createTempDirectory("vendor-stub").toFile(), "keys.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", keys.getPath(), "-storepass", new String(PASSWORD), "-keyalg", "RSA", "-validity", "2",
					"-dname", "CN=vendor.example", "-ext", "SAN=dns:api.vendor.example,dns:csa.vendor.example")
					.inheritIO().start();
			// the app's TLS clients trust this certificate; set before the first TLS context, which keeps the default
			System.setProperty("javax.net.ssl.trustStore", keys.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
			SSLContext tls;
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (FileInputStream in = new FileInputStream(keys)) {
					store.load(in, PASSWORD);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(store, PASSWORD);
				tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), null, null);
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", VendorStub::handle);
			server.start();
			plainServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			plainServer.createContext("/", VendorStub::handle);
			plainServer.start();
			proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread door = new Thread(VendorStub::acceptTunnels, "vendor-proxy");
			door.setDaemon(true);
			door.start();
		}
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
		}
	}

	/** What the app has sent through the proxy so far, as a listener on the network would see it. */
	public static String wire() {
		synchronized (wire) {
			return wire.toString(StandardCharsets.ISO_8859_1);
		}
	}

	private static void acceptTunnels() {
		while (true) {
			try {
				Socket client = proxy.accept();
				Thread tunnel = new Thread(() -> tunnel(client), "vendor-tunnel");
				tunnel.setDaemon(true);
				tunnel.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void tunnel(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			copy(head.toByteArray(), head.size());
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket target = new Socket(InetAddress.getLoopbackAddress(), (connect ? server : plainServer).getAddress().getPort())) {
				if (connect) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					target.getOutputStream().write(head.toByteArray());
				}
				Thread back = new Thread(() -> {
					try {
						target.getInputStream().transferTo(client.getOutputStream());
					} catch (IOException ignored) {
						// either side closed the tunnel
					}
				}, "vendor-tunnel-back");
				back.setDaemon(true);
				back.start();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					copy(buffer, n);
					target.getOutputStream().write(buffer, 0, n);
				}
				target.shutdownOutput();
				back.join();
			}
		} catch (IOException | InterruptedException ignored) {
			// either side closed the tunnel
		}
	}

	private static void copy(byte[] bytes, int length) {
		synchronized (wire) {
			wire.write(bytes, 0, length);
		}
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
