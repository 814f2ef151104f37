/*
 * Sends files as a multipart/form-data POST with the app's header set added. Calls must follow a
 * fixed order: the constructor opens the connection and its output stream, then addFilePart once
 * per file, then sendRequest once to close the body and read the status. Progress and result reach
 * the listener on the calling thread.
 */
package com.beldetro.kuaid.net.upload;

import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 用 HttpURLConnection 以 multipart/form-data 方式 POST 上传文件, 请求带上应用的令牌头。
 * 上传进度和结果都在调用线程(上传线程)回调 ResponseListener。
 */
public class HttpUrlConnectUpLoader {

	/**
	 * Multipart framing requires CRLF line endings.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Time-based boundary string shared by every part and by the closing line of this request.
	 */
	private final String boundary = "----KuaidUpload" + System.currentTimeMillis();
	private final HttpURLConnection httpConn;
	private final OutputStream outputStream;
	private final ResponseListener listener;

	public interface ResponseListener {
		void progress(long fileLength, long progressLength);

		void onResponse(String response);

		/** 服务器返回的 HTTP 状态码 */
		void onError(int status);
	}

	public HttpUrlConnectUpLoader(String requestURL, ResponseListener listener) throws IOException {
		this.listener = listener;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		// 分块发送, 写出去的字节就是已上传的进度
		httpConn.setChunkedStreamingMode(8192);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// All headers must be set before getOutputStream below, which connects and sends them.
		for (Map.Entry<String, String> header : UserConfigure.instance().getHttpHeader().entrySet()) {
			httpConn.setRequestProperty(header.getKey(), header.getValue());
		}
		outputStream = httpConn.getOutputStream();
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		// The type is guessed from the file extension, falling back to a generic binary type.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		// Part header: boundary line, disposition with field and file name, content type, then a
		// blank line before the bytes.
		writeText("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END
				+ "Content-Type: " + contentType + LINE_END
				+ LINE_END);

		// Total size reported with every progress call.
		long fileLength = uploadFile.length();
		long uploaded = 0;
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(uploadFile);
		} catch (IOException e) {
			// 请求已经开始发送: 断开连接, 不让服务器一直等待剩下的请求体
			httpConn.disconnect();
			// The open failure is rethrown after the connection is dropped.
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				uploaded += len;
				// Called once per buffer. A 20,000-byte file reports 8,192, then 16,384, then
				// 20,000.
				listener.progress(fileLength, uploaded);
			}
		} finally {
			inputStream.close();
		}
		// CRLF ends the file data before the next boundary line.
		writeText(LINE_END);
	}

	/**
	 * 结束请求体并读取响应: 200 时回调 onResponse(响应正文), 否则回调 onError(状态码)。
	 */
	public void sendRequest() throws IOException {
		// The closing boundary has a trailing "--" to mark the end of all parts.
		writeText("--" + boundary + "--" + LINE_END);
		outputStream.close();
		// Blocks until the server answers the finished body.
		int status = httpConn.getResponseCode();
		try {
			if (status == HttpURLConnection.HTTP_OK) {
				// The body is read only for status 200; any other status goes to onError without
				// reading it.
				listener.onResponse(StringUtils.genStringFromInputStream(httpConn.getInputStream()));
			} else {
				listener.onError(status);
			}
		} finally {
			// Disconnects whichever branch runs, including when a listener throws.
			httpConn.disconnect();
		}
	}

	private void writeText(String text) throws IOException {
		// UTF-8 bytes, so non-ASCII field or file names are sent encoded that way.
		outputStream.write(text.getBytes("UTF-8"));
	}
}
