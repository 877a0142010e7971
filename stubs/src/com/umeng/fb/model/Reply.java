// Stand-in for the Umeng feedback SDK's Reply (com.umeng.fb.model): one message of a feedback
// conversation; a user reply waits as not sent until a sync delivers it.
package com.umeng.fb.model;

public class Reply {
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENDING = "sending";
	public static final String STATUS_SENT = "sent";

	public final String content;
	public volatile String status = STATUS_NOT_SENT;

	public Reply(String content) {
		this.content = content;
	}
}
