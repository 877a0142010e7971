/*
 * Holds one picture-bar entry, made of a category id, a cover image URL and wording text, exposed
 * through getters and setters; JsonParse.parsePictureBar fills instances through the setters.
 */
package com.cydanix.postcard.model;

import java.io.Serializable;

public class PictureBarModel implements Serializable {

	int category_id;
	String cover_url;
	String wording;
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getCover_url() {
		return cover_url;
	}
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}
	public String getWording() {
		return wording;
	}
	public void setWording(String wording) {
		this.wording = wording;
	}
	

}
