/*
 * Stand-in for the app's backend, written for this project (not the real service). It speaks the
 * app's TCP protocol, the picture protocol and the two HTTP addresses the app names, on 127.0.0.1
 * only, with its state in memory (see Backend). Watches are played through the "watchreport"
 * request (or report(json) in-process).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ports (system properties): ecare.server.port (TCP, 21645), ecare.server.imagePort (pictures,
 * 21647), ecare.http.port (balance service, chat page, update file; 21680). Update offered by
 * getnewapp: ecare.update.ver, ecare.update.url (and ecare.update.file, served when the url points
 * at this server).
 */
public class StubServer {
	private static StubServer instance;
	private static boolean verbose;

	private final Backend backend = new Backend();
	private final int port = Integer.getInteger("ecare.server.port", 21645);
	private final int imagePort = Integer.getInteger("ecare.server.imagePort", 21647);
	private final int httpPort = Integer.getInteger("ecare.http.port", 21680);
	/** The update file this server serves at updatePath, when the offered url points here. */
	private volatile byte[] updateApk;
	private volatile String updatePath;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/** Starts the server once per JVM; later calls return the same one. */
	public static synchronized StubServer startDefault() {
		if (instance == null) {
			StubServer s = new StubServer();
			try {
				s.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			instance = s;
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		StubServer s = startDefault();
		System.out.println("Stand-in server on 127.0.0.1: tcp " + s.port + ", pictures " + s.imagePort + ", http " + s.httpPort);
		Thread.currentThread().join();
	}

	/** The last text "sent by SMS" to a phone (validation code or password), or null. */
	public String lastSms(String phone) {
		synchronized (backend) {
			return backend.sms.get(phone);
		}
	}

	/** Applies a watch report in-process (cmd "watchreport" is added when missing); returns the reply. */
	public String report(String json) {
		JsonObject q = JsonParser.parseString(json).getAsJsonObject();
		if (!q.has("cmd")) q.addProperty("cmd", "watchreport");
		return backend.handle(q.toString());
	}

	/** Offers an update by getnewapp from now on (null, null: none), as ecare.update.ver/url do at start. */
	public void offerUpdate(String ver, String url) {
		synchronized (backend) {
			backend.updateVer = ver;
			backend.updateUrl = url;
			updateApk = null;
			if (url != null) {
				URI u = URI.create(url);
				if (("127.0.0.1".equals(u.getHost()) || "localhost".equals(u.getHost())) && u.getPort() == httpPort) {
					String file = System.getProperty("ecare.update.file");
					updatePath = u.getPath();
					try {
						updateApk = file != null ? Files.readAllBytes(Paths.get(file))
								: ("stand-in update package " + ver + "\n").getBytes(StandardCharsets.UTF_8);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
			backend.updateSize = updateApk == null ? "0" : String.valueOf(updateApk.length);
		}
	}

	/** The last updatepushnotification a user sent, as sent (empty: none yet); the server keeps this one object. */
	public JsonObject pushRegistration(String userid) {
		synchronized (backend) {
			return backend.users.get(userid).push;
		}
	}

	/** Any request in-process, answered as over TCP. */
	public String request(String json) {
		return backend.handle(json);
	}

	private void start() throws Exception {
		backend.port = port;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		accept(bind(port, lo), false);
		accept(bind(imagePort, lo), true);
		final HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.setExecutor(pool);
		http.createContext("/service", this::balance);
		http.createContext("/HollySNS_EDU/chat/wapchat.html", this::chat);
		offerUpdate(System.getProperty("ecare.update.ver"), System.getProperty("ecare.update.url"));
		http.createContext("/", ex -> {
			byte[] apk = updateApk;
			if (apk != null && ex.getRequestURI().getPath().equals(updatePath))
				send(ex, 200, "application/vnd.android.package-archive", apk);
			else
				send(ex, 404, "text/plain", new byte[0]);
		});
		// The dispatcher thread takes its daemon state from the thread that starts it.
		Thread t = new Thread(http::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	private static ServerSocket bind(int port, InetAddress lo) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(lo, port));
		return ss;
	}

	private void accept(final ServerSocket ss, final boolean pictures) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					final Socket s = ss.accept();
					pool.execute(() -> {
						if (pictures) servePicture(s);
						else serve(s);
					});
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server-accept-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/** One framed request, one framed reply; a synctime connection stays open for heart and more. */
	private void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(120000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			boolean keep = false;
			do {
				int len;
				try {
					len = in.readInt();
				} catch (EOFException e) {
					return;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				String text = new String(body, StandardCharsets.UTF_8);
				String reply = backend.handle(text);
				if (verbose) System.out.println("<- " + text + "\n-> " + (reply.length() > 400 ? reply.substring(0, 400) + "..." : reply));
				out.write(frame(reply.getBytes(StandardCharsets.UTF_8)));
				out.flush();
				keep = keep || "synctime".equals(Backend.s(parse(text), "cmd"));
			} while (keep);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static JsonObject parse(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * NetUtils' picture protocol: length, type (2 upload, 1 download), userkey[32], userterminalid[16],
	 * then for an upload the name[256] and the image. Upload answers type 2 (stored) or 3; download
	 * answers [1][name 256][image], [1] when the watch has no picture, [0] for an unknown key or id.
	 */
	private void servePicture(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int len = in.readInt();
			byte[] b = new byte[len];
			in.readFully(b);
			Backend.Watch w = backend.pictureWatch(text(b, 1, 32), text(b, 33, 16));
			byte[] body;
			synchronized (backend) {
				if (b[0] == 2) {
					if (w != null) {
						w.pictureName = text(b, 49, 256);
						w.picture = Arrays.copyOfRange(b, 305, len);
					}
					body = new byte[] { (byte) (w != null ? 2 : 3) };
				} else if (w == null) {
					body = new byte[] { 0 };
				} else if (w.picture == null) {
					body = new byte[] { 1 };
				} else {
					body = new byte[257 + w.picture.length];
					body[0] = 1;
					byte[] name = w.pictureName.getBytes(StandardCharsets.UTF_8);
					System.arraycopy(name, 0, body, 1, Math.min(256, name.length));
					System.arraycopy(w.picture, 0, body, 257, w.picture.length);
				}
			}
			socket.getOutputStream().write(frame(body));
			socket.getOutputStream().flush();
		} catch (IOException | RuntimeException e) {
			// a broken request gets no answer
		}
	}

	private static String text(byte[] b, int from, int len) {
		int end = from;
		while (end < Math.min(from + len, b.length) && b[end] != 0) end++;
		return new String(b, from, end - from, StandardCharsets.UTF_8);
	}

	private static byte[] frame(byte[] body) {
		return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
	}

	/** QueryPhoneChangeActivity's balance service: Request.BusiParams.ServiceNum -> RealBalance in fen. */
	private void balance(HttpExchange ex) throws IOException {
		String number = "";
		try {
			JsonObject q = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			number = Backend.s(q.getAsJsonObject("Request").getAsJsonObject("BusiParams"), "ServiceNum");
		} catch (RuntimeException e) {
			// answered as an unknown number
		}
		Integer fen = backend.balance(number);
		JsonObject error = Backend.obj("Code", fen != null ? "0000" : "1001", "Message", fen != null ? "ok" : "unknown number " + number);
		JsonObject response = new JsonObject();
		response.add("ErrorInfo", error);
		if (fen != null) response.add("RetInfo", Backend.obj("RealBalance", String.valueOf(fen)));
		JsonObject root = new JsonObject();
		root.add("Response", response);
		send(ex, 200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** OnlineServiceActivity's chat page: shows the type and userid it was asked with. */
	private void chat(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				String[] x = kv.split("=", 2);
				p.put(x[0], x.length > 1 ? java.net.URLDecoder.decode(x[1], StandardCharsets.UTF_8) : "");
			}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线客服</title></head><body>"
				+ "<h1>在线客服</h1><p>type: " + esc(p.get("type")) + "</p><p>userid: " + esc(p.get("userid")) + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
