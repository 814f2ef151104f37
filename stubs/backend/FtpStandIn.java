// Stand-in for the app's own backend: the FTP server that the update's appVersionUrl names, serving the package of the offered version to anonymous users (see Backend). The server is Apache FtpServer.
package backend;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FtpStandIn {
	public static final int PORT = Integer.getInteger("ftp.port", 2121);

	private static File root;

	/** Starts the server once and writes the package of versionName into it; answers its ftp:// URL. */
	public static synchronized String start(String versionName) throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("ftp").toFile();
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
			listener.setPort(PORT);
			factory.addListener("default", listener.createListener());
			ConnectionConfigFactory connection = new ConnectionConfigFactory();
			connection.setAnonymousLoginEnabled(true);
			factory.setConnectionConfig(connection.createConnectionConfig());
			BaseUser anonymous = new BaseUser();
			anonymous.setName("anonymous");
			anonymous.setHomeDirectory(root.getPath());
			try {
				factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
				factory.getUserManager().save(anonymous);
				FtpServer server = factory.createServer();
				server.start();
			} catch (FtpException e) {
				throw new IOException(e);
			}
		}
		String path = "/apk/kuaid-" + versionName + ".apk";
		File apk = new File(root, path);
		apk.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(("versionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return "ftp://" + Backend.API_HOST + ":" + PORT + path;
	}
}
