/*
 * Unlike the real sign-up service, this keeps taken names and emails only in this object's memory,
 * so each new server starts with every name free, and it serves a single request per CONNECT
 * tunnel before closing the socket.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for GFan's sign-up server (https://api.gfan.com/uc1/common/register), which can't be
 * reached here. It listens on 127.0.0.1 as the device's HTTP proxy: it answers only CONNECT (anything
 * else 502), then speaks TLS as api.gfan.com with the certificate of the keystore that
 * javax.net.ssl.trustStore names (the pom makes it with keytool), reads the POSTed form that
 * gfanRegisterAccount made, and registers the account: 200, or 213 a bad name, 214 a taken name,
 * 215 a bad email, 216 a taken email, 217 a bad password.
 */
public class GFanSignUpServer extends Thread {
	private final ServerSocket server;
	private final SSLContext tls;
	private final Set<String> names = new HashSet<String>();
	private final Set<String> emails = new HashSet<String>();

	public GFanSignUpServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					serve(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		Map<String, String> head = readHead(socket.getInputStream());
		if (!head.get("").startsWith("CONNECT api.gfan.com:443 ")) {
			socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
			return;
		}
		socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
		SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, "api.gfan.com", 443, true);
		ssl.setUseClientMode(false);
		InputStream in = ssl.getInputStream();
		head = readHead(in);
		int status = 404;
		if (head.get("").startsWith("POST /uc1/common/register ")) {
			byte[] body = "chunked".equalsIgnoreCase(head.get("transfer-encoding")) ? readChunks(in)
					: in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0")));
			status = register(form(new String(body, "UTF-8")));
		}
		OutputStream out = ssl.getOutputStream();
		String reply = "<response><code>" + status + "</code></response>";
		out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Refused") + "\r\nContent-Type: text/xml\r\nContent-Length: "
				+ reply.length() + "\r\nConnection: close\r\n\r\n" + reply).getBytes("UTF-8"));
		out.flush();
		ssl.close();
	}

	private synchronized int register(Map<String, String> form) {
		String name = form.getOrDefault("username", ""), email = form.getOrDefault("email", "");
		String pass = form.getOrDefault("password", "");
		int status = !name.matches("[A-Za-z0-9_\u4e00-\u9fa5]{2,16}") ? 213 : names.contains(name) ? 214
				: !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 215 : emails.contains(email) ? 216
				: pass.length() < 6 || pass.length() > 32 ? 217 : 200;
		if (status == 200) {
			names.add(name);
			emails.add(email);
		}
		return status;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c == -1) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	/** The request line under "", then each header by its lower-case name. */
	private static Map<String, String> readHead(InputStream in) throws IOException {
		Map<String, String> head = new HashMap<String, String>();
		head.put("", readLine(in));
		for (String line; !(line = readLine(in)).isEmpty(); ) {
			int colon = line.indexOf(':');
			head.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return head;
	}

	private static byte[] readChunks(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
			body.write(in.readNBytes(size));
			readLine(in);
		}
		while (!readLine(in).isEmpty()) {
		}
		return body.toByteArray();
	}
}
