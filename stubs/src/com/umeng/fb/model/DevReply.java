// Stand-in for the Umeng feedback SDK's DevReply (com.umeng.fb.model): a reply from the
// developer. The replacement server sends none, so a sync always receives an empty list.
package com.umeng.fb.model;

public class DevReply extends Reply {
	public DevReply(String content) {
		super(content);
	}
}
