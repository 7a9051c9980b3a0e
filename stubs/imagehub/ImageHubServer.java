/*
 * Stand-in for the image API server at http://www.imagehub.example/, which cannot be had here. It
 * listens on 127.0.0.1 port 80 (the hosts file beside it points the name there) and computes its
 * answers from the items in items.txt: the category list, the paged file list and search, and a
 * plain generated JPEG for each item's image paths, with byte ranges for resumed downloads.
 * A plain socket server: the JDK's HttpServer refuses the '|' that the app leaves in its
 * category query.
 */
package imagehub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageHubServer {

	public static final int PAGE_SIZE = 10;
	private static final String[] FIELDS = { "id", "category_id", "category_name", "file_name",
			"view", "download", "vote", "vote_times", "time" };
	private static final Pattern IMAGE_PATH = Pattern
			.compile("/files/(mpreview/files/preview/|preview/)?([^/]+)\\.jpg");

	private static ServerSocket serverSocket;
	private final List<Map<String, String>> items = new ArrayList<>();

	private ImageHubServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] values = line.split("\t");
			Map<String, String> item = new HashMap<>();
			for (int i = 0; i < FIELDS.length; i++) {
				item.put(FIELDS[i], values[i]);
			}
			items.add(item);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Image API stand-in listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once; a port that is already served is taken to be served by it.
	 */
	public static synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		final ImageHubServer server = new ImageHubServer(new File("stubs/imagehub/items.txt"));
		try {
			serverSocket = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return;
		}
		daemon(() -> {
			while (true) {
				try {
					final Socket socket = serverSocket.accept();
					daemon(() -> server.serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "imagehub");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] request = readLine(in).split(" ");
			String range = null;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				if (header.toLowerCase(Locale.ROOT).startsWith("range:")) {
					range = header.substring(6).trim();
				}
			}
			String target = request.length > 1 ? request[1] : "/";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
			respond(s.getOutputStream(), path, query, range);
		} catch (IOException e) {
			// The client went away; nothing to answer.
		}
	}

	private void respond(OutputStream out, String path, Map<String, String> query, String range)
			throws IOException {
		if (path.equals("/api/category")) {
			send(out, 200, "application/json", categories(), null);
		} else if (path.equals("/api/filelist")) {
			List<String> ids = query.containsKey("category")
					? Arrays.asList(query.get("category").split("\\|")) : null;
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> item : items) {
				if (ids == null || ids.contains(item.get("category_id"))) {
					found.add(item);
				}
			}
			send(out, 200, "application/json", page(found, query), null);
		} else if (path.equals("/api/search")) {
			String text = query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> item : items) {
				if (item.get("file_name").toLowerCase(Locale.ROOT).contains(text)
						|| item.get("category_name").toLowerCase(Locale.ROOT).contains(text)) {
					found.add(item);
				}
			}
			send(out, 200, "application/json", page(found, query), null);
		} else {
			byte[] image = image(path);
			if (image == null) {
				send(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
			} else {
				send(out, 200, "image/jpeg", image, range);
			}
		}
	}

	private byte[] categories() {
		Map<String, String> names = new LinkedHashMap<>();
		Map<String, Integer> counts = new HashMap<>();
		for (Map<String, String> item : items) {
			names.put(item.get("category_id"), item.get("category_name"));
			counts.merge(item.get("category_id"), 1, Integer::sum);
		}
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (Map.Entry<String, String> category : names.entrySet()) {
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",");
			json.append("{\"id\":\"").append(category.getKey())
					.append("\",\"name\":").append(quote(category.getValue()))
					.append(",\"files\":\"").append(counts.get(category.getKey())).append("\"}");
		}
		return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] page(List<Map<String, String>> found, Map<String, String> query) {
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		StringBuilder json = new StringBuilder("{\"data\":[");
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
			Map<String, String> item = found.get(i);
			String name = item.get("file_name");
			json.append(i == from ? "{" : ",{");
			for (String field : new String[] { "id", "file_name", "category_name", "view",
					"download", "vote", "vote_times", "time" }) {
				json.append(quote(field)).append(':').append(quote(item.get(field))).append(',');
			}
			json.append("\"preview\":").append(quote("files/preview/" + name + ".jpg"))
					.append(",\"url\":").append(quote("files/" + name + ".jpg")).append('}');
		}
		json.append("],\"next_page\":\"").append(page + 1).append("\"}");
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A solid JPEG in a colour of the item's own for /files/NAME.jpg, and a smaller one for the
	 * preview paths; null for any other path.
	 */
	private byte[] image(String path) throws IOException {
		Matcher matcher = IMAGE_PATH.matcher(path);
		if (!matcher.matches()) {
			return null;
		}
		boolean preview = matcher.group(1) != null;
		for (Map<String, String> item : items) {
			if (matcher.group(2).equals(item.get("file_name"))) {
				BufferedImage image = preview ? new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
						: new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(new Color(Color.HSBtoRGB(Integer.parseInt(item.get("id")) / 24f, 0.6f, 0.8f)));
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	/**
	 * Answers "Range: bytes=N-" with 206 and the bytes from N on.
	 */
	private static void send(OutputStream out, int code, String type, byte[] body, String range)
			throws IOException {
		String status = code == 200 ? "200 OK" : "404 Not Found";
		String extra = "";
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			status = "206 Partial Content";
			extra = "Content-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length
					+ "\r\n";
		}
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ (body.length - from) + "\r\n" + extra + "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body, from, body.length - from);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
