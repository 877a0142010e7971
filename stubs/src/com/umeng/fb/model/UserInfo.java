// Stand-in for the Umeng feedback SDK's UserInfo (com.umeng.fb.model): the user's contact
// details, sent along with the feedback.
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
	private final Map<String, String> contact = new HashMap<String, String>();

	public Map<String, String> getContact() {
		return contact;
	}
}
