package com.cydanix.postcard.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.storage.Conf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads to the file storage host (Conf.UPLOAD_SERVER).
 */
public class Qiniu {

	/**
	 * Uploads one file under the given key with an upload token, as a multipart form with the
	 * fields token, key and file. Progress goes out as 0 to 100 while the bytes are sent. The
	 * result is the reply body, JSON holding "key", or null when the upload failed or was
	 * cancelled.
	 */
	public static class UploadTask extends AsyncTask<File, Integer, String> {

		private static final String BOUNDARY = "----PostcardUploadBoundary7d93b2";
		private static final String CRLF = "\r\n";

		private Context context;
		private String key;
		private String token;

		public UploadTask(Context context, String key, String token) {
			this.context = context;
			this.key = key;
			this.token = token;
		}

		@Override
		protected String doInBackground(File... files) {
			File file = files[0];
			HttpURLConnection connection = null;
			InputStream in = null;
			try {
				byte[] head = (field("token", token) + field("key", key)
						+ "--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8");
				byte[] tail = (CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8");
				long fileLength = file.length();
				long total = head.length + fileLength + tail.length;

				connection = (HttpURLConnection) new URL(Conf.UPLOAD_SERVER).openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// A fixed length makes the connection send as it is written, so the progress
				// follows the bytes that actually go out.
				connection.setFixedLengthStreamingMode((int) total);

				OutputStream out = connection.getOutputStream();
				out.write(head);
				publishProgress(0);
				in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				long sent = 0;
				int lastPercent = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (isCancelled()) {
						return null;
					}
					out.write(buffer, 0, read);
					sent += read;
					int percent = fileLength == 0 ? 100 : (int) (sent * 100 / fileLength);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
				out.write(tail);
				out.flush();
				out.close();
				if (lastPercent != 100) {
					publishProgress(100);
				}

				int code = connection.getResponseCode();
				if (code / 100 != 2) {
					Func.log(context, "Qiniu upload failed, HTTP " + code);
					return null;
				}
				return readAll(connection.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		private static String field(String name, String value) {
			return "--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
					+ value + CRLF;
		}

		private static String readAll(InputStream in) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		}
	}
}
