/*
 * Network helpers: a connectivity check over all reported networks, and a background file download
 * that reports its outcome to a Handler. downloadFile skips the network when the target file
 * already exists with nonzero length. It deletes a partly written file on any failure, so a later
 * call retries from scratch.
 */
package com.cydanix.postcard.func;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FuncNet {

	/**
	 * 测试网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED; having no networks or
					// no ConnectivityManager gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @Func:根据网络url地址下载文件
	 * @param url
	 *            网络url地址
	 * @param filePathString
	 *            文件路径
	 * @param callBackHandler
	 *            下载结束后回调，msg.arg1 为 1 表示成功，0 表示失败
	 */
	public static void downloadFile(final URL url, final String filePathString,
			final Handler callBackHandler) {
		Func.run_flow("FuncNet downloadFile url:" + url
				+ "  /nfilePathString:" + filePathString);
		// Runs on a new thread; the result is sent to the handler's Looper.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message tempMsg = Message.obtain();

				// 是否存在，存在且大小不为0，则不去下载
				File file = new File(filePathString);
				// The length is cast to int; a missing file has length 0 and so goes to the
				// download branch.
				int fileSize = (int) file.length();
				Func.run_flow("FuncNet downloadFile run:" + url.toString()
						+ " fileSize:" + fileSize + file.getAbsolutePath());
				if (file.exists() && fileSize != 0) {
					tempMsg.arg1 = 1;
				} else {
					try {
						Func.run_flow("FuncNet downloadFile url connect");
						OutputStream os = new FileOutputStream(file);
						// Data is copied in 8 KB chunks until read returns -1 at the end of the
						// stream.
						byte[] data = new byte[1024 * 8];

						URLConnection conn = url.openConnection();
						Func.run_flow("FuncNet downloadFile url open ");
						// The bytes below come from conn, so these timeouts apply to them.
						conn.setReadTimeout(20000);
						conn.setConnectTimeout(20000);
						conn.connect();
						InputStream is = new BufferedInputStream(
								conn.getInputStream());
						int count = 0;
						while (((count = is.read(data)) != -1)) {
							Func.run_flow("FuncNet downloadFile read count:"
									+ count);
							os.write(data, 0, count);
						}
						os.flush();
						os.close();
						is.close();
						tempMsg.arg1 = 1;
						Func.run_flow("FuncNet downloadFile close is FileIsExists "
								+ file.exists() + "filesize:" + file.length());
					} catch (Exception e) {
						// The partial file is removed, so the next call downloads it again.
						file.delete();
						tempMsg.arg1 = 0;
						Func.run_flow("FuncNet downloadFile run Exception");
						e.printStackTrace();
					}
				}

				if (callBackHandler != null) {
					// sendMessage queues tempMsg on the handler's Looper, so the callback runs
					// there and not on this worker thread.
					callBackHandler.sendMessage(tempMsg);
				}

				// This Thread was created without a Runnable, so super.run() has nothing further
				// to do.
				super.run();
			}
		};
		t.start();
	}

}
