// Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.model): sync() POSTs each
// unsent user reply, with the app's version name, to the replacement server's "feedback" address
// (system property postcard.server) and reports the outcome to the listener on the main thread.
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.FeedbackAgent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Conversation {
	private final FeedbackAgent agent;
	private final List<Reply> replies = new ArrayList<Reply>();
	private final String version;

	public Conversation(FeedbackAgent agent, Context context) {
		this.agent = agent;
		String name = "";
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.version = name;
	}

	/** Queues the text as a user reply; sync() sends it. */
	public void addUserReply(String content) {
		synchronized (replies) {
			replies.add(new Reply(content));
		}
	}

	/**
	 * Sends the replies not sent yet, in order, stopping at the first failure (that one and the
	 * rest stay unsent for the next sync). The listener gets the replies that were sent, then the
	 * developer replies received: none, as the server keeps no answers.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> pending = new ArrayList<Reply>();
		synchronized (replies) {
			for (Reply reply : replies) {
				if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
					reply.status = Reply.STATUS_SENDING;
					pending.add(reply);
				}
			}
		}
		final String contact = contact();
		new Thread() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				boolean failed = false;
				for (Reply reply : pending) {
					if (!failed && post(reply.content, contact, version)) {
						reply.status = Reply.STATUS_SENT;
						sent.add(reply);
					} else {
						failed = true;
						reply.status = Reply.STATUS_NOT_SENT;
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSendUserReply(sent);
							listener.onReceiveDevReply(new ArrayList<DevReply>());
						}
					}
				});
			}
		}.start();
	}

	private String contact() {
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : info.getContact().entrySet()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(e.getKey()).append(':').append(e.getValue());
		}
		return sb.toString();
	}

	private static boolean post(String content, String contact, String version) {
		String server = System.getProperty("postcard.server", "http://api.greetings.example/v1/");
		HttpURLConnection conn = null;
		try {
			String body = "content=" + URLEncoder.encode(content, "UTF-8")
					+ "&contact=" + URLEncoder.encode(contact, "UTF-8")
					+ "&version=" + URLEncoder.encode(version, "UTF-8");
			conn = (HttpURLConnection) new URL(server + "feedback").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}
}
