// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb): it hands out the one
// conversation of this process and keeps the user's info; the conversation sends the feedback to
// the replacement server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	// Shared by every agent, so replies that failed to send are sent by the next sync.
	private static Conversation defaultConversation;
	private static UserInfo userInfo;
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (defaultConversation == null) {
				defaultConversation = new Conversation(this, context);
			}
			return defaultConversation;
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}
}
