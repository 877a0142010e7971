/*
 * Holds one search hit: author, ids, thumbnails, title, URL and two message texts. parse reads
 * every field with get*, so a result missing any key throws JSONException and leaves the fields
 * read before it set.
 */
package com.cydanix.postcard.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultModel {
	public String author_name;
	public int category_id;
	public int id;
	public String other_msg;
	public String thumb;
	public String thumbhd;
	public String title;
	public String url;
	public String weibo_msg;
	
	public void parse(JSONObject jsonObject) throws JSONException {
		author_name = jsonObject.getString("author_name");
		category_id = jsonObject.getInt("category_id");
		id = jsonObject.getInt("id");
		thumb = jsonObject.getString("thumb");
		thumbhd = jsonObject.getString("thumbhd");
		title = jsonObject.getString("title");
		url = jsonObject.getString("url");
		other_msg = jsonObject.getString("other_msg");
		weibo_msg = jsonObject.getString("weibo_msg");
	}
}
