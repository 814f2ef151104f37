// Stand-in for the app's own backend: the FTP server that the update's appVersionUrl names, serving the package of the offered version to anonymous users (see Backend).
package backend;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FtpStandIn {
	public static final int PORT = Integer.getInteger("ftp.port", 2121);

	private static FtpStandIn running;

	/** Served files by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final ServerSocket server;

	/** Starts the server once and writes the package of versionName into it; answers its ftp:// URL. */
	public static synchronized String start(String versionName) throws IOException {
		if (running == null) {
			running = new FtpStandIn();
		}
		String path = "/apk/kuaid-" + versionName + ".apk";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(("versionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		running.files.put(path, bytes.toByteArray());
		return "ftp://" + Backend.API_HOST + ":" + PORT + path;
	}

	private FtpStandIn() throws IOException {
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					Thread session = new Thread(() -> session(client), "ftp-session");
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "ftp-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** One control connection: the commands an FTP client needs to log in and fetch a file in passive mode. */
	private void session(Socket client) {
		ServerSocket passive = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			reply(out, "220 kuaid update server ready");
			String line;
			while ((line = in.readLine()) != null) {
				int space = line.indexOf(' ');
				String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
				String arg = space < 0 ? "" : line.substring(space + 1);
				byte[] file = files.get(arg);
				switch (command) {
					case "USER":
						reply(out, "331 Password required");
						break;
					case "PASS":
						reply(out, "230 Logged in");
						break;
					case "TYPE":
						reply(out, "200 Type set to " + arg);
						break;
					case "SIZE":
						reply(out, file == null ? "550 No such file" : "213 " + file.length);
						break;
					case "PASV":
						if (passive != null) {
							passive.close();
						}
						passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
						int port = passive.getLocalPort();
						reply(out, "227 Entering Passive Mode (" + passive.getInetAddress().getHostAddress().replace('.', ',')
								+ "," + (port >> 8) + "," + (port & 255) + ")");
						break;
					case "RETR":
						if (file == null || passive == null) {
							reply(out, "550 No such file");
							break;
						}
						reply(out, "150 Opening BINARY mode data connection");
						Socket data = passive.accept();
						data.getOutputStream().write(file);
						data.close();
						passive.close();
						passive = null;
						reply(out, "226 Transfer complete");
						break;
					case "QUIT":
						reply(out, "221 Bye");
						return;
					default:
						reply(out, "502 Command not implemented");
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				if (passive != null) {
					passive.close();
				}
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
