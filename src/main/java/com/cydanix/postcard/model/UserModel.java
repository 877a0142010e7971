/*
 * Holds a user's avatar URL, id and nickname, parsed from a raw JSON string.
 */
package com.cydanix.postcard.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Serializable{
	public String avatar_url;
	public int id;
	public String nickname;
	
	/**
	 * Text that is not valid JSON is caught and printed, leaving all fields as they were; missing
	 * keys give an empty string or 0.
	 */
	public void parse(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			avatar_url = jsonObject.optString("avatar_url");
            id = jsonObject.optInt("id");
            nickname = jsonObject.optString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "UserModel{" +
                "avatar_url='" + avatar_url + '\'' +
                ", id=" + id +
                ", nickname='" + nickname + '\'' +
                '}';
	}
}
