// Stand-in for the content server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's new-content check from a file.
// Run: java stubs/ContentServer.java PORT FILE
// FILE holds the messages, one a line: ID, ZhuiType, ZhuiID and text, tab-separated. It is read
// again at each request, so lines added while the server runs count.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
	static final String APP_ID = "cn.ralrotra.client716722";

	public static void main(String[] args) throws Exception {
		Path file = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String reply;
			if (!APP_ID.equals(query.get("AppID"))) {
				reply = "{\"Status\":false}";
			} else {
				long lastID = Long.parseLong(query.getOrDefault("LastID", "0"));
				int count = 0;
				String[] newest = { "0", "0", "0", "" };
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					String[] message = line.split("\t", 4);
					if (message.length < 4)
						continue;
					long id = Long.parseLong(message[0].trim());
					if (id > lastID) {
						count++;
						if (id > Long.parseLong(newest[0]))
							newest = message;
					}
				}
				reply = "{\"Status\":true,\"NewCount\":" + count + ",\"NewLastID\":\"" + newest[0].trim()
						+ "\",\"ZhuiType\":" + newest[1].trim() + ",\"ZhuiID\":" + newest[2].trim()
						+ ",\"NewContent\":" + quote(newest[3]) + "}";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("ContentServer on port " + server.getAddress().getPort());
	}

	static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c < 0x20 || c == '"' || c == '\\')
				quoted.append(String.format("\\u%04x", (int) c));
			else
				quoted.append(c);
		}
		return quoted.append('"').toString();
	}
}
