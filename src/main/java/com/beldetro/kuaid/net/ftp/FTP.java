/*
 * Downloads one file over FTP to local storage. downloadSingleFile parses the server address,
 * connects and logs in, then switches to passive binary mode and reads the file size. It streams
 * the file to disk while reporting percentages. After completing the transfer command it always
 * closes the connection, even on failure. closeConnect shares the open data stream through a
 * volatile field, so another thread can call it to abort a running download.
 */
package com.beldetro.kuaid.net.ftp;

import com.beldetro.kuaid.util.AppLog;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * 从 FTP 服务器下载单个文件(升级安装包)。服务器地址写在文件路径里:
 * ftp://[用户:密码@]主机[:端口]/目录/文件名, 没有用户时匿名登录。
 */
public class FTP {

	/**
	 * One client per instance, so an instance handles one download at a time.
	 */
	private final FTPClient ftpClient = new FTPClient();
	/**
	 * Volatile so a closeConnect call on another thread sees the stream set by the download
	 * thread.
	 */
	private volatile InputStream downloadStream;

	public interface DownLoadProgressListener {
		/**
		 * 在下载线程里回调。
		 *
		 * @param currentStep 当前步骤说明
		 * @param downProcess 已下载百分比, 100 表示下载完成
		 * @param file        本地文件
		 */
		void onDownLoadProgress(String currentStep, long downProcess, File file);
	}

	/**
	 * 下载 serverPath 到 localPath/fileName。连接、登录或传输失败时抛出 IOException。
	 */
	public void downloadSingleFile(String serverPath, String localPath, String fileName, DownLoadProgressListener listener)
			throws IOException {
		URI uri = URI.create(serverPath);
		String user = "anonymous";
		String password = "";
		if (uri.getUserInfo() != null) {
			// A limit of 2 keeps any further colons inside the password: "u:a:b" gives user "u"
			// and password "a:b".
			String[] userInfo = uri.getUserInfo().split(":", 2);
			user = userInfo[0];
			password = userInfo.length > 1 ? userInfo[1] : "";
		}
		// URI returns -1 when no port is written, so the FTP default port is used instead.
		ftpClient.connect(uri.getHost(), uri.getPort() == -1 ? FTPClient.DEFAULT_PORT : uri.getPort());
		File dir = new File(localPath);
		// Creates any missing directories; an existing directory is left as is.
		dir.mkdirs();
		File localFile = new File(dir, fileName);
		try {
			// After connect the server greeting code must be a positive completion before login is
			// tried.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, password)) {
				throw new IOException("FTP登录失败: " + ftpClient.getReplyString());
			}
			// Passive mode makes the client open the data connection itself.
			ftpClient.enterLocalPassiveMode();
			// Binary type keeps the package bytes unchanged instead of converting line endings as
			// ASCII mode would.
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

			String remotePath = uri.getPath();
			// getSize returns null when the server does not report a size for the path.
			String size = ftpClient.getSize(remotePath);
			if (size == null) {
				throw new IOException("服务器上没有该文件: " + remotePath);
			}
			long serverSize = Long.parseLong(size.trim());

			InputStream in = ftpClient.retrieveFileStream(remotePath);
			// Stored before the null check so closeConnect can reach the stream from another
			// thread.
			downloadStream = in;
			if (in == null) {
				throw new IOException("FTP下载失败: " + ftpClient.getReplyString());
			}
			try (OutputStream out = new FileOutputStream(localFile)) {
				byte[] buffer = new byte[8192];
				long downloaded = 0;
				long lastProcess = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					// Percent from bytes so far. For a 1,000,000-byte file, 8,192 bytes gives 0
					// and 505,000 gives 50. Values may jump by several points between reads, and
					// each value is reported once.
					long process = downloaded * 100 / serverSize;
					// 100 只在传输确认完成后报告
					if (process != lastProcess && process < 100) {
						lastProcess = process;
						listener.onDownLoadProgress("下载中", process, localFile);
					}
				}
			} finally {
				// The data stream must be closed before completePendingCommand can read the
				// server's final reply.
				in.close();
			}
			// Confirms that the server finished the transfer; a failure reply becomes an
			// IOException.
			if (!ftpClient.completePendingCommand()) {
				throw new IOException("FTP下载失败: " + ftpClient.getReplyString());
			}
		} finally {
			// Runs on success and on every exception, so the connection never stays open after
			// this method.
			closeConnect();
		}
		// Reached only when no exception was thrown, so 100 always means a confirmed download.
		listener.onDownLoadProgress("下载完成", 100, localFile);
	}

	/** 断开连接; 在其他线程调用时会中断正在进行的下载。 */
	public void closeConnect() {
		// Closing the stream first makes a blocked read in the download thread fail, then the
		// control connection is dropped. Errors are logged, not thrown.
		try {
			if (downloadStream != null) {
				downloadStream.close();
			}
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			AppLog.e("FTP closeConnect: " + e);
		}
	}
}
